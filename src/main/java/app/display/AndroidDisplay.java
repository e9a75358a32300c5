package app.display;

import android.content.res.Resources;
import mr.midlet.zombieblitz.cn.fix1.ZombieBlitz_MoreLanguage1;

/**
 * Holds the Android resources and the virtual screen size that everything is drawn in.
 */
public class AndroidDisplay {
    /** Set by the Activity; assets and sounds are read through it. */
    public static Resources resources;

    private static AndroidDisplay instance;
    private static int virtualWidth = 480;
    private static int virtualHeight = 320;

    private AndroidDisplay() {
    }

    /** Also fills in resources from the Activity if it is still unset. */
    public static AndroidDisplay getInstance() {
        if (instance == null) {
            instance = new AndroidDisplay();
        }
        if (resources == null && ZombieBlitz_MoreLanguage1.instance != null) {
            resources = ZombieBlitz_MoreLanguage1.instance.getResources();
        }
        return instance;
    }

    public static void setVirtualWidth(int width) {
        virtualWidth = width;
    }

    public static int getVirtualWidth() {
        return virtualWidth;
    }

    public static int getVirtualHeight() {
        return virtualHeight;
    }
}
