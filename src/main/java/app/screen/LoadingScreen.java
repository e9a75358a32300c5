package app.screen;

import app.game.text.Localization;
import app.display.Graphics;
import app.game.GameMain;
import app.game.Resources2;

public final class LoadingScreen implements GameScreen {
  private static LoadingScreen instance;
  private String message;
  private int charIndex;
  /**
   * LoadingThread advances this, and it reaches 100 only when the last stage ends; update waits
   * for that before handing off to startLevel.
   */
  volatile int step;

  public static LoadingScreen getInstance() {
    if (instance == null)
      instance = new LoadingScreen();
    return instance;
  }

  @Override
  public final void onPointer(int x, int y, byte subKey) {
  }

  @Override
  public final void paint(Graphics g) {
    GameMain.clearScreen(g);
    for (int i = 0; i < this.message.length(); i++) {
      g.setColor(16770143);
      // The table index is charIndex - i. For a 10-character message with charIndex 10, that gives
      // 10 down to 1, so the message must be shorter than bounceHeights.
      Resources2.drawText(g, this.message.substring(i, i + 1), 2 + i * GameScreen.zWidth, 320 - GameScreen.bounceHeights[(this.charIndex - i)], 36, 16119760, 6432559);
    }
  }

  @Override
  public final void update() {
    this.charIndex += 1;
    if (this.charIndex > GameScreen.bounceHeights.length - 1)
      this.charIndex = this.message.length();
    if (this.step >= 100)
      GameMain.startLevel();
  }

  @Override
  public final void unload() {
    GameMain.stateMode = 0;
  }

  @Override
  public final void show() {
    this.message = Localization.getInstance().getString("GAME_LOADING");
    this.step = 0;
    this.charIndex = this.message.length();
    // step is reset above before the thread starts, so its loop runs from stage 1 again.
    new LoadingThread(this).start();
  }
}
