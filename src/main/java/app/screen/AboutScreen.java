/*
 * Shows a fixed about page made of a backdrop sprite, a localized title label and a body label. It
 * leaves for screen 2 when the 8192 key is pressed or a pointer press lands inside
 * GameScreen.secondaryBounds[1]. getInstance creates the single instance lazily, and unload and
 * show do nothing, so the same labels persist between visits.
 */
package app.screen;

import app.game.text.Localization;
import app.display.Graphics;
import app.game.GameMain;
import app.game.Resources2;
import app.ui.menu.TextLabel;
import app.input.InputState;

public final class AboutScreen implements GameScreen {
  private static AboutScreen instance;
  /**
   * Static so refreshTitle can reset its text without the instance; it stays null until
   * getInstance first runs, so refreshTitle must not be called before that.
   */
  private static TextLabel title;
  private SpriteWidget backdrop;
  private TextLabel body;

  private AboutScreen() {
    this.backdrop = new SpriteWidget(5, 1);
    title = new TextLabel(5, 3);
    title.setFontId((byte) 0);
    title.setText(Localization.getInstance().getString("ABOUT_TITLE"));
    this.body = new TextLabel(5, 2);
    this.body.backgroundColor = 16769792;
    this.body.useFontObject = true;
  }

  public static AboutScreen getInstance() {
    if (instance == null)
      instance = new AboutScreen();
    return instance;
  }

  public static void refreshTitle() {
    title.setText(Localization.getInstance().getString("ABOUT_TITLE"));
  }

  @Override
  public final void onPointer(int x, int y, byte subKey) {
    if (subKey == 0)
      if (Resources2.hitTest(x, y, GameScreen.secondaryBounds[1]))
        GameMain.switchScreen(2);
  }

  @Override
  public final void paint(Graphics g) {
    GameMain.clearScreen(g);
    this.backdrop.paint(g);
    title.paint(g);
    this.body.paint(g);
  }

  @Override
  public final void update() {
    if (InputState.isPressed(8192))
      GameMain.switchScreen(2);
  }

  @Override
  public final void unload() {
  }

  @Override
  public final void show() {
  }
}
