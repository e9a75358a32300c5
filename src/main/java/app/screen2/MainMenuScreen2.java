/*
 * Runs the main menu: a cursor sprite, option graphics, optional game-centre buttons and two modal
 * dialogs, one to quit and one to continue an unfinished game. Touch and keys both end up in
 * activateSelected(), which turns selectedIndex into a screen change or opens a dialog. While
 * either dialog flag is set, input goes only to that dialog. The background sprite gates touch and
 * drawing until it reports flag 4, after which the cursor is drawn in its place. create() builds a
 * fresh instance on every call, and enter() creates the background that render() needs.
 */
package app.screen2;

import app.display.Graphics;
import app.display.Image;
import app.game2.GameCanvas;
import app.game2.GameUtil;
import app.game2.SaveManager;
import app.input.InputState;
import app.path.TextResources;
import app.ui.menu.FontData;
import app.ui.menu.ImageSprite;
import app.ui.menu.Rect2;
import app.ui.menu.SpriteActor;

public final class MainMenuScreen2 implements Screen {

	private static MainMenuScreen2 instance;

	/**
	 * Shared images chosen by language in enter(); reset() clears only the title.
	 */
	private static Image titleImage;
	private static Image optionImages;

	/**
	 * Menu entry under the cursor. Keys cycle it over 0..4, while touches can set any index of
	 * menuAreas, 0..6.
	 */
	private int selectedIndex;

	/**
	 * Set while the quit dialog is open; together with continuing, it routes input to a dialog.
	 */
	private boolean quitting;

	public SpriteActor background;

	private TextPanel quitDialog;

	private static int[][] menuRects = {
			{ 392, 149, 471, 180, 0 },
			{ 400, 181, 469, 211, 1 },
			{ 400, 212, 469, 243, 2 },
			{ 400, 244, 469, 275, 3 },
			{ 400, 276, 469, 309, 4 },
			{ 400, 276, 469, 309, 5 }, };

	/**
	 * Touch areas indexed by menu entry, rebuilt by every constructor call.
	 */
	public static Rect2[] menuAreas;

	private SpriteActor cursor = new SpriteActor(0, 1);

	public Image gameCenterLogo = null;
	public Image achievementLogo = null;
	public Rect2 logoArea;
	private boolean continuing;
	private TextPanel continueDialog;

	/**
	 * Index i of menuAreas is the entry activateSelected() handles as case i, so the item rects
	 * are mapped out of order. Entries 0, 1 and 3 to 6 use rects 3, 4 and 5 to 8, and entry 2 uses
	 * rect 9.
	 */
	private MainMenuScreen2() {
		this.cursor.setFlag(1);
		this.cursor.enabled = true;

		menuAreas = new Rect2[7];
		menuAreas[0] =  new Rect2(FontData.getItemRect(0, 3));
		menuAreas[3] =  new Rect2(FontData.getItemRect(0, 5));
		menuAreas[4] =  new Rect2(FontData.getItemRect(0, 6));
		menuAreas[5] =  new Rect2(FontData.getItemRect(0, 7));
		menuAreas[6] =  new Rect2(FontData.getItemRect(0, 8));
		
		menuAreas[2] =  new Rect2(FontData.getItemRect(0, 9));
		menuAreas[1] =  new Rect2(FontData.getItemRect(0, 4));
		
		

		gameCenterLogo = GameUtil.loadImage("gamecenterlogo");
		achievementLogo = GameUtil.loadImage("achevementlogo");

		
		// The logo area sits in the top-right corner of the 480 px wide screen: a 64 px wide logo
		// starts at x 416.
		logoArea = new Rect2(480 - gameCenterLogo.getWidth(), 0, gameCenterLogo.getWidth(),
				gameCenterLogo.getHeight());
	
		
		
		
		titleWidget = new SpriteActor(0, 10);
		gameCenterButton = new ImageSprite(gameCenterLogo, 0, 11);
		achievementButton = new ImageSprite(achievementLogo, 0, 12);
	}

	/**
	 * Always replaces the stored instance with a new one.
	 */
	public static MainMenuScreen2 create() {
		instance = new MainMenuScreen2();
		return instance;
	}

