package app.game2;

import app.display.AndroidDisplay;
import app.display.Graphics;
import app.display.Image;
import app.display.TextFont;
import app.input.InputState;
import app.resource.GameDataLoader;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Calendar;
import java.util.Random;
import java.util.TimeZone;
import java.util.Vector;

public final class GameUtil implements Palette {
	public static int frames ;
	public static int digitCount = 0xc ;
	public static Image[] digitImages ;
	public static int digitWidth ;
	static Random random = new Random() ;
	public static short[] angleTable ;
	public static short[] sinTable ;
	public static short[] cosTable ;
	public static int defaultLevel;
	public static int keyFire;
	public static int keyBack;
	private static int textScroll = 0;
	private static String currentText = "";
	public static Vector messages = new Vector(1);
	
	public static int abs(int value) {
		if (value < 0) {
			return -value;
		}
		return value;
	}
	
	public static int randomRange(int min, int max) {
		// Both bounds are inclusive: randomRange(2, 5) yields 2, 3, 4 or 5.
		return Math.abs(random.nextInt()) % (max - min + 1) + min;
	}
	
	// Fast approximation of the distance sqrt(dx*dx + dy*dy).
	public static int approxLength(int dx, int dy) {
		if (dx < 0) {
			dx = -dx;
		}
		if (dy < 0) {
			dy = -dy;
		}
		final int min;
		if (dx > dy) {
			min = dy;
		} else {
			min = dx;
		}
		// Equals max + 3/8 of min; for dx=40, dy=30 it gives 3 + (70 - 15 - 7) = 51 against a true
		// 50.
		return (min >> 3) + (dx + dy - (min >> 1) - (min >> 2));
	}
	
	// Reads a big-endian value of the given byte length; 1 and 2 byte values are sign-extended.
	public static final int bytesToInt(byte[] bytes, int base, int length) {
		int value = 0;
		for (int i = length - 1; i >= 0; i--) {
			final int shift = (length - i - 1) << 3;
			// The mask drops the sign bits Java copies in when a byte is widened, so each byte
			// adds only its own 8 bits.
			value |= (bytes[base + i] << shift) & (0xFF << shift);
		}
		// Only 1 and 2 byte values are sign-extended: bytes FF FE with length 2 give -2, while a
		// 3-byte value stays non-negative.
		switch (length) {
		case 1:
			value = (byte) value;
			break;
		case 2:
			value = (short) value;
			break;
		}
		return value;
	}
	
	public static final Image loadImage(String name) {
		Image img = null;
			try {
				// Names are lowercased and looked up under bin_480; on failure the trace is
				// printed and null returned.
				String fname = "bin_480/" + name.toLowerCase() + ".png";
				img = Image.createImage(fname);
			} catch (Exception e) {
		e.printStackTrace();}
		return img;
	}
	
	public static final void initDigits() {
		if (digitImages != null) {
			return;
		}
		digitImages = new Image[12];
		Image numbers = loadImage("num");
		// The digit strip holds 12 cells of equal width side by side; the null check above makes
		// this run once.
		digitWidth = numbers.getWidth() / 12;
		final int height = numbers.getHeight();
		for (int i = 0; i < 12; i++) {
			digitImages[i] = Image.createImage(numbers, i * digitWidth, 0, digitWidth, height, 0);
		}
	}

	public static final void drawAdBanner(final Graphics g, final int adType) {
		if (InputState.paused) {
         drawRectColor(g, 0, 61, 480, 20, 0x3f000000);
         frames++;
                g.setClip(0,0,480,320);
                String text = GameDataLoader.stringsSecondary[adType];
				if (text!=null && text !="") {				
					if (!currentText.equals(text)){
						// A new text starts 100 pixels right of the left edge; each call moves it
						// 3 pixels left.
						textScroll = -100;
						currentText = text;
						}
   				g.setClip(0,65,477,40);
   				drawOutlinedText(g, text, 0 - textScroll, 65, 20, 0xf5f7d0, 0x62272f);
				if ((textScroll = textScroll + 3) > fontLarge.stringWidth(text)) {
				// Once fully scrolled out, the text re-enters from the right screen edge at x =
				// 480.
				textScroll = -480;
					}
                g.setClip(0,0,480,320);
                }
                g.setColor(0xff0000);
				final Image av = GameCanvas.markerImage;
				final int n10 = InputState.bindings[adType][0];
				// The marker is placed at the middle of the binding rectangle {left, top, right,
				// bottom}.
				g.drawImage(av, n10 + (((InputState.bindings[adType][2] - InputState.bindings[adType][0]) >> 1) + 0), InputState.bindings[adType][1] + (((InputState.bindings[adType][3] - InputState.bindings[adType][1]) >> 1) + 0), 0x3);
				GameCanvas.dialogSprite.update();
				GameCanvas.dialogSprite.draw(g);
		}
	}
	public static final void drawRectColor(final Graphics g, final int n, final int n2, final int n3, final int n4, final int n5) {
		g.resetPaint();
		g.fillRect(n, n2, n3, n4, n5);
	}
	
