package app.combat;

import app.data.AchievementData;
import app.display.Graphics;
import app.game2.Achievements;
import app.game2.Camera;
import app.game2.CursorController;
import app.game2.GameCanvas;
import app.game2.GameUtil;
import app.anim.Sprite;
import app.input.InputState;
import app.path.PathFinder;
import app.resource.GameDataLoader;
import app.sound.SoundManager;
import java.util.Arrays;

/**
 * One class drives several kinds, chosen by GameDataLoader.configHeights[classId]: kind 2 reads
 * the level config and spawns enemies, kinds 10 and 11 walk the path, and kind 60 occupies path
 * cells. stateVars[] slots mean different things for each kind.
 */
public final class Enemy extends Actor {
    public static boolean sequenceFinished;
    public static int nextLevelWaitTime;
    public static String enemySequence;
    public static int hpPercentBonus;
    public static int accumulatedHpPercent;
    private static int[][] actionFrames = {new int[1], new int[]{1, 4}, new int[]{2}, new int[]{3}, new int[]{5}};
    public static int attackRangeX = -10;
    public static int attackRangeY = -10;
    private boolean initialized;
    private boolean waveDone;
    private int retreatDuration;
    private int retreatTimer;
    boolean poisoned = false;
    short poisonTimer = 0;
    short poisonPercent = 0;
    boolean burning = false;
    short burnTimer = 0;
    short burnPercent = 0;
    boolean frozen2 = false;
    short frozenTimer = 0;
    short frozenPercent = 0;
    boolean stunned = false;
    short stunTimer = 0;
    short stunPercent = 0;
    private int speedSlowPercent;
    boolean slowed = false;
    short slowTimer = 0;
    short slowPercent;
    int homeX;
    int homeY;
    public boolean isAlerted;
    public Sprite shieldSprite;
    public Sprite poisonSprite;
    public Sprite burnSprite;
    public Sprite frozenSprite;
    public Sprite stunSprite;
    public Sprite slowSprite;
    public int[] blockedTiles;
    int knockbackX = 0;
    int knockbackY = 0;
    boolean deathHandled = false;
    public boolean showHpText = false;

    /**
     * Returns true when no kind 10/11 actor is left without both flags. An empty actor list also
     * returns true.
     */
    private static boolean allEnemiesDefeated() {
		for (int i = GameCanvas.firstActorIndex; i != -1; i = GameCanvas.nextActorIndex[i]) {
			Actor actor = GameCanvas.actors[i];
			if ((GameDataLoader.configHeights[actor.classId] == 10 || GameDataLoader.configHeights[actor.classId] == 11)
					&& !actor.hasFlag(0x80000100)
					&& !actor.hasFlag(0x80000020)) {
				return false;
			}
		}
		return true;
	}

    // Reads the next "wait$percent%sequence|" segment of the level config, starting at
    // stateVars[11].
    private void init() {
		// Text format per segment is "wait$percent%sequence|". For example, "30$10%0012|" sets
		// wait 30, bonus 10 plus accumulatedHpPercent, and sequence "0012", then moves
		// stateVars[11] past the '|'. Non-numeric wait or percent text makes parseInt throw.
		if (!sequenceFinished) {
			int i = stateVars[11];
			int segmentStart = 0;
			for (; i < GameCanvas.levelConfig.length(); i++) {
				char ch = GameCanvas.levelConfig.charAt(i);
				if (ch == '$') {
					nextLevelWaitTime = Integer.parseInt(GameCanvas.levelConfig.substring(stateVars[11], i));
					System.out.println("wait time to next level :" + nextLevelWaitTime);
					segmentStart = i + 1;
				} else if (ch == '%') {
					hpPercentBonus = Integer.parseInt(GameCanvas.levelConfig.substring(segmentStart, i)) + accumulatedHpPercent;
					System.out.println("enemy hp add percent:->" + hpPercentBonus);
					segmentStart = i + 1;
				} else if (ch == '|') {
					enemySequence = GameCanvas.levelConfig.substring(segmentStart, i);
					System.out.println("next enemy sequence:->" + enemySequence);
					stateVars[11] = i + 1;
					return;
				}
				// This check runs even on a '$' or '%' character, so text ending without '|' still
				// yields a sequence. In loop mode the last bonus carries into the next pass, so
				// bonuses build up pass after pass.
				if (i == GameCanvas.levelConfig.length() - 1) {
					enemySequence = GameCanvas.levelConfig.substring(segmentStart, i);
					System.out.println("next enemy sequence:->" + enemySequence);
					if (GameCanvas.modeIndex == 1) {
						accumulatedHpPercent = hpPercentBonus;
						stateVars[11] = 0;
					} else {
						sequenceFinished = true;
					}
				}
			}
		}
	}