	/**
	 * Entry 0 tries to load the save. An unfinished game opens the continue dialog, a finished one
	 * goes straight to screen 12, and a failed load first resets the level flags. Entries 1 and 4
	 * set a return scene of 2 before switching screens. Entry 6 opens the quit dialog, building it
	 * once and reusing it until reset().
	 */
	private void activateSelected() {
		switch (this.selectedIndex) {
		case 0:
			if (SaveManager.loadGame()) {
				if (SaveManager.isUnfinishedGame()) {
					this.continueDialog = new TextPanel(TextResources.getInstance().getText("MAIN_MENU_CONTINUE"), (byte) 0);
					continuing = true;
				} else {
					GameCanvas.setScreenId(12);
				}
			} else {
				SaveManager.initLevelFlags();
				GameCanvas.setScreenId(12);
			}
			break;
		case 1:
			ShopScreen.returnScene = 2;
			GameCanvas.setScreenId(27);
			break;
		case 2:
			GameCanvas.setScreenId(26);
			break;
		case 3:
			GameCanvas.setScreenId(14);
			break;
		case 6:
			this.quitting = true;
			if (this.quitDialog == null) {
				this.quitDialog = new TextPanel(TextResources.getInstance().getText("MAIN_MENU_QUIT"), (byte) 0);
			}
			break;
		case 4:
			HelpScreen.returnScene = 2;
			GameCanvas.setScreenId(9);
			break;
		case 5:
			GameCanvas.setScreenId(10);
			break;
		}

		
	}
	public SpriteActor titleWidget;
	public ImageSprite gameCenterButton;
	public ImageSprite achievementButton;
 
	@Override
	public final void onTouch(int x, int y, byte type) {
		// Touches are ignored until the background sprite reports flag 4. render() switches on the
		// same flag. A missing background lets touches through.
		if ((background != null)
				&& (background.sprite != null)
				&& (!background.sprite.hasFlag(4))) {
			return;
		}
		if (!this.quitting && !this.continuing && ((type == 1) || (type == 0))) {
			// Only while no dialog is open. There is no break, so if areas overlap the last match
			// wins. A press moves the cursor to index + 1, and a release near the press activates
			// the entry.
			for (int i = 0; i < menuAreas.length; i++) {
				if (menuAreas[i].contains(x, y)) {
					this.selectedIndex = i;

					if (type == 0) {
						this.cursor.playAnimation(this.selectedIndex + 1);
					}
					if (type == 1) {
						if (GameCanvas.isTouchNear(x, y)) {
							activateSelected();
						}
					}
				}
			}

			// When a game-centre session exists, a release near the press on either of its buttons
			// ends handling there.
			if (GameCanvas.gameCenterSession != null) {
				if (type == 1
						&& GameCanvas.isTouchNear(x, y)
						&& gameCenterButton.bounds.contains(x, y)) {
					return;
				}
				if (type == 1
						&& GameCanvas.isTouchNear(x, y)
						&& achievementButton.bounds.contains(x, y)) {
					return;
				}
			}

		}

		// In the quit dialog, a release near the press in a zone whose fifth value is 0 clears the
		// pending purchase, saves payment data and clears paymentPending. Any other zone just
		// closes the dialog.
		if (this.quitting) {
			if (type == 1) {
				if (!GameCanvas.isTouchNear(x, y)) {
					return;
				}
				for (int i = 0; i < closeZones.length; i++) {
					if (GameUtil.containsPoint(x, y, closeZones[i])) {
						if (closeZones[i][4] == 0) {
							GameCanvas.purchaseState.clearPurchase();
							GameCanvas.savePayData();
							GameCanvas.paymentPending = false;
						} else {
							this.quitting = false;
						}
					}
				}

			}
		} else if (this.continuing) {
			// In the continue dialog, zone value 0 resumes with game mode 1 on screen 3. Another
			// zone goes to screen 12, as entry 0 does when there is no unfinished game.
			if (type == 1) {
				if (!GameCanvas.isTouchNear(x, y)) {
					return;
				}
				for (int i = 0; i < closeZones.length; i++) {
					if (GameUtil.containsPoint(x, y, closeZones[i])) {
						if (closeZones[i][4] == 0) {
							GameCanvas.gameMode = 1;
							GameCanvas.setScreenId(3);
						} else {
							GameCanvas.setScreenId(12);
						}
					}
				}

			}
		}
		return;
	}

	@Override
	public final void render(Graphics g) {
		GameCanvas.clearScreen(g, 0);

		// The background is drawn until its sprite sets flag 4; after that the cursor takes its
		// place.
		if (!this.background.sprite.hasFlag(4)) {
			this.background.paint(g);
		} else {
			cursor.paint(g);
		}

		g.drawImage(GameCanvas.backdrop, 240, 160, 3);
		g.drawImage(titleImage, 240, 35, 17);

		// Each pass sets a clip window and draws the shared option image, so each window shows
		// only part of it. Left-column windows start at x 0 and right-column windows at x 340.
		for (int i = 0; i < 7; i++) {
			switch (i) {
			case 0:
				g.setClip(0, 134, 140, 43);
				g.drawImage(optionImages, 0, 134, 20);
				break;
			case 1:
				g.setClip(0, 206, 140, 43);
				g.drawImage(optionImages, 0, 163, 20);
				break;
			case 2:
				g.setClip(0, 273, 140, 43);
				g.drawImage(optionImages, 0, 187, 20);
				break;
			case 3:
				g.setClip(340, 132, 140, 43);
				g.drawImage(optionImages, 480, 3, 24);
				break;
			case 4:
				g.setClip(340, 180, 140, 43);
				g.drawImage(optionImages, 480, 8, 24);
				break;
			case 5:
				g.setClip(340, 228, 140, 43);
				g.drawImage(optionImages, 480, 13, 24);
				break;
			case 6:
				g.setClip(340, 275, 140, 43);
				g.drawImage(optionImages, 480, 17, 24);
			}
		}
		// Restores the full 480 by 320 clip so later drawing is not cut off.
		g.setClip(0, 0, 480, 320);

		if (GameCanvas.gameCenterSession != null) {
			gameCenterButton.paint(g);
			achievementButton.paint(g);
		}

		if (this.quitting) {
			this.quitDialog.draw(g);
		}

		if (this.continuing) {
			this.continueDialog.draw(g);
		}

		return;
	}

