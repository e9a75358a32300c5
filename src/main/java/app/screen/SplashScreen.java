/*
 * Start-up screen. show picks the language from the system locale unless a saved choice exists,
 * then starts a LoadThread to load assets in the background. It also loads language-specific score
 * and wave images and the logos, and arms a countdown. paint draws the loading text while the
 * countdown runs down. After that, update animates and switches to screen 2 once the loader sets
 * loadFinished.
 */
package app.screen;

import app.display.Graphics;
import app.display.Image;
import app.game.GameMain;
import app.game.Resources2;
import app.game.SaveManager;
import app.game.text.Localization;
import app.path.TextResources;

import java.util.Locale;

import mr.midlet.zombieblitz.cn.fix1.ZombieBlitz_MoreLanguage1;

public final class SplashScreen implements GameScreen {

    private String loadingLabel;
    public Image logoImage;
    public Image secondLogoImage;
    private String loadingText;
    private int scrollOffset;
    private int textIndex;
    private Image spareImage;
    public static boolean loaded;
    public static Image backgroundImage;
    public int countdown;
    /**
     * This is volatile because LoadThread writes it on its own thread while update reads it on the
     * screen loop.
     */
    volatile boolean loadFinished;

    @Override
    public final void onPointer(int x, int y, byte action) {
        // Any pointer event leaves for screen 2 at once, without waiting for loadFinished.
        GameMain.switchScreen(2);
    }

    @Override
    public final void paint(Graphics g) {
        if(this.countdown >= 0) {
            g.setClip(0, 0, 240, 320);
            g.setColor(0);
            g.fillRect(0, 0, 240, 320);
            // Orientation 1 is Android's portrait value; only in portrait is the text drawn over a
            // cleared screen.
            if(ZombieBlitz_MoreLanguage1.instance.getResources().getConfiguration().orientation == 1) {
                GameMain.clearScreen(g);

                for(int i = 0; i < this.loadingLabel.length(); ++i) {
                    g.setColor(16770143);
                    // Character i sits at x 97 + zWidth * i and rises by bounceHeights[textIndex -
                    // i]. With a three-character label and textIndex 3, the heights used are
                    // entries 3, 2 and 1.
                    Resources2.drawOutlinedText(g, this.loadingLabel.substring(i, i + 1), 2 + zWidth * i + 120 - 25, 320 - bounceHeights[this.textIndex - i] - 160, 10, 16119760, 6432559);
                }
            }
            // Each painted frame counts down, so a countdown of 60 gives 61 drawn frames before
            // update takes over.
            --this.countdown;
        }

    }

    @Override
    public final void update() {
        if(this.countdown < 0) {
            ++this.textIndex;
            // Once textIndex runs past the end of bounceHeights it is pulled back to the label
            // length.
            if(this.textIndex > bounceHeights.length - 1) {
                this.textIndex = this.loadingLabel.length();
            }

            if(this.loadFinished) {
                GameMain.switchScreen(2);
            }

        }
    }

    @Override
    public final void unload() {
        this.spareImage = null;
        loaded = false;
        backgroundImage = null;
    }

    @Override
    public final void show() {
        ZombieBlitz_MoreLanguage1.instance.chartboost.start();
        // 获取系统默认国家和语言
        GameMain.localeName = Locale.getDefault().toString();
        // 如果国家和语言为中文
        if(GameMain.localeName.equals("zh_CN")) {
            // 语言ID = 1
            TextResources.language = 1;
        // 如果国家和语言为韩语
        } else if(GameMain.localeName.equals("ko_KR")) {
            // 语言ID = 3
            TextResources.language = 3;
        } else {
            // 语言ID = 2
            TextResources.language = 2;
        }

        // A saved language overrides the locale-based choice.
        if(SaveManager.hasLanguageRecord()) {
            // 读取语言ID
            TextResources.language = SaveManager.readLanguage();
        }

        this.countdown = 1;
        // Cleared before the thread starts, so a value left from an earlier run can't end this
        // splash early.
        loadFinished = false;
        (new LoadThread(this)).start();
        GameMain.scoreImage = Resources2.loadImage("score");
        GameMain.waveImage = Resources2.loadImage("wave");
        // Languages 2 and 3 use their own score and wave art; any other value keeps the defaults.
        if(TextResources.language == 2) {
            GameMain.scoreImage = Resources2.loadImage("score1");
            GameMain.waveImage = Resources2.loadImage("wave1");
        } else if(TextResources.language == 3) {
            GameMain.scoreImage = Resources2.loadImage("score2");
            GameMain.waveImage = Resources2.loadImage("wave2");
        } else {
            GameMain.scoreImage = Resources2.loadImage("score");
            GameMain.waveImage = Resources2.loadImage("wave");
        }

        if(backgroundImage == null) {
            backgroundImage = Resources2.loadImage("background");
        }

        this.loadingLabel = Localization.getInstance().getString("GAME_LOADING");
        this.logoImage = Resources2.loadImage("dllogo");
        this.secondLogoImage = Resources2.loadImage("mrlogo");
        this.loadingText = Localization.getInstance().getString("GAME_LOADING");
        this.scrollOffset = 0;
        // textIndex starts at the text length, so textIndex - i stays at 1 or more for every
        // character.
        this.textIndex = this.loadingText.length();
        this.countdown = 60;
    }
}
