/*
 * Moves a cell cursor over the level map and turns OK presses into building, upgrading, selling or
 * enemy selection. update() reads input each frame and branches on state: 0 moves freely, 1 is
 * build mode where the prev and next buttons cycle GameMain.selectedIndex, and 2 is the menu of
 * the tower under the cursor. The World tile code under the cursor decides each action, and
 * updateCursorPosition() turns that code into a sprite sequence after every move. render() draws
 * what update() left behind. enter() must run before either, because it creates both sprites;
 * release() drops them and the singleton.
 */
package app.game;

import app.animation.Animation;
import app.display.Graphics;
import app.display.Image;
import app.gamedata.GameDataLoader;
import app.level.LevelMap;
import app.world.World;
import core.input.InputState;
import game.entities.Actor;
import game.entities.Enemy;
import game.entities.FloatingText;
import game.entities.Tower;

public final class CursorController implements Palette
{
	/**
	 * Cursor cell, kept by update() between 0 and LevelMap width / 2 - 1 (height likewise);
	 * static, so other code reads it without the instance.
	 */
	public static int tileX;
	public static int tileY;
	/**
	 * Pixel centre of the cursor cell, recomputed by updateCursorPosition(); tile 2 gives (2 * 2 +
	 * 1) * 16 = 80.
	 */
	public static int pixelX;
	public static int pixelY;

	private static CursorController instance;
	/**
	 * Set by updateCursorPosition() outside state 2: open is true only on tile 0 and blocked only
	 * on tile 1.
	 */
	public boolean open;
	public boolean blocked;
	public int state;
	/**
	 * Tower whose menu is open in state 2, found under the cursor when the menu opens.
	 */
	public Tower target;
	public Enemy selected;
	public boolean selectionActive;


	/**
	 * Camera y from applyInputMask(); it is reused on a later call when bit 28 or 29 of the mask
	 * skips recomputing it.
	 */
	private int targetY;

	private Animation cursorSprite;
	private Animation highlightSprite;

	public boolean pending;
	/**
	 * Packed request read by applyInputMask(), which zeroes it only when none of bits 25 to 30 is
	 * set.
	 */
	private int inputBits;
	/**
	 * 2056 is 0x0808, so each fallback byte is 8, which makes both camera offsets in
	 * applyInputMask() zero.
	 */
	private int keyMask = 2056;


	/**
	 * Created on first call; after release() the next call builds a fresh controller with default
	 * fields.
	 */
	public static CursorController getInstance()
	{
		if(instance == null)
		{
			instance = new CursorController();
		}

		return instance;
	}

	/**
	 * Tower.towerStats holds pairs of type and cost per wave slot. For example, selectedIndex 1
	 * reads the type at index 2 and the cost at index 3. Nothing is built when gold is below
	 * the cost.
	 */
	public static void buildAtCursor()
	{
		int cost = Tower.towerStats[1 + GameMain.selectedIndex * 2];
		if (GameMain.gold >= cost) {
			GameMain.gold -= cost;
			// Centre of the cell in 8-bit fixed point: tile 3 gives (3 * 2 + 1) * 16 = 112 pixels,
			// and 112 << 8 = 28672.
			Actor actor = Actor.create(
					Tower.towerStats[GameMain.selectedIndex * 2],
					(tileX * 2 + 1) * 16 << 8,
					(tileY * 2 + 1) * 16 << 8);
			((Tower) actor).setAnimation(2, true);
			// The paid cost is kept in stats[8] because sellTower() refunds half of it.
			actor.stats[8] = cost;
			actor.stats[7] = 0;
			// Marking the cell as tile 1 makes later OK presses open the tower menu instead of
			// building here again, since build mode calls buildAtCursor() only on tile 0.
			World.getInstance().setTile(getInstance().tileX, getInstance().tileY, ((byte) 1));
		}
	}

	/**
	 * Returns the first tower in list order on the cursor cell, skipping locked towers, or null
	 * when none matches.
	 */
	private static Tower findTowerAtCursor()
	{
		// Walk the linked list of active actors
		for (int index = GameMain.actorHead; index != -1; index = GameMain.actorNext[index]) {
			Actor actor = GameMain.actors[index];
			if (actor instanceof Tower) {
				Tower tower = (Tower) actor;
				if (!tower.locked && tower.tileX == tileX && tower.tileY == tileY) {
					return tower;
				}
			}
		}
		return null;
	}