	public static void drawOutlinedText(Graphics g, String text, int x, int y, int anchor, int color, int color2) {
		if (GameCanvas.fontRenderer != null) {
			int n = GameCanvas.fontRenderer.getColor();
			GameCanvas.fontRenderer.setColor(color);
			GameCanvas.fontRenderer.drawStringColored(g, text, x, y, color, color2, anchor);
			GameCanvas.fontRenderer.setColor(n);
		} else {
			// -1 centers the text on the 480-pixel screen, but only when no bitmap font is set.
			if (x == -1) {
				x = (480 - fontLarge.stringWidth(text)) / 2;
			}
			g.setFont(fontLarge);
			// A negative outline color skips the four 1-pixel offset copies that form the outline.
			if (color2 >= 0) {
				g.setColor(color2);
				g.drawString(text, x + 1, y, anchor);
				g.drawString(text, x - 1, y, anchor);
				g.drawString(text, x, y + 1, anchor);
				g.drawString(text, x, y - 1, anchor);
			}
			g.setColor(color);
			g.drawString(text, x, y, anchor);
		}
	}
	public static void drawNumber(Graphics g, Image[] numbers, int n, int x, int y, int anchor) {
		String string = n + "";
		int length = string.length();
		if (length > 0 && (anchor & 8) != 0) {
			// With anchor bit 8 set, x marks the last digit: three digits shift left by two digit
			// widths.
			x -= (length - 1) * numbers[0].getWidth();
		}
		for (int i = 0; i < length; i++) {
			char char1 = string.charAt(i);
			// A minus sign is not drawn but still takes one digit width.
			if (char1 != '-') {
				g.drawImage(numbers[Integer.parseInt(char1 + "")], x, y, anchor);
			}
			x += numbers[0].getWidth();
		}
	}
	
	public static final void writeIntArray(final int[] array, final DataOutputStream dataOutputStream) throws IOException {
		final int length = array.length;
		// The count is a 16-bit prefix read back signed, so arrays must stay within 32767 entries.
		dataOutputStream.writeShort(length);
		for (int i = 0; i < length; i++) {
			dataOutputStream.writeInt(array[i]);
		}
	}
	
	public static final void shiftBox(final short[] array, final int n, final int n2) {
		array[0] += n;
		array[2] += n;
		array[1] += n2;
		array[3] += n2;
	}
	
	public static final void writeShortArray(final short[] array, final DataOutputStream dataOutputStream) throws IOException {
		final int length = array.length;
		dataOutputStream.writeShort(length);
		for (int i = 0; i < length; i++) {
			dataOutputStream.writeShort(array[i]);
		}
	}
	
	public static final void writeIntMatrix(final int[][] array, final DataOutputStream dataOutputStream) throws IOException {
		final int length = array.length;
		// The column count comes from row 0; readIntMatrix assumes every row has that length.
		final int length2 = array[0].length;
		dataOutputStream.writeShort(length);
		dataOutputStream.writeShort(length2);
		for (int i = 0; i < length; i++) {
			for (int j = 0; j < array[i].length; j++) {
				dataOutputStream.writeInt(array[i][j]);
			}
		}
	}
	
	public static boolean containsPoint(final int n, final int n2, final int[] array) {
		// Edges count as inside.
		return n >= array[0] && n <= array[2] && n2 >= array[1] && n2 <= array[3];
	}
	
	public static boolean intersects(final short[] array, final short[] array2) {
		// Boxes with zero width never intersect, and touching edges do not count.
		return array[0] != array[2] && array2[0] != array2[2] && array[0] < array2[2] && array[2] > array2[0] && array[1] < array2[3] && array[3] > array2[1];
	}
	
