/*
 * Shows the level picker: a scrolling strip of twelve maps, level and score labels, a mode label,
 * a lock image for locked levels and a row of tower icons for the current map. The selected level
 * lives in GameCanvas.currentLevel and the mode in GameCanvas.modeIndex. Touch, keys and the
 * strip's own scrolling all change them, and each change goes through refreshLevelInfo() to update
 * the labels, tabs and tower panel. enter() builds the labels, strip, tower panel and images that
 * render() and update() use, and reset() drops most of them again. enterLevel() reads
 * SaveManager.levelFlags to choose between starting play and showing a locked-level dialog.
 */
package app.screen2;

import app.display.Graphics;
import app.display.Image;
import app.game2.GameCanvas;
import app.game2.GameUtil;
import app.game2.SaveManager;
import app.input.InputState;
import app.path.TextResources;
import app.sound.SoundManager;
import app.ui.menu.FontData;
import app.ui.menu.HorizontalMenu;
import app.ui.menu.Rect2;
import app.ui.menu.SpriteActor;
import app.ui.menu.TextLabel;

public final class LevelSelectScreen implements Screen {

	/**
	 * Single shared instance, created lazily by getInstance().
	 */
	private static LevelSelectScreen instance;

	/**
	 * The three labels are static. They are created in enter() and set to null in reset(), so they
	 * exist only while the screen is entered.
	 */
	private static TextLabel levelLabel;

	private static TextLabel scoreLabel;

	private static TextLabel modeLabel;

	/**
	 * Strip of twelve map items. Its selected index is what update() copies into
	 * GameCanvas.currentLevel, so every other change to the level must write it too.
	 */
	HorizontalMenu mapView;

	SpriteActor towerPanel;

	/**
	 * Press areas for previous level, next level and the two mode toggles, built in enter() from
	 * FontData item rects 14 to 17 of set 2.
	 */
	Rect2 prevArea;

	Rect2 nextArea;

	Rect2 modeArea;

	Rect2 modeAreaAlt;

	/**
	 * Level that was current when enter() last ran.
	 */
	public int savedLevel;

	/**
	 * Slots 0 to 11 hold one map image per level, and slot 12 holds the lock image drawn over
	 * locked levels.
	 */
	private Image[] mapImages;

	/**
	 * Seven icons cut from one sheet; the entries of levelIconIndices index into this array.
	 */
	private Image[] towerIcons;

	private TextPanel dialog;

	/**
	 * While true, touches only check for closing the dialog; update() does not look at this flag.
	 */
	public boolean dialogShown = false;

	private static int[][] levelButtonRects = {
			{ 203, 63, 278, 90, 0 },
			{ 203, 234, 278, 255, 1 },
			{ 121, 286, 157, 310, 2 },
			{ 322, 286, 357, 310, 3 },
	};

	// 地图索引 -> 塔图标索引列表
	public static int[][] levelIconIndices = {
			{ 0, 2 },                   // level 0
			{ 0, 1, 2 },                // level 1
			{ 0, 1, 2, 3 },             // level 2
			{ 0, 1, 2, 3, 4 },          // level 3
			{ 0, 1, 2, 3, 4, 5 },       // level 4
			{ 0, 1, 2, 3, 4, 5, 6 },    // level 5
			{ 0, 1, 2, 3, 4, 5, 6 },    // level 6
			{ 0, 1, 2, 3, 4, 5, 6 },    // level 7
			{ 0, 1, 2, 3, 4, 6 },       // level 8
			{ 0, 1, 3, 4, 5, 6 },       // level 9
			{ 0, 1, 2, 4, 5 },          // level 10
			{ 0, 1, 2, 3, 4, 5, 6 }     // level 11
	};

	/**
	 * Only one of the three tab actors is enabled at a time: first for level 0, last for level 11,
	 * middle otherwise.
	 */
	private SpriteActor lastLevelTab;

	private SpriteActor middleLevelTab;

	private SpriteActor firstLevelTab;

	public SpriteActor extraButton;

	private SpriteActor bgPanel;

	private SpriteActor headerPanel;

	private SpriteActor mapPanel;

	/**
	 * Builds the fixed sprite actors from resource set 2. If one constructor throws, the actors
	 * after it stay null and construction still returns normally.
	 */
	private LevelSelectScreen() {
		try {
			this.bgPanel = new SpriteActor(2, 1);
			this.headerPanel = new SpriteActor(2, 4);
			this.mapPanel = new SpriteActor(2, 5);
			this.lastLevelTab = new SpriteActor(2, 8);
			this.middleLevelTab = new SpriteActor(2, 7);
			this.firstLevelTab = new SpriteActor(2, 9);
			this.extraButton = new SpriteActor(2, 10);
		} catch (Exception e) {
			e.toString();
		}

		return;
	}

