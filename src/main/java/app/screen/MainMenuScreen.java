/*
 * Main menu whose state is all static, reached through a lazily built single instance. The
 * constructor splits the localized MAIN_MENU string on "|" into four labels and records six touch
 * rectangles, and refreshText re-reads the strings after a language change. Touch picks an action
 * through menuHitAreas and keys move a cursor; both paths end in activateSelection, which starts
 * or continues a game, opens other screens or raises the quit dialog. While a continue or quit
 * dialog is open, input goes only to that dialog's yes and no choices.
 */
package app.screen;

import app.audio.SoundManager;
import app.display.Graphics;
import app.display.Image;
import app.game.GameMain;
import app.game.PlatformServices;
import app.game.Resources2;
import app.game.SaveManager;
import app.game.text.Localization;
import app.path.TextResources;
import app.gamedata.GameDataLoader;
import app.ui.menu.Rect2;
import app.ui.menu.TextLabel;
import app.ui.menu.FontData;
import app.input.InputState;
import app.screen2.TextPanel;

public final class MainMenuScreen implements GameScreen {

    private static MainMenuScreen instance;
    static Image mainImage;
    private static SpriteWidget menuCursor;
    private static TextLabel startLabel;
    private static TextLabel continueLabel;
    private static TextLabel helpLabel;
    private static TextLabel quitLabel;
    private static TextLabel moreGamesLabel;
    private static TextLabel optionsLabel;
    /**
     * Current action id: 0 to 4 through touch, 0 to 3 through keys. It is kept across visits,
     * since show only re-applies it to the cursor.
     */
    private static int selectedIndex;
    private static boolean quitDialogOpen;
    private static boolean continueDialogOpen;
    private static String[] menuTexts;
    public static Rect2[] menuButtons;
    /**
     * Only index 4 of each row is read. It maps menuButtons[i] to an action id, so buttons 1 and 2
     * both give 1, and the last two give 3 and 4.
     */
    private static int[][] menuHitAreas = new int[][] {new int[] {125, 162, 231, 195, 0}, new int[] {131, 199, 231, 234, 1}, new int[] {131, 199, 231, 234, 1}, new int[] {123, 237, 231, 272, 2}, new int[] {129, 281, 231, 312, 3}, new int[] {129, 281, 231, 312, 4}};
    private TextPanel quitDialog;
    private TextPanel continueDialog;

    private MainMenuScreen() {
        // MAIN_MENU must split into at least four parts, since indexes 0 to 3 are read.
        menuTexts = Resources2.split(Localization.getInstance().getString("MAIN_MENU"), "|");
        menuCursor = new SpriteWidget(0, 1);
        menuCursor.reset();
        menuCursor.enabled = true;
        startLabel = new TextLabel(0, 2);
        startLabel.setFontId((byte) 0);
        startLabel.setText(menuTexts[0]);
        continueLabel = new TextLabel(0, 4);
        continueLabel.setFontId((byte) 0);
        continueLabel.setText(menuTexts[1]);
        helpLabel = new TextLabel(0, 5);
        helpLabel.setFontId((byte) 0);
        helpLabel.setText(menuTexts[2]);
        quitLabel = new TextLabel(0, 6);
        quitLabel.setFontId((byte) 0);
        quitLabel.setText(menuTexts[3]);
        moreGamesLabel = new TextLabel(0, 3);
        moreGamesLabel.setFontId((byte) 0);
        moreGamesLabel.setText("更多游戏");
        moreGamesLabel.backgroundColor = 16711680;
        optionsLabel = new TextLabel(0, 7);
        optionsLabel.setFontId((byte) 0);
        optionsLabel.setText(Localization.getInstance().getString("GAME_OPTION_TITLE"));
        optionsLabel.backgroundColor = 16711680;

        // The rectangles come from the same item rects as the labels: slots 0 to 5 use items 2, 3,
        // 7, 4, 5 and 6.
        menuButtons = new Rect2[6];
        menuButtons[0] = new Rect2(FontData.getItemRect(0, 2));
        menuButtons[1] = new Rect2(FontData.getItemRect(0, 3));
        menuButtons[2] = new Rect2(FontData.getItemRect(0, 7));
        menuButtons[3] = new Rect2(FontData.getItemRect(0, 4));
        menuButtons[4] = new Rect2(FontData.getItemRect(0, 5));
        menuButtons[5] = new Rect2(FontData.getItemRect(0, 6));
    }

