/*
 * Shared values visible to every implementing class: a 16-entry int table with index 1 left at
 * zero, a 20-entry height table and three fonts. Metrics derived from the main font are computed
 * once, when the interface is initialised.
 */
package app.game;

import app.display.TextFont;

public interface Palette {

	int[] colorTable = createColorTable();
	/**
	 * Zero except indices 7 to 12, which rise and fall as 1, 2, 3, 3, 2, 1.
	 */
	int[] bounceHeights = createBounceHeights();
	TextFont fontMain = TextFont.create(8);
	TextFont fontPlain = TextFont.create(0);
	TextFont fontLarge = TextFont.create(16);
	int fontBaseline = fontMain.getHeight() - 1;
	int zWidth = fontMain.stringWidth("Z");
	int fontLineHeight = fontMain.getBaseline();
	/**
	 * If getHeight() is 12 and getBaseline() is 10, fontBaseline is 11 and this is 10 - (11 >> 1)
	 * = 5.
	 */
	int fontTopOffset = fontLineHeight - (fontBaseline >> 1);

	static int[] createColorTable()
	{
		int[] colors = new int[16];
		colors[0] = 16119760;
		colors[2] = 255;
		colors[3] = 16711935;
		colors[4] = 8421504;
		colors[5] = 32768;
		colors[6] = 65280;
		colors[7] = 8388608;
		colors[8] = 128;
		colors[9] = 8421376;
		colors[10] = 8388736;
		colors[11] = 16711680;
		colors[12] = 12632256;
		colors[13] = 32896;
		colors[14] = 16777215;
		colors[15] = 16776960;
		return colors;
	}

	static int[] createBounceHeights()
	{
		int[] table = new int[20];
		table[7] = 1;
		table[8] = 2;
		table[9] = 3;
		table[10] = 3;
		table[11] = 2;
		table[12] = 1;
		return table;
	}

}
