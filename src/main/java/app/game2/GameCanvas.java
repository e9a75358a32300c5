package app.game2;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.content.Context;
import android.os.Vibrator;
import android.os.SystemClock;
import app.anim.Sprite;
import app.data.AchievementData;
import app.display.Graphics;
import app.display.Image;
import app.font2.BitmapFont;
import app.font2.FontAtlas;
import app.input.InputState;
import app.level.LevelInfo;
import app.pay.PayObject;
import app.path.PathFinder;
import app.path.TextResources;
import app.resource.GameDataLoader;
import app.ripple.RippleGrid;
import app.screen2.AboutScreen;
import app.screen2.HelpScreen;
import app.screen2.LanguageScreen;
import app.screen2.LoadingScreen2;
import app.screen2.MainMenuScreen2;
import app.screen2.OptionsScreen;
import app.screen2.Screen;
import app.sound.SoundManager;
import app.storage.RecordStore;
import app.ui.menu.FontData;
import app.ui.menu.MenuManager;
import app.ui.menu.ToastHelper;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Arrays;
import mr.midlet.zombieblitz.cn.fix1.ZombieBlitz_MoreLanguage1;

/**
 * The game's canvas and hub: the frame thread, the screen switch, input and the shared game state.
 */
public final class GameCanvas extends app.display.GameCanvas implements Runnable {
    public static GameCanvas instance;
    public static int screenId = -1;
    public static Screen currentScreen;
    /** The frame loop runs while this is set; clearing it (quit) ends the app. */
    public static boolean paymentPending;
    public static boolean paused;
    public static int frameCount;
    /** Uptime at which the next frame starts. */
    public static long nextFrameTime;
    public static String locale;
    public static RippleGrid ripple;
    public static BitmapFont fontRenderer;
    public static Image markerImage;
    public static Sprite dialogSprite;
    public static short[] actorSlots;
    public static long[] keyTimes;
    public static SoundManager soundManager;
    // The level: which one, the animation ids it uses, its record.
    public static int currentLevel;
    public static int[] sceneIndices;
    public static LevelInfo levelInfo;
    /** Where the last touch went down, and the frames since. */
    static int pressX;
    static int pressY;
    public static int holdTicks;

    // The menus: their images, the game centre (none here), the pay service, the options.
    public static Image backdrop;
    public static Image highlightImage;
    public static Image plainImage;
    public static Object gameCenterSession;
    public static boolean inGameOver;
    public static boolean inPause;
    public static PayObject purchaseState = new PayObject();
    /** 1 resumes the saved level when it loads. */
    public static int gameMode;
    public boolean vibrateEnabled = true;

    // The wallet, kept in the "PayData" store: coins and the cards owned, by card id.
    public int gold;
    public int[] cardCounts;
    public static Image[] cardIcons;
    public static Image[] itemIcons;
    /** Set while the shop need not save on leaving. */
    public static boolean dataLoaded;

    // The unfinished level, as SaveManager stores it.
    public static int levelInt1, levelInt2, levelInt3, levelInt4, levelInt5, levelInt6;
    public static byte levelByte;
    public static boolean levelFlag1, levelFlag2, levelFlag3, levelFlag4, levelFlag5, levelFlag6, levelFlag7, levelFlag8, levelFlag9;
    public static int levelInt7, levelInt8, levelInt9, levelInt10, levelInt11, levelInt12, levelInt13, levelInt14, levelInt15;
    public static short levelShort1, levelShort2, levelShort3, levelShort4, levelShort5, levelShort6, levelShort7, levelShort8;
    public static int levelInt16;

    private static LoadingScreen2 bootScreen;
    private RippleGrid mesh;
    private Thread thread;

    public GameCanvas() {
        instance = this;
        soundManager = new SoundManager();
        paymentPending = true;
        setScreenId(0);
    }

