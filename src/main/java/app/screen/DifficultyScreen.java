/*
 * Lets the player cycle through three difficulty choices 0..2 with the 1 and 2 keys, and the
 * backdrop's animation follows the choice. The 20480 key commits the choice to GameMain.difficulty
 * and moves to screen 3, and the 8192 key backs out to screen 12. show resets the choice to 0 on
 * every entry.
 */
package app.screen;

import app.display.Graphics;
import app.game.GameMain;
import app.ui.menu.TextLabel;
import app.input.InputState;

public final class DifficultyScreen implements GameScreen {
  private static DifficultyScreen instance;
  private TextLabel title;
  private TextLabel optionOne;
  private TextLabel optionTwo;
  private SpriteWidget backdrop;
  private byte selected;

  private DifficultyScreen() {
  }

  public static DifficultyScreen getInstance() {
    if (instance == null)
      instance = new DifficultyScreen();
    return instance;
  }

  @Override
  public final void onPointer(int x, int y, byte subKey) {
  }

  @Override
  public final void paint(Graphics g) {
    GameMain.clearScreen(g);
    this.backdrop.paint(g);
    title.paint(g);
    this.optionOne.paint(g);
    this.optionTwo.paint(g);
  }

  @Override
  public final void update() {
    if (InputState.isPressed(20480)) {
      // The chosen index 0..2 goes into GameMain.difficulty, which ResultScreen.show uses to index
      // Tower.upgradeStats as difficulty * 2 + 1.
      GameMain.difficulty = this.selected;
      GameMain.switchScreen(3);
    } else if (InputState.isPressed(8192)) {
      GameMain.switchScreen(12);
    } else if (InputState.isPressed(1)) {
      // Moving with key 1 wraps below zero: from 0 the choice becomes 2.
      this.selected = (byte) (this.selected - 1);
      if (this.selected < 0)
        this.selected = 2;
      // The animation index equals the choice, so the backdrop is expected to have animations
      // 0..2.
      this.backdrop.setAnimation(this.selected);
    } else if (InputState.isPressed(2)) {
      // Key 2 wraps the other way: from 2 the choice returns to 0, so selected stays in 0..2.
      this.selected = (byte) (this.selected + 1);
      if (this.selected >= 3)
        this.selected = 0;
      this.backdrop.setAnimation(this.selected);
    }
  }

  @Override
  public final void unload() {
  }

  @Override
  public final void show() {
    this.selected = 0;
    this.backdrop.setAnimation(this.selected);
  }
}
