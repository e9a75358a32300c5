/*
 * Shows the end-of-level result over a dimmed copy of the frozen level scene. The shared instance
 * comes from getInstance, and its constructor builds the static labels. enter computes the score,
 * the perfect flag and whether a record was beaten, and saves the score. update then fills in the
 * result lines a few at a time, one step every three ticks. After that, update, or onTouch through
 * two touch buttons, either restarts the level (screen 4) or leaves. reset blanks the revealed
 * lines so the next entry starts empty.
 */
package app.screen2;

import app.combat.Tower;
import app.display.Graphics;
import app.game2.Camera;
import app.game2.CursorController;
import app.game2.GameCanvas;
import app.game2.GameUtil;
import app.game2.SaveManager;
import app.input.InputState;
import app.path.PathFinder;
import app.path.TextResources;
import app.resource.GameDataLoader;
import app.sound.SoundManager;
import app.ui.menu.SpriteActor;
import app.ui.menu.TextLabel;
import app.anim.Background;
import app.anim.Animation;
import app.level.GameContext;
import mr.midlet.zombieblitz.cn.fix1.ZombieBlitz_MoreLanguage1;

public final class GameOverScreen implements Screen {

	/**
	 * Lazily created by getInstance; the static labels below exist only after that first call.
	 */
	private static GameOverScreen instance;
	// x1, y1, x2, y2, action
	private static int[][] buttonBounds;
	private static TextLabel failTitle;
	private static TextLabel failMessage;
	private static TextLabel winSavedLine;
	private static TextLabel winMoneyLine;
	private static TextLabel winPerfectLine;
	private static TextLabel winTotalLine;
	private static TextLabel retryAgainButton;
	private static TextLabel returnButton;

	static {
		buttonBounds = new int[][] { { 127, 276, 202, 297, 0 }, { 278, 276, 350, 297, 1 } };
	}

	private SpriteActor background;
	/**
	 * Counts update calls since enter and is held at 50, so each reveal case in update runs for at
	 * most three ticks per entry.
	 */
	private int elapsedTicks;
	private boolean perfect;
	/**
	 * Set in enter when a positive stored score is beaten; opens the record dialog at tick 45.
	 */
	private boolean newRecord;
	private int totalScore;
	/**
	 * While non-null, it is drawn on top, and keys or close-zone touches only dismiss it.
	 */
	private TextPanel dialog;

	private GameOverScreen() {
		background = new SpriteActor(8, 1);
		failTitle = new TextLabel(8, 2);
		failTitle.setFontId((byte) 0);
		failTitle.setText(TextResources.getInstance().getText("GAME_FAIL"));
		failMessage = new TextLabel(8, 4);
		failMessage.alignment = 20;
		failMessage.setFontId((byte) 0);
		winSavedLine = new TextLabel(8, 7);
		winSavedLine.alignment = 20;
		winSavedLine.setFontId((byte) 0);
		winMoneyLine = new TextLabel(8, 8);
		winMoneyLine.alignment = 20;
		winMoneyLine.setFontId((byte) 0);
		winPerfectLine = new TextLabel(8, 9);
		winPerfectLine.alignment = 20;
		winPerfectLine.setFontId((byte) 0);
		winTotalLine = new TextLabel(8, 3);
		winTotalLine.alignment = 20;
		winTotalLine.setFontId((byte) 0);
		retryAgainButton = new TextLabel(8, 6);
		retryAgainButton.setFontId((byte) 1);
		retryAgainButton.setText(TextResources.getInstance().getText("GAME_FAIL_AG"));
		returnButton = new TextLabel(8, 5);
		returnButton.setFontId((byte) 1);
		returnButton.setText(TextResources.getInstance().getText("GAME_FAIL_RET"));
	}

	public static GameOverScreen getInstance() {
		if (instance == null) {
			instance = new GameOverScreen();
		}
		return instance;
	}

