package android.pay;

/**
 * Stand-in for the pay SDK's payment manager; it takes no payment.
 */
public class a_2 extends e_2 {
}
