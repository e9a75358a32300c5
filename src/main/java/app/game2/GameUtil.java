/*
 * Static helpers shared by the game: fixed-point trigonometry on a 256-step circle backed by
 * lookup tables filled in the static block, length-prefixed binary read and write pairs for data
 * streams, and asset opening. Text wrapping and splitting live here too, along with drawing of
 * outlined text, digit images and a tutorial hint shown while paused. The hint keeps its marquee
 * position in textScroll and currentText between calls, so it must be called once per frame to
 * scroll. openAsset remembers only its latest stream for closeAsset. Boxes are arrays of left,
 * top, right, bottom.
 */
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
	/**
	 * Counts calls to drawTutorialHint made while paused.
	 */
	public static int frames ;
	/**
	 * Number of equal-width slices that initDigits cuts the num image into.
	 */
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
	/**
	 * Text the marquee showed last; a different text restarts the scroll.
	 */
	private static String currentText = "";
	public static Vector messages = new Vector(1);
	
	public static int abs(int value) {
		if (value < 0) {
			return -value;
		}
		return value;
	}
	
	/**
	 * Returns a value from min to max inclusive: min 3 and max 5 take a nonnegative random value
	 * modulo 3 and add 3.
	 */
	public static int randomRange(int min, int max) {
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
		// Sums both axes, subtracts three eighths of the smaller and adds an eighth back: dx 30
		// and dy 40 give 3 + (70 - 15 - 7) = 51 against an exact 50.
		return (min >> 3) + (dx + dy - (min >> 1) - (min >> 2));
	}
	
	// Reads a big-endian value of the given byte length; 1 and 2 byte values are sign-extended.
	public static final int bytesToInt(byte[] bytes, int base, int length) {
		int value = 0;
		for (int i = length - 1; i >= 0; i--) {
			final int shift = (length - i - 1) << 3;
			// The mask drops the sign bits Java spreads when a byte is promoted to int. Bytes 0xFF
			// and 0xFE with length 2 build 0xFFFE, which the short cast turns into -2.
			value |= (bytes[base + i] << shift) & (0xFF << shift);
		}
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
				// Names are lowercased and looked up under bin_480 as PNG. On failure the stack
				// trace is printed and null is returned.
				String fname = "bin_480/" + name.toLowerCase() + ".png";
				img = Image.createImage(fname);
			} catch (Exception e) {
		e.printStackTrace();}
		return img;
	}
	
	public static final void initDigits() {
		// Runs once; later calls keep the slices already cut.
		if (digitImages != null) {
			return;
		}
		digitImages = new Image[digitCount];
		Image numbers = loadImage("num");
		digitWidth = numbers.getWidth() / digitCount;
		final int height = numbers.getHeight();
		for (int i = 0; i < digitCount; i++) {
			digitImages[i] = Image.createImage(numbers, i * digitWidth, 0, digitWidth, height, 0);
		}
	}

	public static final void drawTutorialHint(final Graphics g, final int step) {
		// Draws nothing unless the game is paused.
		if (InputState.paused) {
         drawRectColor(g, 0, 61, 480, 20, 0x3f000000);
         frames++;
                g.setClip(0,0,480,320);
                String text = GameDataLoader.stringsSecondary[step];
				if (text!=null && text !="") {				
					if (!currentText.equals(text)){
						// Starting at -100 puts a new text 100 pixels right of the left edge,
						// since it is drawn at minus textScroll.
						textScroll = -100;
						currentText = text;
						}
   				g.setClip(0,65,477,40);
   				drawOutlinedText(g, text, 0 - textScroll, 65, 20, 0xf5f7d0, 0x62272f);
				// Each call scrolls the text 3 pixels left. Once it has fully passed, -480
				// restarts it from the right edge of the 480-pixel band.
				if ((textScroll = textScroll + 3) > fontSmall.stringWidth(text)) {
				textScroll = -480;
					}
                g.setClip(0,0,480,320);
                }
                g.setColor(0xff0000);
				final Image marker = GameCanvas.markerImage;
				// tutorialPlaces rows hold left, top, right, bottom; the marker is drawn at the
				// midpoint of that box.
				final int left = InputState.tutorialPlaces[step][0];
				g.drawImage(marker, left + ((InputState.tutorialPlaces[step][2] - InputState.tutorialPlaces[step][0]) >> 1), InputState.tutorialPlaces[step][1] + ((InputState.tutorialPlaces[step][3] - InputState.tutorialPlaces[step][1]) >> 1), 0x3);
				GameCanvas.dialogSprite.update();
				GameCanvas.dialogSprite.draw(g);
		}
	}
	public static final void drawRectColor(final Graphics g, final int x, final int y, final int width, final int height, final int argb) {
		g.resetPaint();
		g.fillRect(x, y, width, height, argb);
	}
	
	public static void drawOutlinedText(Graphics g, String text, int x, int y, int anchor, int color, int outlineColor) {
		// With a font renderer the text is drawn through it and its previous color is restored
		// afterwards, so other callers keep their color.
		if (GameCanvas.fontRenderer != null) {
			int oldColor = GameCanvas.fontRenderer.getColor();
			GameCanvas.fontRenderer.setColor(color);
			GameCanvas.fontRenderer.drawStringColored(g, text, x, y, color, outlineColor, anchor);
			GameCanvas.fontRenderer.setColor(oldColor);
		} else {
			// An x of -1 centers the text on the 480-pixel width, but only on this fallback path.
			if (x == -1) {
				x = (480 - fontSmall.stringWidth(text)) / 2;
			}
			g.setFont(fontSmall);
			// The outline is four copies shifted one pixel each way, drawn before the main text. A
			// negative outlineColor, such as -1, turns the outline off.
			if (outlineColor >= 0) {
				g.setColor(outlineColor);
				g.drawString(text, x + 1, y, anchor);
				g.drawString(text, x - 1, y, anchor);
				g.drawString(text, x, y + 1, anchor);
				g.drawString(text, x, y - 1, anchor);
			}
			g.setColor(color);
			g.drawString(text, x, y, anchor);
		}
	}
	public static void drawNumber(Graphics g, Image[] numbers, int value, int x, int y, int anchor) {
		String digits = value + "";
		int length = digits.length();
		// With anchor bit 8 set, x moves left by all digits but one, so the last digit sits at the
		// given x: 42 with 10-pixel digits draws 4 at x - 10 and 2 at x.
		if (length > 0 && (anchor & 8) != 0) {
			x -= (length - 1) * numbers[0].getWidth();
		}
		for (int i = 0; i < length; i++) {
			char digit = digits.charAt(i);
			// A minus sign draws nothing but still takes up a digit's width.
			if (digit != '-') {
				g.drawImage(numbers[Integer.parseInt(digit + "")], x, y, anchor);
			}
			x += numbers[0].getWidth();
		}
	}
	
	public static final void writeIntArray(final int[] array, final DataOutputStream dataOutputStream) throws IOException {
		final int length = array.length;
		// Written as a short length followed by the elements, the layout readIntArray reads back.
		dataOutputStream.writeShort(length);
		for (int i = 0; i < length; i++) {
			dataOutputStream.writeInt(array[i]);
		}
	}
	
	/**
	 * Moves a box by dx and dy; the results wrap to short range.
	 */
	public static final void shiftBox(final short[] box, final int dx, final int dy) {
		box[0] += dx;
		box[2] += dx;
		box[1] += dy;
		box[3] += dy;
	}
	
	public static final void writeShortArray(final short[] array, final DataOutputStream dataOutputStream) throws IOException {
		final int length = array.length;
		// Pairs with readShortArray: a short length, then each value.
		dataOutputStream.writeShort(length);
		for (int i = 0; i < length; i++) {
			dataOutputStream.writeShort(array[i]);
		}
	}
	
	public static final void writeIntMatrix(final int[][] array, final DataOutputStream dataOutputStream) throws IOException {
		final int length = array.length;
		// Only the first row's width is stored. readIntMatrix reads rows times that many ints, so
		// the data round-trips only when every row has that width.
		final int columns = array[0].length;
		dataOutputStream.writeShort(length);
		dataOutputStream.writeShort(columns);
		for (int i = 0; i < length; i++) {
			for (int j = 0; j < array[i].length; j++) {
				dataOutputStream.writeInt(array[i][j]);
			}
		}
	}
	
	public static boolean containsPoint(final int x, final int y, final int[] rect) {
		// Points on the edges count as inside.
		return x >= rect[0] && x <= rect[2] && y >= rect[1] && y <= rect[3];
	}
	
	public static boolean intersects(final short[] box, final short[] other) {
		// A box whose left equals its right never intersects anything, and boxes that only touch
		// at an edge do not count as overlapping.
		return box[0] != box[2] && other[0] != other[2] && box[0] < other[2] && box[2] > other[0] && box[1] < other[3] && box[3] > other[1];
	}
	
	// Breaks text into lines at '|' and wherever a line would exceed the screen width.
	public static String[] wrapText(final String text, final TextFont textFont) {
		final Vector lines = new Vector(10, 5);
		final StringBuffer sb = new StringBuffer();
		final int length = text.length();
		int i;
		for (i = 0; i < length; i++) {
			final char c = text.charAt(i);
			if (c == '|') {
				lines.addElement(sb.toString());
				sb.delete(0, sb.length());
			} else {
				int lineWidth;
				int charWidth;
				// Widths come from the font renderer when one is set, otherwise from textFont.
				if (GameCanvas.fontRenderer == null) {
					lineWidth = textFont.stringWidth(sb.toString());
					charWidth = textFont.charWidth(c);
				} else {
					lineWidth = GameCanvas.fontRenderer.getTextWidth(sb.toString());
					charWidth = GameCanvas.fontRenderer.charWidth();
				}
				// A character that would push the line past 480 pixels starts a new line, even in
				// the middle of a word.
				if (charWidth + lineWidth > 480) {
					lines.addElement(sb.toString());
					sb.delete(0, sb.length());
				}
				sb.append(c);
			}
		}
		// Leftover text becomes the last line, so a trailing '|' adds no empty line after it.
		if (i == length && sb.length() > 0) {
			lines.addElement(sb.toString());
		}
		final int size;
		if ((size = lines.size()) > 0) {
			final String[] result = new String[size];
			for (int j = 0; j < size; j++) {
				result[j] = (String)lines.elementAt(j);
			}
			return result;
		}
		// Empty input yields null rather than an empty array.
		return null;
	}
	
	/**
	 * Counts the parts first, then cuts them out. Both passes skip only indexOf + 1, so the
	 * separator is treated as one character. "a,b,c" gives a, b and c; "a,b," gives a and b with
	 * no empty last part; text without the separator comes back as the only part.
	 */
	public static String[] splitText(String text, final String separator) {
		int count = 0;
		int indexOf = text.indexOf(separator);
		String rest = text;
		if (indexOf != -1) {
			while (indexOf < rest.length() - 1) {
				count++;
				rest = rest.substring(indexOf + 1, rest.length());
				if ((indexOf = rest.indexOf(separator)) == -1) {
					count++;
					break;
				}
			}
			// The loop stopped at a trailing separator: the item before it still counts.
			if (indexOf != -1) {
				count++;
			}
		}
		String[] parts;
		if (count == 0) {
			parts = new String[] { text };
		} else {
			parts = new String[count];
			if (count > 0) {
				indexOf = text.indexOf(separator);
				int i = 0;
				while (indexOf != -1) {
					parts[i] = text.substring(0, indexOf);
					i++;
					if (indexOf >= text.length() - 1) {
						break;
					}
					text = text.substring(indexOf + 1, text.length());
					if ((indexOf = text.indexOf(separator)) == -1) {
						parts[i] = text;
						break;
					}
				}
			}
		}
		return parts;
	}
	
	public static final short[] readShortArray(final DataInputStream dataInputStream) throws IOException {
		final int length;
		// The length prefix is read as a signed short.
		final short[] array = new short[length = dataInputStream.readShort()];
		for (int i = 0; i < length; i++) {
			array[i] = dataInputStream.readShort();
		}
		return array;
	}
	
	/**
	 * Reads one Calendar field of the current time in the default time zone, such as
	 * Calendar.HOUR_OF_DAY.
	 */
	public static int calendarField(final int field) {
		return Calendar.getInstance(TimeZone.getDefault()).get(field);
	}

	// Angle of the vector (dx, dy) on a 256-step circle.
	public static int atan2Angle(int dx, int dy) {
		int angle;
		if (dx == 0 && dy == 0) {
			angle = 0;
		} else {
			final int absDx = (dx >= 0 ? dx: -dx);
			final int absDy = (dy >= 0 ? dy: -dy);
			if (absDx >= absDy) {
				// The smaller magnitude over the larger, scaled by 4096, gets an angle of 0 to 32
				// from arcIndex. The steeper case is mirrored as 64 minus that angle.
				angle = arcIndex((absDy << 12) / absDx);
			} else {
				angle = 64 - arcIndex((absDx << 12) / absDy);
			}
			// The result is folded into its quadrant: (10, 10) gives 32, (-10, 10) gives 96 and
			// (10, -10) gives 224.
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
	
	// Binary search in angleTable for the index whose value is closest to ratio.
	private static int arcIndex(final int ratio) {
		int low = 0;
		// Five halving steps walk mid over the 33 ascending entries. The nearer of low and high is
		// then returned, with ties going to low; ratio 4096 ends with low 31 and high 32 and
		// returns 32.
		int step = 16;
		int high = 32;
		int mid = 16;
		while (step > 0) {
			step >>= 1;
			if (angleTable[mid] > ratio) {
				high = mid;
				mid -= step;
			} else {
				low = mid;
				mid += step;
			}
		}
		return (angleTable[high] - ratio >= ratio - angleTable[low]) ? low : high;
	}
	
	public static int cosScale(int length, final int angle) {
		// Expects angle in 0 to 255, folded to an index from 0 to 64 in the 65-entry table.
		// cosScale(100, 0) returns 100, and angles strictly between 64 and 192 come out negative.
		final int folded = (angle >= 128) ? (256 - angle) : angle;
		int index;
		if (folded > 64) {
			index = 128 - folded;
		} else {
			index = folded;
		}
		length = (cosTable[index] * length >> 12);
		return (angle > 64 && angle < 192) ? (-length) : length;
	}
	
	public static final int[] readIntArray(final DataInputStream dataInputStream) throws IOException {
		final int length;
		final int[] array = new int[length = dataInputStream.readShort()];
		for (int i = 0; i < length; i++) {
			array[i] = dataInputStream.readInt();
		}
		return array;
	}
	
	public static int sinScale(int length, final int angle) {
		// Uses the same folding, and angles above 128 are negated: sinScale(100, 192) reads index
		// 64 and returns -100.
		final int folded = (angle >= 128) ? (256 - angle) : angle;
		int index;
		if (folded > 64) {
			index = 128 - folded;
		} else {
			index = folded;
		}
		length = (sinTable[index] * length >> 12);
		return (angle > 128) ? (-length) : length;
	}
	
	/**
	 * Only the stream opened last is remembered. Opening another before closeAsset leaves closing
	 * the earlier one to its caller.
	 */
	private static DataInputStream lastAsset;

	public static DataInputStream openAsset(String assetName) {
		try {
			// Any failure to open the asset is rethrown unchanged, even though the method declares
			// no checked exception.
			return lastAsset = new DataInputStream(AndroidDisplay.resources.getAssets().open(assetName));
		} catch (Throwable thrown) {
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
		final int rows = dataInputStream.readShort();
		final int columns = dataInputStream.readShort();
		final int[][] array = new int[rows][columns];
		for (int i = 0; i < rows; i++) {
			for (int j = 0; j < columns; j++) {
				array[i][j] = dataInputStream.readInt();
			}
		}
		return array;
	}
	
	// Rethrows any throwable, checked or not, without declaring it.
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		throw (T) thrown;
	}
	
	public static boolean initialized = true;
	
	static {
		GameUtil.defaultLevel = 10;
		GameUtil.keyFire = 13;
		GameUtil.keyBack = 14;
		// angleTable holds 33 ascending values for arcIndex. sinTable and cosTable each hold 65
		// values indexed 0 to 64; sinTable rises from 0 to 4096 and cosTable holds the same values
		// in reverse.
		angleTable = new short[] { 0, 100, 201, 302, 403, 505, 607, 710, 814, 919, 1025, 1133, 1242, 1353, 1465, 1580, 1696, 1815, 1937, 2061, 2189, 2320, 2455, 2593, 2736, 2884, 3037, 3196, 3361, 3533, 3712, 3899, 4095 };
		sinTable = new short[] { 0, 100, 200, 301, 401, 501, 601, 700, 799, 897, 995, 1092, 1189, 1284, 1379, 1474, 1567, 1659, 1751, 1841, 1930, 2018, 2105, 2191, 2275, 2358, 2439, 2519, 2598, 2675, 2750, 2824, 2896, 2966, 3034, 3101, 3166, 3229, 3289, 3348, 3405, 3460, 3513, 3563, 3612, 3658, 3702, 3744, 3784, 3821, 3856, 3889, 3919, 3947, 3973, 3996, 4017, 4035, 4051, 4065, 4076, 4084, 4091, 4094, 4096 };
		cosTable = new short[] { 4096, 4094, 4091, 4084, 4076, 4065, 4051, 4035, 4017, 3996, 3973, 3947, 3919, 3889, 3856, 3821, 3784, 3744, 3702, 3658, 3612, 3563, 3513, 3460, 3405, 3348, 3289, 3229, 3166, 3101, 3034, 2966, 2896, 2824, 2750, 2675, 2598, 2519, 2439, 2358, 2275, 2191, 2105, 2018, 1930, 1841, 1751, 1659, 1567, 1474, 1379, 1284, 1189, 1092, 995, 897, 799, 700, 601, 501, 401, 301, 200, 100, 0 };
	}
}
