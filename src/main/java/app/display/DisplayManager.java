package app.display;

import mr.midlet.zombieblitz.cn.fix1.GameHost;
import mr.midlet.zombieblitz.cn.fix1.ZombieBlitz_MoreLanguage1;

/**
 * MIDP Display lookalike: puts a GameCanvas on the Activity's screen.
 */
public class DisplayManager {
    private static DisplayManager instance;

    private GameCanvas current;

    private DisplayManager() {
    }

    /** One display for the app, whichever host asks (as MIDP Display.getDisplay). */
    public static DisplayManager init(GameHost host) {
        if (instance == null) {
            instance = new DisplayManager();
        }
        return instance;
    }

    /**
     * Makes the canvas the content view. The replaced canvas gets hideNotify(), and the shown one
     * showNotify(), as with a MIDP Display.
     */
    public void show(final GameCanvas canvas) {
        final ZombieBlitz_MoreLanguage1 activity = ZombieBlitz_MoreLanguage1.instance;
        activity.runOnUiThread(() -> {
            activity.setContentView(canvas);
            canvas.requestFocus();
        });
        if (current != null && current != canvas) {
            current.hideNotify();
        }
        current = canvas;
        canvas.showNotify();
    }
}
