/*
 * Lists five languages centred on a 240 by 320 screen. The player picks one with keys 2 and 1,
 * which wrap, or by touching a row. Key 20480 or a touch on secondaryBounds[0] confirms the
 * current pick. Confirming reloads localized strings, font glyphs and game text, loads the
 * language's score, wave and title images when none are loaded yet, and moves to screen 2.
 * selectedLanguage is static and is reset to 0 each time the screen is shown.
 */
package app.screen;

import app.display.Graphics;
import app.font.FontBank;
import app.game.GameMain;
import app.game.Resources2;
import app.gamedata.GameDataLoader;
import app.game.text.Localization;
import app.input.InputState;

public final class LanguageListScreen implements GameScreen {
	/**
	 * Index into languageNames; applyLanguage also picks its image files by this index.
	 */
	public static int selectedLanguage;
	public static final String[] languageNames;
	private SpriteWidget languageMenu;
	private static int[][] languageBounds;
	// Row rectangles; top and bottom are computed from the font height on each touch
	public static int[][] rowBounds;

	static {
		languageNames = new String[] { "English", "Française", "Deutsch", "Italiano", "Español" };
		languageBounds = new int[][] {
			{ 50, 66, 195, 99, 0 },
			{ 50, 106, 195, 140, 1 },
			{ 50, 144, 195, 178, 2 },
			{ 50, 183, 195, 214, 3 },
			{ 50, 221, 195, 254, 4 }
		};
		rowBounds = new int[][] {
			{ 50, 0, 190, 0 },
			{ 50, 0, 190, 0 },
			{ 50, 0, 190, 0 },
			{ 50, 0, 190, 0 },
			{ 50, 0, 190, 0 }
		};
	}

	public LanguageListScreen() {
		languageMenu = new SpriteWidget(10, 1);
		languageMenu.reset();
	}

	private static void applyLanguage() {
		Localization.getInstance().load();
		FontBank.loadGlyphs();
		GameDataLoader.loadStrings(0);
		// Images load only while scoreImage is null, so a later confirmation keeps the images of
		// the first language chosen.
		if (GameMain.scoreImage == null) {
			switch (selectedLanguage) {
			case 0:
				GameMain.scoreImage = Resources2.loadImage("score");
				GameMain.waveImage = Resources2.loadImage("wave");
				GameMain.titleImage = Resources2.loadImage("en_240");
				break;
			case 1:
				GameMain.scoreImage = Resources2.loadImage("score");
				GameMain.waveImage = Resources2.loadImage("wave_fra");
				GameMain.titleImage = Resources2.loadImage("en_240");
				break;
			case 2:
				GameMain.scoreImage = Resources2.loadImage("score_ger");
				GameMain.waveImage = Resources2.loadImage("wave_ger");
				GameMain.titleImage = Resources2.loadImage("gr_240");
				break;
			case 3:
				GameMain.scoreImage = Resources2.loadImage("score_it");
				GameMain.waveImage = Resources2.loadImage("wave_it");
				GameMain.titleImage = Resources2.loadImage("en_240");
				break;
			case 4:
				GameMain.scoreImage = Resources2.loadImage("score_sp");
				GameMain.waveImage = Resources2.loadImage("wave_sp");
				GameMain.titleImage = Resources2.loadImage("sp_240");
				break;
			}
		}
		GameMain.switchScreen(2);
	}

	@Override
	public final void onPointer(int x, int y, byte type) {
		switch (type) {
		case 0:
			for (int i = 0; i < rowBounds.length; ++i) {
				// Rows are spaced by line height plus 10, centred on y 160, and shifted up half a
				// line from where paint draws them. With line height 16 the step is 26, 26*5/2 is
				// 65, and ty is 160-65-8 = 87, so row 2 spans y 139 to 155.
				int ty = 160 - (GameMain.fontNormal.getLineHeight() + 10) * languageNames.length / 2 - GameMain.fontNormal.getLineHeight() / 2;
				rowBounds[i][1] = (short) ((GameMain.fontNormal.getLineHeight() + 10) * i + ty);
				rowBounds[i][3] = (short) (ty + (GameMain.fontNormal.getLineHeight() + 10) * i + GameMain.fontNormal.getLineHeight());
				// The break leaves the loop after the first row hit, but the back-rectangle check
				// below still runs.
				if (Resources2.hit(x, y, rowBounds[i])) {
					selectedLanguage = i;
					applyLanguage();
					break;
				}
			}
			if (Resources2.hit(x, y, secondaryBounds[0])) {
				applyLanguage();
			}
			return;
		}
	}

	@Override
	public final void paint(Graphics g) {
		GameMain.clearScreen(g);
		GameMain.clearScreen(g);
		for (int i = 0; i < languageNames.length; ++i) {
			int tx = 120 - GameMain.fontNormal.getTextWidth(languageNames[i]) / 2;
			int ty = 160 - (GameMain.fontNormal.getLineHeight() + 10) * languageNames.length / 2 + (GameMain.fontNormal.getLineHeight() + 10) * i;
			GameMain.fontNormal.drawString(g, languageNames[i], tx, ty);
		}
		// The < and > markers sit 20 pixels outside the left and right edges of the selected name,
		// on that name's row.
		int leftX = 120 - GameMain.fontNormal.getTextWidth(languageNames[selectedLanguage]) / 2;
		int rightX = 120 + GameMain.fontNormal.getTextWidth(languageNames[selectedLanguage]) / 2;
		int rowY = 160 - (GameMain.fontNormal.getLineHeight() + 10) * languageNames.length / 2 + (GameMain.fontNormal.getLineHeight() + 10) * selectedLanguage;
		GameMain.fontNormal.drawString(g, "<", leftX - 20, rowY);
		GameMain.fontNormal.drawString(g, ">", rightX + 20, rowY);
	}

	@Override
	public final void update() {
		// Wrapping uses five, the length of languageNames, so 4 steps forward to 0 and 0 steps
		// back to 4.
		if (InputState.isPressed(2)) {
			++selectedLanguage;
			if (selectedLanguage >= 5) {
				selectedLanguage = 0;
			}
			languageMenu.setAnimation(selectedLanguage);
		} else if (InputState.isPressed(1)) {
			--selectedLanguage;
			if (selectedLanguage < 0) {
				selectedLanguage = 4;
			}
			languageMenu.setAnimation(selectedLanguage);
		} else if (InputState.isPressed(20480)) {
			applyLanguage();
		}
	}

	@Override
	public final void unload() {
	}

	@Override
	public final void show() {
		selectedLanguage = 0;
	}
}
