package app.pay;

/**
 * Stand-in for the pay service's purchase state; there is no purchase to clear.
 */
public final class PayObject {
    public void clearPurchase() {
    }
}
