package app.pay;

/**
 * Stand-in for the billing service and its purchase state: nothing is ever paid, so there is no
 * purchase to clear and its offers sell nothing.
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