	/**
	 * Lazy singleton: the first call builds the instance and later calls return that same one.
	 */
	public static LevelSelectScreen getInstance() {
		if (instance == null) {
			instance = new LevelSelectScreen();
		}

		return instance;
	}

	/**
	 * The level label shows currentLevel + 1, and the score comes from column modeIndex + 2 of the
	 * level's row in SaveManager.levelFlags. For example, level 3 in mode 1 shows the number 4 and
	 * the value in column 3.
	 */
	private void refreshLevelInfo() {
		levelLabel.setText(TextResources.getInstance().getText("LEVEL_SELECT") + " " + (GameCanvas.currentLevel + 1));
		scoreLabel.setText(TextResources.getInstance().getText("LEVEL_SELECT_SCORE") + " "
				+ SaveManager.levelFlags[GameCanvas.currentLevel][GameCanvas.modeIndex + 2]);

		if (GameCanvas.modeIndex == 0) {
			modeLabel.setText(TextResources.getInstance().getText("MODE_STORY"));
		} else {
			modeLabel.setText(TextResources.getInstance().getText("MODE_CHALL"));
		}
		// Picks the tab that matches the level's position: level 0 or below, level 11, or anything
		// in between.
		if (GameCanvas.currentLevel <= 0) {
			firstLevelTab.enabled = true;
			lastLevelTab.enabled = false;
			middleLevelTab.enabled = false;
		} else if (GameCanvas.currentLevel == 11) {
			firstLevelTab.enabled = false;
			lastLevelTab.enabled = true;
			middleLevelTab.enabled = false;
		} else {
			firstLevelTab.enabled = false;
			lastLevelTab.enabled = false;
			middleLevelTab.enabled = true;
		}

		// Values 1 to 3 pick panel actions 0 to 2. Any other non-zero value keeps the current
		// action but still plays it again, once.
		if (SaveManager.levelFlags[GameCanvas.currentLevel][4] != 0) {
			switch (SaveManager.levelFlags[GameCanvas.currentLevel][4]) {
				case 1:
					towerPanel.sprite.setAnimation(0);
					break;
				case 2:
					towerPanel.sprite.setAnimation(1);
					break;
				case 3:
					towerPanel.sprite.setAnimation(2);
					break;
				default:
					break;
			}
			// Rewinds the panel so the chosen action plays from its first frame; enter() applies
			// the same reset.
			towerPanel.sprite.frameIndex = 0;
			towerPanel.sprite.clearFlag(15);
			towerPanel.sprite.setFlag(8);
		}

		return;
	}

	/**
	 * Opens the current level only if its flag for the current mode is exactly 1: screen 3 when a
	 * saved game exists, otherwise screen 16. Any other value, such as 0, keeps this screen and
	 * opens the locked dialog, whose text depends on the mode. When modeIndex is neither 0 nor 1,
	 * the dialog opens with its previous text.
	 */
	private void enterLevel() {
		if (SaveManager.levelFlags[GameCanvas.currentLevel][GameCanvas.modeIndex] == 1) {
			if (!SaveManager.hasSaveGame()) {
				GameCanvas.setScreenId(16);
			} else {
				GameCanvas.setScreenId(3);
			}
		} else {
			this.dialogShown = true;
			if (GameCanvas.modeIndex == 1) {
				dialog.setText(TextResources.getInstance().getText("LEVEL_DIALOG1"));
			} else if (GameCanvas.modeIndex == 0) {
				dialog.setText(TextResources.getInstance().getText("LEVEL_DIALOG2"));
			}
		}

		return;
	}