    /**
     * Leaves the current screen and enters the one with the given id. Ids without a screen of
     * their own (4, the level) are drawn by the canvas.
     */
    public static void setScreenId(final int id) {
        if (currentScreen != null) {
            currentScreen.reset();
        }
        screenId = id;
        switch (id) {
        case 0:
            currentScreen = bootScreen == null ? bootScreen = new LoadingScreen2() : bootScreen;
            break;
        case 2:
            currentScreen = MainMenuScreen2.create();
            break;
        case 9:
            currentScreen = HelpScreen.getInstance();
            break;
        case 10:
            currentScreen = AboutScreen.getInstance();
            break;
        case 14:
            currentScreen = OptionsScreen.getInstance();
            break;
        case 18:
            currentScreen = LanguageScreen.getInstance();
            break;
        default:
            currentScreen = null;
        }
        if (currentScreen != null) {
            currentScreen.enter();
        }
    }

    public static void clearScreen(final Graphics g, final int rgb) {
        g.setColor(rgb);
        g.fillRect(0, 0, 480, 320);
    }

    /** True when a touch is released close to where it went down: a tap, not a drag. */
    public static boolean isTouchNear(final int x, final int y) {
        return GameUtil.abs(x - pressX) <= 10 && GameUtil.abs(y - pressY) <= 10;
    }

    /** Loads what every screen needs; runs on the boot screen's loading thread. */
    public static void loadResources() {
        GameDataLoader.loadConfig();
        GameDataLoader.loadChoices();
        GameDataLoader.loadCssTable();
        GameDataLoader.loadStrings(0);
        GameUtil.initDigits();
        FontAtlas.loadFonts();
        fontRenderer = new BitmapFont(GameDataLoader.fontFiles[TextResources.language]);
        AchievementData.load();
        MenuManager.loadBorderImages();
        FontData.getInstance();
        FontData.loadResources();
        backdrop = GameUtil.loadImage("backdrop");
        highlightImage = GameUtil.loadImage("langback");
        plainImage = GameUtil.loadImage("langbutton");
        loadPayData();
    }

    /** Keeps the coins and the cards. */
    public static void savePayData() {
        final SaveStore store = SaveStore.getInstance();
        store.beginSave("PayData");
        store.writeInt(instance.gold);
        store.writeInt(instance.cardCounts.length);
        for (int i = 0; i < instance.cardCounts.length; i++) {
            store.writeInt(instance.cardCounts[i]);
        }
        store.commitSave();
    }

    private static void loadPayData() {
        instance.cardCounts = new int[AchievementData.cardStats.length];
        if (SaveStore.hasData("PayData")) {
            final SaveStore store = SaveStore.getInstance();
            store.beginLoad("PayData");
            instance.gold = store.readInt();
            for (int i = 0, n = store.readInt(); i < n; i++) {
                final int count = store.readInt();
                if (i < instance.cardCounts.length) {
                    instance.cardCounts[i] = count;
                }
            }
            store.closeStreams();
        }
    }

    public void save() {
        savePayData();
    }

    public int getCardCount(final int id) {
        return cardCounts[id];
    }

    public void addCardCount(final int id, final int count) {
        cardCounts[id] += count;
    }

    public void vibrate(final int ms) {
        final Vibrator vibrator = (Vibrator) ZombieBlitz_MoreLanguage1.instance.getSystemService(Context.VIBRATOR_SERVICE);
        if (vibrateEnabled && vibrator != null) {
            vibrator.vibrate(ms);
        }
    }

