package app.ui.menu;

import app.display.Graphics;
import app.display.Image;
import app.game2.GameCanvas;
import app.input.InputState;

import java.util.Vector;

/**
 * A strip of icons in item 2 of a form, scrolled sideways: keys 4 and 8 or a touch move the
 * selection and the strip follows it. The cursor image is drawn over the selected icon.
 */
public final class MenuList {

	/** Space between icons. */
	static final int GAP = 6;

	public Vector entries = new Vector();
	/** -1 when nothing is selected. */
	public int selected = -1;
	public Rect2 bounds;
	/** 0 at the start of the strip, down to bounds width - totalWidth at its end. */
	public int scrollOffset;
	public int totalWidth;
	public Image cursorImage;
	public boolean showCursor;

	public MenuList(int form) {
		bounds = new Rect2(FontData.getItemRect(form, 2));
	}

	/** Appends an icon for the card kind; at -1 goes to the end. */
	public final void add(Image icon, int kind, int at) {
		MenuEntry entry = new MenuEntry(icon, kind);
		if (at < 0) {
			entries.addElement(entry);
		} else {
			entries.insertElementAt(entry, at);
		}
		totalWidth += width(entry);
	}

	private static int width(MenuEntry entry) {
		return (entry.icon != null ? entry.icon.getWidth() : 0) + GAP;
	}

	/** True when the last touch went down on an icon of the strip, which it then selects. */
	public final boolean hasTarget() {
		if (!bounds.contains(GameCanvas.pressX, GameCanvas.pressY)) {
			return false;
		}
		int left = bounds.x + scrollOffset;
		for (int i = 0; i < entries.size(); i++) {
			left += width((MenuEntry) entries.elementAt(i));
			if (GameCanvas.pressX < left) {
				selected = i;
				return true;
			}
		}
		return false;
	}

	public final void updateScroll() {
		if (InputState.isPressed(4) && selected > 0) {
			selected--;
		} else if (InputState.isPressed(8) && selected < entries.size() - 1) {
			selected++;
		}
		if (selected < 0) {
			return;
		}
		int left = 0;
		for (int i = 0; i < selected; i++) {
			left += width((MenuEntry) entries.elementAt(i));
		}
		int right = left + width((MenuEntry) entries.elementAt(selected));
		if (left + scrollOffset < 0) {
			scrollOffset = -left;
		} else if (right + scrollOffset > bounds.width) {
			scrollOffset = bounds.width - right;
		}
	}

	public final void paint(Graphics g) {
		g.setClip(bounds.x, bounds.y, bounds.width, bounds.height);
		int left = bounds.x + scrollOffset;
		int middle = bounds.y + bounds.height / 2;
		for (int i = 0; i < entries.size(); i++) {
			MenuEntry entry = (MenuEntry) entries.elementAt(i);
			int w = width(entry);
			if (entry.icon != null) {
				g.drawImage(entry.icon, left + w / 2, middle, 3);
			}
			if (i == selected && showCursor && cursorImage != null) {
				g.drawImage(cursorImage, left + w / 2, middle, 3);
			}
			left += w;
		}
		g.setClip(0, 0, 480, 320);
	}

	public final void clear() {
		entries.removeAllElements();
		selected = -1;
		scrollOffset = 0;
		totalWidth = 0;
	}
}
