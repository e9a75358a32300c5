package mr.midlet.zombieblitz.cn.fix1;

import android.app.Activity;
import android.os.Bundle;
import app.ads.Chartboost;
import app.ads.MenuView;
import app.display.AndroidDisplay;
import app.game2.GameMain;

/**
 * Starts the game host and passes the Activity's lifecycle on to it; the host shows the game view.
 */
public class ZombieBlitz_MoreLanguage1 extends Activity {
    public static ZombieBlitz_MoreLanguage1 instance;
    public Chartboost chartboost;
    public MenuView menuView;
    private GameMain host;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        instance = this;
        AndroidDisplay.resources = getResources();
        chartboost = new Chartboost();
        menuView = new MenuView();
        host = new GameMain();
    }

    @Override
    protected void onResume() {
        super.onResume();
        host.start();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Quitting destroys the host before the Activity pauses.
        if (GameMain.instance == host) {
            host.pause();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (GameMain.instance == host) {
            host.destroy();
        }
    }
}