    public final void readScriptValue(int speedSlow, int retreat) {
        speedSlowPercent = speedSlow;
        retreatDuration = retreat;
        retreatTimer = retreatDuration;
        isAlerted = true;
        clearFlag(0x40400000);
        setVariant(actionFrames[1][1]);
    }

    /**
     * Only kind 10 can do this, only while not already in task 2, and only when the 0..99 roll is
     * below specialChance. Returning true means the arrow's damage is skipped and the enemy enters
     * task 2, the same state a zero-HP enemy enters.
     */
    private boolean trySpecialAttack() {
		if (GameDataLoader.configHeights[classId] != 10 || !GameCanvas.burnEnabled
				|| GameUtil.randomRange(0, 99) >= GameCanvas.specialChance
				|| taskState == 2) {
			return false;
		}
		GameCanvas.soundManager.playSound(SoundManager.effectIdSlot27);
		GameCanvas.instance.cardManager.spawnWithTarget(78, 1, stateVars[9],
				stateVars[10], sprite.getX(), sprite.getY());
		GameCanvas.ripple.disturb(sprite.getX() - Camera.cameraX, sprite.getY() - Camera.cameraY, 20);
		onSelect(2, true);
		return true;
	}

    private void dropLoot() {
		// -10 marks the ranges as not loaded yet. They are read from statTable on the first drop.
		if (attackRangeX == -10) {
			attackRangeX = AchievementData.statTable[2][1];
			attackRangeY = AchievementData.statTable[4][1];
		}
		switch (GameDataLoader.configHeights[classId]) {
			case 10:
			case 11:
				if (GameUtil.randomRange(1, GameCanvas.instance.hitChance) == 1) {
					int direction = stateVars[10] > attackRangeX ? 2 : 0;
					GameCanvas.instance.cardManager.spawnEffect(SpriteManager.kindFirst, 76, direction,
							stateVars[9], stateVars[10], sprite.getX(), sprite.getY());
				}
				break;
			case 60:
				if (GameUtil.randomRange(1, GameCanvas.instance.hitChance) == 1) {
					int direction = stateVars[10] > attackRangeX ? 2 : 0;
					GameCanvas.instance.cardManager.spawnEffect(SpriteManager.kindFirst, 76, direction,
							stateVars[9], stateVars[10], sprite.getX(), sprite.getY());
				} else if (GameUtil.randomRange(1, GameCanvas.instance.hitChanceAlt) == 1) {
					int direction = stateVars[12] > attackRangeY ? 2 : 0;
					GameCanvas.instance.cardManager.spawnEffect(SpriteManager.kindSecond, 77, direction,
							stateVars[11], stateVars[12], sprite.getX(), sprite.getY());
					GameCanvas.soundManager.playSound(SoundManager.effectIdSlot12);
				}
				break;
		}
	}

    @Override
    public final void onSelect(int option, boolean selected) {
		super.setTask(option);
		if (GameDataLoader.configHeights[classId] == 2) {
			return;
		}
		if (GameDataLoader.configHeights[classId] == 60 && selected) {
			if (option == 0) {
				setVariant(0);
				return;
			} else if (option == 11) {
				setVariant(2);
				return;
			} else if (option == 2) {
				setVariant(1);
				return;
			}
			return;
		}
		if (stateVars[1] == 0) {
			setDirection(-1);
		} else if (stateVars[1] == 2) {
			setDirection(1);
		}
		if (selected) {
			clearFlag(0x40400000);
			if (option == 1 && isAlerted) {
				setVariant(actionFrames[option][1]);
			} else {
				setVariant(actionFrames[option][0]);
			}
		}
		// The death frame and sprite action 15 are applied even when not selected.
		if (option == 4 && (GameDataLoader.configHeights[classId] == 10 || GameDataLoader.configHeights[classId] == 11)) {
			setVariant(actionFrames[option][0]);
			sprite.clearFlag(15);
		}
		// stateVars[1] sets the direction of the velocity: 0 is -x, 1 is -y, 2 is +x, 3 is -y's opposite
		// (+y), each at speed stateVars[2]. Any other value leaves the velocity unchanged.
		if (option == 1) {
			switch (stateVars[1]) {
				case 0:
					moveTicks = -stateVars[2];
					stateTicks = 0;
					break;
				case 1:
					stateTicks = -stateVars[2];
					moveTicks = 0;
					break;
				case 2:
					moveTicks = stateVars[2];
					stateTicks = 0;
					break;
				case 3:
					stateTicks = stateVars[2];
					moveTicks = 0;
					break;
			}
		}
	}

