/*
 * Shared display constants inherited by implementers such as CursorController: three fonts from
 * TextFont.create with codes 8, 0 and 16, metrics measured on fontSmall, a 16-entry int colour
 * table with entry 1 left at 0, and a 20-entry table whose only nonzero entries, 7 to 12, run 1,
 * 2, 3, 3, 2, 1.
 */
package app.game2;

import app.display.TextFont;

public interface Palette {
  TextFont
      fontSmall = TextFont.create(8),
      fontMedium = TextFont.create(0),
      fontLarge = TextFont.create(16);


  /**
   * titleOffset is lineHeight less half of fontAscentMax: height 13 and baseline 10 give
   * fontAscentMax 12 and titleOffset 4.
   */
  int

      fontAscentMax = fontSmall.getHeight() - 1,

      lineHeight = fontSmall.getBaseline(),

      wideCharWidth = fontSmall.stringWidth("宽"),

      titleOffset = lineHeight - (fontAscentMax >> 1);

  int[]
      colorTable = initColorTable(),

      bounceOffsets = initBounceOffsets();

  static int[] initColorTable() {
    int[] colors = new int[16];
    colors[0] = 16119760;
    colors[2] = 255;
    colors[3] = 16711935;
    colors[4] = 8421504;
    colors[5] = 32768;
    colors[6] = 65280;
    colors[7] = 8388608;
    colors[8] = 128;
    colors[9] = 8421376;
    colors[10] = 8388736;
    colors[11] = 16711680;
    colors[12] = 12632256;
    colors[13] = 32896;
    colors[14] = 16777215;
    colors[15] = 16776960;
    return colors;
  }

  static int[] initBounceOffsets() {
    int[] weights = new int[20];
    weights[7] = 1;
    weights[8] = 2;
    weights[9] = 3;
    weights[10] = 3;
    weights[11] = 2;
    weights[12] = 1;
    return weights;
  }
}