	/**
	 * Returns the first enemy whose trail passes through the cursor cell. For a trail {4, 2, 5, 2,
	 * -1, ...} and cursor (5, 2), the match is found at i = 1.
	 */
	private static Enemy findEnemyAtCursor()
	{
		for (int index = GameMain.actorHead; index != -1; index = GameMain.actorNext[index]) {
			Actor actor = GameMain.actors[index];
			if (actor instanceof Enemy) {
				Enemy enemy = (Enemy) actor;
				if (enemy.trail != null) {
					// Trail holds x/y tile pairs, terminated by -1
					for (int i = 0; i < enemy.trail.length / 2 && enemy.trail[i * 2] != -1; ++i) {
						if (enemy.trail[i * 2] == tileX && enemy.trail[i * 2 + 1] == tileY) {
							return enemy;
						}
					}
				}
			}
		}
		return null;
	}

	/**
	 * The cursor animation advances every frame even when nothing paints it.
	 */
	public final void render(Graphics g)
	{
		cursorSprite.update();
		// A pending flash paints sequence 1 until its frame 4; any other sequence clears the flag
		// at once.
		if (pending) {
			if (cursorSprite.sequence == 1) {
				cursorSprite.paint(g);
				if (cursorSprite.isAtFrame(4)) {
					pending = false;
				}
			} else {
				pending = false;
			}
		}

		if (state == 2) {
			cursorSprite.paint(g);
			// Screen coordinates are world pixels minus the camera offset; the cost is drawn 25
			// pixels above the cell centre and the refund 38 below.
			int textX = pixelX - Camera.offsetX - 5;
			if (!target.mirrored) {
				int costY = pixelY - Camera.offsetY - 25;
				Image[] images = FloatingText.digitImages;
				// stats[3] is the amount update() checks against gold before an upgrade. Mirrored
				// towers cannot be upgraded there, so no cost is shown for them.
				Resources2.drawImage(g, target.stats[3], textX, costY, 0);
			}

			int refundY = pixelY - Camera.offsetY + 37 + 1;
			Image[] images = FloatingText.digitImages;
			// Same integer halving as sellTower(): a paid cost of 75 shows 37.
			Resources2.drawImage(g, target.stats[8] / 2, textX, refundY, 0);
		}

		if (selectionActive) {
			// Enemy coordinates carry 8 fraction bits, so 28672 >> 8 puts the highlight at pixel
			// 112.
			highlightSprite.setPosition(selected.x >> 8, selected.y >> 8);
			highlightSprite.update();
			highlightSprite.paint(g);
		}

		// The range is drawn in every state while the cursor rests on a tower whose atTarget is
		// set.
		Tower tower = findTowerAtCursor();
		if (tower != null && tower.atTarget) {
			tower.drawRange(g);
		}

	}

	public final void release()
	{
		cursorSprite = null;
		highlightSprite = null;
		instance = null;
	}

	/**
	 * Both sprites come from actionPool[2] and are built only when null, so a repeated enter()
	 * keeps the old ones. The highlight uses sequence 3.
	 */
	public final void enter()
	{
		if (cursorSprite == null) {
			cursorSprite = new Animation(GameDataLoader.actionPool[2]);
		}

		if (highlightSprite == null) {
			highlightSprite = new Animation(GameDataLoader.actionPool[2]);
			highlightSprite.setSequence(3);
		}

		// The start column is the world width + 3 when that width is at most half the height, and
		// width - 3 otherwise; the row is 5 either way.
		if (World.getInstance().getWidth() <= World.getInstance().height / 2) {
			tileX = World.getInstance().getWidth() + 3;
			tileY = 5;
		} else {
			tileX = World.getInstance().getWidth() - 3;
			tileY = 5;
		}

		updateCursorPosition();
		Camera.setEnabled(false);
		GameMain.selectedIndex = 0;
		state = 0;
		selectionActive = false;
		selected = null;
	}

