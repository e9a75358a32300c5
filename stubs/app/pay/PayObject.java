package app.pay;

/**
 * Stand-in for the pay service's purchase state; there is no purchase to clear, and no payment
 * is ever under way or done.
 */
public final class PayObject {
    public void clearPurchase() {
    }

    public boolean isBusy() {
        return false;
    }

    public boolean isReady() {
        return false;
    }
}