	@Override
	public final void onTouch(int x, int y, byte type) {
		if (type == 0) {
			// With the dialog open, a touch inside any close zone only closes it. A touch
			// elsewhere falls through to the buttons below.
			if (dialog != null) {
				for (int i = 0; i < closeZones.length; i++) {
					if (GameUtil.containsPoint(x, y, closeZones[i])) {
						dialog = null;
						return;
					}
				}
			}
			for (int i = 0; i < buttonBounds.length; i++) {
				if (GameUtil.containsPoint(x, y, buttonBounds[i])) {
					// Same restart sequence as the confirm key in update: level sprite set, path
					// finder, config line, level state, actors, screen 4, cursor.
					if (buttonBounds[i][4] == 0) {
						Animation.activeSprites = GameDataLoader.sprites;
						PathFinder.getInstance().init();
						GameCanvas.selectConfigLine();
						GameCanvas.resetLevelState();
						GameCanvas.resetActors();
						GameCanvas.setScreenId(4);
						CursorController.getInstance().init();
					} else {
						GameCanvas.setScreenId(2);
					}
				}
			}
		}
	}

	@Override
	public final void render(Graphics g) {
		GameCanvas.clearScreen(g, 0);
		// The level's sprite set is swapped in only while the scene and actors are drawn, then
		// restored before the HUD and overlay are painted.
		Background[] previousSprites = Animation.activeSprites;
		Animation.activeSprites = GameDataLoader.sprites;
		GameContext.getInstance().renderScene(g, Camera.cameraX, Camera.cameraY);
		GameCanvas.drawActorsSorted(g);
		Animation.activeSprites = previousSprites;
		GameCanvas.drawHud(g);
		GameCanvas.drawButtons(g);
		// Fills the whole 480x320 screen with one colour value between the level layers and the
		// result overlay.
		g.fillRect(0, 0, 480, 320, 1711276032);
		background.paint(g);
		failTitle.paint(g);
		failMessage.paint(g);
		winSavedLine.paint(g);
		winMoneyLine.paint(g);
		winPerfectLine.paint(g);
		winTotalLine.paint(g);
		retryAgainButton.paint(g);
		returnButton.paint(g);
		if (dialog != null) {
			dialog.draw(g);
		}
	}

	@Override
	public final void update() {
		// Incremented before the switch, so the first tick is 1 and case 0 is never reached. Each
		// stage lasts three ticks; with lives 7 the line grows to 7, 7*, 7*100, then
		// 7*100=700.
		elapsedTicks++;
		switch (elapsedTicks) {
		case 0:
		case 1:
		case 2:
			failMessage.setText(TextResources.getInstance().getText("GAME_WIN_SAVED"));
			break;
		case 3:
		case 4:
		case 5:
			failMessage.setText(TextResources.getInstance().getText("GAME_WIN_SAVED")
					+ " " + GameCanvas.lives);
			break;
		case 6:
		case 7:
		case 8:
			failMessage.setText(TextResources.getInstance().getText("GAME_WIN_SAVED")
					+ " " + GameCanvas.lives + "*");
			break;
		case 9:
		case 10:
		case 11:
			failMessage.setText(TextResources.getInstance().getText("GAME_WIN_SAVED")
					+ " " + GameCanvas.lives + "*100");
			break;
		case 12:
		case 13:
		case 14:
			failMessage.setText(TextResources.getInstance().getText("GAME_WIN_SAVED")
					+ " " + GameCanvas.lives + "*100=" + GameCanvas.lives * 100);
			break;
		case 15:
		case 16:
		case 17:
			winSavedLine.setText(TextResources.getInstance().getText("GAME_WIN_KILL"));
			break;
		case 18:
		case 19:
		case 20:
			winSavedLine.setText(TextResources.getInstance().getText("GAME_WIN_KILL")
					+ " " + GameCanvas.killCount);
			break;
		case 21:
		case 22:
		case 23:
			winMoneyLine.setText(TextResources.getInstance().getText("GAME_WIN_MONEY"));
			break;
		case 24:
		case 25:
		case 26:
			winMoneyLine.setText(TextResources.getInstance().getText("GAME_WIN_MONEY")
					+ " " + GameCanvas.gold);
			break;
		case 27:
		case 28:
		case 29:
			winMoneyLine.setText(TextResources.getInstance().getText("GAME_WIN_MONEY")
					+ " " + GameCanvas.gold + "*5");
			break;
		case 30:
		case 31:
		case 32:
			winMoneyLine.setText(TextResources.getInstance().getText("GAME_WIN_MONEY")
					+ " " + GameCanvas.gold + "*5=" + GameCanvas.gold * 5);
			break;
		case 33:
		case 34:
		case 35:
			// When not perfect, nothing is written and the line keeps the empty text set by reset.
			if (perfect) {
				winPerfectLine.setText(TextResources.getInstance().getText("GAME_WIN_PERFECT"));
			}
			break;
		case 36:
		case 37:
		case 38:
			winTotalLine.setText(TextResources.getInstance().getText("GAME_WIN_TOTAL")
					+ " " + totalScore);
			break;
		case 45:
			if (newRecord) {
				dialog = new TextPanel(TextResources.getInstance().getText("GAME_WIN_NEW_RECORD"), (byte) 0);
			}
			break;
		}
		// After tick 50 each update raises the counter to 51, which matches no case, and clamps it
		// back to 50. The dialog at 45 is therefore created once.
		if (elapsedTicks >= 50) {
			elapsedTicks = 50;
		}
		// While the dialog is open, confirm (20480) or 8192 closes it and ends the tick, so the
		// same press cannot also restart or leave.
		if (dialog != null) {
			if (!InputState.isPressed(20480)) {
				if (!InputState.isPressed(8192)) {
					return;
				}
			}
			dialog = null;
			return;
		}
		if (InputState.isPressed(20480)) {
			Animation.activeSprites = GameDataLoader.sprites;
			PathFinder.getInstance().init();
			GameCanvas.selectConfigLine();
			GameCanvas.resetLevelState();
			GameCanvas.resetActors();
			GameCanvas.setScreenId(4);
			CursorController.getInstance().init();
		} else if (InputState.isPressed(8192)) {
			// Key 8192 leaves to screen 12, not to screen 2 as the touch button does.
			GameCanvas.setScreenId(12);
		}
	}