	public final void update()
	{
		// No input is read while GameMain.isBusy is set.
		if (!GameMain.isBusy) {
			if (state == 0) {
				// The four directions are tested independently here, so one frame can move the
				// cursor diagonally.
				if (InputState.isPressed(4) && tileX > 0) { // Left
					--tileX;
					updateCursorPosition();
				}

				if (InputState.isPressed(8) && tileX < LevelMap.getInstance().width / 2 - 1) { // Right
					++tileX;
					updateCursorPosition();
				}

				if (InputState.isPressed(1) && tileY > 0) { // Up
					--tileY;
					updateCursorPosition();
				}

				if (InputState.isPressed(2) && tileY < LevelMap.getInstance().height / 2 - 1) { // Down
					++tileY;
					updateCursorPosition();
				}

				// OK on a tower opens its menu, on tile 3 toggles enemy selection, and on tiles 0,
				// 2 and 4 enters build mode; any other tile code does nothing.
				if (InputState.isPressed(16384)) {
					if (World.getInstance().getTile(tileX, tileY) == 1) { // Tower present
						target = findTowerAtCursor();
						state = 2;
						// Sequence 8 marks a mirrored tower, 6 an upgrade the player cannot
						// afford, and 4 one they can; selectTarget() applies the same rule.
						if (target.mirrored) {
							cursorSprite.setSequence(8);
						} else if (target.stats[3] > GameMain.gold) {
							cursorSprite.setSequence(6);
						} else {
							cursorSprite.setSequence(4);
						}

						cursorSprite.setSpeed(8);
					} else if (World.getInstance().getTile(tileX, tileY) != 0 && World.getInstance().getTile(tileX, tileY) != 4 && World.getInstance().getTile(tileX, tileY) != 2) {
						if (World.getInstance().getTile(tileX, tileY) == 3) {
							if (selected != null && findEnemyAtCursor() == selected) {
								selectionActive = !selectionActive;
							} else {
								selected = findEnemyAtCursor();
								selectionActive = selected != null;
							}
						}
					} else { // Tower slot
						state = 1;
						GameMain.refreshButtons();
					}
				}

				if (InputState.isPressed(96)) {
					state = 1;
					GameMain.refreshButtons();
					updateCursorPosition();
				}
			} else if (state == 1) {
				if (InputState.isPressed(32)) { // Prev button
					if (GameMain.affordableCount > 0) {
						// Wraps backwards. With affordableCount 3, the value 0 goes to 2.
						if (--GameMain.selectedIndex < 0) {
							GameMain.selectedIndex = GameMain.affordableCount - 1;
						}

						updateCursorPosition();
					}
				} else if (InputState.isPressed(64)) { // Next button
					// The && short-circuits, so selectedIndex is left unchanged when no wave is
					// ready.
					if (GameMain.affordableCount > 0 && ++GameMain.selectedIndex >= GameMain.affordableCount) {
						GameMain.selectedIndex = 0;
					}

					updateCursorPosition();
				}

				// Unlike state 0, this else-if chain moves at most one cell per frame.
				if (InputState.isPressed(4)) {
					if (tileX > 0) {
						--tileX;
						updateCursorPosition();
					}
				} else if (InputState.isPressed(8)) {
					if (tileX < LevelMap.getInstance().width / 2 - 1) {
						++tileX;
						updateCursorPosition();
					}
				} else if (InputState.isPressed(1)) {
					if (tileY > 0) {
						--tileY;
						updateCursorPosition();
					}
				} else if (InputState.isPressed(2) && tileY < LevelMap.getInstance().height / 2 - 1) {
					++tileY;
					updateCursorPosition();
				}

				// Leaves build mode; GameMain.refreshButtons() runs on each change between states
				// 0 and 1.
				if (InputState.isPressed(8192)) {
					state = 0;
					GameMain.refreshButtons();
				}

				if (InputState.isPressed(16384)) { // OK - Select
					if (World.getInstance().getTile(tileX, tileY) == 1) {
						selectTarget();
					} else if (World.getInstance().getTile(tileX, tileY) == 0) {
						buildAtCursor();
					} else if (World.getInstance().getTile(tileX, tileY) == 3) {
						toggleEnemySelection();
					}

					// Runs after every OK press in build mode, even on tiles 2 and 4 where nothing
					// else happens.
					InputState.clearInput();
				}
			} else if (state == 2) {
				// The menu updates itself when gold rises: with a cost of 50, gold going from 40
				// to 50 turns sequence 6 into 4.
				if (cursorSprite.sequence == 6 && target.stats[3] <= GameMain.gold) {
					cursorSprite.setSequence(4);
				}

				if (InputState.isPressed(1)) {
					// Either branch returns to build mode with sequence 0 and flags 8; only an
					// unmirrored, affordable tower is transformed and deactivated first.
					if (!target.mirrored && target.stats[3] <= GameMain.gold) { // Upgrade
						target.transformTo();
						target.setActive(false);
						state = 1;
						cursorSprite.setSequence(0);
						cursorSprite.setFlags(8);
					} else {
						state = 1;
						cursorSprite.setSequence(0);
						cursorSprite.setFlags(8);
					}
				} else if (InputState.isPressed(2)) { // Unload
					sellTower();
				} else if (InputState.isPressed(12) || InputState.isPressed(8192)) {
					// Cancel
					state = 1;
					cursorSprite.setSequence(0);
					cursorSprite.setFlags(8);
				}
			}

		}
	}

