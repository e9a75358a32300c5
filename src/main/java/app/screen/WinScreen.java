/*
 * Shows the end-of-level results. show() computes the total score and the perfect flag, unlocks
 * the next line, stores any new best score and saves. update() then reveals the tally one piece at
 * a time as a stage counter advances each frame, followed by an optional challenge notice and an
 * optional new-record notice. While a notice is up, input only dismisses it; otherwise touch or
 * keys either continue to screen 3 with the next line or leave the level.
 */
package app.screen;

import app.anim.Animation;
import app.display.Graphics;
import app.game.GameMain;
import app.game.Resources2;
import app.game.SaveManager;
import app.gamedata.GameDataLoader;
import app.game.text.Localization;
import app.ui.menu.TextLabel;
import app.input.InputState;
import app.combat.Tower;
import app.screen2.TextPanel;
import mr.midlet.zombieblitz.cn.fix1.ZombieBlitz_MoreLanguage1;

public final class WinScreen implements GameScreen {
	private static WinScreen instance;
	private SpriteWidget panel;
	private static TextLabel winTitle;
	private TextLabel savedLabel;
	private TextLabel killLabel;
	private TextLabel moneyLabel;
	private TextLabel perfectLabel;
	private TextLabel totalLabel;
	private int stage;
	private boolean perfect;
	private boolean newRecord;
	private int totalScore;
	private boolean challenge;
	private TextPanel newRecordNotice;
	private TextPanel challengeNotice;
	/**
	 * Index 0 continues to the next line and index 1 leaves; each action is also reachable through
	 * the matching secondaryBounds rectangle.
	 */
	private static int[][] buttonBounds;

	static {
		buttonBounds = new int[][] {
			{ 9, 276, 89, 285, 0 },
			{ 168, 268, 219, 286, 1 }
		};
	}

	private WinScreen() {
		panel = new SpriteWidget(7, 1);
		winTitle = new TextLabel(7, 2);
		winTitle.useFontObject = true;
		winTitle.setText(Localization.getInstance().get("GAME_WIN"));
		savedLabel = new TextLabel(7, 4);
		savedLabel.alignment = 20;
		savedLabel.useFontObject = true;
		killLabel = new TextLabel(7, 5);
		killLabel.alignment = 20;
		killLabel.useFontObject = true;
		moneyLabel = new TextLabel(7, 6);
		moneyLabel.alignment = 20;
		moneyLabel.useFontObject = true;
		perfectLabel = new TextLabel(7, 7);
		perfectLabel.alignment = 20;
		perfectLabel.useFontObject = true;
		totalLabel = new TextLabel(7, 3);
		totalLabel.alignment = 20;
		totalLabel.useFontObject = true;
	}

	public static WinScreen getInstance() {
		if (instance == null) {
			instance = new WinScreen();
		}
		return instance;
	}

	public static void refreshTitle() {
		winTitle.setText(Localization.getInstance().get("GAME_WIN"));
	}

	@Override
	public final void onPointer(int x, int y, byte type) {
		switch (type) {
		case 0:
			if (challengeNotice != null) {
				// A tap on either primary rectangle dismisses the notice and returns, so the
				// buttons below do not also fire. The jump to stage 52 means the stage-50 case is
				// not reached afterwards.
				for (int i = 0; i < primaryBounds.length; ++i) {
					if (Resources2.hit(x, y, primaryBounds[i])) {
						challengeNotice = null;
						stage = 52;
						return;
					}
				}
			}
			if (newRecordNotice != null) {
				for (int i = 0; i < primaryBounds.length; ++i) {
					if (Resources2.hit(x, y, primaryBounds[i])) {
						newRecordNotice = null;
						return;
					}
				}
			}
			if (Resources2.hit(x, y, buttonBounds[0]) || Resources2.hit(x, y, secondaryBounds[0])) {
				// Before the next line starts, the active sprite list is reset to the shared pool.
				// lineIndex stops at 11, yet the switch to screen 3 happens either way.
				Animation.activeSprites = GameDataLoader.spritePool;
				if (GameMain.lineIndex < 11) {
					GameMain.lineIndex++;
				}
				GameMain.switchScreen(3);
			} else if (Resources2.hit(x, y, buttonBounds[1]) || Resources2.hit(x, y, secondaryBounds[1])) {
				GameMain.releaseAssets(true);
				GameMain.switchScreen(12);
			}
			return;
		}
	}

	@Override
	public final void paint(Graphics g) {
		panel.paint(g);
		savedLabel.paint(g);
		killLabel.paint(g);
		moneyLabel.paint(g);
		perfectLabel.paint(g);
		totalLabel.paint(g);
		winTitle.paint(g);

		if (challengeNotice != null) {
			challengeNotice.draw(g);
		}
		if (newRecordNotice != null) {
			newRecordNotice.draw(g);
		}
	}