	/**
	 * The strip receives every pointer event first, including while the dialog is open.
	 */
	@Override
	public final void onTouch(int x, int y, byte type) {
		this.mapView.onPointer(x, y, type);
		if (this.dialogShown) {
			// Only a release near the press inside close zone 1 closes the dialog. Every event
			// returns here, so nothing underneath reacts while the dialog is shown.
			if ((type == 1)
					&& (GameUtil.containsPoint(x, y, closeZones[1]))
					&& (GameCanvas.isTouchNear(x, y))) {
				this.dialogShown = false;
			}
			return;
		}
		// A release enters the level only inside the map bounds and within 7 px horizontally of
		// GameCanvas.pressX.
		if ((type == 1)
				&& (GameUtil.abs(GameCanvas.pressX - x) <= 7)
				&& (this.mapView.bounds.contains(x, y))
				&& (GameCanvas.isTouchNear(x, y))) {
			enterLevel();
		} else if (type == 0) {
			// Presses step the level by one, clamped to 0..11, and copy it into mapView.selected.
			// Without that copy, update() would write the strip's old selection back on the next
			// frame.
			if (this.prevArea.contains(x, y)) {
				GameCanvas.currentLevel -= 1;
				if (GameCanvas.currentLevel < 0) {
					GameCanvas.currentLevel = 0;
				}
				this.mapView.selected = GameCanvas.currentLevel;
				refreshLevelInfo();
			}

			if (this.nextArea.contains(x, y)) {
				GameCanvas.currentLevel += 1;
				if (GameCanvas.currentLevel > 11) {
					GameCanvas.currentLevel = 11;
				}
				this.mapView.selected = GameCanvas.currentLevel;
				refreshLevelInfo();
			}

			// Either mode area flips modeIndex between 0 and 1.
			if (this.modeArea.contains(x, y)
					|| this.modeAreaAlt.contains(x, y)) {
				GameCanvas.modeIndex = ((byte) (GameCanvas.modeIndex == 0 ? 1 : 0));
				refreshLevelInfo();
			}

			// Zones are tested without a break. A zone whose fifth value is 0 enters the level,
			// and any other zone goes back to screen 2.
			for (int i = 0; i < backZone.length; i++) {
				if (GameUtil.containsPoint(x, y, backZone[i])) {
					if (backZone[i][4] == 0) {
						enterLevel();
					} else {
						GameCanvas.setScreenId(2);
					}
				}
			}
		}

		return;
	}

	/**
	 * Painting runs back to front: panels and labels, then the strip, lock, tower icons and tower
	 * panel, and the dialog last so it covers the rest.
	 */
	@Override
	public final void render(Graphics g) {
		GameCanvas.clearScreen(g, 0);
		this.bgPanel.paint(g);
		levelLabel.paint(g);
		scoreLabel.paint(g);
		this.headerPanel.paint(g);
		this.mapPanel.paint(g);
		this.lastLevelTab.paint(g);
		this.middleLevelTab.paint(g);
		this.firstLevelTab.paint(g);
		modeLabel.paint(g);
		this.extraButton.paint(g);

		this.mapView.paint(g);

		// A level whose flag for the current mode is 0 gets the lock image at the header panel's
		// centre.
		if (SaveManager.levelFlags[GameCanvas.currentLevel][GameCanvas.modeIndex] == 0) {
			g.drawImage(this.mapImages[12],
					(this.headerPanel.bounds.getLeft() + this.headerPanel.bounds.getWidth() / 2),
					(this.headerPanel.bounds.getTop() + this.headerPanel.bounds.getHeight() / 2), 3);
		}

		// 绘制当前地图的塔图标预览
		int[] iconIndices = levelIconIndices[GameCanvas.currentLevel];
		int iconCount = iconIndices.length;
		int iconSpacing = 45;
		// Icons sit 45 px apart. Level 0 has two: width 90, startX = (480 - 90) / 2 + 8 = 203, so
		// the icons land at x 203 and 248. Level 5 has seven: (480 - 315) / 2 + 8 = 90.
		int totalWidth = iconCount * iconSpacing;
		int startX = (480 - totalWidth) / 2 + 8;  // 水平居中，右移8像素
		int iconY = mapPanel.bounds.getTop();    // 与地图面板顶部对齐
		for (int i = 0; i < iconCount; i++) {
			g.drawImage(this.towerIcons[iconIndices[i]], startX, iconY, 20);
			startX += iconSpacing;
		}

		// The tower panel appears only in story mode when column 4 is set. The text sound plays
		// each time the panel's animation reaches its key step.
		if ((GameCanvas.modeIndex == 0)
				&& (SaveManager.levelFlags[GameCanvas.currentLevel][4] != 0)) {
			if ((towerPanel.sprite.isArrived())
					&& (GameCanvas.modeIndex == 0)) {
				GameCanvas.soundManager.playSound(SoundManager.textSound);
			}
			towerPanel.paint(g);
		}

		if (this.dialogShown) {
			this.dialog.draw(g);
		}

		return;
	}

