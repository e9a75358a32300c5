/*
 * Shows the end-of-level tally, revealing it line by line over successive update calls, then lets
 * the player replay the same level or leave. show computes the score once from GameMain.lives,
 * killCount and gold, adds a bonus when lives match a per-difficulty entry, and stores and saves a
 * new best in SaveManager.savedTiles. update drives the reveal through tick and, at tick 45, may
 * raise a new-record panel that holds back other input until it is dismissed. unload blanks the
 * line labels so the next showing starts empty.
 */
package app.screen;

import app.game.text.Localization;
import app.path.PathFinder;
import app.display.Graphics;
import app.game2.CursorController;
import app.game.GameMain;
import app.game.Resources2;
import app.game.SaveManager;
import app.gamedata.GameDataLoader;
import app.anim.Animation;
import app.ui.menu.TextLabel;
import app.input.InputState;
import app.combat.Tower;
import app.screen2.TextPanel;
import mr.midlet.zombieblitz.cn.fix1.ZombieBlitz_MoreLanguage1;

public final class ResultScreen implements GameScreen {
  private static ResultScreen instance;
  /**
   * Static so refreshTitle can reload it; refreshTitle needs getInstance to have run first, or
   * title is null.
   */
  private static TextLabel title;
  private TextLabel savedLine;
  private TextLabel killLine;
  private TextLabel moneyLine;
  private TextLabel perfectLine;
  private TextLabel totalLine;
  private SpriteWidget backdrop;
  private TextPanel recordBox;
  private int tick;
  private int totalScore;
  private boolean perfect;
  private boolean newRecord;

  private ResultScreen() {
    this.backdrop = new SpriteWidget(8, 1);
    title = new TextLabel(8, 2);
    title.setText(Localization.getInstance().getString("GAME_FAIL"));
    title.useFontObject = true;
    this.savedLine = new TextLabel(8, 4);
    this.savedLine.alignment = 20;
    this.savedLine.useFontObject = true;
    this.killLine = new TextLabel(8, 5);
    this.killLine.alignment = 20;
    this.killLine.useFontObject = true;
    this.moneyLine = new TextLabel(8, 6);
    this.moneyLine.alignment = 20;
    this.moneyLine.useFontObject = true;
    this.perfectLine = new TextLabel(8, 7);
    this.perfectLine.alignment = 20;
    this.perfectLine.useFontObject = true;
    this.totalLine = new TextLabel(8, 3);
    this.totalLine.alignment = 20;
    this.totalLine.useFontObject = true;
  }

  public static ResultScreen getInstance() {
    if (instance == null)
      instance = new ResultScreen();
    return instance;
  }

  public static void refreshTitle() {
    title.setText(Localization.getInstance().getString("GAME_FAIL"));
  }

  @Override
  public final void onPointer(int x, int y, byte subKey) {
    if (subKey == 0) {
      // A hit on any primaryBounds rectangle closes an open record panel, and that touch does
      // nothing else.
      if (this.recordBox != null)
        for (int i = 0; i < GameScreen.primaryBounds.length; i++)
          if (Resources2.hitTest(x, y, GameScreen.primaryBounds[i])) {
            this.recordBox = null;
            return;
          }
      for (int i = 0; i < GameScreen.secondaryBounds.length; i++)
        if (Resources2.hitTest(x, y, GameScreen.secondaryBounds[i]))
          if (GameScreen.secondaryBounds[i][4] == 0) {
            Animation.activeSprites = GameDataLoader.spritePool;
            PathFinder.getInstance().init();
            GameMain.parseConfigLine();
            GameMain.resetLevelState();
            GameMain.resetActors();
            GameMain.switchScreen(4);
            CursorController.getInstance().init();
          } else {
            GameMain.releaseAssets(true);
            GameMain.switchScreen(12);
          }
    }
  }

  @Override
  public final void paint(Graphics g) {
    this.backdrop.paint(g);
    title.paint(g);
    this.savedLine.paint(g);
    this.killLine.paint(g);
    this.moneyLine.paint(g);
    this.perfectLine.paint(g);
    this.totalLine.paint(g);
  }

