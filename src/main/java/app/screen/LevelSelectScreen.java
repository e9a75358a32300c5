/*
 * Level picker driven by shared GameMain state: lineIndex is the chosen level (0 to 11) and stateA
 * is the mode, 0 for story and 1 for challenge. Touch and keys both step the level, flip the mode
 * or confirm, and each change calls refreshLevelInfo to reset the labels and position sprites.
 * SaveManager.savedTiles[level][mode] gates play: 1 lets confirmLevel move on to screen 16 or 3,
 * while 0 shows a lock overlay and a dialog. Column mode+2 holds the score shown. The single
 * instance keeps map images across visits, but tower icons are rebuilt after each unload.
 */
package app.screen;

import app.display.Graphics;
import app.display.Image;
import app.game.GameMain;
import app.game.Resources2;
import app.game.SaveManager;
import app.game.text.Localization;
import app.ui.menu.TextLabel;
import app.input.InputState;
import app.screen2.TextPanel;

public final class LevelSelectScreen implements GameScreen {

    private static LevelSelectScreen instance;
    /**
     * Each row holds four touch bounds, then an action id at index 4: 0 is previous level, 1 is
     * next level, and 2 and 3 both flip the mode.
     */
    private static int[][] navButtons = new int[][] {new int[] {81, 45, 157, 100, 0}, new int[] {81, 221, 157, 260, 1}, new int[] {35, 270, 107, 315, 2}, new int[] {138, 270, 205, 315, 3}};
    // tower icon indices shown for each level
    public static int[][] levelTowers = new int[][] {new int[] {0, 2}, new int[] {0, 1, 2}, new int[] {0, 1, 2, 3}, new int[] {0, 1, 2, 3}, new int[] {0, 1, 2, 3, 5}, new int[] {0, 1, 2, 3, 5}, new int[] {0, 1, 2, 3, 5}, new int[] {0, 1, 2, 3, 5}, new int[] {0, 1, 2, 3}, new int[] {0, 1, 3, 5}, new int[] {0, 1, 2, 5}, new int[] {0, 1, 2, 3, 5}};
    private Image[] mapImages;
    private Image[] towerIcons;
    private TextPanel dialog;
    /**
     * While this is true, touch input only closes the dialog, and paint draws the dialog on top.
     */
    public boolean dialogOpen = false;
    SpriteWidget headerSprite = new SpriteWidget(2, 4);
    private SpriteWidget levelSprite = new SpriteWidget(2, 1);
    private TextLabel stageLabel = new TextLabel(2, 2);
    private TextLabel scoreLabel;
    private SpriteWidget prevArrowSprite;
    private SpriteWidget lastLevelSprite;
    private SpriteWidget middleLevelSprite;
    private SpriteWidget firstLevelSprite;
    private TextLabel modeLabel;

    private LevelSelectScreen() {
        this.stageLabel.setFontId((byte) 0);
        this.scoreLabel = new TextLabel(2, 3);
        this.scoreLabel.setFontId((byte) 0);
        this.prevArrowSprite = new SpriteWidget(2, 5);
        this.lastLevelSprite = new SpriteWidget(2, 8);
        this.middleLevelSprite = new SpriteWidget(2, 7);
        this.firstLevelSprite = new SpriteWidget(2, 9);
        this.modeLabel = new TextLabel(2, 6);
        this.modeLabel.setFontId((byte) 0);
    }

    public static LevelSelectScreen getInstance() {
        if(instance == null) {
            instance = new LevelSelectScreen();
        }

        return instance;
    }