    @Override
    public final void onHide() {
    }

    public final void takeDamage(int damage, boolean isCrit, int critChance, boolean isArrow) {
		if (isArrow && trySpecialAttack()) return;
		if (GameCanvas.shieldEnabled) {
			// Damage arrives negative, so this makes it 1.5x as large. For example, -10 becomes
			// -15. The shift rounds toward negative infinity, so -7 becomes -11.
			damage += damage >> 1;
		}
		animStart = 40;
		noMove = true;
		// A crit needs both isCrit and a zero roll. It doubles the damage, and a crit kill of kind
		// 10 sends the enemy into knockback (task 4) instead of dying in place.
		if (GameUtil.randomRange(0, critChance) == 0 && isCrit) {
			GameCanvas.instance.shake(4, 4);
			int randomOffsetX = GameUtil.randomRange(0, 16) - 8;
			int randomOffsetY = GameUtil.randomRange(0, 16) - 8;
			GameCanvas.instance.cardManager.spawnWithTarget(78, 0, stateVars[9],
					stateVars[10], randomOffsetX + sprite.getX(),
					randomOffsetY + sprite.getY());
			GameCanvas.ripple.disturb(sprite.getX() - Camera.cameraX, sprite.getY() - Camera.cameraY, 20);
			GameCanvas.soundManager.playSound(SoundManager.effectIdSlot18);
			stateVars[3] += damage << 1;
			if (stateVars[3] <= 0 && GameDataLoader.configHeights[classId] == 10 && taskState != 2 && taskState != 4) {
				dropLoot();
				onSelect(4, false);
				GameCanvas.soundManager.playSound(SoundManager.effectIdSlot19);
				deathHandled = true;
				int deltaX = posX - homeX;
				int deltaY = posY - homeY;
				if (deltaX == 0) {
					deltaX = 1;
				}
				if (deltaY == 0) {
					deltaY = 1;
				}
				int distance = (int) Math.sqrt((double) deltaX * deltaX + (double) deltaY * deltaY);
				// Knockback is the home-to-position direction scaled to length 10. For example,
				// deltas 768 and 1024 give distance 1280, knockbackX 6 and knockbackY 8. State 4
				// then adds these shifted left 8, so 6 and 8 px per tick. Zero deltas and zero
				// results are raised to 1 so the enemy always drifts off screen.
				knockbackY = (deltaY * 10) / distance;
				knockbackX = (deltaX * 10) / distance;
				if (knockbackX == 0) {
					knockbackX = 1;
				}
				if (knockbackY == 0) {
					knockbackY = 1;
				}
			}
		} else {
			stateVars[3] += damage;
		}
		if (stateVars[3] < 0) {
			stateVars[3] = 0;
		}
	}

