/*
 * Builds per-letter images from three 26-letter strip images and draws strings from them in either
 * a big or a small size. loadGlyphs must run before drawString, advanceFor or heightFor return
 * useful values. drawString draws big or small letter images, takes digits, '*' and '=' from the
 * shared Resources2 symbol images for the big size, and sends any other character to
 * Resources2.drawText, stepping by the normal font's width.
 */
package app.font;

import app.display.Graphics;
import app.display.Image;
import app.game.GameMain;
import app.game.Resources2;

public final class FontBank {
   private static Image[] bigGlyphs;
   private static Image[] bigGlyphsAlt;
   private static Image[] smallGlyphs;
   private static int bigAdvance;
   private static int bigHeight;
   private static int smallAdvance;
   private static int smallHeight;

   /**
    * Size 1 selects the small metrics; any other value selects the big ones.
    */
   public static int advanceFor(byte size) {
      return size == 1 ? smallAdvance : bigAdvance;
   }

   public static void loadGlyphs() {
      // Each strip is loaded only once, on the first call that finds its array null.
      if (bigGlyphs == null) {
         bigGlyphs = new Image[26];
         Image sheet = Resources2.loadImage("bigabc");
         byte count = 26;
         // The strip is split evenly; with a 260-pixel-wide sheet each letter is 10 pixels, and
         // any remainder pixels are dropped.
         bigAdvance = sheet.getWidth() / count;
         bigHeight = sheet.getHeight();

         for(int n = 0; n < count; ++n) {
            bigGlyphs[n] = Image.createImage(sheet, n * bigAdvance, 0, bigAdvance, bigHeight, 0);
         }
      }

      int count;
      if (bigGlyphsAlt == null) {
         bigGlyphsAlt = new Image[26];
         Image sheet = Resources2.loadImage("big_abc");
         count = 26;
         int glyphWidth = sheet.getWidth() / count;
         int glyphHeight = sheet.getHeight();

         for(int n = 0; n < count; ++n) {
            bigGlyphsAlt[n] = Image.createImage(sheet, n * glyphWidth, 0, glyphWidth, glyphHeight, 0);
         }
      }

      if (smallGlyphs == null) {
         smallGlyphs = new Image[26];
         Image sheet = Resources2.loadImage("small_abc");
         count = 26;
         // one pixel of spacing between small letters
         smallAdvance = sheet.getWidth() / count + 1;
         smallHeight = sheet.getHeight();

         for(int n = 0; n < count; ++n) {
            smallGlyphs[n] = Image.createImage(sheet, n * (smallAdvance - 1), 0, smallAdvance - 1, smallHeight, 0);
         }
      }

   }

   public static void drawString(String text, byte size, int x, int y, Graphics g) {
      int length = text.length();
      // Drawing starts 5 pixels left of x, and y is shifted down by the glyph height before each
      // image draw.
      int drawX = x - 5;

      for(int index = 0; index < length; ++index) {
         int ch = text.charAt(index);
         if (size == 0) {
            if (ch >= 65 && ch <= 90) {
               g.drawImage(bigGlyphs[ch - 65], drawX, bigHeight + y, 36);
               drawX += bigAdvance;
            } else if (ch >= 97 && ch <= 122) {
               // Lower-case letters reuse the upper-case images.
               g.drawImage(bigGlyphs[ch - 97], drawX, bigHeight + y, 36);
               drawX += bigAdvance;
            } else if (ch >= 48 && ch <= 57) {
               // Digits 0 to 9 map to symbol images 0 to 9, '=' to 10 and '*' to 11.
               g.drawImage(Resources2.symbols[ch - 48], drawX, bigHeight + y, 36);
               drawX += Resources2.symbolAdvance;
            } else if (ch == 42) {
               g.drawImage(Resources2.symbols[11], drawX, bigHeight + y, 36);
               drawX += Resources2.symbolAdvance;
            } else if (ch == 61) {
               g.drawImage(Resources2.symbols[10], drawX, bigHeight + y, 36);
               drawX += Resources2.symbolAdvance;
            } else {
               Resources2.drawText(g, "" + (char)ch, drawX, y, 20, 16770143, 4473924);
               drawX += GameMain.fontNormal.getTextWidth("" + (char)ch);
            }
         } else if (ch >= 65 && ch <= 90) {
            g.drawImage(smallGlyphs[ch - 65], drawX, smallHeight + y, 36);
            drawX += smallAdvance;
         } else if (ch >= 97 && ch <= 122) {
            g.drawImage(smallGlyphs[ch - 97], drawX, smallHeight + y, 36);
            drawX += smallAdvance;
         } else {
            Resources2.drawText(g, "" + (char)ch, drawX, y, 20, 16770143, 4473924);
            drawX += GameMain.fontNormal.getTextWidth("" + (char)ch);
         }
      }

   }

   public static int heightFor(byte size) {
      return size == 1 ? smallHeight : bigHeight;
   }
}