  @Override
  public final void update() {
    // tick is incremented before the switch, so the first update after show sees 1 and case 0 is
    // never reached from show's reset. Each text step holds for three frames: with lives 8, the
    // saved line shows the bare label at ticks 1-2, adds " 8" at 3-5, and grows up to " 8*100=800"
    // at ticks 12-14.
    this.tick += 1;
    switch (this.tick) {
      case 0:
      case 1:
      case 2:
        this.savedLine.setText(Localization.getInstance().getString("GAME_WIN_SAVED"));

        break;
      case 3:
      case 4:
      case 5:
        this.savedLine.setText(Localization.getInstance().getString("GAME_WIN_SAVED") + " " + GameMain.lives);

        break;
      case 6:
      case 7:
      case 8:
        this.savedLine.setText(Localization.getInstance().getString("GAME_WIN_SAVED") + " " + GameMain.lives + "*");

        break;
      case 9:
      case 10:
      case 11:
        this.savedLine.setText(Localization.getInstance().getString("GAME_WIN_SAVED") + " " + GameMain.lives + "*100");

        break;
      case 12:
      case 13:
      case 14:
        this.savedLine.setText(Localization.getInstance().getString("GAME_WIN_SAVED") + " " + GameMain.lives + "*100=" + GameMain.lives * 100);

        break;
      case 15:
      case 16:
      case 17:
        this.killLine.setText(Localization.getInstance().getString("GAME_WIN_KILL"));

        break;
      case 18:
      case 19:
      case 20:
        this.killLine.setText(Localization.getInstance().getString("GAME_WIN_KILL") + " " + GameMain.killCount);

        break;
      case 21:
      case 22:
      case 23:
        this.moneyLine.setText(Localization.getInstance().getString("GAME_WIN_MONEY"));

        break;
      case 24:
      case 25:
      case 26:
        this.moneyLine.setText(Localization.getInstance().getString("GAME_WIN_MONEY") + " " + GameMain.gold);

        break;
      case 27:
      case 28:
      case 29:
        this.moneyLine.setText(Localization.getInstance().getString("GAME_WIN_MONEY") + " " + GameMain.gold + "*5");

        break;
      case 30:
      case 31:
      case 32:
        this.moneyLine.setText(Localization.getInstance().getString("GAME_WIN_MONEY") + " " + GameMain.gold + "*5=" + GameMain.gold * 5);

        break;
      case 33:
      case 34:
      case 35:
        // When perfect is false this line is never set, so it keeps its previous text, which is
        // blank after unload.
        if (this.perfect)
          this.perfectLine.setText(Localization.getInstance().getString("GAME_WIN_PERFECT"));
        break;
      case 36:
      case 37:
      case 38:
        this.totalLine.setText(Localization.getInstance().getString("GAME_WIN_TOTAL") + " " + this.totalScore);

        break;
      // Ticks 39 to 44 change nothing, which leaves a pause before the record panel.
      case 45:
        if (this.newRecord) {
          this.recordBox = new TextPanel(Localization.getInstance().getString("GAME_WIN_NEW_RECORD"), (byte) 0);
        }
    }
    // The clamp holds tick at 50; because 51 is pulled back each frame, case 45 fires once and the
    // panel is created at most once per showing.
    if (this.tick >= 50)
      this.tick = 50;
    // While the panel exists, each frame returns early until the 20480 or 8192 key closes it, and
    // the closing press is not also taken as a replay or exit.
    if (this.recordBox != null) {
      if (!InputState.isPressed(20480)) {
        if (!InputState.isPressed(8192))
          return;
      }
      this.recordBox = null;
    } else if (InputState.isPressed(20480)) {
      Animation.activeSprites = GameDataLoader.spritePool;
      PathFinder.getInstance().init();
      GameMain.parseConfigLine();
      GameMain.resetLevelState();
      GameMain.resetActors();
      GameMain.switchScreen(4);
      CursorController.getInstance().init();
    } else if (InputState.isPressed(8192)) {
      GameMain.releaseAssets(true);
      GameMain.switchScreen(0);
    }
  }

  @Override
  public final void unload() {
    this.savedLine.setText("");
    this.killLine.setText("");
    this.moneyLine.setText("");
    this.perfectLine.setText("");
    this.totalLine.setText("");
  }

  @Override
  public final void show() {
    ZombieBlitz_MoreLanguage1.instance.chartboost.showInterstitial();
    this.tick = 0;
    this.newRecord = false;
    // difficulty is 0..2, so perfect compares lives against upgradeStats[1], [3] or [5].
    this.perfect = (GameMain.lives == Tower.upgradeCosts[(GameMain.difficulty * 2 + 1)]);

    // Example: lives 8, killCount 40, gold 120 gives pointA 840 and pointB 1440, and
    // perfect adds 500 for 1940.
    int pointA = GameMain.lives * 100 + GameMain.killCount;
    int pointB = GameMain.gold * 5 + pointA;
    this.totalScore = ((this.perfect ? 500 : 0) + pointB);
    // Only lines below levelCount keep records; other lines skip both the record check and the
    // save.
    if (GameMain.lineIndex < GameDataLoader.levelCount) {
      // The best score for this line is kept in column stateA + 2 and replaced only when strictly
      // beaten; saveGame(false) runs either way.
      if (SaveManager.savedTiles[GameMain.lineIndex][(GameMain.stateA + 2)] < this.totalScore) {
        this.newRecord = true;
        SaveManager.savedTiles[GameMain.lineIndex][(GameMain.stateA + 2)] = this.totalScore;
      }
      SaveManager.saveGame(false);
    }
  }
}
