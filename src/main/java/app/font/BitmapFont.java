/*
 * Loads a monochrome bitmap font from an asset stream and draws text by rasterising glyphs into an
 * int pixel buffer that is then blitted in one drawRGB call. The constructor calls load, which
 * fills the sorted code point table, packed glyph bitmaps and, for proportional fonts, per-glyph
 * widths. measureWidth and drawStyled look glyphs up with findIndex and use the same advance
 * rules, so the buffer width always matches the measured text width. drawStyled picks one of four
 * styles (plain, outlined, row palette, boxed); textWidth is static and so shared by every
 * instance.
 */
package app.font;

import app.game2.GameUtil;
import app.display.Graphics;
import app.game2.Debug;

import java.io.DataInputStream;
import java.io.IOException;

public final class BitmapFont {
   private static int textWidth;
   /**
    * Twelve row colours for the palette style; row n uses entry n, and rows past the last entry
    * reuse the last one.
    */
   private static final int[] palette = new int[]{-4456704, -5570799, -6684894, -7798989, -8913084, -10027179, -11141274, -12255369, -13369464, -14483559, -15597654, -16711749};
   public byte lineHeight;
   /**
    * Bytes per glyph bitmap row, ceil(lineHeight / 8); for lineHeight 12 it is (11 >> 3) + 1 = 2.
    */
   public byte bytesPerRow;
   private short[] codepoints;
   private byte[] glyphData;
   private int[] pixels;
   private int textLength;
   private boolean opaque;
   boolean proportional = false;
   private short[] glyphWidths = null;
   private int style;
   private byte align;
   private int fgColor;
   private int bgColor;

   public BitmapFont(String path) {
      // pixels is always null at construction, so load runs for every new instance.
      if (this.pixels == null) {
         this.load(path);
      }

      this.style = 0;
      this.align = 0;
      this.fgColor = 16711680;
      this.bgColor = 16777215;
   }

   // binary search over the sorted code points; on a miss returns the last probed index
   private final int findIndex(short code) {
      int low = 0;
      int high = this.codepoints.length - 1;
      int mid = -1;

      while(low <= high) {
         mid = low + high >> 1;
         if (this.codepoints[mid] == code) {
            break;
         }

         if (this.codepoints[mid] > code) {
            high = mid - 1;
         } else if (this.codepoints[mid] < code) {
            low = mid + 1;
         }
      }

      return mid;
   }

   /**
    * Allocates a fresh zero-filled buffer for each draw, so any pixel no glyph writes stays 0 and
    * is fully transparent in ARGB. Colours pass through toArgb.
    */
   private final void setup(int size, int fg, int bg) {
      this.pixels = null;
      this.pixels = new int[size];
      this.fgColor = this.toArgb(fg);
      this.bgColor = this.toArgb(bg);
   }

   private static final void renderPixels(Graphics g, int[] rgb, int scanLength, int x, int y, int width, int height) {
      try {
         g.drawRGB(rgb, scanLength, x, y, width, height);
      } catch (Exception e) {
         e.printStackTrace();
      }

   }

   private int toArgb(int color) {
      // When not opaque, the top byte is forced to 0xFF and the low 24 bits are kept, so the
      // result is a fully opaque ARGB value.
      return this.opaque ? color : -16777216 | 16777215 & color;
   }

   private void load(String path) {
      short count;
      try {
         // Fixed layout: height byte, count short, count code points, then count bitmaps of
         // lineHeight * bytesPerRow bytes each.
         DataInputStream stream = GameUtil.openAsset(path);
         byte header = stream.readByte();
         if (header <= 200 && header >= 9) {
            this.lineHeight = header;
            this.bytesPerRow = (byte)((this.lineHeight - 1 >> 3) + 1);
            count = stream.readShort();
            this.codepoints = new short[count];

            for(int n = 0; n < count; ++n) {
               this.codepoints[n] = stream.readShort();
            }

            this.glyphData = new byte[this.lineHeight * ((this.lineHeight - 1 >> 3) + 1) * count];

            for(int n = 0; n < count; ++n) {
               // Glyph n starts at byte n * lineHeight * bytesPerRow, the same offset the drawing
               // loops compute.
               stream.readFully(this.glyphData, this.lineHeight * this.bytesPerRow * n, this.lineHeight * this.bytesPerRow);
            }
         } else {
            // a first byte outside 9..200 marks the proportional format, with the height following it
            this.proportional = true;
            this.lineHeight = stream.readByte();
            this.bytesPerRow = (byte)((this.lineHeight - 1 >> 3) + 1);
            count = stream.readShort();
            this.glyphWidths = new short[count];
            this.codepoints = new short[count];

            for(int n = 0; n < count; ++n) {
               this.codepoints[n] = stream.readShort();
            }

            int glyphSize = this.lineHeight * ((this.lineHeight - 1 >> 3) + 1);
            this.glyphData = new byte[count * glyphSize];
            int dataIndex = 0;
            int widthIndex = 0;

            // In the proportional layout each glyph's width short comes right before its bitmap,
            // so both are read in one pass.
            for(int glyph = 0; glyph < count; widthIndex++) {
               this.glyphWidths[widthIndex] = stream.readShort();

               for(int n = 0; n < glyphSize; ++n) {
                  this.glyphData[dataIndex++] = stream.readByte();
               }

               ++glyph;
            }
         }
      } catch (Exception e) {
         // Any read error ends loading here, and the arrays may be left null or partly filled.
         Debug.trace("字库初始化失败！");
      } finally {
         try {
            // Runs on success and on failure so the asset is always closed.
            GameUtil.closeAsset();
         } catch (IOException e) {
            e.printStackTrace();
         }

      }

   }