    /**
     * Keeps the language just chosen (TextResources.language) for the next start, and reloads
     * what is read in it: texts, strings, choices, the font and the data tables.
     */
    public static void loadCardImages() {
        try {
            final RecordStore store = RecordStore.open("Language", true);
            final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            new DataOutputStream(bytes).writeInt(TextResources.language);
            store.addRecord(bytes.toByteArray(), bytes.size());
            store.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        TextResources.instance = null;
        GameDataLoader.stringsPrimary = null;
        GameDataLoader.loadStrings(0);
        GameDataLoader.loadChoices();
        fontRenderer = new BitmapFont(GameDataLoader.fontFiles[TextResources.language]);
        AchievementData.load();
    }

    /** Drops the level's tables; full also drops the animations, their sheets and the effect sprites. */
    public static void releaseResources(final boolean full) {
        GameDataLoader.keyData = null;
        GameDataLoader.keyOffsets = null;
        actorSlots = null;
        keyTimes = null;
        PathFinder.getInstance().release();
        if (full) {
            Arrays.fill(GameDataLoader.animations, null);
            Arrays.fill(GameDataLoader.sprites, null);
            Arrays.fill(Sprite.pool, null);
            System.gc();
        }
    }

    public static void saveState(final DataOutputStream out) throws IOException {
    }

    public static void loadState(final DataInputStream in) throws IOException {
    }

    public void setMesh(final RippleGrid grid) {
        mesh = grid;
    }

    public void pauseGame() {
        paused = true;
        thread = null;
        soundManager.pauseAll();
        soundManager.pauseMusic();
    }

    /** Called by DisplayManager when the canvas is shown: (re)starts the frame thread and the sound. */
    @Override
    protected void onHide() {
        paused = false;
        InputState.reset();
        soundManager.resumeAll();
        soundManager.resumeMusic();
        if (thread == null) {
            thread = new Thread(this);
            thread.start();
        }
    }

    @Override
    public void run() {
        final Thread self = Thread.currentThread();
        while (paymentPending && thread == self) {
            nextFrameTime = SystemClock.uptimeMillis() + 50;
            repaint();
            for (long wait; (wait = nextFrameTime - SystemClock.uptimeMillis()) > 0;) {
                try {
                    Thread.sleep(Math.min(wait, 10));
                } catch (InterruptedException e) {
                    return;
                }
            }
        }
        if (!paymentPending && GameMain.instance != null) {
            GameMain.instance.destroy();
        }
    }

    @Override
    protected void paint2(final Graphics g) {
        while (!InputState.pending.isEmpty()) {
            final int[] touch = (int[]) InputState.pending.remove(0);
            if (touch[2] == 0) {
                pressX = touch[0];
                pressY = touch[1];
                holdTicks = 0;
                if (ripple != null) {
                    ripple.disturb(touch[0], touch[1], 500);
                }
            }
            if (currentScreen != null) {
                currentScreen.onTouch(touch[0], touch[1], (byte) touch[2]);
            }
        }
        if (currentScreen != null) {
            currentScreen.update();
        }
        if (currentScreen != null) {
            currentScreen.render(g);
        } else {
            clearScreen(g, 0);
        }
        ToastHelper.paint(g);
        InputState.update();
        frameCount++;
        holdTicks++;
    }

    @Override
    protected void drawFrame(final Canvas screen, final Bitmap frame) {
        if (mesh == null) {
            super.drawFrame(screen, frame);
        } else {
            mesh.step();
            screen.drawBitmapMesh(frame, mesh.cols, mesh.rows, mesh.position, 0, null, 0, null);
        }
    }

    // Touches arrive on the UI thread and are handed to the screens on the frame thread.
    @Override
    protected void onPointerPressed(final int x, final int y) {
        InputState.pending.addElement(new int[] { x, y, 0 });
    }

    @Override
    protected void onPointerReleased(final int x, final int y) {
        InputState.pending.addElement(new int[] { x, y, 1 });
    }

    @Override
    protected void onPointerDragged(final int x, final int y) {
        InputState.pending.addElement(new int[] { x, y, 2 });
    }

    @Override
    protected void onKeyPressed(final int code) {
        InputState.current |= InputState.toKeyMask(code);
    }

    @Override
    protected void onKeyReleased(final int code) {
        InputState.current &= ~InputState.toKeyMask(code);
    }
}
