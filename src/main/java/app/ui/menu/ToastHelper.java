package app.ui.menu;

import app.display.Graphics;
import app.display.Image;
import app.font2.BitmapFont;
import app.game2.GameCanvas;
import app.game2.GameUtil;

import java.util.Hashtable;
import java.util.Vector;

/**
 * Short messages shown one at a time near the top of the screen, each a little after it is asked
 * for. Markup: "#name" an image (bin_480/name.png: letters, then digits, maybe after a '/', as in
 * #jb4 or #card/3), '|' a new line, "&RRGGBB" the colour of the text after it.
 */
public final class ToastHelper {

	/** Frames from the request to the toast, and frames it stays. */
	static final int DELAY = 8;
	static final int SHOWN = 60;

	private static final Vector queue = new Vector();
	private static final Hashtable images = new Hashtable();
	/** The message on show: per line, its parts (String text, Integer colour or Image). */
	private static Vector[] lines;
	private static int ticks;

	public static void showDelayed(String markup) {
		queue.addElement(markup);
	}

	/** Counts the frames and draws the toast over the screen; the canvas calls it every frame. */
	public static void paint(Graphics g) {
		BitmapFont font = GameCanvas.fontRenderer;
		if (lines == null) {
			if (queue.isEmpty() || font == null) {
				return;
			}
			lines = parse((String) queue.elementAt(0));
			queue.removeElementAt(0);
			ticks = 0;
		}
		if (++ticks > DELAY + SHOWN) {
			lines = null;
			return;
		}
		if (ticks <= DELAY) {
			return;
		}
		int width = 0;
		int height = 0;
		int[] lineHeights = new int[lines.length];
		for (int i = 0; i < lines.length; i++) {
			int w = 0;
			lineHeights[i] = font.getHeight();
			for (int j = 0; j < lines[i].size(); j++) {
				Object part = lines[i].elementAt(j);
				if (part instanceof String) {
					w += font.getTextWidth((String) part);
				} else if (part instanceof Image) {
					w += ((Image) part).getWidth();
					lineHeights[i] = Math.max(lineHeights[i], ((Image) part).getHeight());
				}
			}
			width = Math.max(width, w);
			height += lineHeights[i];
		}
		int x = (480 - width) / 2;
		int y = 40;
		g.setClip(0, 0, 480, 320);
		GameUtil.drawRectColor(g, x - 8, y - 6, width + 16, height + 12, 0xC0000000);
		int color = 0xFFFFFF;
		for (int i = 0; i < lines.length; i++) {
			int left = x;
			for (int j = 0; j < lines[i].size(); j++) {
				Object part = lines[i].elementAt(j);
				if (part instanceof Integer) {
					color = ((Integer) part).intValue();
				} else if (part instanceof Image) {
					Image image = (Image) part;
					g.drawImage(image, left, y + (lineHeights[i] - image.getHeight()) / 2, 20);
					left += image.getWidth();
				} else {
					String text = (String) part;
					GameUtil.drawOutlinedText(g, text, left, y + (lineHeights[i] - font.getHeight()) / 2, 20, color, 0);
					left += font.getTextWidth(text);
				}
			}
			y += lineHeights[i];
		}
	}

	private static Vector[] parse(String markup) {
		String[] rows = GameUtil.splitText(markup, "|");
		Vector[] parsed = new Vector[rows.length];
		for (int i = 0; i < rows.length; i++) {
			String row = rows[i];
			parsed[i] = new Vector();
			int start = 0;
			int k = 0;
			while (k < row.length()) {
				char c = row.charAt(k);
				if ((c != '#' || k + 1 >= row.length()) && (c != '&' || k + 7 > row.length())) {
					k++;
					continue;
				}
				if (k > start) {
					parsed[i].addElement(row.substring(start, k));
				}
				int end = k + 1;
				if (c == '&') {
					end = k + 7;
					parsed[i].addElement(Integer.valueOf(Integer.parseInt(row.substring(k + 1, end), 16)));
				} else {
					while (end < row.length() && Character.isLetter(row.charAt(end))) {
						end++;
					}
					if (end < row.length() && row.charAt(end) == '/') {
						end++;
					}
					while (end < row.length() && Character.isDigit(row.charAt(end))) {
						end++;
					}
					String name = row.substring(k + 1, end);
					Image image = (Image) images.get(name);
					if (image == null && (image = GameUtil.loadImage(name)) != null) {
						images.put(name, image);
					}
					if (image != null) {
						parsed[i].addElement(image);
					}
				}
				start = k = end;
			}
			if (start < row.length()) {
				parsed[i].addElement(row.substring(start));
			}
		}
		return parsed;
	}
}