    /**
     * Exactly one of the first, middle and last position sprites ends up enabled: level 0 (or
     * below) enables the first, level 11 the last, and any other level the middle one.
     */
    private void refreshLevelInfo() {
        this.stageLabel.setText(Localization.getInstance().getString("LEVEL_SELECT") + " " + (GameMain.lineIndex + 1));
        // The score sits two columns past the unlock flag, so story reads column 2 and challenge
        // reads column 3.
        this.scoreLabel.setText(Localization.getInstance().getString("LEVEL_SELECT_SCORE") + " " + SaveManager.savedTiles[GameMain.lineIndex][GameMain.stateA + 2]);
        if(GameMain.stateA == 0) {
            this.modeLabel.setText(Localization.getInstance().getString("MODE_STORY"));
        } else {
            this.modeLabel.setText(Localization.getInstance().getString("MODE_CHALL"));
        }

        if(GameMain.lineIndex <= 0) {
            this.firstLevelSprite.enabled = true;
            this.lastLevelSprite.enabled = false;
            this.middleLevelSprite.enabled = false;
        } else if(GameMain.lineIndex == 11) {
            this.firstLevelSprite.enabled = false;
            this.lastLevelSprite.enabled = true;
            this.middleLevelSprite.enabled = false;
        } else {
            this.firstLevelSprite.enabled = false;
            this.lastLevelSprite.enabled = false;
            this.middleLevelSprite.enabled = true;
        }

        int[][] tiles = SaveManager.savedTiles;
        int level = GameMain.lineIndex;
        byte mode = GameMain.stateA;
    }

    private void confirmLevel() {
        // An unlocked challenge level does nothing here unless GameMain.saveFlagB is set.
        if(!GameMain.saveFlagB && GameMain.stateA == 1 && SaveManager.savedTiles[GameMain.lineIndex][GameMain.stateA] == 1) {
            return;
        }

        // Unlocked: go to screen 16 when SaveManager has no game record, otherwise to screen 3.
        if(SaveManager.savedTiles[GameMain.lineIndex][GameMain.stateA] == 1) {
            if(!SaveManager.hasGameRecord()) {
                GameMain.switchScreen(16);
            } else {
                GameMain.switchScreen(3);
            }
        } else {
            // Locked: open the dialog with the current mode's message. A tap in primaryBounds[1]
            // closes it.
            this.dialogOpen = true;
            if(GameMain.stateA == 1) {
                this.dialog.setText(Localization.getInstance().getString("LEVEL_DIALOG1"));
            } else if(GameMain.stateA == 0) {
                this.dialog.setText(Localization.getInstance().getString("LEVEL_DIALOG2"));
            }
        }

    }

    @Override
    public final void onPointer(int x, int y, byte action) {
        if(this.dialogOpen) {
            if(action == 0 && Resources2.hitTest(x, y, primaryBounds[1])) {
                this.dialogOpen = false;
            }

        } else {
            int i;
            if(action == 0) {
                for(i = 0; i < navButtons.length; ++i) {
                    if(Resources2.hitTest(x, y, navButtons[i])) {
                        int buttonId = navButtons[i][4];
                        if(buttonId == 0) {
                            // The level is clamped to 0..11 to match the 12 maps and the 12
                            // levelTowers rows.
                            if(GameMain.lineIndex > 0) {
                                --GameMain.lineIndex;
                            }

                            this.refreshLevelInfo();
                        } else if(buttonId == 1) {
                            if(GameMain.lineIndex < 11) {
                                ++GameMain.lineIndex;
                            }

                            this.refreshLevelInfo();
                        } else if(buttonId == 2 || buttonId == 3) {
                            // Flips mode 0 to 1; any non-zero value becomes 0.
                            GameMain.stateA = (byte)(GameMain.stateA == 0?1:0);
                            this.refreshLevelInfo();
                        }
                    }
                }

                // secondaryBounds rows carry an id at index 4: 0 confirms the level, and any other
                // id returns to screen 2. The same tap is also tested against navButtons above.
                for(i = 0; i < secondaryBounds.length; ++i) {
                    if(Resources2.hitTest(x, y, secondaryBounds[i])) {
                        if(secondaryBounds[i][4] == 0) {
                            this.confirmLevel();
                        } else {
                            GameMain.switchScreen(2);
                        }
                    }
                }
                return;
            }

        }
    }