    public static MainMenuScreen getInstance() {
        if(instance == null) {
            instance = new MainMenuScreen();
        }

        return instance;
    }

    /**
     * This depends on getInstance having run, because the labels are created only in the
     * constructor.
     */
    public static void refreshText() {
        menuTexts = Resources2.split(Localization.getInstance().getString("MAIN_MENU"), "|");
        startLabel.setText(menuTexts[0]);
        continueLabel.setText(menuTexts[1]);
        helpLabel.setText(menuTexts[2]);
        quitLabel.setText(menuTexts[3]);
        optionsLabel.setText(Localization.getInstance().getString("GAME_OPTION_TITLE"));
    }

    private void activateSelection() {
        switch(selectedIndex) {
            case 0:
                // When no save loads, a fresh table of levelCount rows by four columns is built
                // with only level 0's story unlock flag set, then screen 12 opens.
                if(!SaveManager.loadGame()) {
                    SaveManager.savedTiles = new int[GameDataLoader.levelCount][4];

                    for(int i = 0; i < SaveManager.savedTiles.length; ++i) {
                        if(i == 0) {
                            SaveManager.savedTiles[i][0] = 1;
                            SaveManager.savedTiles[i][1] = 0;
                            SaveManager.savedTiles[i][2] = 0;
                            SaveManager.savedTiles[i][3] = 0;
                        } else {
                            SaveManager.savedTiles[i][0] = 0;
                            SaveManager.savedTiles[i][1] = 0;
                            SaveManager.savedTiles[i][2] = 0;
                            SaveManager.savedTiles[i][3] = 0;
                        }
                    }

                    GameMain.switchScreen(12);
                } else if(SaveManager.getHasSavedGame()) {
                    continueDialog = new TextPanel(Localization.getInstance().getString("MAIN_MENU_CONTINUE"), (byte) 0);
                    continueDialogOpen = true;
                } else {
                    GameMain.switchScreen(12);
                }
                break;
            case 1:
                GameMain.switchScreen(14);
                break;
            case 2:
                GameMain.switchScreen(9);
                break;
            case 3:
                GameMain.switchScreen(10);
                break;
            case 4:
                // The quit panel is built once and reused. With no break, this case falls into the
                // shared break below.
                quitDialogOpen = true;
                if(quitDialog == null) {
                    quitDialog = new TextPanel(Localization.getInstance().getString("MAIN_MENU_QUIT"), (byte) 0);
                }
            case 5:
            case 6:
            case 7:
            case 8:
            case 9:
            default:
                break;
            case 10:
                // Action 10 asks the platform provider to open an external page, and any exception
                // is ignored.
                try {
                    PlatformServices.provider.openUrl("http://games.example");
                } catch (Exception ignored) {
                    ;
                }
        }

    }

    @Override
    public final void onPointer(int x, int y, byte action) {
        int i;
        if(quitDialogOpen) {
            if(action == 0) {
                for(i = 0; i < primaryBounds.length; ++i) {
                    if(Resources2.hitTest(x, y, primaryBounds[i])) {
                        // Dialog rows carry an id at index 4: 0 is yes, which clears
                        // GameMain.running, and any other id closes the dialog.
                        if(primaryBounds[i][4] == 0) {
                            GameMain.running = false;
                        } else {
                            quitDialogOpen = false;
                        }
                    }
                }
            }

        } else if(continueDialogOpen) {
            if(action == 0) {
                for(i = 0; i < primaryBounds.length; ++i) {
                    if(Resources2.hitTest(x, y, primaryBounds[i])) {
                        if(primaryBounds[i][4] == 0) {
                            // Yes resumes the game with stateMode 1 on screen 3; no starts again
                            // from screen 12.
                            GameMain.stateMode = 1;
                            GameMain.switchScreen(3);
                        } else {
                            GameMain.switchScreen(12);
                        }
                    }
                }
            }

        } else {
            if(action == 0) {
                for(i = 0; i < menuButtons.length; ++i) {
                    if(menuButtons[i].contains(x, y)) {
                        // The cursor animation follows the chosen id before the action runs.
                        selectedIndex = menuHitAreas[i][4];
                        menuCursor.setAnimation(selectedIndex);
                        this.activateSelection();
                    }
                }
            }

        }
    }

