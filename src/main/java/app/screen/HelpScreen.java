/*
 * Shows one help page at a time from paged localized text, with a current/total indicator that is
 * rebuilt whenever the page changes or the screen is shown. Pages turn by touching the two arrow
 * rectangles, which wrap at either end, or through keys handled inside the content label. Touching
 * secondaryBounds[1] or pressing key 8192 goes to screen 2. The instance is a lazily created
 * singleton, so the page index survives between visits.
 */
package app.screen;

import app.display.Graphics;
import app.game.GameMain;
import app.game.Resources2;
import app.game.text.Localization;
import app.ui.menu.TextLabel;
import app.input.InputState;

public final class HelpScreen implements GameScreen {
	private static HelpScreen instance;
	private SpriteWidget backgroundPanel;
	private SpriteWidget contentPanel;
	private TextLabel pageLabel;
	private static TextLabel titleLabel;
	private static TextLabel contentLabel;
	static int[][] arrowBounds;
	private static String contentText;

	static {
		// Index 0 is the previous-page arrow and index 1 is the next-page arrow.
		arrowBounds = new int[][] {
			{ 59, 280, 97, 305, 0 },
			{ 144, 279, 182, 304, 1 }
		};
	}

	private HelpScreen() {
		backgroundPanel = new SpriteWidget(4, 1);
		contentPanel = new SpriteWidget(4, 4);
		pageLabel = new TextLabel(4, 5);
		pageLabel.useFontObject = true;
		titleLabel = new TextLabel(4, 3);
		titleLabel.setFontId((byte) 0);
		titleLabel.setText(Localization.getInstance().get("HELP_TITLE"));
		contentLabel = new TextLabel(4, 2);
		contentLabel.useFontObject = true;
		contentLabel.enablePaging();
		contentText = Localization.getInstance().get("HELP_CONTENT");
		contentLabel.setText(contentText);
		contentLabel.backgroundColor = 0xFFE300;
	}

	public static HelpScreen getInstance() {
		if (instance == null) {
			instance = new HelpScreen();
		}
		return instance;
	}

	/**
	 * The labels are assigned in the constructor, so this must run only after getInstance has
	 * built the screen.
	 */
	public static void refreshText() {
		titleLabel.setText(Localization.getInstance().get("HELP_TITLE"));
		contentText = Localization.getInstance().get("HELP_CONTENT");
		contentLabel.setText(contentText);
	}

	@Override
	public final void onPointer(int x, int y, byte type) {
		switch (type) {
		case 0:
			if (Resources2.hit(x, y, secondaryBounds[1])) {
				GameMain.switchScreen(2);
			} else if (Resources2.hit(x, y, arrowBounds[0])) {
				// Going back from the first page wraps to the last: with pageCount 4 and pageIndex
				// 0, pageIndex becomes 3 and the indicator reads 4/4.
				if (contentLabel.pageIndex - 1 < 0) {
					contentLabel.pageIndex = contentLabel.pageCount - 1;
				} else {
					--contentLabel.pageIndex;
				}
				pageLabel.backgroundColor = 0xFFFF00;
				// The indicator is 1-based, while pageIndex is 0-based.
				pageLabel.setText(String.valueOf(contentLabel.pageIndex + 1) + "/" + contentLabel.pageCount);
			} else if (Resources2.hit(x, y, arrowBounds[1])) {
				// Going forward from the last page wraps to page 0.
				if (contentLabel.pageIndex + 1 >= contentLabel.pageCount) {
					contentLabel.pageIndex = 0;
				} else {
					++contentLabel.pageIndex;
				}
				pageLabel.backgroundColor = 0xFFFF00;
				pageLabel.setText(String.valueOf(contentLabel.pageIndex + 1) + "/" + contentLabel.pageCount);
			}
			return;
		}
	}

	@Override
	public final void paint(Graphics g) {
		GameMain.clearScreen(g);
		backgroundPanel.paint(g);
		titleLabel.paint(g);
		contentLabel.paint(g);
		pageLabel.paint(g);
		contentPanel.paint(g);
	}

	@Override
	public final void update() {
		if (InputState.isPressed(8192)) {
			GameMain.switchScreen(2);
		} else if (contentLabel != null && contentLabel.handleKeys()) {
			pageLabel.backgroundColor = 0xFFFF00;
			pageLabel.setText(String.valueOf(contentLabel.pageIndex + 1) + "/" + contentLabel.pageCount);
		}
	}

	@Override
	public final void unload() {
	}

	@Override
	public final void show() {
		// Rebuilds the indicator from the page index kept from the last visit.
		pageLabel.backgroundColor = 0xFFFF00;
		pageLabel.setText(String.valueOf(contentLabel.pageIndex + 1) + "/" + contentLabel.pageCount);
	}
}