    @Override
    public final void renderSprite(Graphics graphics) {
		super.renderSprite(graphics);
		if (GameDataLoader.configHeights[classId] != 10 && GameDataLoader.configHeights[classId] != 11) {
			return;
		}
		if (poisoned) {
			if (poisonSprite == null) {
				poisonSprite = new Sprite(GameDataLoader.animations[82]);
				poisonSprite.setAnimation(4);
			}
			poisonSprite.setPosition(posX >> 8, (posY >> 8));
			poisonSprite.update();
			poisonSprite.draw(graphics);
		}
		if (stunned) {
			if (stunSprite == null) {
				stunSprite = new Sprite(GameDataLoader.animations[82]);
				stunSprite.setAnimation(7);
			}
			stunSprite.setPosition(posX >> 8, (posY >> 8));
			stunSprite.update();
			stunSprite.draw(graphics);
		}
		if (burning) {
			if (burnSprite == null) {
				burnSprite = new Sprite(GameDataLoader.animations[82]);
				burnSprite.setAnimation(5);
			}
			burnSprite.setPosition(posX >> 8, (posY >> 8));
			burnSprite.update();
			burnSprite.draw(graphics);
		}
		if (frozen2) {
			if (frozenSprite == null) {
				frozenSprite = new Sprite(GameDataLoader.animations[82]);
				frozenSprite.setAnimation(6);
			}
			frozenSprite.setPosition(posX >> 8, (posY >> 8));
			frozenSprite.update();
			frozenSprite.draw(graphics);
		}
		if (slowed) {
			if (slowSprite == null) {
				slowSprite = new Sprite(GameDataLoader.animations[82]);
				slowSprite.setAnimation(8);
			}
			slowSprite.setPosition(posX >> 8, (posY >> 8));
			slowSprite.update();
			slowSprite.draw(graphics);
		}
		if (stateVars[7] > 0) {
			if (shieldSprite == null) {
				shieldSprite = new Sprite(GameDataLoader.animations[82]);
				if (GameDataLoader.configHeights[classId] == 10) {
					shieldSprite.setAnimation(1);
				} else {
					shieldSprite.setAnimation(0);
				}
			}
			shieldSprite.setPosition(posX >> 8, (posY >> 8));
			shieldSprite.update();
			shieldSprite.draw(graphics);
		}
	}

    /**
     * Poison is replaced only by a stronger percent. The other effects always overwrite the
     * current one. Values are cast to short.
     */
    public final void addStatusEffect(int type, int duration, int percent) {
		switch (type) {
			case 0:
				if (!poisoned) {
					poisoned = true;
					poisonTimer = (short) duration;
					poisonPercent = (short) percent;
				} else if (percent > poisonPercent) {
					poisoned = true;
					poisonTimer = (short) duration;
					poisonPercent = (short) percent;
				}
				break;
			case 1:
				burning = true;
				burnTimer = (short) duration;
				burnPercent = (short) percent;
				break;
			case 2:
				frozen2 = true;
				frozenTimer = (short) duration;
				frozenPercent = (short) percent;
				break;
			case 3:
				stunned = true;
				stunTimer = (short) duration;
				stunPercent = (short) percent;
				break;
			case 50:
				slowed = true;
				slowTimer = (short) duration;
				slowPercent = (short) percent;
				break;
		}
	}

    public final void hitByPlayer(int shield, boolean isOriginal) {
		// An enemy already at zero HP is ignored, so the kill achievement counts once per kill
		// through this path.
		if (stateVars[3] <= 0) {
			return;
		}
		try {
			animStart = 40;
			noMove = true;
			hidden = true;
			// shield is negative. Damage past zero shield goes into HP. For example, stateVars[7]=5 with
			// shield -8 leaves stateVars[7]=0 and takes 3 from stateVars[3].
			stateVars[7] += shield;
			// damage beyond the shield goes to hit points
			if (stateVars[7] < 0) {
				stateVars[3] += stateVars[7];
				stateVars[7] = 0;
			}
			if (stateVars[3] <= 0) {
				GameCanvas.achievements.incrementProgress(Achievements.ID_7);
				stateVars[3] = 0;
				// deathHandled stops loot from dropping again when task 2 finishes.
				if (isOriginal && !deathHandled && stateVars[3] <= 0 && GameDataLoader.configHeights[classId] == 10
						&& taskState != 2) {
					dropLoot();
					onSelect(4, false);
					GameCanvas.soundManager.playSound(SoundManager.effectIdSlot19);
					deathHandled = true;
					int deltaX = posX - homeX;
					int deltaY = posY - homeY;
					if (deltaX == 0) {
						deltaX = 1;
					}
					if (deltaY == 0) {
						deltaY = 1;
					}
					int distance = (int) Math.sqrt((double) deltaX * deltaX + (double) deltaY * deltaY);
					knockbackY = (deltaY * 10) / distance;
					knockbackX = (deltaX * 10) / distance;
					if (knockbackX == 0) {
						knockbackX = 1;
					}
					if (knockbackY == 0) {
						knockbackY = 1;
					}
				}
			}
		} catch (Exception e) {
			e.toString();
		}
	}

