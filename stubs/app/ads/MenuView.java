package app.ads;

/**
 * Stand-in for the "more games" ad view the pause and game-over screens open; it shows nothing.
 */
public final class MenuView {
    public void show() {
    }
}