    @Override
    public final void paint(Graphics g) {
        GameMain.clearScreen(g);
        if(mainImage != null) {
            g.drawImage(mainImage, 120, 160, 3);
        }

        if(GameMain.titleImage != null) {
            int height = GameMain.titleImage.getHeight();
            // The vertical centre is 35 plus half the image height, so a 60-pixel title is placed
            // at y 65.
            g.drawImage(GameMain.titleImage, 120, 35 + height / 2, 3);
        }

        menuCursor.paint(g);
        startLabel.paint(g);
        optionsLabel.paint(g);
        continueLabel.paint(g);
        helpLabel.paint(g);
        quitLabel.paint(g);
        if(quitDialogOpen) {
            quitDialog.draw(g);
        }

        // continueDialog is null until action 0 builds it, hence the extra check.
        if(continueDialogOpen && this.continueDialog != null) {
            this.continueDialog.draw(g);
        }

    }

    @Override
    public final void update() {
            if(continueDialogOpen) {
                // Mask 20480 means yes and 8192 means no, matching each dialog's touch choices.
                if(InputState.isPressed(20480)) {
                    GameMain.stateMode = 1;
                    GameMain.switchScreen(3);
                } else {
                    if(InputState.isPressed(8192)) {
                        GameMain.switchScreen(12);
                    }
                }
            } else if(quitDialogOpen) {
                if(InputState.isPressed(20480)) {
                    GameMain.running = false;
                } else {
                    if(InputState.isPressed(8192)) {
                        quitDialogOpen = false;
                    }
                }
            } else if(InputState.isPressed(20480)) {
                this.activateSelection();
            } else if(InputState.isPressed(1)) {
                // Keys wrap the cursor through 0..3; for example, up from 0 lands on 3. Action 4
                // (quit) is therefore reachable only by touch.
                if(--selectedIndex < 0) {
                    selectedIndex = 3;
                }

                menuCursor.setAnimation(selectedIndex);
            } else if(InputState.isPressed(2)) {
                if(++selectedIndex > 3) {
                    selectedIndex = 0;
                }

                menuCursor.setAnimation(selectedIndex);
            }

    }

    @Override
    public final void unload() {
        this.continueDialog = null;
        this.quitDialog = null;
        mainImage = null;
        // Releasing the images and the title makes show reload the title for the current language.
        SoundManager.resetPlayer(0);
        GameMain.titleImage = null;
    }

    @Override
    public final void show() {
        if(mainImage == null) {
            mainImage = Resources2.loadImage("mainmenu");
        }

        if(GameMain.titleImage == null) {
            // Languages 1, 2 and 3 pick their own title art. Any other value leaves titleImage
            // null, and paint skips it.
            switch(TextResources.language) {
                case 1:
                    GameMain.titleImage = Resources2.loadImage("title1");
                    break;
                case 2:
                    GameMain.titleImage = Resources2.loadImage("title2");
                    break;
                case 3:
                    GameMain.titleImage = Resources2.loadImage("title3");
            }
        }

        // Dialogs never stay open across visits. The cursor returns to the last selection and the
        // music restarts.
        continueDialogOpen = false;
        quitDialogOpen = false;
        menuCursor.setAnimation(selectedIndex);
        SoundManager.playMusic();
    }
}