    public final void pushBack(int shieldBonus, boolean isCrit, int critChance, boolean isArrow) {
		if (isArrow && trySpecialAttack()) return;
		if (GameCanvas.shieldEnabled) {
			shieldBonus += shieldBonus >> 1;
		}
		animStart = 40;
		hidden = true;
		if (GameUtil.randomRange(0, critChance) == 0 && isCrit) {
			int randomOffsetX = GameUtil.randomRange(0, 16) - 8;
			int randomOffsetY = GameUtil.randomRange(0, 16) - 8;
			GameCanvas.instance.cardManager.spawnWithTarget(78, 0, stateVars[9],
					stateVars[10], randomOffsetX + sprite.getX(),
					randomOffsetY + sprite.getY());
			GameCanvas.ripple.disturb(sprite.getX() - Camera.cameraX, sprite.getY() - Camera.cameraY, 20);
			GameCanvas.soundManager.playSound(SoundManager.effectIdSlot18);
			// Crits double the change to stateVars[7], not to HP.
			stateVars[7] += shieldBonus << 1;
		} else {
			stateVars[7] += shieldBonus;
		}
		if (stateVars[7] < 0) {
			stateVars[7] = 0;
		}
	}

    @Override
    public final void onRender(Graphics graphics) {
		if (this.taskState == 2) {
			return;
		}
		if (stateVars[7] > 0) {
			// The clip is reset because the previous bar left it narrowed.
			graphics.setClip(0, 0, 480, 320);
			copyCoords(1, clipX);
			int centerX = ((clipX[0] + clipX[2]) >> 1) - Camera.cameraX - (GameCanvas.barWidth / 2);
			int statusY = (clipX[1] - 10) - Camera.cameraY - 2;
			graphics.drawImage(GameCanvas.progressBarSprites[0], centerX, statusY, 20);
			// Fill width is proportional. For example, 30 of 120 on a 40-px bar gives 10 px.
			int barWidth = (stateVars[7] * GameCanvas.barWidth) / stateVars[8];
			if (showHpText) {
				GameCanvas.fontRenderer.drawStringMode(graphics, stateVars[7] + "/" + stateVars[8], centerX, statusY, 0, 1044480, 1044480, (byte) 0);
			}
			// the full bar is drawn clipped to the current fill width
			graphics.setClip(centerX, statusY, barWidth, GameCanvas.barHeight);
			graphics.drawImage(GameCanvas.progressBarSprites[1], centerX, statusY, 20);
		}
		if (stateVars[4] > 0) {
			graphics.setClip(0, 0, 480, 320);
			copyCoords(1, clipX);
			int centerX = ((clipX[0] + clipX[2]) >> 1) - Camera.cameraX - (GameCanvas.barWidth / 2);
			int statusY = (clipX[1] - 10) - Camera.cameraY - 5;
			graphics.drawImage(GameCanvas.hpBarSprites[0], centerX, statusY, 20);
			int hpBarWidth = (stateVars[3] * GameCanvas.barWidth) / stateVars[4];
			if (showHpText) {
				GameCanvas.fontRenderer.drawStringMode(graphics, stateVars[3] + "/" + stateVars[4], centerX, statusY, 0, 1044480, 1044480, (byte) 0);
			}
			graphics.setClip(centerX, statusY, hpBarWidth, GameCanvas.barHeight);
			graphics.drawImage(GameCanvas.hpBarSprites[1], centerX, statusY, 20);
		}
	}

