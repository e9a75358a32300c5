/*
 * Draws a pause menu over the current game view and routes its three choices. Resume returns to
 * screen 4, restart rebuilds the current level in place, and the third opens a confirmation panel
 * that saves, releases assets and goes to screen 2. Keys move a cursor sprite whose animation
 * index equals the selection 0..2, and pointer presses are matched against buttonBounds; both
 * paths end in activateSelection. While the panel is open, clueOpen diverts all input to it. The
 * three labels are static so refreshLabels can reload their text, which requires getInstance to
 * have run.
 */
package app.screen;

import app.game.text.Localization;
import app.path.PathFinder;
import app.display.Graphics;
import app.game2.Camera;
import app.game2.CursorController;
import app.game.GameMain;
import app.game.Resources2;
import app.game.SaveManager;
import app.gamedata.GameDataLoader;
import app.anim.Animation;
import app.level.GameContext;
import app.ui.menu.Rect2;
import app.ui.menu.TextLabel;
import app.input.InputState;
import app.screen2.TextPanel;
import mr.midlet.zombieblitz.cn.fix1.ZombieBlitz_MoreLanguage1;

public final class PauseMenu implements GameScreen {
  private static PauseMenu instance;
  private static TextLabel continueItem;
  private static TextLabel restartItem;
  private static TextLabel mainMenuItem;
  private SpriteWidget cursor;
  public Rect2[] items;
  /**
   * Each row holds four pointer coordinates followed by a command code at index 4: codes 0..2
   * select and activate that menu item, 3 activates the current selection, and 4 resumes.
   */
  private static int[][] buttonBounds = {
    {
      62, 132, 177, 155, 0 
    }
    , {
      62, 159, 177, 183, 1 
    }
    , {
      62, 185, 177, 210, 2 
    }
    , {
      2, 201, 39, 229, 3 
    }
    , { 
      201, 201, 239, 230, 4
    }
  };
  private int selection;
  private boolean clueOpen;
  private TextPanel clueBox;

  private PauseMenu() {
    this.cursor = new SpriteWidget(6, 1);
    this.cursor.reset();
    continueItem = new TextLabel(6, 2);
    continueItem.enabled = true;
    continueItem.setFontId((byte) 1);
    continueItem.setText(Localization.getInstance().getString("GAME_MENU_CONTINUE"));
    restartItem = new TextLabel(6, 3);
    restartItem.enabled = true;
    restartItem.setFontId((byte) 1);
    restartItem.setText(Localization.getInstance().getString("GAME_MENU_RESTART"));
    mainMenuItem = new TextLabel(6, 4);
    mainMenuItem.enabled = true;
    mainMenuItem.setFontId((byte) 1);
    mainMenuItem.setText(Localization.getInstance().getString("GAME_MENU_MAINMENU"));
    this.items = new Rect2[5];
    this.items[0] = continueItem.bounds;
    this.items[1] = restartItem.bounds;
    this.items[2] = mainMenuItem.bounds;
  }

  public static PauseMenu getInstance() {
    if (instance == null)
      instance = new PauseMenu();
    return instance;
  }

  public static void refreshLabels() {
    continueItem.setText(Localization.getInstance().getString("GAME_MENU_CONTINUE"));
    restartItem.setText(Localization.getInstance().getString("GAME_MENU_RESTART"));
    mainMenuItem.setText(Localization.getInstance().getString("GAME_MENU_MAINMENU"));
  }

  private void activateSelection() {
    switch (this.selection) {
      case 0:
        GameMain.switchScreen(4);
        break;
      case 1:
        // Restart rebuilds pathfinding, config, level and actor state before returning to screen
        // 4, then reinitialises the cursor controller; ResultScreen runs the same sequence.
        PathFinder.getInstance().init();
        GameMain.parseConfigLine();
        GameMain.resetLevelState();
        GameMain.resetActors();
        GameMain.switchScreen(4);
        CursorController.getInstance().init();
        break;
      case 2:
        // The panel is built on first use and reused until unload clears it; show resets clueOpen,
        // so paint never reaches a cleared panel.
        this.clueOpen = true;
        if (this.clueBox == null)
          this.clueBox = new TextPanel(Localization.getInstance().getString("GAME_MENU_RETURN_CLUE"), (byte) 0);
    }
  }

