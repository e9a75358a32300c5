package android.pay;

/**
 * Stand-in for the pay SDK's payment manager type; nothing is ever paid.
 */
public class e_2 {
}