    @Override
    public final boolean updateScript() {
		if (!GameCanvas.waveActive) {
			visibleFlag = false;
		}
		if (super.updateScript()) {
			if (noMove) {
				if (animStart > 0) {
					animStart--;
				}
				if (animStart <= 0) {
					noMove = false;
					hidden = false;
				}
			}
			switch (GameDataLoader.configHeights[classId]) {
				case 2:
					if (hasFlag(0x40080000)) {
						stateVars[0] = getAttribute(0x400f);
						stateVars[1] = getAttribute(0x4010);
						stateVars[2] = getAttribute(0x4011);
						stateVars[3] = getAttribute(0x4012);
						stateVars[4] = getAttribute(0x4013);
						stateVars[5] = getAttribute(0x4014);
						stateVars[6] = getAttribute(0x4015);
						stateVars[7] = getAttribute(0x4016);
						stateVars[8] = getAttribute(0x4017);
						stateVars[10] = 0;
						stateVars[11] = 0;
						stateVars[12] = 0;
						taskState = 0;
						initialized = true;
						sequenceFinished = false;
						waveDone = false;
						init();
						clearFlag(0x40080000);
						break;
					}
					// && binds before ||, so a finished game stops the spawner regardless of the
					// wave state.
					if (sequenceFinished && waveDone && GameCanvas.lives <= 0 || GameCanvas.finished) {
						break;
					}
					if (sequenceFinished && initialized && waveDone) {
						GameCanvas.setScreenId(6);
						break;
					}
					idleTicks++;
					if (taskState == 0) {
						if (InputState.paused) {
							idleTicks = 0;
							break;
						}
						// The next segment is read only after every kind 10/11 actor is gone or
						// flagged. Then the spawner waits nextLevelWaitTime ticks.
						if (!initialized) {
							initialized = allEnemiesDefeated();
							idleTicks = 0;
							if (initialized) {
								init();
								stateVars[10]++;
							}
							break;
						}
						if (idleTicks >= nextLevelWaitTime) {
							GameCanvas.soundManager.playSound(SoundManager.effectIdSlot7);
							taskState = 1;
							idleTicks = 0;
							stateVars[12] = 0;
							GameCanvas.waveCount++;
						}
						break;
					}
					if (taskState == 1) {
						// One enemy spawns every 12 ticks. The sequence must be non-empty here, or
						// charAt(0) throws.
						if (idleTicks == 12) {
							int value1;
							switch (enemySequence.charAt(stateVars[12])) {
								case '0':
									value1 = stateVars[0];
									break;
								case '1':
									value1 = stateVars[1];
									break;
								case '2':
									value1 = stateVars[2];
									break;
								case '3':
									value1 = stateVars[3];
									break;
								case '4':
									value1 = stateVars[4];
									break;
								case '5':
									value1 = stateVars[5];
									break;
								case '6':
									value1 = stateVars[6];
									break;
								case '7':
									value1 = stateVars[7];
									break;
								case '8':
									value1 = stateVars[8];
									break;
								default:
									value1 = 0;
									break;
							}
							// The character picks which of stateVars[0]..stateVars[8] holds the class to spawn,
							// and any other character spawns class 0. Path cell coordinates are
							// doubled plus one, then times 16, giving the centre of a 32-pixel
							// cell. For example, cell x=3 gives 112 px. The result is shifted left
							// 8 into fixed point.
							spawn(value1, (PathFinder.getInstance().getStartX() * 2 + 1) * 16 << 8, (PathFinder.getInstance().getStartY() * 2 + 1) * 16 + 10 << 8);
							idleTicks = 0;
							stateVars[12]++;
							// After the last character the spawner returns to waiting. Only the
							// final segment marks the wave done.
							if (stateVars[12] == enemySequence.length()) {
								if (sequenceFinished) {
									waveDone = true;
								}
								taskState = 0;
								initialized = false;
							}
						}
					}
					break;
				case 10:
				case 11:
					if (hasFlag(0x40080000)) {
						stateVars[0] = 0;
						stateVars[1] = PathFinder.getInstance().getDirection(stateVars[0]);
						// Base values are scaled by the level bonus. For example, base 200 with
						// bonus 25 gives 250. stateVars[2] becomes fixed-point speed (<<8).
						stateVars[4] = stateVars[3] = getAttribute(0x400f) * (hpPercentBonus + 100) / 100;
						stateVars[2] = getAttribute(0x4010) << 8;
						stateVars[5] = getAttribute(0x4011);
						stateVars[6] = getAttribute(0x4012);
						stateVars[7] = stateVars[8] = getAttribute(0x4013) * (hpPercentBonus + 100) / 100;
						stateVars[9] = getAttribute(0x4014);
						stateVars[10] = getAttribute(0x4015);
						stateVars[11] = getAttribute(0x4016);
						stateVars[12] = getAttribute(0x4017);
						clearFlag(0x40080000);
						onSelect(3, true);
						delayTicks = (posX >> 8) / 32;
						stepIndex = (posY >> 8) / 32;
						// Spawn position is kept here for resetPosition.
						speedLevel = posX;
						animFrame = posY;
						break;
					}
					// Poison and stun tick in every task. Burn, slow and freeze count down only
					// while walking (task 1).
					if (poisoned) {
						poisonTimer--;
						// Damage is per mille of max HP each tick, with a floor of 1. For example,
						// 500 HP at 30 gives 15 per tick.
						int poisonDmg = stateVars[4] * poisonPercent / 1000;
						if (poisonDmg <= 0) {
							poisonDmg = 1;
						}
						takeDamage(-poisonDmg, false, 1, false);
						// The next block moves the enemy into task 2, so this counts once.
						if (stateVars[3] <= 0 && taskState != 2 && taskState != 4) {
							GameCanvas.achievements.incrementProgress(Achievements.ID_8);
						}
						if (poisonTimer <= 0) {
							poisoned = false;
						}
					}
					if (stunned) {
						stunTimer--;
						int stunDmg = stateVars[4] * stunPercent / 1000;
						if (stunDmg <= 0) {
							stunDmg = 1;
						}
						takeDamage(-stunDmg, false, 1, false);
						if (stunTimer <= 0) {
							stunned = false;
						}
					}
					if (stateVars[3] <= 0) {
						if (taskState != 4 && taskState != 2) {
							if (sprite.pauseTicks > 0) {
								sprite.pauseTicks = -1;
							}
							onSelect(2, true);
							if (GameDataLoader.configHeights[classId] == 10 || GameDataLoader.configHeights[classId] == 11) {
								GameCanvas.soundManager.playSound(SoundManager.effectIdSlot14);
							}
						}
					}
					if (retreatTimer > 0) {
						retreatTimer--;
						if (retreatTimer <= 0) {
							isAlerted = false;
							if (taskState == 1) {
								setVariant(actionFrames[1][0]);
							}
						}
					}
					switch (taskState) {
						case 1:
							if (burning) {
								burnTimer--;
								if (burnTimer <= 0) {
									burning = false;
								}
							}
							if (slowed) {
								slowTimer--;
								if (slowTimer <= 0) {
									slowed = false;
								}
							}
							if (deathTimer > 0) {
								deathTimer--;
								break;
							}
							if (frozen2) {
								frozenTimer--;
								// The timer must go below zero before the enemy moves again, so a
								// freeze lasts duration+1 ticks.
								if (frozenTimer >= 0) {
									break;
								}
								frozen2 = false;
							}
							if (isAlerted || burning || slowed) {
								int reductionPct = speedSlowPercent + burnPercent + slowPercent;
								// At 100% or more the enemy still creeps by one fixed-point unit
								// on each axis, so it never stops completely.
								if (reductionPct >= 100) {
									posX++;
									posY++;
								} else {
									// Percents add up before scaling. For example, moveTicks 512
									// (2 px) with 20 + 30 + 0 gives 512*50/100 = 256, which is 1
									// px per tick.
									posX += (moveTicks * (100 - speedSlowPercent - burnPercent - slowPercent)) / 100;
									posY += (stateTicks * (100 - speedSlowPercent - burnPercent - slowPercent)) / 100;
								}
							} else {
								posX += moveTicks;
								posY += stateTicks;
							}
							delayTicks = (posX >> 8) / 32;
							stepIndex = (posY >> 8) / 32;
							if (PathFinder.getInstance().containsPoint(stateVars[0], posX >> 8, posY >> 8)) {
								stateVars[0]++;
								stateVars[1] = PathFinder.getInstance().getDirection(stateVars[0]);
								onSelect(1, false);
								// end of the path: the enemy got through
								if (stateVars[1] == -1) {
									if (GameCanvas.lives > 0) {
										if (GameDataLoader.configHeights[classId] == 11) {
											// Kind 11 costs two lives. Lives are clamped at zero.
											GameCanvas.lives -= 2;
											if (GameCanvas.lives < 0) {
												GameCanvas.lives = 0;
											}
										} else {
											GameCanvas.lives--;
										}
										GameCanvas.livesChanged = true;
									}
									removeFromScene(false);
								}
							}
							break;
						case 2:
							// The reward is granted only once the death animation has finished.
							if (isArrived()) {
								if (!deathHandled) {
									dropLoot();
								}
								GameCanvas.achievements.incrementProgress(Achievements.ID_1);
								GameCanvas.gold += stateVars[5];
								GameCanvas.killCount += stateVars[6];
								CoinEffect.spawn(stateVars[5], (posX >> 8) - Camera.cameraX, (posY >> 8) - Camera.cameraY - 20);
								removeFromScene(false);
							}
							break;
						case 3:
							if (isArrived()) {
								onSelect(1, true);
							}
							break;
						case 4:
							posX += knockbackX << 8;
							posY += knockbackY << 8;
							// Knockback continues until the enemy leaves the 480x320 view.
							if ((posY >> 8) - Camera.cameraY < 0
									|| (posY >> 8) - Camera.cameraY > 320
									|| (posX >> 8) - Camera.cameraX < 0
									|| (posX >> 8) - Camera.cameraX > 480) {
								onSelect(2, true);
								if (GameDataLoader.configHeights[classId] == 10 || GameDataLoader.configHeights[classId] == 11) {
									GameCanvas.soundManager.playSound(SoundManager.effectIdSlot14);
								}
							}
							break;
					}
					break;
				case 60:
					if (hasFlag(0x40080000)) {
						clearFlag(0x40080000);
						stateVars[3] = stateVars[4] = getAttribute(0x400f);
						stateVars[5] = getAttribute(0x4010);
						stateVars[6] = getAttribute(0x4011);
						stateVars[9] = getAttribute(0x4012);
						stateVars[10] = getAttribute(0x4013);
						stateVars[11] = getAttribute(0x4014);
						stateVars[12] = getAttribute(0x4015);
						onSelect(0, true);
						copyCoords(1, clipX);
						int minX = clipX[0] / 16 / 2;
						int minY = clipX[1] / 16 / 2;
						int maxX = clipX[2] / 16 / 2;
						int maxY = clipX[3] / 16 / 2;
						// Room for 16 cells, ended by -1. Each cell is 32 px, hence /16/2. Cells of
						// value 2 are left as they are.
						blockedTiles = new int[32];
						Arrays.fill(blockedTiles, -1);
						int index = 0;
						// mark the covered cells as blocked, remembering them for release
						for (int y = minY; y <= maxY; y++) {
							for (int x = minX; x <= maxX; x++) {
								blockedTiles[index * 2] = x;
								blockedTiles[index * 2 + 1] = y;
								index++;
								if (PathFinder.getInstance().getCell(x, y) != 2) {
									PathFinder.getInstance().setCell(x, y, 3);
								}
							}
						}
						break;
					}
					if (taskState != 11) {
						if (stateVars[3] <= 0 && taskState != 2) {
							dropLoot();
							GameCanvas.soundManager.playSound(SoundManager.effectIdSlot9);
							onSelect(2, true);
						}
						if (taskState == 2 && isArrived()) {
							if (CursorController.getInstance().markToggled && this == CursorController.getInstance().selectedBuilding) {
								CursorController.getInstance().selectedBuilding = null;
								CursorController.getInstance().markToggled = false;
							}
							GameCanvas.gold += stateVars[5];
							GameCanvas.killCount += stateVars[6];
							// Only cells not of value 2 are released back to 0.
							for (int index = 0; index < blockedTiles.length / 2 && blockedTiles[index * 2] != -1; index++) {
								if (PathFinder.getInstance().getCell(blockedTiles[index * 2], blockedTiles[index * 2 + 1]) != 2) {
									PathFinder.getInstance().setCell(blockedTiles[index * 2], blockedTiles[index * 2 + 1], 0);
								}
							}
							CursorController.getInstance().syncCursor();
							CoinEffect.spawn(stateVars[5], (posX >> 8) - Camera.cameraX, (posY >> 8) - Camera.cameraY - 20);
							// Task 11 keeps this block from running again.
							onSelect(11, true);
						}
					}
					break;
			}
			return true;
		}
		return true;
	}

    public final void initDialog() {
		stateVars[7] = 0;
	}

    public final void isBlankDialog() {
		initialized = allEnemiesDefeated();
		if (stateVars[12] == enemySequence.length()) {
			waveDone = true;
		}
	}

    /**
     * Returns the enemy to its recorded spawn point and restarts it at waypoint 0.
     */
    public final void resetPosition() {
		posX = speedLevel;
		posY = animFrame;
		stateVars[0] = 0;
		stateVars[1] = PathFinder.getInstance().getDirection(stateVars[0]);
		delayTicks = (posX >> 8) / 32;
		stepIndex = (posY >> 8) / 32;
		onSelect(1, false);
		visibleFlag = true;
	}
}