    @Override
    public final void paint(Graphics g) {
        GameMain.clearScreen(g);
        this.levelSprite.paint(g);
        this.stageLabel.paint(g);
        this.scoreLabel.paint(g);
        this.prevArrowSprite.paint(g);
        this.lastLevelSprite.paint(g);
        this.middleLevelSprite.paint(g);
        this.firstLevelSprite.paint(g);
        this.modeLabel.paint(g);
        // The map is centred on headerSprite's bounds, and a null entry is skipped.
        if(this.mapImages[GameMain.lineIndex] != null) {
            g.drawImage(this.mapImages[GameMain.lineIndex], this.headerSprite.bounds.getLeft() + this.headerSprite.bounds.getWidth() / 2, this.headerSprite.bounds.getTop() + this.headerSprite.bounds.getHeight() / 2, 3);
        }

        // Locked levels get mapImages[12], the lock art, drawn over the map at the same centre.
        if(SaveManager.savedTiles[GameMain.lineIndex][GameMain.stateA] == 0) {
            g.drawImage(this.mapImages[12], this.headerSprite.bounds.getLeft() + this.headerSprite.bounds.getWidth() / 2, this.headerSprite.bounds.getTop() + this.headerSprite.bounds.getHeight() / 2, 3);
        }

        // Icons are laid 30 pixels apart and centred on the 240-pixel width. For example, five
        // icons start at x (240 - 150) / 2 = 45 and end at 165.
        int count = levelTowers[GameMain.lineIndex].length;
        int x = (240 - count * 30) / 2;
        short y = this.prevArrowSprite.bounds.getTop();

        for(int i = 0; i < count; ++i) {
            // levelTowers values index into the seven icons cut in show. A null array or a null
            // slot is skipped.
            if(this.towerIcons != null && this.towerIcons[levelTowers[GameMain.lineIndex][i]] != null) {
                g.drawImage(this.towerIcons[levelTowers[GameMain.lineIndex][i]], x, y, 20);
            }

            x += 30;
        }

        if(this.dialogOpen) {
            this.dialog.draw(g);
        }

    }

    @Override
    public final void update() {
        // Key masks 1 and 2 step the level down or up within 0..11, and 4 or 8 flip the mode. Only
        // one of these applies per update.
        if(InputState.isPressed(1)) {
            if(GameMain.lineIndex > 0) {
                --GameMain.lineIndex;
            }

            this.refreshLevelInfo();
        } else if(InputState.isPressed(2)) {
            if(GameMain.lineIndex < 11) {
                ++GameMain.lineIndex;
            }

            this.refreshLevelInfo();
        } else if(InputState.isPressed(4) || InputState.isPressed(8)) {
            GameMain.stateA = (byte)(GameMain.stateA != 0?0:1);
            this.refreshLevelInfo();
        }

        // This is checked apart from the block above: 20480 confirms the level and 8192 returns to
        // screen 2.
        if(InputState.isPressed(20480)) {
            this.confirmLevel();
        } else if(InputState.isPressed(8192)) {
            GameMain.switchScreen(2);
        }

    }

    @Override
    public final void unload() {
        // Only the tower icons are released. mapImages stays cached in the singleton and is reused
        // on the next show.
        this.towerIcons = null;
    }

    @Override
    public final void show() {
        // A fresh dialog panel is made each visit. refreshLevelInfo can run before the images load
        // because it only sets text and sprite flags.
        this.dialog = new TextPanel("");
        this.refreshLevelInfo();
        if(this.towerIcons == null) {
            this.towerIcons = new Image[7];
            Image sheet = Resources2.loadImage("towericon");
            // The sheet is cut into seven equal frames in one row. For example, a 210-pixel-wide
            // sheet gives 30-pixel icons taken at x 0, 30, ..., 180.
            int iconWidth = sheet.getWidth() / 7;
            int iconHeight = sheet.getHeight();

            for(int i = 0; i < 7; ++i) {
                this.towerIcons[i] = Image.createImage(sheet, iconWidth * i, 0, iconWidth, iconHeight, 0);
            }
        }

        if(this.mapImages == null) {
            // Thirteen slots: map0 to map11 for the levels, and slot 12 for the lock overlay.
            this.mapImages = new Image[13];

            for(int i = 0; i < 12; ++i) {
                this.mapImages[i] = Resources2.loadImage("map" + i);
            }
        }

        // This is reloaded on every show, outside the null check, so slot 12 is refilled even when
        // the maps are cached.
        this.mapImages[12] = Resources2.loadImage("maplock");
    }
}