	/**
	 * In state 2 only the sprite position follows the cursor; the sequence, open, blocked and slot
	 * preview are left as they are.
	 */
	public final void updateCursorPosition()
	{
		pixelX = (tileX * 2 + 1) * 16;
		pixelY = (tileY * 2 + 1) * 16;
		cursorSprite.setPosition(pixelX, pixelY);
		if (state != 2) {
			int tile = World.getInstance().getTile(tileX, tileY);
			if (tile == 0) {
				cursorSprite.setSequence(0);
				blocked = false;
				open = true;
			} else if (tile == 1) {
				cursorSprite.setSequence(0);
				blocked = true;
				open = false;
			} else if (tile == 2 || tile == 4) {
				cursorSprite.setSequence(1);
				blocked = false;
				open = false;
			} else if (tile == 3) {
				cursorSprite.setSequence(2);
				blocked = false;
				open = false;
			}

			// Moves the preview of the chosen slot onto the cursor in 8-bit fixed point, so pixelX
			// 80 becomes 20480.
			if (GameMain.selectedIndex >= 0) {
				Tower.towerSlots[GameMain.selectedIndex].x = pixelX << 8;
				Tower.towerSlots[GameMain.selectedIndex].y = pixelY << 8;
			}
		}

	}

	/**
	 * Positions the camera from inputBits. The low and middle bytes come from inputBits when
	 * non-zero, else from keyMask; the top byte is copied, and bits 16 to 23 are dropped.
	 */
	public final void applyInputMask()
	{
		int bits = inputBits;
		// Missing low/middle bytes fall back to the default key mask
		int mask = ((bits & 255) != 0 ? bits : keyMask) & 255 |
				((bits & '\uff00') != 0 ? bits : keyMask) & '\uff00' |
				bits & -16777216;
		if ((mask & 268435456) == 0 && (mask & 536870912) == 0) {
			// For example, a low byte of 10 gives (10 - 8) * 3 * 20 / 3 = 40, so the camera y is
			// pixelY - 40. When bit 28 or 29 is set, targetY keeps its previous value.
			targetY = pixelY - ((mask & 255) - 8) * 3 * 20 / 3;
		}

		// Middle byte 10 gives ((0x0A00 - 2048) >> 8) * 5 * 3 = 2 * 15 = 30 pixels left of the
		// cursor.
		int offsetX = ((mask & '\uff00') - 2048 >> 8) * 5 * 3;
		// The sign flips only when the middle byte came from keyMask.
		if ((bits & '\uff00') == 0) {
			offsetX = -offsetX;
		}

		int cameraX = pixelX - offsetX;
		// Bit 29 or 30 holds the camera where it already is on both axes.
		if ((mask & 1073741824) != 0 || (mask & 536870912) != 0) {
			cameraX = Camera.x;
			targetY = Camera.y;
		}

		Camera.setPosition(cameraX, targetY);
		if ((33554432 & mask) == 0 && (67108864 & mask) == 0 && (134217728 & mask) == 0 && (mask & 268435456) == 0 && (mask & 1073741824) == 0 && (mask & 536870912) == 0) {
			inputBits = 0;
		}

	}




	/**
	 * Opens the menu of the tower under the cursor with the same sequence rule as an OK press in
	 * state 0.
	 */
	public final void selectTarget()
	{
		target = findTowerAtCursor();
		state = 2;
		if (target.mirrored) {
			cursorSprite.setSequence(8);
		} else if (target.stats[3] > GameMain.gold) {
			cursorSprite.setSequence(6);
		} else {
			cursorSprite.setSequence(4);
		}

		cursorSprite.setSpeed(8);
	}

	/**
	 * A second press on the enemy already chosen hides or shows its highlight; a press on another
	 * cell selects the enemy there, or clears the highlight when none is found.
	 */
	public final void toggleEnemySelection()
	{
		if (selected != null && findEnemyAtCursor() == selected) {
			selectionActive = !selectionActive;
		} else {
			selected = findEnemyAtCursor();
			selectionActive = selected != null;
		}

	}

	/**
	 * Refunds half the cost stored at build time, for example 75 returns 37, plays animation 3,
	 * and frees the cell as tile 0 so it can be built on again.
	 */
	public final void sellTower()
	{
		GameMain.gold += target.stats[8] / 2;
		target.setAnimation(3, true);
		World.getInstance().setTile(getInstance().tileX, getInstance().tileY, (byte) 0);
		state = 1;
		cursorSprite.setSequence(0);
		cursorSprite.setFlags(8);
	}
}
