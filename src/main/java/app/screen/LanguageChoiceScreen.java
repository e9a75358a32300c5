/*
 * Offers three languages as centred text over an optional background. Touching one stores its
 * number (1, 2 or 3) in TextResources.language, saves it and goes to screen 14; touching
 * secondaryBounds[1] also goes to screen 14. The background is loaded on show only if it is
 * absent, and is released on unload.
 */
package app.screen;

import app.display.Graphics;
import app.display.Image;
import app.game.GameMain;
import app.game.Resources2;
import app.game.text.Localization;
import app.path.TextResources;

public final class LanguageChoiceScreen implements GameScreen {
	public static Image background;
	private static LanguageChoiceScreen instance;

	public static LanguageChoiceScreen getInstance() {
		if (instance == null) {
			instance = new LanguageChoiceScreen();
		}
		return instance;
	}

	@Override
	public final void onPointer(int x, int y, byte type) {
		switch (type) {
		case 0:
			if (type == 0) {
				// Each option's box spans x 95 to 145 and 30 pixels of y, with exclusive bounds,
				// around the text drawn at y 110, 160 and 210.
				if (x > 95 && x < 145 && y > 90 && y < 120) {
					TextResources.language = 1;
					GameMain.saveLanguage();
					GameMain.switchScreen(14);
				} else if (x > 95 && x < 145 && y > 140 && y < 170) {
					TextResources.language = 2;
					GameMain.saveLanguage();
					GameMain.switchScreen(14);
				} else if (x > 95 && x < 145 && y > 190 && y < 220) {
					TextResources.language = 3;
					GameMain.saveLanguage();
					GameMain.switchScreen(14);
				}
			}
			if (Resources2.hit(x, y, secondaryBounds[1])) {
				GameMain.switchScreen(14);
			}
			return;
		}
	}

	@Override
	public final void paint(Graphics g) {
		// Clears the whole 240 by 320 screen to black first, so nothing old shows through when no
		// background is loaded.
		g.setClip(0, 0, 240, 320);
		g.setColor(0);
		g.fillRect(0, 0, 240, 320);

		if (background != null) {
			g.drawImage(background, 120, 160, 3);
		}
		g.setColor(0xFFE45F);
		g.drawString("中文", 120, 110, 0x41);
		g.drawString("English", 120, 160, 0x41);
		g.drawString("日本語", 120, 210, 0x41);
	}

	@Override
	public final void update() {
	}

	@Override
	public final void unload() {
		background = null;
	}

	@Override
	public final void show() {
		if (background == null) {
			background = Resources2.loadImage("background");
		}
	}
}
