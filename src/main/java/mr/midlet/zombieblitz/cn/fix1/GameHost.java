package mr.midlet.zombieblitz.cn.fix1;

/**
 * The application object the Activity drives, in the manner of a MIDlet.
 */
public abstract class GameHost {
    public abstract void start();

    public abstract void pause();

    public abstract void destroy();

    public void exitActivity() {
        final ZombieBlitz_MoreLanguage1 activity = ZombieBlitz_MoreLanguage1.instance;
        if (activity != null) {
            activity.runOnUiThread(activity::finish);
        }
    }
}
