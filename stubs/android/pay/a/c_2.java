package android.pay.a;

/**
 * Stand-in for the pay SDK's screen setup; it does nothing.
 */
public final class c_2 {
    public static void a(int width) {
    }
}