	// Breaks text into lines at '|' and wherever a line would exceed the screen width.
	public static String[] wrapText(final String s, final TextFont textFont) {
		final Vector vector = new Vector(10, 5);
		final StringBuffer sb = new StringBuffer();
		final int length = s.length();
		int i;
		for (i = 0; i < length; i++) {
			final char char1 = s.charAt(i);
			if (char1 == '|') {
				vector.addElement(sb.toString());
				sb.delete(0, sb.length());
			} else {
				int n;
				int n2;
				if (GameCanvas.fontRenderer == null) {
					n = textFont.stringWidth(sb.toString());
					n2 = textFont.charWidth(char1);
				} else {
					n = GameCanvas.fontRenderer.getTextWidth(sb.toString());
					n2 = GameCanvas.fontRenderer.charWidth();
				}
				// The line breaks before the character that would pass 480 pixels, so that
				// character starts the next line.
				if (n2 + n > 480) {
					vector.addElement(sb.toString());
					sb.delete(0, sb.length());
				}
				sb.append(char1);
			}
		}
		// Consecutive '|' yield empty lines, a trailing '|' adds none, and empty input returns
		// null.
		if (i == length && sb.length() > 0) {
			vector.addElement(sb.toString());
		}
		final int size;
		if ((size = vector.size()) > 0) {
			final String[] array = new String[size];
			for (int j = 0; j < size; j++) {
				array[j] = (String)vector.elementAt(j);
			}
			return array;
		}
		return null;
	}
	
	public static String[] splitText(String s, final String s2) {
		int n = 0;
		int indexOf = s.indexOf(s2);
		String substring = s;
		if (indexOf != -1) {
			while (indexOf < substring.length() - 1) {
				n++;
				// The remainder is cut one character past the match, so the separator is expected
				// to be one character long.
				substring = substring.substring(indexOf + 1, substring.length());
				if ((indexOf = substring.indexOf(s2)) == -1) {
					n++;
					break;
				}
			}
			// The loop stopped at a trailing separator: the item before it still counts.
			if (indexOf != -1) {
				n++;
			}
		}
		String[] array;
		// Without a separator the whole string comes back as the only element.
		if (n == 0) {
			array = new String[] { s };
		} else {
			array = new String[n];
			if (n > 0) {
				indexOf = s.indexOf(s2);
				int i = 0;
				while (indexOf != -1) {
					array[i] = s.substring(0, indexOf);
					i++;
					if (indexOf >= s.length() - 1) {
						break;
					}
					s = s.substring(indexOf + 1, s.length());
					if ((indexOf = s.indexOf(s2)) == -1) {
						array[i] = s;
						break;
					}
				}
			}
		}
		return array;
	}
	
	public static final short[] readShortArray(final DataInputStream dataInputStream) throws IOException {
		final int short1;
		final short[] array = new short[short1 = dataInputStream.readShort()];
		for (int i = 0; i < short1; i++) {
			array[i] = dataInputStream.readShort();
		}
		return array;
	}
	
	public static int calendarField(final int n) {
		return Calendar.getInstance(TimeZone.getDefault()).get(n);
	}

	// Angle of the vector (dx, dy) on a 256-step circle.
	public static int atan2Angle(int dx, int dy) {
		int angle;
		if (dx == 0 && dy == 0) {
			angle = 0;
		} else {
			final int n = (dx >= 0 ? dx: -dx);
			final int n2 = (dy >= 0 ? dy: -dy);
			if (n >= n2) {
				// The ratio of the smaller to the larger component in 12-bit fixed point never
				// exceeds 4096, and arcIndex maps it to 0..32, an eighth of the 256-step circle.
				angle = arcIndex((n2 << 12) / n);
			} else {
				angle = 64 - arcIndex((n << 12) / n2);
			}
			// Folds the first-quadrant angle into its quadrant: (-10, 0) gives 128, (10, 10) gives
			// 32, and (0, 0) gives 0.
			if (dx >= 0) {
				if (dy < 0) {
					angle = 256 - angle;
				}
			} else {
				angle = ((dy >= 0) ? (128 - angle) : (128 + angle));
			}
		}
		return angle;
	}
	
	// Binary search in angleTable for the index whose value is closest to n.
	private static int arcIndex(final int n) {
		int i = 0;
		int n2 = 16;
		int n3 = 32;
		int n4 = 16;
		while (n2 > 0) {
			n2 >>= 1;
			if (angleTable[n4] > n) {
				n3 = n4;
				n4 -= n2;
			} else {
				i = n4;
				n4 += n2;
			}
		}
		// On a tie the lower index wins.
		return (angleTable[n3] - n >= n - angleTable[i]) ? i : n3;
	}
	
