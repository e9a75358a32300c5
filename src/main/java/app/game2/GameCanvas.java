package app.game2;

import android.graphics.Bitmap;
import android.content.Context;
import android.graphics.Canvas;
import android.os.Vibrator;
import android.os.SystemClock;
import app.anim.Sprite;
import app.combat.Actor;
import app.combat.CoinEffect;
import app.combat.Enemy;
import app.combat.Entity;
import app.combat.Projectile;
import app.combat.SpriteManager;
import app.combat.Tower;
import app.combat.UnitSlot;
import app.data.AchievementData;
import app.display.Graphics;
import app.display.Image;
import app.font2.BitmapFont;
import app.font2.FontAtlas;
import app.input.InputState;
import app.level.GameContext;
import app.level.LevelData;
import app.level.LevelInfo;
import app.pay.PayObject;
import app.path.PathFinder;
import app.path.TextResources;
import app.resource.GameDataLoader;
import app.ripple.RippleGrid;
import app.screen2.AboutScreen;
import app.screen2.AchievementScreen;
import app.screen2.GameOverScreen;
import app.screen2.GameWinScreen;
import app.screen2.HelpScreen;
import app.screen2.LanguageScreen;
import app.screen2.LevelSelectScreen;
import app.screen2.LoadingScreen;
import app.screen2.LoadingScreen2;
import app.screen2.MainMenuScreen2;
import app.screen2.OptionsScreen;
import app.screen2.PauseMenu;
import app.screen2.Screen;
import app.screen2.ShopScreen;
import app.screen2.StoryScreen;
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
public final class GameCanvas extends app.display.GameCanvas implements Runnable, Screen {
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
    public static int pressX;
    public static int pressY;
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
    /** x of the 320-wide strip the pause menu clips to before its dialog. */
    public static int headerX = 80;

    // The win screen's face-down card and the card type badges.
    public static Image emptyCardImage;
    public static Image typeIcon1, typeIcon2, typeIcon3;

    // The wallet, kept in the "PayData" store: coins (points), the reward draws a won level left
    // (cardBudget) and the cards owned, by card id.
    public int points;
    public int cardBudget;
    public int[] cardCounts;
    /** Card pictures by icon number - 1; [20] the empty draw, [21] the gold reward. */
    public static Image[] cardImages;
    /** Set while the shop need not save on leaving. */
    public static boolean dataLoaded;

    // The level being played (screen 4). The mode is 0 story, 1 challenge (the waves repeat);
    // the difficulty (lastMenuChoice) picks the start gold and lives of Tower.upgradeCosts.
    public static byte modeIndex;
    public static int lastMenuChoice;
    /** The wave lines of all levels, and the one of this level. */
    private static String configText;
    public static String levelConfig;
    public static int gold;
    public static int lives;
    /** Set when an enemy reaches the end; the house shows its hurt once and clears it. */
    public static boolean livesChanged;
    public static int killCount;
    public static int waveCount;
    public static int totalWaves;
    public static boolean waveActive;
    public static boolean finished;
    public static int gems;
    public static Achievements achievements;
    /** A kill drops gold one time in hitChance, an obstacle points one time in hitChanceAlt. */
    public int hitChance = 5;
    public int hitChanceAlt = 5;
    public SpriteManager cardManager = new SpriteManager();
    private static int shakeX;
    private static int shakeY;

    // The effects cards start (SpriteManager sets them by the card's effect kind, in the order of
    // the towers' effect icons), each on, with the ticks it has left and, where one is read, its
    // amount: 3 shooters' (kind 20) shots may hit twice as hard, one in hitLimit + 1; 4 multi-shot
    // (23) shots deal bonusPercent % more; 5 blows (25) bleed (status 3); 6 multi-shot towers take
    // chainExtraTargets more targets; 7 with a helper tower (27) standing every tower deals more;
    // 8 bursts (22) poison; 9 mines (28) pay double; 12 all hits deal half as much again; 13 a shot
    // kills a walker outright, specialChance in 100.
    public static boolean slowEnabled, frostEnabled, stunEnabled, chainEnabled, multiEnabled, freezeEnabled,
            poisonEnabled, shieldEnabled, burnEnabled;
    public static int slowTimer, frostTimer, stunTimer, chainTimer, multiTimer, freezeTimer, poisonTimer,
            shieldTimer, burnTimer;
    public static int hitLimit, bonusPercent, chainExtraTargets, specialChance;
    /** Amounts of the effects that read none. */
    public static int stunAmount, multiAmount, freezeAmount, poisonAmount, shieldAmount;
    /** Set by every helping tower (kind 27) while it stands. */
    public static boolean multiReady;
    public static boolean keyTriggered;
    public static int keyValue;
    public static boolean unitPresent;