  @Override
  public final void onPointer(int x, int y, byte subKey) {
    // With the panel open, primaryBounds[0] takes the save-and-leave path and primaryBounds[1]
    // closes the panel; other touches do nothing.
    if (this.clueOpen) {
      if (subKey == 0)
        if (Resources2.hitTest(x, y, GameScreen.primaryBounds[0])) {
          if (GameMain.payObject != null)
            SaveManager.saveGame(true);
          else {
            SaveManager.saveGame(true);
          }
          GameMain.releaseAssets(true);
          GameMain.switchScreen(2);
        } else if (Resources2.hitTest(x, y, GameScreen.primaryBounds[1])) {
          this.clueOpen = false;
        }
    } else {
      if (subKey == 0)
        for (int i = 0; i < this.items.length; i++)
          if (Resources2.hitTest(x, y, buttonBounds[i])) {
            int cmd = buttonBounds[i][4];

            switch (cmd) {
              case 0:
              case 1:
              case 2:
                this.selection = cmd;
                this.cursor.setAnimation(this.selection);
                activateSelection();
                break;
              // Code 3 leaves selection unchanged, so it repeats whatever item the cursor is on.
              case 3:
                activateSelection();
                break;
              case 4:
                GameMain.switchScreen(4);
            }
          }
    }
  }

  @Override
  public final void paint(Graphics g) {
    // The game scene, actors and HUD are drawn first with the game's sprite pool active, so the
    // cursor and labels appear on top of the paused level.
    GameMain.clearScreen(g);
    Animation.activeSprites = GameDataLoader.spritePool;
    GameContext.getInstance().renderScene(g, Camera.cameraX, Camera.cameraY);
    GameMain.drawActorsSorted(g);
    GameMain.paintHud(g);

    this.cursor.paint(g);
    continueItem.paint(g);
    restartItem.paint(g);
    mainMenuItem.paint(g);

    g.fillRect(0, 306, 16, 14);
    g.drawImage(GameMain.gameUiImage, 0, 292, 20);

    if (this.clueOpen)
      this.clueBox.draw(g);
  }

  @Override
  public final void update() {
    if (this.clueOpen) {
      if (InputState.isPressed(20480)) {
        SaveManager.saveGame(true);
        GameMain.releaseAssets(true);
        GameMain.switchScreen(2);
      } else if (InputState.isPressed(8192))
        this.clueOpen = false;
    } else {
      if (InputState.isPressed(1)) {
        this.selection -= 1;
        if (this.selection < 0)
          this.selection = 2;
        this.cursor.setAnimation(this.selection);
      } else if (InputState.isPressed(2)) {
        this.selection += 1;
        if (this.selection > 2)
          this.selection = 0;
        this.cursor.setAnimation(this.selection);
      } else if (InputState.isPressed(20480)) {
        activateSelection();
      } else if (InputState.isPressed(8192))
        GameMain.switchScreen(4);
    }
  }

  @Override
  public final void unload() {
    // Restores the game sprite pool and drops the panel, so the next open rebuilds it from the
    // current localized string.
    Animation.activeSprites = GameDataLoader.spritePool;
    this.clueBox = null;
  }

  @Override
  public final void show() {
    // Each entry calls showInterstitial on the app's shared instance, then starts with the cursor
    // on the first item and the panel closed.
    ZombieBlitz_MoreLanguage1.instance.chartboost.showInterstitial();
    this.selection = 0;
    this.clueOpen = false;
    this.cursor.setAnimation(this.selection);
  }
}