	@Override
	public final void reset() {
		// Only the revealed lines are cleared. The title and button labels keep their text.
		failMessage.setText("");
		winSavedLine.setText("");
		winMoneyLine.setText("");
		winPerfectLine.setText("");
		winTotalLine.setText("");
	}

	@Override
	public final void enter() {
		ZombieBlitz_MoreLanguage1.instance.menuView.show();
		int perfectBonus = 0;
		// Restarts the reveal from tick 0 and clears the record flag before any comparison.
		elapsedTicks = 0;
		newRecord = false;
		// Perfect bonus of 500 when lives equals the Tower.upgradeCosts entry at lastMenuChoice *
		// 2 + 1.
		if (GameCanvas.lives == Tower.upgradeCosts[GameCanvas.lastMenuChoice * 2 + 1]) {
			perfectBonus = 500;
		}
		if (perfectBonus > 0) {
			perfect = true;
		} else {
			perfect = false;
		}
		// With lives 7, kills 30, gold 40 and the perfect bonus: 700 + 30 + 200 + 500 = 1430.
		totalScore = (GameCanvas.lives * 100 + GameCanvas.killCount + GameCanvas.gold * 5) + perfectBonus;
		// Scores are compared, kept and saved only while currentLevel is below
		// GameDataLoader.partCount.
		if (GameCanvas.currentLevel < GameDataLoader.partCount) {
			// A stored score of 0 never sets newRecord, so the dialog does not appear when the
			// stored value is still zero.
			if (SaveManager.levelFlags[GameCanvas.currentLevel][GameCanvas.modeIndex + 2] < totalScore
					&& SaveManager.levelFlags[GameCanvas.currentLevel][GameCanvas.modeIndex + 2] > 0) {
				newRecord = true;
			}
			if (SaveManager.levelFlags[GameCanvas.currentLevel][GameCanvas.modeIndex + 2] < totalScore) {
				SaveManager.levelFlags[GameCanvas.currentLevel][GameCanvas.modeIndex + 2] = totalScore;
			}
			// Saves whenever the level index is in range, even if the stored score was not raised.
			SaveManager.saveGame(false);
		}
		GameCanvas.soundManager.playSound(SoundManager.loseSound);
		retryAgainButton.setText(TextResources.getInstance().getText("GAME_FAIL_AG"));
		returnButton.setText(TextResources.getInstance().getText("GAME_FAIL_RET"));
	}
}
