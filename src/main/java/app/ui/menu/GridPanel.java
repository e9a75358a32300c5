package app.ui.menu;

import app.display.Graphics;
import app.input.InputState;

import java.util.Vector;

/**
 * Rows of widgets, one under another, rowHeight apart: keys 1 and 2 scroll them a row up or down,
 * until the last row reaches the place of the first.
 */
public final class GridPanel {

	public int rowHeight;
	public int rowCount;
	public Vector rows = new Vector();
	/** 0 or less: how far the rows are scrolled up. */
	public int scrollOffset;

	public GridPanel(int rowHeight) {
		this.rowHeight = rowHeight;
	}

	public final void updateScroll() {
		if (InputState.isPressed(1) && scrollOffset < 0) {
			scrollOffset += rowHeight;
		} else if (InputState.isPressed(2) && scrollOffset > -(rowCount - 1) * rowHeight) {
			scrollOffset -= rowHeight;
		}
	}

	public final void paint(Graphics g) {
		for (int i = 0; i < rows.size(); i++) {
			((GridRow) rows.elementAt(i)).paint(g);
		}
	}

	public final void dispose() {
		rows.removeAllElements();
		rowCount = 0;
		scrollOffset = 0;
	}
}
