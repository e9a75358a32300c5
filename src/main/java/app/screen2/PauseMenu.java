/*
 * Runs the pause overlay drawn over the frozen level. It offers three entries, resume, restart and
 * main menu, chosen with up/down keys and confirm, or by touch. Choosing the main menu first opens
 * a prompt; confirming it saves, frees resources and switches to screen 2. enter rebuilds the
 * labels and touch rectangles on each entry and pauses all sound. showingClue decides whether
 * input goes to that prompt or to the menu.
 */
package app.screen2;

import app.combat.Actor;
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
import app.ui.menu.FontData;
import app.ui.menu.Rect2;
import app.ui.menu.SpriteActor;
import app.ui.menu.TextLabel;
import app.ui.menu.ToastHelper;
import app.anim.Background;
import app.anim.Animation;
import app.level.GameContext;
import mr.midlet.zombieblitz.cn.fix1.ZombieBlitz_MoreLanguage1;

public final class PauseMenu implements Screen {

	private static PauseMenu instance;

	private static TextLabel buttonResume;
	private static TextLabel buttonRestart;
	private static TextLabel buttonMainMenu;
	// x1, y1, x2, y2, action
	private static int[][] buttonBounds;

	static {
		buttonBounds = new int[][] { { 217, 127, 284, 140, 0 },
									 { 217, 153, 284, 168, 1 },
									 { 217, 179, 284, 198, 2 },
									 { 174, 194, 202, 218, 3 },
									 { 297, 194, 328, 218, 4 } };
	}

	/**
	 * Touch rectangles rebuilt in enter. Index i is tested with buttonBounds[i]'s action, so the
	 * order must match those rows.
	 */
	public Rect2[] buttons;
	/**
	 * Kept in 0..2 and wrapped by the up/down keys; also picks the cursor animation.
	 */
	private int selectedIndex;
	private SpriteActor cursor;
	private boolean showingClue;
	private TextPanel clueDialog;
	/**
	 * Set when leaving for the main menu so render stops drawing the level while resources are
	 * released. Cleared by reset and enter.
	 */
	public boolean resumed = false;

	private PauseMenu() {
	}

	public static PauseMenu getInstance() {
		if (instance == null) {
			instance = new PauseMenu();
		}
		return instance;
	}

	/**
	 * Runs the highlighted entry. Restart is refused with a toast while either lock is set: a
	 * dialog's (Actor.actionLocked) or the tutorial's (InputState.paused).
	 */
	private void activateSelected() {
		switch (selectedIndex) {
		case 0:
			GameCanvas.setScreenId(4);
			GameCanvas.soundManager.resumeAll();
			break;
		case 1:
			if (!(Actor.actionLocked || InputState.paused)) {
				PathFinder.getInstance().init();
				GameCanvas.selectConfigLine();
				GameCanvas.resetLevelState();
				GameCanvas.resetActors();
				GameCanvas.setScreenId(4);
				CursorController.getInstance().init();
				GameCanvas.soundManager.stopAll();
				return;
			}
			ToastHelper.showDelayed(TextResources.getInstance().getText("MENU_MESSAGE"));
			// Touch action 3 reaches here too, so the refusal toast also clears any open prompt.
			showingClue = false;
			return;
		case 2:
			showingClue = true;
			if (clueDialog == null) {
				// Built once and reused until reset drops it.
				clueDialog = new TextPanel(TextResources.getInstance().getText("GAME_MENU_RETURN_CLUE"), (byte) 0);
			}
			break;
		}
	}

	@Override
	public final void onTouch(int x, int y, byte type) {
		if (showingClue) {
			if (type == 0) {
				// Close zone 0 confirms leaving and zone 1 cancels. Other touches are ignored
				// while the prompt is open.
				if (GameUtil.containsPoint(x, y, closeZones[0])) {
					if (!(Actor.actionLocked || InputState.paused)) {
						if (GameCanvas.purchaseState != null) {
							SaveManager.saveGame(true);
						} else {
							SaveManager.saveGame(true);
						}
						// Set before releaseResources so render skips the level scene from here
						// on.
						resumed = true;
						GameCanvas.releaseResources(true);
						GameCanvas.soundManager.stopAll();
						GameCanvas.setScreenId(2);
						return;
					}
					ToastHelper.showDelayed(TextResources.getInstance().getText("MENU_MESSAGE"));
					showingClue = false;
					return;
				} else if (GameUtil.containsPoint(x, y, closeZones[1])) {
					showingClue = false;
					return;
				}
			}
			return;
		} else if (type == 0) {
			for (int i = 0; i < buttons.length; i++) {
				if (buttons[i].contains(x, y)) {
					if (buttonBounds[i][4] == 0 || buttonBounds[i][4] == 1 || buttonBounds[i][4] == 2) {
						selectedIndex = buttonBounds[i][4];
						cursor.playAnimation(selectedIndex);
						activateSelected();
					} else if (buttonBounds[i][4] == 3) {
						activateSelected();
					} else if (buttonBounds[i][4] == 4) {
						GameCanvas.setScreenId(4);
						GameCanvas.soundManager.resumeAll();
					}
				}
			}
		}
	}