	@Override
	public final void update() {
		// The score tally is revealed step by step as the stage counter advances
		switch (++stage) {
		// stage is incremented before the switch and show() sets it to 0, so the first frame lands
		// on case 1. Each tally step holds for three frames, and stages 39 to 44 and 47 to 49
		// change nothing.
		case 0:
		case 1:
		case 2:
			savedLabel.setText(Localization.getInstance().get("GAME_WIN_SAVED"));
			break;
		case 3:
		case 4:
		case 5:
			savedLabel.setText(Localization.getInstance().get("GAME_WIN_SAVED") + " " + GameMain.lives);
			break;
		case 6:
		case 7:
		case 8:
			savedLabel.setText(Localization.getInstance().get("GAME_WIN_SAVED") + " " + GameMain.lives + "*");
			break;
		case 9:
		case 10:
		case 11:
			savedLabel.setText(Localization.getInstance().get("GAME_WIN_SAVED") + " " + GameMain.lives + "*" + 100);
			break;
		case 12:
		case 13:
		case 14:
			savedLabel.setText(Localization.getInstance().get("GAME_WIN_SAVED") + " " + GameMain.lives + "*" + 100 + "=" + GameMain.lives * 100);
			break;
		case 15:
		case 16:
		case 17:
			killLabel.setText(Localization.getInstance().get("GAME_WIN_KILL"));
			break;
		case 18:
		case 19:
		case 20:
			killLabel.setText(Localization.getInstance().get("GAME_WIN_KILL") + " " + GameMain.killCount);
			break;
		case 21:
		case 22:
		case 23:
			moneyLabel.setText(Localization.getInstance().get("GAME_WIN_MONEY"));
			break;
		case 24:
		case 25:
		case 26:
			moneyLabel.setText(Localization.getInstance().get("GAME_WIN_MONEY") + " " + GameMain.gold);
			break;
		case 27:
		case 28:
		case 29:
			moneyLabel.setText(Localization.getInstance().get("GAME_WIN_MONEY") + " " + GameMain.gold + "*" + 5);
			break;
		case 30:
		case 31:
		case 32:
			moneyLabel.setText(Localization.getInstance().get("GAME_WIN_MONEY") + " " + GameMain.gold + "*" + 5 + "=" + GameMain.gold * 5);
			break;
		case 33:
		case 34:
		case 35:
			if (perfect) {
				perfectLabel.setText(Localization.getInstance().get("GAME_WIN_PERFECT"));
			}
			break;
		case 36:
		case 37:
		case 38:
			totalLabel.setText(Localization.getInstance().get("GAME_WIN_TOTAL") + " " + totalScore);
			break;
		case 45:
		case 46:
			// While challenge is set, stage is reset to 45 each time, so it alternates between 45
			// and 46 and the sequence waits until the notice is dismissed.
			if (challengeNotice == null && challenge) {
				challengeNotice = new TextPanel(Localization.getInstance().get("GAME_WIN_CHALLANGE"), (byte) 0);
			}
			if (challenge) {
				stage = 45;
			}
			break;
		case 50:
			if (newRecord) {
				newRecordNotice = new TextPanel(Localization.getInstance().get("GAME_WIN_NEW_RECORD"), (byte) 0);
			}
			break;
		}

		if (stage >= 55) {
			stage = 55;
		}

		// Keys are checked every frame, even in the middle of the tally, and a shown notice takes
		// them first. Dismissing the challenge notice sets stage to 50, which becomes 51 on the
		// next increment.
		if (challengeNotice != null) {
			if (InputState.isPressed(8192) || InputState.isPressed(20480)) {
				challengeNotice = null;
				stage = 50;
			}
		} else if (newRecordNotice != null) {
			if (InputState.isPressed(20480) || InputState.isPressed(8192)) {
				newRecordNotice = null;
			}
		} else if (InputState.isPressed(20480)) {
			Animation.activeSprites = GameDataLoader.spritePool;
			if (GameMain.lineIndex < 11) {
				GameMain.lineIndex++;
				GameMain.switchScreen(3);
			}
		} else if (InputState.isPressed(8192)) {
			GameMain.releaseAssets(true);
			GameMain.switchScreen(0);
		}
	}

	@Override
	public final void unload() {
		// Clears the notices and tally labels so the next show starts from empty text; winTitle
		// keeps its text.
		challengeNotice = null;
		newRecordNotice = null;
		savedLabel.setText("");
		killLabel.setText("");
		moneyLabel.setText("");
		perfectLabel.setText("");
		totalLabel.setText("");
	}

	@Override
	public final void show() {
		ZombieBlitz_MoreLanguage1.instance.chartboost.onLevelComplete();

		stage = 0;
		newRecord = false;
		// perfect compares lives with the second value of the difficulty pair in upgradeStats.
		perfect = GameMain.lives == Tower.upgradeCosts[GameMain.difficulty * 2 + 1];

		if (GameMain.lineIndex == 0 && SaveManager.savedTiles[0][1] == 0) {
			challenge = true;
		} else {
			challenge = false;
		}

		// Example: 3 lives, 40 kills, 120 gold and a perfect run give 300 + 40 + 600 + 500 = 1440.
		totalScore = GameMain.lives * 100 + GameMain.killCount + GameMain.gold * 5 + (perfect ? 500 : 0);
		if (GameMain.lineIndex < GameDataLoader.levelCount - 1) {
			SaveManager.savedTiles[GameMain.lineIndex + 1][0] = 1;
		}
		SaveManager.savedTiles[GameMain.lineIndex][1] = 1;

		// Best scores are kept per line in column stateA + 2. A score equal to the stored one is
		// not a new record.
		if (SaveManager.savedTiles[GameMain.lineIndex][GameMain.stateA + 2] < totalScore) {
			newRecord = true;
			SaveManager.savedTiles[GameMain.lineIndex][GameMain.stateA + 2] = totalScore;
		}

		SaveManager.saveGame(false);
	}
}