	@Override
	public final void update() {
		// The cursor is sent back to animation 0 every frame, except during game over or pause.
		if ((!GameCanvas.inGameOver) && (!GameCanvas.inPause)) {
			this.cursor.playAnimation(0);
		}

		// Continue dialog keys: 20480 resumes, 8192 goes to screen 12, and 32768 closes the
		// dialog. The last check is separate, so it can run in the same frame as one of the
		// others.
		if (this.continuing) {
			if (InputState.isPressed(20480)) {
				GameCanvas.gameMode = 1;
				GameCanvas.setScreenId(3);
			} else if (InputState.isPressed(8192)) {
				GameCanvas.setScreenId(12);
			}
			if (InputState.isPressed(32768)) {
				continuing = false;
			}
		} else if (this.quitting) {
			// Quit dialog keys: 20480 only clears paymentPending and leaves the dialog open, while
			// 8192 or 32768 closes it.
			if (InputState.isPressed(20480)) {
				GameCanvas.paymentPending = false;
			} else if (InputState.isPressed(8192)) {
				this.quitting = false;
			}
			if (InputState.isPressed(32768)) {
				this.quitting = false;
			}
		} else {
			// Back opens the quit dialog, but the rest of this branch still runs in the same
			// frame.
			if (InputState.isPressed(32768)) {
				this.quitting = true;
				if (this.quitDialog == null) {
					this.quitDialog = new TextPanel(TextResources.getInstance().getText("MAIN_MENU_QUIT"), (byte) 0);
				}
			}

			if (InputState.isPressed(20480)) {
				activateSelected();
			} else if (InputState.isPressed(1)) {
				// Up and down wrap over entries 0 to 4 only: 0 minus one becomes 4, and 4 plus one
				// becomes 0. Entries 5 and 6 can be reached only by touch.
				this.selectedIndex -= 1;
				if (this.selectedIndex < 0) {
					this.selectedIndex = 4;
				}
				this.cursor.playAnimation(this.selectedIndex + 1);
			} else if (InputState.isPressed(2)) {
				this.selectedIndex += 1;
				if (this.selectedIndex > 4) {
					this.selectedIndex = 0;
				}
				this.cursor.playAnimation(this.selectedIndex + 1);
			}
		}

		return;
	}

	/**
	 * Releases the title and background and drops both dialogs; quitDialog is rebuilt lazily when
	 * it is next needed.
	 */
	@Override
	public final void reset() {
		titleImage = null;
		if (this.background != null) {
			this.background.dispose();
		}
		this.background = null;

		this.continueDialog = null;
		this.quitDialog = null;

		return;
	}

	@Override
	public final void enter() {
		// Each entry starts with both dialogs closed and the cursor on animation 0.
		this.continuing = false;
		this.quitting = false;

		this.cursor.playAnimation(0);

		GameCanvas.soundManager.playSound(0);

		// A new background is made on every entry, so the flag-4 gate on touch and drawing applies
		// again after each entry.
		this.background = new SpriteActor(0, 2);
		this.background.sprite.setFlag(8);

		// Languages 1 to 3 pick the title and option images. Any other value keeps the previous
		// images, and titleImage is null after reset().
		if (TextResources.language == 1) {
			titleImage = GameUtil.loadImage("title1");
		} else if (TextResources.language == 2) {
			titleImage = GameUtil.loadImage("title2");
		}
		else if (TextResources.language == 3) {
			titleImage = GameUtil.loadImage("title3");
		}

		if (TextResources.language == 1) {
			optionImages = GameUtil.loadImage("option_c");
		} else if (TextResources.language == 2) {
			optionImages = GameUtil.loadImage("option_e");
		} else if (TextResources.language == 3) {
			optionImages = GameUtil.loadImage("option_j");
		}

		return;
	}

}
