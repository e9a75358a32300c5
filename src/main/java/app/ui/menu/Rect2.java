/*
 * Holds an axis-aligned rectangle in shorts and keeps the right and bottom edges in step with
 * position and size. It tests whether a point lies strictly inside and resolves anchor codes to
 * points on its edges or centre.
 */
package app.ui.menu;

import app.game2.Palette;

public final class Rect2 implements Palette {

	short x;
	short y;
	short right;//右侧边界
	short bottom;//下侧边界
	short width;
	short height;

	public Rect2(int _x, int _y, int _w, int _h) {
		setBounds(_x, _y, _w, _h);
	}

	/**
	 * Reads x, y, width and height from the first four entries, the layout FontData.getItemRect
	 * returns.
	 */
	public Rect2(short[] _s) {
		x = _s[0];
		y = _s[1];
		right = (short) (_s[0] + _s[2]);
		bottom = (short) (_s[1] + _s[3]);
		width = _s[2];
		height = _s[3];
	}

	public final short getLeft() {
		return x;
	}

	public final short getTop() {
		return y;
	}

	public final short getWidth() {
		return width;
	}

	public final short getHeight() {
		return height;
	}

	/** Moves the left edge; the width stays. */
	public final void setLeft(int _x) {
		x = (short) _x;
		right = (short) (_x + width);
	}

	/** Moves the right edge; the left edge stays. */
	public final void setWidth(int _w) {
		width = (short) _w;
		right = (short) (x + _w);
	}

	public final void setBounds(int _x, int _y, int _w, int _h) {
		x = (short) _x;
		y = (short) _y;
		right = (short) (_x + _w);
		bottom = (short) (_y + _h);
		width = (short) _w;
		height = (short) _h;
	}

	public final void copyFrom(Rect2 _r) {
		setBounds(_r.x, _r.y, _r.width, _r.height);
	}

	/**
	 * Edges are excluded: with x 10 and width 20, only x values from 11 to 29 count as inside.
	 */
	public final boolean contains(int _x, int _y) {
		return _x > x && _x < x + width && _y > y && _y < y + height;
	}

	/**
	 * For a rectangle at 10, 20 sized 40 by 30, anchor 3 gives 30, 35 and anchor 40 gives 50, 50.
	 * Any unlisted code returns the top-left corner.
	 */
	public final short[] anchorPoint(int _anchor) {
		short[] _s = new short[] { x, y };

		switch (_anchor) {
		case 6:
			_s[1] += height >> 1;
			break;
		case 10:
			_s[0] += width;
			_s[1] += height >> 1;
			break;
		case 17:
			_s[0] += width >> 1;
			break;
		case 24:
			_s[0] += width;
			break;
		case 40:
			_s[0] += width;
			_s[1] += height;
			break;
		case 3:
			_s[0] += width >> 1;
			_s[1] += height >> 1;
			break;
		case 33:
			_s[0] += width >> 1;
			_s[1] += height;
			break;
		case 65:
			_s[0] += width >> 1;
			// Anchor 65 centres the point and shifts it by titleOffset from Palette.
			_s[1] += (height >> 1) + titleOffset;
			break;
		case 36:
			_s[1] += height;
			break;
		}

		return _s;
	}
}
