package app.ui.menu;

import app.display.Graphics;
import app.display.Image;
import app.game2.GameUtil;

import java.util.Vector;

/**
 * A row of images the size of the bounds, one shown at a time: a swipe of more than SWIPE pixels
 * turns to the next or the previous one, and the row slides there.
 */
public final class HorizontalMenu {

	static final int SWIPE = 30;

	public Rect2 bounds;
	public Vector items = new Vector();
	public int selected;
	/** Where the row stands: 0 shows item 0, -width item 1, and so on. */
	int scrollX;
	/** The press that a drag started from, and how far it has moved. */
	int pressX;
	int dragX;
	boolean dragging;

	public HorizontalMenu(int form, int item) {
		bounds = new Rect2(FontData.getItemRect(form, item));
	}

	public final void addItem(Image image) {
		items.addElement(image);
	}

	public final void addItem(String imageName) {
		addItem(GameUtil.loadImage(imageName));
	}

	/** Action 0 press, 2 drag, 1 release. */
	public final void onPointer(int x, int y, byte action) {
		if (action == 0) {
			dragging = bounds.contains(x, y);
			pressX = x;
			dragX = 0;
		} else if (dragging) {
			dragX = x - pressX;
			if (action == 1) {
				dragging = false;
				if (dragX <= -SWIPE && selected < items.size() - 1) {
					selected++;
				} else if (dragX >= SWIPE && selected > 0) {
					selected--;
				}
				scrollX += dragX;
				dragX = 0;
			}
		}
	}

	/** Slides the row a third of the way to the selected item each tick. */
	public final void updateScroll() {
		int distance = -selected * bounds.width - scrollX;
		if (distance != 0) {
			int step = distance / 3;
			scrollX += step != 0 ? step : distance;
		}
	}

	public final void paint(Graphics g) {
		g.setClip(bounds.x, bounds.y, bounds.width, bounds.height);
		int left = bounds.x + scrollX + dragX;
		for (int i = 0; i < items.size(); i++) {
			Image image = (Image) items.elementAt(i);
			if (image != null) {
				g.drawImage(image, left + i * bounds.width + bounds.width / 2, bounds.y + bounds.height / 2, 3);
			}
		}
		g.setClip(0, 0, 480, 320);
	}

	public final void clear() {
		items.removeAllElements();
		selected = 0;
		scrollX = 0;
		dragging = false;
	}
}
