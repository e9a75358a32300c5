/*
 * Plays the localized intro story one line at a time: show splits the GAME_STORY string on "|",
 * and each line fades in, holds and fades out before the next. update steps a two-phase fade
 * counter, and paint turns it into a gray text color, drawing the story image only on the third
 * line. The 8192 key, a pointer press in the bottom-right corner where the skip label is drawn, or
 * finishing the last line all go to screen 3.
 */
package app.screen;

import app.game.text.Localization;
import app.display.Graphics;
import app.display.Image;
import app.font2.FontAtlas;
import app.game.GameMain;
import app.game.Resources2;
import app.input.InputState;

public final class StoryScreen implements GameScreen {
  private String storyText = "The deadly G-virus continues to spread. More and more humans have turned into zombies. Plants have even mutated. The marshes of Arcadia are the last virus-free enclave. The few remaining humans have taken refuge in these dark and seemingly ghostly marshes. But the zombie army, led by the persistent yet incredibly stupid (but the biggest-of-the-biggest big boss zombies) General Dumbkopf, is on the march towards Arcadia and prepared to overrun the last of humankind. The outlook is grim. Humankind\u2019s only defense is a group of human-friendly, zombie-hating mutated plants. These plants have a grudge \u2013 and they want to kick some zombie butt. The forces are ready. The lines are drawn. It\u2019s time to fight and defend humanity!";
  private String introText = "In AD 2723 | The deadly G-virus continues to spread | Zombies is coming...";
  private String[] lines;
  private Image image;
  private int lineIndex;
  private int lineHeight;
  private int textX;
  private int textRight;
  private int textWidth;
  private int textWidthLimit;
  private int frameCount;
  private int fade;
  private int scrollStep;
  private byte phase;

  @Override
  public final void onPointer(int x, int y, byte pointerType) {
    if ((x >= 190) && (x <= 240) && (y >= 280) && (y <= 320)) {
      GameMain.switchScreen(3);
    }
  }

  @Override
  public final void paint(Graphics g) {
    GameMain.clearScreen(g);
    if (this.lineIndex == 2) {
      g.drawImage(this.image, 120, 0, 17);
    }
    // fade is copied into all three color channels and then inverted, so fade 255 draws RGB 0 and
    // fade 0 draws 0xFFFFFF; phase 0 lowers fade, moving the text toward 0xFFFFFF.
    int color = this.fade << 16 | this.fade << 8 | this.fade;
    Resources2.drawText(g, this.lines[this.lineIndex], 120, 160, 33, ~color, 0);
    g.setClip(0, 0, 240, 320);
    FontAtlas.drawText(Localization.getInstance().getString("GAME_STORY_SKIP"), (byte) 1, 240 - GameMain.fontSmall.getTextWidth(Localization.getInstance().getString("GAME_STORY_SKIP")), 300, g);
  }

  @Override
  public final void update() {
    if (this.phase == 0) {
      this.frameCount += 1;
      // At 20 per frame, fade goes 255, 235, ... 15, then -5, which is clamped to 0 on frame 13;
      // the phase still lasts 40 frames, so the text holds for the rest.
      this.fade -= this.scrollStep;
      if (this.fade <= 0)
        this.fade = 0;
      if (this.frameCount >= 40) {
        this.phase = 1;
        this.frameCount = 0;
      }
    } else if (this.phase == 1) {
      this.fade += this.scrollStep;
      // Phase 1 raises fade back to 255 in 13 frames, and only then does the line advance;
      // lineIndex never passes lines.length - 1, so paint always indexes a valid line.
      if (this.fade >= 255) {
        this.fade = 255;
        if (this.lineIndex >= this.lines.length - 1) {
          GameMain.switchScreen(3);
        } else {
          this.lineIndex += 1;
          this.phase = 0;
        }
      }
    }
    if (InputState.isPressed(8192))
      GameMain.switchScreen(3);
  }

  @Override
  public final void unload() {
    this.image = null;
  }

  @Override
  public final void show() {
    this.introText = Localization.getInstance().getString("GAME_STORY");
    this.lines = Resources2.split(this.introText, "|");
    this.lineIndex = 0;
    this.frameCount = 0;
    this.phase = 0;
    this.fade = 255;
    this.scrollStep = 20;
    this.image = Resources2.loadImage("story");
    int imageWidth = this.image.getWidth();
    this.lineHeight = 5;
    this.textWidth = imageWidth;
    this.textX = 240;
    this.textWidthLimit = (320 - imageWidth - FontAtlas.height((byte) 1));
    this.textRight = (this.textWidth + this.textWidthLimit);
    InputState.reset();
  }
}