   public final int getFgColor() {
      return this.fgColor;
   }

   public final int measureText(String text) {
      return this.measureWidth(text);
   }

   public final int measureChar(String text, int index) {
      // Measures the single character at index; index must lie inside the string.
      return this.measureWidth(text.substring(index, index + 1));
   }

   public final void setFgColor(int color) {
      this.fgColor = color;
   }

   public final void draw(Graphics g, String text, int x, int y) {
      // The mode is taken from align, which the constructor sets to 0, so this draws the plain
      // style at the top-left anchor.
      this.drawStyled(g, text, x, y, 0, this.fgColor, this.bgColor, this.align);
   }

   public final void drawWithColors(Graphics g, String text, int x, int y, int fg, int bg, int anchor) {
      // The colours are stored in the fields before drawing, so later draw calls keep using them.
      this.fgColor = fg;
      this.bgColor = bg;
      this.drawStyled(g, text, x, y, anchor, this.fgColor, this.bgColor, (byte)1);
   }

   /**
    * anchor bit 1 centres horizontally and bit 8 right-aligns; otherwise x is the left edge.
    * Nothing is drawn for an empty string, and any exception is printed and swallowed.
    */
   public final void drawStyled(Graphics g, String text, int x, int y, int anchor, int fg, int bg, byte mode) {
      try {
         this.textLength = text.length();
         if (this.textLength != 0) {
            textWidth = this.measureWidth(text);
            int width = textWidth;
            int drawX;
            if ((anchor & 1) != 0) {
               drawX = x - (width >> 1);
            } else if ((anchor & 8) != 0) {
               drawX = x - width;
            } else {
               drawX = x - 0;
            }

            int height = this.lineHeight;
            if ((anchor & 2) != 0) {
               // From here x holds the top row of the drawn block, computed from y: bits 2 and 64
               // centre vertically, bit 32 makes y the bottom edge. For lineHeight 12 and bit 2,
               // the top is y - 6.
               x = y - (height >> 1);
            } else if ((anchor & 32) != 0) {
               x = y - height;
            } else if ((anchor & 64) != 0) {
               x = y - (height >> 1);
            } else {
               x = y - 0;
            }

            int ch;
            int index;
            int offset;
            int glyph;
            switch(mode) {
            case 0:
               this.setup(textWidth * this.lineHeight, fg, -1);
               index = 0;
               offset = 0;

               try {
                  while(index < this.textLength) {
                     ch = text.charAt(index);
                     glyph = this.findIndex((short)ch);
                     int advance;
                     if (this.proportional) {
                        // Fixed-width advance matches measureWidth: with lineHeight 12, characters
                        // below 127 advance 7 and all others 12.
                        advance = this.glyphWidths[glyph];
                     } else if (ch < 127) {
                        advance = (this.lineHeight >> 1) + 1;
                     } else {
                        advance = this.lineHeight;
                     }

                     for(int row = this.lineHeight - 1; row >= 0; --row) {
                        for(int col = advance - 1; col >= 0; --col) {
                           // Bitmap bytes are row-major, with the leftmost pixel in the high bit.
                           // For col 10: byte (10 >> 3) = 1 in the row and mask 128 >> 2 = 32.
                           int bytePos = this.lineHeight * this.bytesPerRow * glyph + row * this.bytesPerRow + (col >> 3);
                           if ((this.glyphData[bytePos] & 128 >> (col & 7)) != 0) {
                              // The buffer is textWidth wide, and offset is the x position of the
                              // current glyph within it.
                              this.pixels[textWidth * row + col + offset] = this.fgColor;
                           }
                        }
                     }

                     ++index;
                     offset += advance;
                  }

                  renderPixels(g, this.pixels, textWidth, drawX, x, textWidth, this.lineHeight);
               } catch (Exception e) {
                  e.printStackTrace();
               }

               return;
            case 1:
               // outlined: one extra row above and below for the border
               this.setup(textWidth * (this.lineHeight + 2), fg, bg);

               try {
                  offset = textWidth;
                  index = 0;

                  while(true) {
                     if (index >= this.textLength) {
                        break;
                     }

                     ch = text.charAt(index);
                     glyph = this.findIndex((short)ch);
                     int advance;
                     if (this.proportional) {
                        advance = this.glyphWidths[glyph];
                     } else if (ch < 127) {
                        advance = (this.lineHeight >> 1) + 1;
                     } else {
                        advance = this.lineHeight;
                     }

                     for(int row = this.lineHeight - 1; row >= 0; --row) {
                        for(int col = advance - 1; col >= 0; --col) {
                           int bytePos = this.lineHeight * this.bytesPerRow * glyph + row * this.bytesPerRow + (col >> 3);
                           if ((this.glyphData[bytePos] & 128 >> (col & 7)) != 0) {
                              int pos = textWidth * row + col + offset;
                              this.pixels[pos] = this.fgColor;
                              // Neighbours receive the outline colour only while still empty, so
                              // outline never replaces a glyph pixel that is already set. Glyph
                              // pixels written later overwrite earlier outline. Left and right
                              // neighbours stay inside the glyph's own columns.
                              if (col > 0 && this.pixels[pos - 1] == 0) {
                                 this.pixels[pos - 1] = this.bgColor;
                              }

                              if (col < advance - 1 && this.pixels[pos + 1] == 0) {
                                 this.pixels[pos + 1] = this.bgColor;
                              }

                              if (this.pixels[pos - textWidth] == 0) {
                                 this.pixels[pos - textWidth] = this.bgColor;
                              }

                              if (this.pixels[pos + textWidth] == 0) {
                                 this.pixels[pos + textWidth] = this.bgColor;
                              }
                           }
                        }
                     }

                     ++index;
                     offset += advance;
                  }

                  renderPixels(g, this.pixels, textWidth, drawX, x, textWidth, this.lineHeight + 2);
               } catch (Exception e) {
                  e.printStackTrace();
               }

               return;
            case 2:
               // gradient: each row takes its colour from the palette
               this.setup(textWidth * this.lineHeight, -1, -1);
               index = 0;
               offset = 0;

               try {
                  while(index < this.textLength) {
                     ch = text.charAt(index);
                     glyph = this.findIndex((short)ch);
                     int advance;
                     if (this.proportional) {
                        advance = this.glyphWidths[glyph];
                     } else if (ch < 127) {
                        advance = (this.lineHeight >> 1) + 1;
                     } else {
                        advance = this.lineHeight;
                     }

                     for(int row = this.lineHeight - 1; row >= 0; --row) {
                        for(int col = advance - 1; col >= 0; --col) {
                           int bytePos = this.lineHeight * this.bytesPerRow * glyph + row * this.bytesPerRow + (col >> 3);
                           if ((this.glyphData[bytePos] & 128 >> (col & 7)) != 0) {
                              this.pixels[textWidth * row + col + offset] = palette[Math.min(row, palette.length - 1)];
                           }
                        }
                     }

                     ++index;
                     offset += advance;
                  }

                  renderPixels(g, this.pixels, textWidth, drawX, x, textWidth, this.lineHeight);
               } catch (Exception e) {
                  e.printStackTrace();
               }

               return;
            case 3:
               // Every cell within the glyph box gets either the foreground or the background
               // colour, so the text is drawn on a solid box.
               this.setup(textWidth * this.lineHeight, fg, bg);
               index = 0;

               try {
                  for(offset = 0; index < this.textLength; ++index) {
                     ch = text.charAt(index);
                     glyph = this.findIndex((short)ch);
                     int advance;
                     if (this.proportional) {
                        advance = this.glyphWidths[glyph];
                     } else if (ch < 127) {
                        advance = (this.lineHeight >> 1) + 1;
                     } else {
                        advance = this.lineHeight;
                     }

                     for(int row = this.lineHeight - 1; row >= 0; --row) {
                        for(int col = advance - 1; col >= 0; --col) {
                           int bytePos = this.lineHeight * this.bytesPerRow * glyph + row * this.bytesPerRow + (col >> 3);
                           if ((this.glyphData[bytePos] & 128 >> (col & 7)) != 0) {
                              this.pixels[textWidth * row + col + offset] = this.fgColor;
                           } else {
                              this.pixels[textWidth * row + col + offset] = this.bgColor;
                           }
                        }
                     }

                     offset += advance;
                  }

                  renderPixels(g, this.pixels, textWidth, drawX, x, textWidth, this.lineHeight);
               } catch (Exception e) {
                  e.printStackTrace();
               }

               return;
            default:
               return;
            }
         }
      } catch (Exception e) {
         e.printStackTrace();
      }

   }

   public final int getLineHeight() {
      return this.lineHeight;
   }

   /**
    * Sums advances from the last character back to the first. With lineHeight 12, "A" plus a
    * character at or above 127 gives 7 + 12 = 19. The sum is held in a short.
    */
   public final short measureWidth(String text) {
      short width = 0;

      for(int i = text.length() - 1; i >= 0; --i) {
         if (!this.proportional) {
            // fixed-width fonts: ASCII takes half the height plus one, everything else the full height
            if (text.charAt(i) < 127) {
               width = (short)(width + (this.lineHeight >> 1));
               ++width;
            } else {
               width = (short)(width + this.lineHeight);
            }
         } else {
            // Proportional widths come from findIndex, so a character missing from the font uses
            // the width of the last probed glyph.
            width = (short)(width + this.glyphWidths[this.findIndex((short)text.charAt(i))]);
         }
      }

      return width;
   }

   /**
    * Returns the same value as getLineHeight.
    */
   public final int getSize() {
      return this.lineHeight;
   }
}
