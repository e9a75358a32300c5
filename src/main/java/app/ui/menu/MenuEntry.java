package app.ui.menu;

import app.display.Image;

/** One item of a MenuList: its icon and the card it stands for. */
public final class MenuEntry {

	public Image icon;
	public int kind;

	public MenuEntry(Image icon, int kind) {
		this.icon = icon;
		this.kind = kind;
	}
}
