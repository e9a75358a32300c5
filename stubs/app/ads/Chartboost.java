package app.ads;

/**
 * Stand-in for the interstitial ad service the screens call; it shows nothing.
 */
public final class Chartboost {
    public void start() {
    }

    public void startSession() {
    }

    public void show() {
    }

    public void showInterstitial() {
    }

    public void onLevelComplete() {
    }
}