	@Override
	public final void update() {
		// Scrolling runs first, so a swipe that changed the strip's selection is picked up below
		// in the same frame.
		this.mapView.updateScroll();

		if (GameCanvas.currentLevel != this.mapView.selected) {
			GameCanvas.currentLevel = this.mapView.selected;
			refreshLevelInfo();
		}
		// Keys 1 and 2 step the level and keep the strip in sync. At either end the level stays
		// put, but the info is still refreshed.
		if (InputState.isPressed(1)) {
			if (GameCanvas.currentLevel > 0) {
				this.mapView.selected = --GameCanvas.currentLevel;
			}
			refreshLevelInfo();
		} else if (InputState.isPressed(2)) {
			if (GameCanvas.currentLevel < 11) {
				this.mapView.selected = ++GameCanvas.currentLevel;
			}
			refreshLevelInfo();
		} else if ((InputState.isPressed(4))
				|| InputState.isPressed(8)) {
			GameCanvas.modeIndex = ((byte) (GameCanvas.modeIndex == 0 ? 1 : 0));
			refreshLevelInfo();
		}

		// Confirm and back are checked after navigation, so a level step and a confirm in the same
		// frame enter the new level.
		if (InputState.isPressed(20480)) {
			enterLevel();
		} else if (InputState.isPressed(32768)) {
			GameCanvas.setScreenId(2);
		}

		return;
	}

	/**
	 * Drops the labels, images and dialog and empties the strip. enter() recreates all of them, so
	 * it must run before the screen is painted again.
	 */
	@Override
	public final void reset() {
		levelLabel = null;
		scoreLabel = null;
		modeLabel = null;
		this.mapImages = null;
		this.towerIcons = null;
		this.dialog = null;
		this.mapView.clear();
		return;
	}

	/**
	 * Order matters here: the labels, strip and tower panel must exist before refreshLevelInfo()
	 * uses them, and the images are loaded afterwards.
	 */
	@Override
	public final void enter() {
		levelLabel = new TextLabel(2, 2);
		levelLabel.setFontId((byte) 0);

		scoreLabel = new TextLabel(2, 3);
		scoreLabel.setFontId((byte) 0);

		modeLabel = new TextLabel(2, 6);
		modeLabel.setFontId((byte) 0);

		// Items are added in level order, so the strip index equals the level number.
		this.mapView = new HorizontalMenu(2, 4);
		this.mapView.addItem("map0");
		this.mapView.addItem("map1");
		this.mapView.addItem("map2");
		this.mapView.addItem("map3");
		this.mapView.addItem("map4");
		this.mapView.addItem("map5");
		this.mapView.addItem("map6");
		this.mapView.addItem("map7");
		this.mapView.addItem("map8");
		this.mapView.addItem("map9");
		this.mapView.addItem("map10");
		this.mapView.addItem("map11");

		this.savedLevel = GameCanvas.currentLevel;

		this.dialog = new TextPanel("");

		towerPanel = new SpriteActor(2, 11);
		towerPanel.sprite.frameIndex = 0;
		towerPanel.sprite.clearFlag(15);
		towerPanel.sprite.setFlag(8);

		refreshLevelInfo();

		// The icon sheet is cut into seven equal columns. A 315 px wide sheet gives 45 px icons,
		// with icon i starting at x 45 * i.
		if (this.towerIcons == null) {
			this.towerIcons = new Image[7];
			Image sheet = GameUtil.loadImage("towericon");
			int iconWidth = sheet.getWidth() / 7;
			int iconHeight = sheet.getHeight();

			for (int i = 0; i < this.towerIcons.length; i++) {
				this.towerIcons[i] = Image.createImage(sheet, iconWidth * i,
						0, iconWidth, iconHeight, 0);
			}
		}

		// Per-map images load only when the array is null, which reset() ensures on re-entry. The
		// lock image in slot 12 is reloaded on every entry.
		if (this.mapImages == null) {
			this.mapImages = new Image[13];
			for (int i = 0; i < 12; i++) {
				this.mapImages[i] = GameUtil.loadImage("map" + i);
			}

		}
		this.mapImages[12] = GameUtil.loadImage("maplock");

		this.prevArea = new Rect2(FontData.getItemRect(2, 14));
		this.nextArea = new Rect2(FontData.getItemRect(2, 15));
		this.modeArea = new Rect2(FontData.getItemRect(2, 16));
		this.modeAreaAlt = new Rect2(FontData.getItemRect(2, 17));

		return;
	}

}