    // The actors of the level: a pool of 200 slots, each on the list of active actors (from
    // firstActorIndex) or on the free list, linked through nextActorIndex.
    public static Actor[] actors = new Actor[200];
    public static int firstActorIndex = -1;
    public static int[] nextActorIndex = new int[200];
    private static int freeHead;
    private static int[] sortNext = new int[200];
    /** The next actor to update; removing that actor moves it on. */
    public static int focusedActorId;
    /** Kind of the next actor activated without a scene entry. */
    private static int pendingType = -1;
    /** True while an actor shows a dialog: a touch then turns its pages. */
    private static boolean isBusy;
    /** Build bar: the tower chosen, one sprite per tower, their count and the centre of the first. */
    public static int selectedIndex;
    public static Sprite[] unitSprites;
    public static int unitCount;
    public static int unitStartX;
    /** Card panel: a slot for each card owned, cardPitch apart, and the one chosen (-1 none). */
    private static UnitSlot[] cardSlots = new UnitSlot[0];
    private static int cardPitch;
    private static int selectedCard = -1;
    // HUD: enemy hp and shield bars ([0] frame, [1] fill).
    public static Image[] hpBarSprites;
    public static Image[] progressBarSprites;
    public static int barWidth;
    public static int barHeight;
    public static boolean hudHidden;
    /** A panel a script shows or hides (instruction 16/2), and the sprite that shows its state. */
    public static Actor statusPanel;
    public static Sprite statusView;
    public static int statusOnIndex;
    public static int statusOffIndex;
    /** Where a drag started, and the camera then; x is -1 while no drag runs. */
    private static int dragX = -1;
    private static int dragY;
    private static int dragCameraX;
    private static int dragCameraY;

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
        case 3:
            currentScreen = LoadingScreen.getInstance();
            break;
        case 4:
            currentScreen = instance;
            break;
        case 5:
            currentScreen = GameOverScreen.getInstance();
            break;
        case 6:
            currentScreen = GameWinScreen.getInstance();
            break;
        case 7:
            currentScreen = PauseMenu.getInstance();
            break;
        case 9:
            currentScreen = HelpScreen.getInstance();
            break;
        case 10:
            currentScreen = AboutScreen.getInstance();
            break;
        case 12:
            currentScreen = LevelSelectScreen.getInstance();
            break;
        case 14:
            currentScreen = OptionsScreen.getInstance();
            break;
        case 16:
            currentScreen = new StoryScreen();
            break;
        case 18:
            currentScreen = LanguageScreen.getInstance();
            break;
        case 26:
            currentScreen = new AchievementScreen();
            break;
        case 27:
            currentScreen = new ShopScreen();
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
        ScriptRunner.load();
        if (!SaveManager.loadGame()) {
            SaveManager.initLevelFlags();
        }
        // Brings back the progress and the sound and vibration options.
        achievements = new Achievements();
        CoinEffect.loadFrames();
        markerImage = GameUtil.loadImage("marker");
        hpBarSprites = cutBars("hp");
        progressBarSprites = cutBars("shield");
        cardImages = new Image[22];
        for (int i = 0; i < AchievementData.cardStats.length; i++) {
            cardImages[AchievementData.cardStats[i][10] - 1] = GameUtil.loadImage("card/" + AchievementData.cardStats[i][10]);
        }
        cardImages[20] = GameUtil.loadImage("card/21");
        cardImages[21] = GameUtil.loadImage("card/22");
        try {
            final DataInputStream in = GameUtil.openAsset(GameDataLoader.gameDataFiles[TextResources.language]);
            final byte[] text = new byte[in.available()];
            in.readFully(text);
            in.close();
            configText = new String(text, "US-ASCII");
        } catch (IOException e) {
            e.printStackTrace();
        }
        FontData.getInstance();
        FontData.loadResources();
        backdrop = GameUtil.loadImage("backdrop");
        highlightImage = GameUtil.loadImage("langback");
        plainImage = GameUtil.loadImage("langbutton");
        emptyCardImage = GameUtil.loadImage("card/back");
        typeIcon1 = GameUtil.loadImage("card/type1");
        typeIcon2 = GameUtil.loadImage("card/type2");
        typeIcon3 = GameUtil.loadImage("card/type3");
        loadPayData();
    }

    /** The two halves of a bar image: the frame above, the fill below. */
    private static Image[] cutBars(final String name) {
        final Image bars = GameUtil.loadImage(name);
        barWidth = bars.getWidth();
        barHeight = bars.getHeight() / 2;
        return new Image[] { Image.createImage(bars, 0, 0, barWidth, barHeight, 0),
                Image.createImage(bars, 0, barHeight, barWidth, barHeight, 0) };
    }


    /** Keeps the coins, the reward draws and the cards. */
    public static void savePayData() {
        final SaveStore store = SaveStore.getInstance();
        store.beginSave("PayData");
        store.writeInt(instance.points);
        store.writeInt(instance.cardBudget);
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
            instance.points = store.readInt();
            instance.cardBudget = store.readInt();
            for (int i = 0, n = store.readInt(); i < n; i++) {
                final int count = store.readInt();
                if (i < instance.cardCounts.length) {
                    instance.cardCounts[i] = count;
                }
            }
            store.closeStreams();
        }
    }

    /** The cards are kept with the coins. */
    public void saveCardData() {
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
     * what is read in it: texts, strings, choices, the font, the data tables, the scripts and the award
     * texts.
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
        ScriptRunner.load();
        for (int i = 0; i < achievements.getCount(); i++) {
            final Achievement achievement = (Achievement) achievements.achievements.get(i);
            achievement.name = AchievementData.achievementTexts[i][0];
            achievement.message = AchievementData.achievementTexts[i][1];
        }
    }

    /** Drops the level's tables; full also drops the animations, their sheets and the effect sprites. */
    public static void releaseResources(final boolean full) {
        GameDataLoader.keyData = null;
        GameDataLoader.keyOffsets = null;
        actorSlots = null;
        keyTimes = null;
        PathFinder.getInstance().release();
        CursorController.getInstance().reset();
        Projectile.clearAll();
        CoinEffect.items.removeAllElements();
        instance.cardManager.clearAll();
        unitSprites = null;
        dialogSprite = null;
        if (full) {
            Arrays.fill(GameDataLoader.animations, null);
            Arrays.fill(GameDataLoader.sprites, null);
            Arrays.fill(Sprite.pool, null);
            System.gc();
        }
    }

    /**
     * Writes the level as it stands: the spawner's wave, the path grid, then each actor but the
     * locked ones (templates, previews) as a 1 byte, its scene entry, template, task, position and
     * values, ended by a 0 byte.
     */
    public static void saveState(final DataOutputStream out) throws IOException {
        out.writeInt(Enemy.nextLevelWaitTime);
        out.writeInt(Enemy.hpPercentBonus);
        out.writeInt(Enemy.accumulatedHpPercent);
        out.writeUTF(Enemy.enemySequence);
        out.writeBoolean(Enemy.sequenceFinished);
        PathFinder.getInstance().writeGrid(out);
        for (int i = firstActorIndex; i != -1; i = nextActorIndex[i]) {
            final Actor a = actors[i];
            if (!a.hasFlag(0x80000020)) {
                out.writeByte(1);
                out.writeInt(a.tableIndex);
                out.writeInt(a.targetTaskId);
                out.writeInt(a.taskState);
                out.writeInt(a.posX);
                out.writeInt(a.posY);
                GameUtil.writeIntArray(a.stateVars, out);
            }
        }
        out.writeByte(0);
    }

    /**
     * Reads what saveState wrote over a level just started: scene actors take their saved state,
     * the others are spawned again from their template.
     */
    public static void loadState(final DataInputStream in) throws IOException {
        Enemy.nextLevelWaitTime = in.readInt();
        Enemy.hpPercentBonus = in.readInt();
        Enemy.accumulatedHpPercent = in.readInt();
        Enemy.enemySequence = in.readUTF();
        Enemy.sequenceFinished = in.readBoolean();
        PathFinder.getInstance().readGrid(in);
        while (in.readByte() != 0) {
            final int entry = in.readInt();
            final int template = in.readInt();
            final int task = in.readInt();
            final int x = in.readInt();
            final int y = in.readInt();
            final int[] values = GameUtil.readIntArray(in);
            final Actor a = entry >= 0 ? Actor.getActorById(entry) : Actor.spawn(template, x, y);
            if (a != null) {
                a.posX = x;
                a.posY = y;
                a.stateVars = values;
                a.clearFlag(0x40080000);
                a.onSelect(task, true);
                a.onHide();
                if (GameDataLoader.configHeights[a.classId] == 2) {
                    ((Enemy) a).restoreWaveState();
                }
            }
        }
    }

    /**
     * Starts the level whose data the loading screen has just read, or with gameMode 1 goes on
     * with the saved one, and shows it.
     */
    public static void updateGameState() {
        PathFinder.getInstance().init();
        selectConfigLine();
        resetActors();
        // The first tick of the scene fills in the build bar and the cost table.
        waveActive = true;
        updateActors();
        if (gameMode == 1) {
            // The saved header again: the card effects that ran, which resetActors cleared.
            SaveManager.loadGame();
            SaveManager.loadSceneRecord();
        } else {
            resetLevelState();
        }
        instance.buildCardPanel();
        setScreenId(4);
        CursorController.getInstance().init();
    }

    /** Takes the level's line of waves from the wave text. */
    public static void selectConfigLine() {
        int start = 0;
        for (int i = 0; i < currentLevel; i++) {
            start = configText.indexOf('\n', start) + 1;
        }
        final int end = configText.indexOf('\n', start);
        levelConfig = configText.substring(start, end < 0 ? configText.length() : end);
    }

    /** Gold and lives by the difficulty, and the counts of a level not yet begun. */
    public static void resetLevelState() {
        gold = Tower.upgradeCosts[2 * lastMenuChoice];
        lives = Tower.upgradeCosts[2 * lastMenuChoice + 1];
        livesChanged = false;
        killCount = 0;
        waveCount = 0;
        totalWaves = 1;
        for (int i = 0; i < levelConfig.length(); i++) {
            if (levelConfig.charAt(i) == '|') {
                totalWaves++;
            }
        }
        Enemy.accumulatedHpPercent = 0;
        waveActive = true;
        finished = false;
    }

    /**
     * New actors in every slot, all slots free, no scene entry active, each entry's map cells
     * (keyTimes) worked out for the view test, and no shots, cards, card effects or tutorial left
     * over.
     */
    public static void resetActors() {
        for (int i = 0; i < actors.length; i++) {
            actors[i] = new Actor();
            actors[i].sceneSlot = -1;
            nextActorIndex[i] = i + 1;
        }
        nextActorIndex[actors.length - 1] = -1;
        firstActorIndex = -1;
        freeHead = 0;
        for (int i = 0; i < actorSlots.length; i++) {
            actorSlots[i] = -1;
            keyTimes[i] = cellMask(entryBox(i, Actor.clipX));
        }
        Projectile.clearAll();
        instance.cardManager.clearAll();
        slowEnabled = frostEnabled = stunEnabled = chainEnabled = multiEnabled = freezeEnabled = poisonEnabled = false;
        shieldEnabled = burnEnabled = multiReady = false;
        slowTimer = frostTimer = stunTimer = chainTimer = multiTimer = freezeTimer = poisonTimer = shieldTimer = burnTimer = 0;
        // No tutorial, dialog or script pause goes on from a level left before.
        InputState.tutorialActive = false;
        InputState.paused = false;
        InputState.tutorialStep = 0;
        Actor.waitingForDialog = false;
        Actor.timerActive = false;
        Actor.scriptHalt = false;
        InputState.reset();
    }

    /** The box (left, top, right, bottom) of a scene entry: its attributes 10 to 13. */
    private static short[] entryBox(final int entry, final short[] box) {
        System.arraycopy(GameDataLoader.keyData, GameDataLoader.keyOffsets[entry] + 10, box, 0, 4);
        return box;
    }

    /** One bit per 256-pixel square of the map that the box covers, rows of (columns + 1) bits. */
    private static long cellMask(final short[] box) {
        final int lastColumn = (LevelData.getInstance().width * LevelData.tileSize - 1) >> 8;
        final int lastRow = (LevelData.getInstance().height * LevelData.tileSize - 1) >> 8;
        final int right = Math.min(box[2] >> 8, lastColumn);
        final int bottom = Math.min(box[3] >> 8, lastRow);
        long mask = 0;
        for (int row = Math.max(box[1] >> 8, 0); row <= bottom; row++) {
            for (int column = Math.max(box[0] >> 8, 0); column <= right; column++) {
                mask |= 1L << (row * (lastColumn + 1) + column);
            }
        }
        return mask;
    }

    /**
     * Activates the scene entries that are always on (flag 4) or in view, lets go of those out
     * of view, then runs one tick of every active actor.
     */
    private static void updateActors() {
        final long view = cellMask(Camera.viewRect);
        for (int entry = actorSlots.length - 1; entry >= 0; entry--) {
            final boolean on = (GameDataLoader.keyData[GameDataLoader.keyOffsets[entry] + 2] & 4) != 0
                    || (keyTimes[entry] & view) != 0 && GameUtil.intersects(Camera.viewRect, entryBox(entry, Actor.clipX));
            if (on && actorSlots[entry] < 0) {
                final Actor a = activateActor(entry, false);
                if (a != null) {
                    a.reset();
                }
            } else if (!on && actorSlots[entry] >= 0) {
                final Actor a = getActor(actorSlots[entry]);
                if (a != null) {
                    a.releaseSprite();
                }
            }
        }
        isBusy = false;
        for (int i = firstActorIndex; i != -1; i = focusedActorId) {
            focusedActorId = nextActorIndex[i];
            actors[i].flush();
            actors[i].updateScript();
            isBusy |= actors[i].actionActive;
        }
    }

    /**
     * Takes a free slot for a scene entry (entry >= 0) or, forced, for the kind set by
     * setSelectedType, and puts the actor at the head of the active list. Null when no slot is
     * free or the actor does not load (an entry marked removed, unless forced).
     */
    public static Actor activateActor(final int entry, final boolean force) {
        final int slot = freeHead;
        if (slot < 0) {
            return null;
        }
        int kind = -1;
        if (entry >= 0) {
            if ((GameDataLoader.keyData[GameDataLoader.keyOffsets[entry] + 2] & 2) == 0 || force) {
                kind = GameDataLoader.configHeights[getActorType(entry)];
            }
        } else if (force) {
            kind = pendingType;
            pendingType = -1;
        }
        switch (kind) {
        case -1:
            break;
        case 3:
        case 4:
        case 20:
        case 22:
        case 23:
        case 24:
        case 25:
        case 27:
        case 28:
        case 61:
            actors[slot] = new Tower();
            break;
        case 2:
        case 10:
        case 11:
        case 60:
            actors[slot] = new Enemy();
            break;
        default:
            actors[slot] = new Actor();
        }
        if (kind != -1) {
            actors[slot].sceneSlot = -1;
        }
        if (!actors[slot].loadFromTable(slot, entry, force)) {
            return null;
        }
        if (entry >= 0) {
            actorSlots[entry] = (short) slot;
        }
        freeHead = nextActorIndex[slot];
        nextActorIndex[slot] = firstActorIndex;
        firstActorIndex = slot;
        return actors[slot];
    }

    /**
     * Lets go of the actor in a slot if it agrees (checkExpired): out of the active list onto the
     * free list. Returns it, or null.
     */
    public static Actor getActor(final int slot) {
        final Actor a = actors[slot];
        if (!a.checkExpired()) {
            return null;
        }
        if (a.tableIndex >= 0) {
            actorSlots[a.tableIndex] = -1;
        }
        if (firstActorIndex == slot) {
            firstActorIndex = nextActorIndex[slot];
        } else {
            int i = firstActorIndex;
            while (nextActorIndex[i] != slot) {
                i = nextActorIndex[i];
            }
            nextActorIndex[i] = nextActorIndex[slot];
        }
        nextActorIndex[slot] = freeHead;
        freeHead = slot;
        return a;
    }

    /** The next actor activated without a scene entry takes the kind of this entry's class. */
    public static void setSelectedType(final int entry) {
        pendingType = GameDataLoader.configHeights[getActorType(entry)];
    }

    /** The class of a scene entry, or -1. */
    public static short getActorType(final int entry) {
        return entry < 0 ? -1 : GameDataLoader.keyData[GameDataLoader.keyOffsets[entry]];
    }

    /** The colour of a text colour code: the palette entry CSS.bin gives it, 0 the plain colour. */
    public static int getTypeColor(final int id) {
        final int c = GameDataLoader.cssTable[id][0];
        return c == 0 ? 0xF5F7D0 : Palette.colorTable[c];
    }

    /** Draws the shown actors (flag 8), those higher up the map first. */
    public static void drawActorsSorted(final Graphics g) {
        int head = -1;
        for (int i = firstActorIndex; i != -1; i = nextActorIndex[i]) {
            if (actors[i].hasFlag(0x80000008)) {
                int before = -1;
                int at = head;
                while (at != -1 && actors[at].posY < actors[i].posY) {
                    before = at;
                    at = sortNext[at];
                }
                if (before == -1) {
                    head = i;
                } else {
                    sortNext[before] = i;
                }
                sortNext[i] = at;
            }
        }
        for (int i = head; i != -1; i = sortNext[i]) {
            actors[i].renderSprite(g);
        }
    }

    public static void drawSprite(final Graphics g, final Sprite s) {
        s.update();
        s.draw(g);
    }

    /**
     * The enemies' hp and shield bars, and unless a script hides it the top strip: wave, gold,
     * kills and the houses still standing.
     */
    public static void drawHud(final Graphics g) {
        for (int i = firstActorIndex; i != -1; i = nextActorIndex[i]) {
            final int kind = GameDataLoader.configHeights[actors[i].classId];
            if ((kind == 10 || kind == 11 || kind == 60) && actors[i].visibleFlag && actors[i].taskState != 11) {
                actors[i].onRender(g);
            }
        }
        g.setClip(0, 0, 480, 320);
        if (hudHidden) {
            return;
        }
        g.fillRect(0, 0, 480, 22, 0x90000000);
        final TextResources texts = TextResources.getInstance();
        final String wave = modeIndex == 1 ? String.valueOf(waveCount) : waveCount + "/" + totalWaves;
        fontRenderer.drawStringColored(g, wave, 8, 3, 0xFFFFFF, 0, 20);
        fontRenderer.drawStringColored(g, texts.getText("GAME_WIN_MONEY") + " " + gold, 100, 3, 0xFFE300, 0, 20);
        fontRenderer.drawStringColored(g, texts.getText("GAME_WIN_KILL") + " " + killCount, 230, 3, 0xFFFFFF, 0, 20);
        fontRenderer.drawStringColored(g, texts.getText("GAME_WIN_SAVED") + " " + lives, 360, 3, 0xFF8080, 0, 20);
    }

    /** The build bar with each tower's price, the card panel and the pause button. */
    public static void drawButtons(final Graphics g) {
        if (unitSprites != null && unitCount > 0) {
            g.fillRect(unitStartX - 24, 274, unitCount * 45 + 3, 46, 0x90000000);
            for (int i = 0; i < unitCount; i++) {
                final int x = unitStartX + i * 45;
                unitSprites[i].setPosition(Camera.cameraX + x, Camera.cameraY + 292);
                unitSprites[i].update();
                unitSprites[i].draw(g);
                fontRenderer.drawStringMode(g, String.valueOf(Tower.stats[i * 2 + 1]), x, 306, 17, 0xFFE300, 0, (byte) 0);
            }
        }
        for (int i = 0; i < cardSlots.length; i++) {
            drawCard(g, i);
        }
        if (selectedCard >= 0) {
            drawCard(g, selectedCard);
            g.setColor(0xFFE300);
            g.drawRect(437, 25 + selectedCard * cardPitch, 41, 51);
        }
        g.fillRect(0, 288, 40, 32, 0x90000000);
        fontRenderer.drawStringColored(g, "II", 20, 296, 0xFFFFFF, 0, 17);
    }

    /** Sets the build bar's looks when the cursor changes state: plain while browsing. */
    public static void refresh() {
        if (CursorController.getInstance().state == 0) {
            for (int i = 0; i < unitCount; i++) {
                unitSprites[i].setAnimation(35);
            }
        } else if (CursorController.getInstance().state == 1) {
            updateButtons();
        }
    }

    /**
     * Marks the towers the gold buys (36) and not (37), and in state 1 the chosen one (38). A
     * chosen tower the gold no longer buys gives way to the dearest one it does; the chosen
     * tower's preview follows the cursor.
     */
    private static void updateButtons() {
        final CursorController cursor = CursorController.getInstance();
        int affordable = -1;
        for (int i = 0; i < unitCount; i++) {
            final boolean buys = Tower.stats[i * 2 + 1] <= gold;
            unitSprites[i].setAnimation(!buys ? 37 : cursor.state == 1 && i == selectedIndex ? 38 : 36);
            if (buys && (affordable < 0 || Tower.stats[i * 2 + 1] > Tower.stats[affordable * 2 + 1])) {
                affordable = i;
            }
        }
        if (cursor.state == 1) {
            if (Tower.stats[selectedIndex * 2 + 1] > gold && affordable >= 0) {
                unitSprites[affordable].setAnimation(38);
                selectedIndex = affordable;
            }
            Tower.towers[selectedIndex].posX = CursorController.pixelX << 8;
            Tower.towers[selectedIndex].posY = CursorController.pixelY << 8;
        }
    }

    /** Shakes the view by up to x and y pixels, less each frame. */
    public void shake(final int x, final int y) {
        shakeX = x;
        shakeY = y;
    }

    public void incrementCardCount(final int card) {
        cardCounts[card]++;
    }

    /**
     * Lays out the card panel: a slot for each card owned, in card order, down the right edge,
     * overlapping when there are too many to fit above the build bar. No card stays chosen.
     */
    public void buildCardPanel() {
        int owned = 0;
        for (int i = 0; i < cardCounts.length; i++) {
            if (cardCounts[i] > 0) {
                owned++;
            }
        }
        cardSlots = new UnitSlot[owned];
        for (int i = 0, n = 0; i < cardCounts.length; i++) {
            if (cardCounts[i] > 0) {
                cardSlots[n++] = new UnitSlot(i);
            }
        }
        cardPitch = owned > 1 ? Math.min(52, 242 / (owned - 1)) : 52;
        selectedCard = -1;
    }

    /** A card of the panel with the number owned. */
    private static void drawCard(final Graphics g, final int i) {
        final int y = 26 + i * cardPitch;
        g.drawImage(cardImages[cardSlots[i].imageIndex], 438, y, 20);
        fontRenderer.drawStringColored(g, String.valueOf(instance.cardCounts[cardSlots[i].index]), 476, y + 2, 0xFFFFFF, 0, 24);
    }

    // The level itself (screen 4).

    @Override
    public void update() {
        if (InputState.isPressed(4096) && !isBusy) {
            setScreenId(7);
            return;
        }
        final CursorController cursor = CursorController.getInstance();
        // While a dialog is up its pages take the confirm key.
        if (!isBusy) {
            cursor.update();
        }
        if (InputState.isPressed(15)) {
            cursor.updateCamera();
        }
        Camera.updateCamera(true);
        updateActors();
        updateButtons();
        Projectile.updateAll();
        CoinEffect.update();
        if (slowEnabled && --slowTimer <= 0) {
            slowEnabled = false;
        }
        if (poisonEnabled && --poisonTimer <= 0) {
            poisonEnabled = false;
        }
        if (freezeEnabled && --freezeTimer <= 0) {
            freezeEnabled = false;
        }
        if (frostEnabled && --frostTimer <= 0) {
            frostEnabled = false;
        }
        if (chainEnabled && --chainTimer <= 0) {
            chainEnabled = false;
        }
        if (stunEnabled && --stunTimer <= 0) {
            stunEnabled = false;
        }
        if (multiEnabled && --multiTimer <= 0) {
            multiEnabled = false;
        }
        if (shieldEnabled && --shieldTimer <= 0) {
            shieldEnabled = false;
        }
        if (burnEnabled && --burnTimer <= 0) {
            burnEnabled = false;
        }
        achievements.checkUnlocks();
    }

    @Override
    public void render(final Graphics g) {
        clearScreen(g, 0);
        final int cameraX = Camera.cameraX;
        final int cameraY = Camera.cameraY;
        if (shakeX > 0 || shakeY > 0) {
            Camera.cameraX += GameUtil.randomRange(-shakeX, shakeX);
            Camera.cameraY += GameUtil.randomRange(-shakeY, shakeY);
            shakeX--;
            shakeY--;
        }
        GameContext.getInstance().renderScene(g, Camera.cameraX, Camera.cameraY);
        drawActorsSorted(g);
        CursorController.getInstance().render(g);
        Sprite.drawAll(g);
        Projectile.renderAll(g);
        cardManager.updateAndDraw(g);
        Camera.cameraX = cameraX;
        Camera.cameraY = cameraY;
        drawHud(g);
        CoinEffect.draw(g);
        drawButtons(g);
        MenuManager.paint(g);
        for (int i = firstActorIndex; i != -1; i = nextActorIndex[i]) {
            if (actors[i].actionActive) {
                if (actors[i].updateDialog()) {
                    actors[i].clearDialog();
                    break;
                }
                actors[i].drawDialog(g);
            }
        }
        if (InputState.tutorialActive) {
            GameUtil.drawTutorialHint(g, InputState.tutorialStep);
        }
    }

    /**
     * Touches on the level. A drag scrolls the map. A press: in the tutorial it must hit the
     * place asked for (InputState.tutorialStep counts the places); on a dialog it turns the page; else
     * it pauses (bottom left), picks up a drop, chooses a card of the panel (right) or uses the
     * chosen one where it lands, chooses a tower of the build bar, or works the tile under it by
     * the cursor's state: open a tower's menu, mark an obstacle, build, or in the menu upgrade
     * (above or left) or sell (below or right). As with the keys, the cursor stays in state 1
     * (building) after a build and after the menu.
     */
    @Override
    public void onTouch(final int x, final int y, final byte type) {
        if (type == 2) {
            if (!isBusy) {
                if (dragX < 0) {
                    dragX = x;
                    dragY = y;
                    dragCameraX = Camera.cameraX;
                    dragCameraY = Camera.cameraY;
                } else {
                    Camera.setViewPosition(dragCameraX - x + dragX + 240, dragCameraY - y + dragY + 160);
                    Camera.updateCamera(false);
                }
            }
            return;
        }
        if (type == 1) {
            dragX = -1;
            if (isBusy) {
                InputState.current &= ~16384;
            }
            return;
        }
        if (InputState.tutorialActive) {
            final int[] place = InputState.tutorialPlaces[InputState.tutorialStep];
            if (!GameUtil.containsPoint(x, y, place)) {
                return;
            }
            if (++InputState.tutorialStep == InputState.tutorialPlaces.length) {
                InputState.tutorialActive = false;
                InputState.paused = false;
                Actor.waitingForDialog = false;
                InputState.reset();
            } else {
                final int[] next = InputState.tutorialPlaces[InputState.tutorialStep];
                dialogSprite.setPosition(next[0] + ((next[2] - next[0]) >> 1), next[1] - 10);
            }
        } else if (isBusy) {
            InputState.current |= 16384;
            return;
        }
        if (x < 40 && y >= 288) {
            setScreenId(7);
            return;
        }
        final int worldX = Camera.cameraX + x;
        final int worldY = Camera.cameraY + y;
        for (int i = 0; i < cardManager.entities.size(); i++) {
            final Entity e = (Entity) cardManager.entities.elementAt(i);
            if (e.mode >= 0 && !e.active && GameUtil.abs(e.sprite.getX() - worldX) <= 20
                    && GameUtil.abs(e.sprite.getY() - worldY) <= 20) {
                e.active = true;
                return;
            }
        }
        if (x >= 438 && y >= 26 && y < 76 + (cardSlots.length - 1) * cardPitch) {
            final int slot = Math.min((y - 26) / cardPitch, cardSlots.length - 1);
            selectedCard = selectedCard == slot ? -1 : slot;
            return;
        }
        if (selectedCard >= 0 && y >= 22) {
            final int card = cardSlots[selectedCard].index;
            cardManager.spawn(worldX, worldY, card);
            cardCounts[card]--;
            buildCardPanel();
            return;
        }
        final CursorController cursor = CursorController.getInstance();
        if (cursor.state == 2) {
            final int dx = worldX - CursorController.pixelX;
            final int dy = worldY - CursorController.pixelY;
            final int along = cursor.actionMode == 0 ? dy : dx;
            final int across = cursor.actionMode == 0 ? dx : dy;
            if (GameUtil.abs(across) <= 16 && along >= -48 && along < -16) {
                if (!cursor.selectedUnit.fullyUpgraded && cursor.selectedUnit.stateVars[3] <= gold) {
                    cursor.selectedUnit.upgrade();
                    cursor.selectedUnit.removeFromScene(false);
                }
            } else if (GameUtil.abs(across) <= 16 && along > 16 && along <= 48) {
                cursor.retreatUnit();
            }
            cursor.state = 1;
            return;
        }
        if (y < 22) {
            return;
        }
        for (int i = 0; i < unitCount; i++) {
            if (GameUtil.abs(x - unitStartX - i * 45) <= 22 && y >= 274) {
                if (Tower.stats[i * 2 + 1] <= gold) {
                    if (cursor.state == 1 && selectedIndex == i) {
                        cursor.state = 0;
                    } else {
                        selectedIndex = i;
                        cursor.state = 1;
                        cursor.syncCursor();
                    }
                }
                return;
            }
        }
        CursorController.tileX = worldX / 32;
        CursorController.tileY = worldY / 32;
        final int cell = PathFinder.getInstance().getCell(CursorController.tileX, CursorController.tileY);
        if (cell == 1) {
            // The menu stands upright where it fits on the screen, else it lies across.
            final int row = (CursorController.tileY * 32 + 16 - Camera.cameraY) / 32;
            cursor.syncCursor();
            if (row >= 2 && row <= 7) {
                cursor.beginMove();
            } else {
                cursor.beginAttack();
            }
            return;
        }
        if (cell == 3) {
            cursor.syncCursor();
            cursor.toggleBuildingMark();
            return;
        }
        if (cell == 0 && cursor.state == 1) {
            CursorController.buyUnit();
        } else if (cell != 0) {
            cursor.dirty = true;
        }
        cursor.syncCursor();
    }

    /** The level keeps its state while other screens (pause, results) are over it. */
    @Override
    public void reset() {
    }

    @Override
    public void enter() {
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
    protected void showNotify() {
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
    protected void paintFrame(final Graphics g) {
        while (!InputState.pending.isEmpty()) {
            final int[] touch = (int[]) InputState.pending.remove(0);
            if (touch[2] == 0) {
                pressX = touch[0];
                pressY = touch[1];
                holdTicks = 0;
                if (ripple != null) {
                    ripple.disturb(touch[0], touch[1], 30);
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