	@Override
	public final void render(Graphics g) {
		GameCanvas.clearScreen(g, 0);
		if (!resumed) {
			Background[] previousSprites = Animation.activeSprites;
			Animation.activeSprites = GameDataLoader.sprites;
			GameContext.getInstance().renderScene(g, Camera.cameraX, Camera.cameraY);
			GameCanvas.drawActorsSorted(g);
			Animation.activeSprites = previousSprites;
			GameCanvas.drawHud(g);
			GameCanvas.drawButtons(g);
			g.fillRect(0, 0, 480, 320, 1711276032);
			cursor.paint(g);
			buttonResume.paint(g);
			buttonRestart.paint(g);
			buttonMainMenu.paint(g);
			// Limits the prompt to a 320x36 band at headerX. The clip is reset to the full screen
			// afterwards.
			g.setClip(GameCanvas.headerX, 0, 320, 36);
			if (showingClue) {
				clueDialog.draw(g);
			}
			g.setClip(0, 0, 480, 320);
		}
	}

	@Override
	public final void update() {
		if (showingClue) {
			// Key confirm saves and leaves without checking the locks. Code 8192 or
			// 32768 closes the prompt.
			if (InputState.isPressed(20480)) {
				SaveManager.saveGame(true);
				GameCanvas.releaseResources(true);
				GameCanvas.soundManager.stopAll();
				GameCanvas.setScreenId(2);
			} else if (InputState.isPressed(8192)) {
				showingClue = false;
			}
			if (InputState.isPressed(32768)) {
				showingClue = false;
			}
		} else {
			// Runs even when a movement key is also pressed, so both can act in the same tick.
			if (InputState.isPressed(32768)) {
				GameCanvas.setScreenId(4);
				GameCanvas.soundManager.resumeAll();
			}
			if (InputState.isPressed(1)) {
				selectedIndex--;
				// Moving up from 0 wraps to 2; moving down from 2 wraps to 0.
				if (selectedIndex < 0) {
					selectedIndex = 2;
				}
				cursor.playAnimation(selectedIndex);
			} else if (InputState.isPressed(2)) {
				selectedIndex++;
				if (selectedIndex > 2) {
					selectedIndex = 0;
				}
				cursor.playAnimation(selectedIndex);
			} else if (InputState.isPressed(20480)) {
				activateSelected();
			} else if (InputState.isPressed(8192)) {
				GameCanvas.setScreenId(4);
				GameCanvas.soundManager.resumeAll();
			}
		}
	}

	@Override
	public final void reset() {
		resumed = false;
		// Restores the level's sprite set and drops the prompt so the next pause builds a fresh
		// one.
		Animation.activeSprites = GameDataLoader.sprites;
		clueDialog = null;
		GameCanvas.instance.saveCardData();
	}

	@Override
	public final void enter() {
		ZombieBlitz_MoreLanguage1.instance.menuView.show();
		// Cursor and labels are recreated on every entry, so buttons[0..2] always refer to the
		// current labels' bounds.
		cursor = new SpriteActor(6, 1);
		cursor.setFlag(1);
		buttonResume = new TextLabel(6, 2);
		buttonResume.enabled = true;
		buttonResume.setFontId((byte) 1);
		buttonResume.setText(TextResources.getInstance().getText("GAME_MENU_CONTINUE"));
		buttonRestart = new TextLabel(6, 3);
		buttonRestart.enabled = true;
		buttonRestart.setFontId((byte) 1);
		buttonRestart.setText(TextResources.getInstance().getText("GAME_MENU_RESTART"));
		buttonMainMenu = new TextLabel(6, 4);
		buttonMainMenu.enabled = true;
		buttonMainMenu.setFontId((byte) 1);
		buttonMainMenu.setText(TextResources.getInstance().getText("GAME_MENU_MAINMENU"));
		buttons = new Rect2[5];
		buttons[0] = buttonResume.bounds;
		buttons[1] = buttonRestart.bounds;
		buttons[2] = buttonMainMenu.bounds;
		buttons[3] = new Rect2(FontData.getItemRect(6, 5));
		buttons[4] = new Rect2(FontData.getItemRect(6, 6));
		selectedIndex = 0;
		showingClue = false;
		cursor.playAnimation(selectedIndex);
		// Paired with resumeAll on each way back to the level.
		GameCanvas.soundManager.pauseAll();
		resumed = false;
	}
}
