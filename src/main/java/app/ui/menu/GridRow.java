package app.ui.menu;

import app.display.Graphics;

import java.util.Vector;

/**
 * Row rowIndex of a GridPanel: its cells keep their form positions and are drawn rowIndex rows
 * lower, moved with the panel's scrolling.
 */
public final class GridRow {

	private final GridPanel panel;
	private final int rowIndex;
	private final Vector cells = new Vector();

	public GridRow(GridPanel panel, int rowIndex) {
		this.panel = panel;
		this.rowIndex = rowIndex;
	}

	public final void addCell(BaseWidget cell) {
		cells.addElement(cell);
	}

	final void paint(Graphics g) {
		int dy = rowIndex * panel.rowHeight + panel.scrollOffset;
		for (int i = 0; i < cells.size(); i++) {
			BaseWidget cell = (BaseWidget) cells.elementAt(i);
			Rect2 r = cell.bounds;
			r.setBounds(r.x, r.y + dy, r.width, r.height);
			cell.paint(g);
			r.setBounds(r.x, r.y - dy, r.width, r.height);
		}
	}
}
