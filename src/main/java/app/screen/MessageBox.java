/*
 * Pairs a frame sprite with a text label for a short message; render paints the frame first so the
 * text draws over it.
 */
package app.screen;

import app.display.Graphics;
import app.ui.menu.TextLabel;

public final class MessageBox {
  private SpriteWidget frame;
  private TextLabel text;
  private String message;

  public MessageBox(String message) {
    frame = new SpriteWidget(9, 1);
    frame.reset();
    frame.setAnimation(1);
    text = new TextLabel(9, 2);
    this.message = message;
    text.useFontObject = true;
    text.setText(this.message);
  }

  /**
   * Same as the one-argument form but without setAnimation(1), so the frame keeps whatever
   * animation reset leaves.
   */
  public MessageBox(String message, byte isMultiLine) {
    frame = new SpriteWidget(9, 1);
    frame.reset();
    text = new TextLabel(9, 2);
    this.message = message;
    text.useFontObject = true;
    text.setText(this.message);
  }

  public final void render(Graphics g) {
    frame.paint(g);
    text.paint(g);
  }

  /**
   * Changes only the label; the message field keeps the constructor's text.
   */
  public final void setMessage(String message) {
    if (text != null)
      text.setText(message);
  }
}