	public static int cosScale(int length, final int n) {
		// The angle must be in 0..256; symmetry folds it into 0..64, the range of the 65-entry
		// tables.
		final int n2 = (n >= 128) ? (256 - n) : n;
		int n3;
		if (n2 > 64) {
			n3 = 128 - n2;
		} else {
			n3 = n2;
		}
		length = (cosTable[n3] * length >> 12);
		// cosScale(100, 128) reads cosTable[0] = 4096 and returns -100.
		return (n > 64 && n < 192) ? (-length) : length;
	}
	
	public static final int[] readIntArray(final DataInputStream dataInputStream) throws IOException {
		final int short1;
		final int[] array = new int[short1 = dataInputStream.readShort()];
		for (int i = 0; i < short1; i++) {
			array[i] = dataInputStream.readInt();
		}
		return array;
	}
	
	public static int sinScale(int length, final int n) {
		final int n2 = (n >= 128) ? (256 - n) : n;
		int n3;
		if (n2 > 64) {
			n3 = 128 - n2;
		} else {
			n3 = n2;
		}
		length = (sinTable[n3] * length >> 12);
		// sinScale(100, 192) reads sinTable[64] = 4096 and returns -100.
		return (n > 128) ? (-length) : length;
	}
	
	private static DataInputStream lastAsset;

	public static DataInputStream openAsset(String assetName) {
		try {
			return lastAsset = new DataInputStream(AndroidDisplay.resources.getAssets().open(assetName));
		} catch (Throwable thrown) {
			// Checked exceptions from opening the asset reach the caller unchanged although this
			// method declares none.
			throw sneakyThrow(thrown);
		}
	}
	
	// Closes the stream that openAsset opened last.
	public static void closeAsset() throws IOException {
		if (lastAsset != null) {
			lastAsset.close();
			lastAsset = null;
		}
	}
	
	public static final int[][] readIntMatrix(final DataInputStream dataInputStream) throws IOException {
		final int short1;
		final int n = short1 = dataInputStream.readShort();
		final int short2;
		final int n2 = short2 = dataInputStream.readShort();
		final int[][] array = new int[n][n2];
		for (int i = 0; i < short1; i++) {
			for (int j = 0; j < short2; j++) {
				array[i][j] = dataInputStream.readInt();
			}
		}
		return array;
	}
	
	// Rethrows any throwable, checked or not, without declaring it.
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		// Always throws; the return type only lets callers write "throw sneakyThrow(...)".
		throw (T) thrown;
	}
	
	public static boolean initialized = true;
	
	static {
		GameUtil.defaultLevel = 10;
		GameUtil.keyFire = 13;
		GameUtil.keyBack = 14;
		// angleTable has 33 entries for arcIndex; sinTable and cosTable have 65, with 4096
		// standing for 1.0.
		angleTable = new short[] { 0, 100, 201, 302, 403, 505, 607, 710, 814, 919, 1025, 1133, 1242, 1353, 1465, 1580, 1696, 1815, 1937, 2061, 2189, 2320, 2455, 2593, 2736, 2884, 3037, 3196, 3361, 3533, 3712, 3899, 4095 };
		sinTable = new short[] { 0, 100, 200, 301, 401, 501, 601, 700, 799, 897, 995, 1092, 1189, 1284, 1379, 1474, 1567, 1659, 1751, 1841, 1930, 2018, 2105, 2191, 2275, 2358, 2439, 2519, 2598, 2675, 2750, 2824, 2896, 2966, 3034, 3101, 3166, 3229, 3289, 3348, 3405, 3460, 3513, 3563, 3612, 3658, 3702, 3744, 3784, 3821, 3856, 3889, 3919, 3947, 3973, 3996, 4017, 4035, 4051, 4065, 4076, 4084, 4091, 4094, 4096 };
		cosTable = new short[] { 4096, 4094, 4091, 4084, 4076, 4065, 4051, 4035, 4017, 3996, 3973, 3947, 3919, 3889, 3856, 3821, 3784, 3744, 3702, 3658, 3612, 3563, 3513, 3460, 3405, 3348, 3289, 3229, 3166, 3101, 3034, 2966, 2896, 2824, 2750, 2675, 2598, 2519, 2439, 2358, 2275, 2191, 2105, 2018, 1930, 1841, 1751, 1659, 1567, 1474, 1379, 1284, 1189, 1092, 995, 897, 799, 700, 601, 501, 401, 301, 200, 100, 0 };
	}
}
