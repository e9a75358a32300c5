/*
 * Keeps a list of Entity objects and drives them once per frame. The spawn methods add either
 * units built from unitData rows or effects that carry a mode and a value range. updateAndDraw
 * counts down delays, moves and collects active gold and points, and draws each sprite. It also
 * lets units whose animation is done hit overlapping enemies, and applies a unit's colKind reward
 * once its sprite raises flag 4. The static box arrays are shared scratch space for every hit
 * test. Entities are removed inside the index loop, so the index steps back after each removal.
 */
package app.combat;

import app.data.AchievementData;
import app.display.Graphics;
import app.game2.Camera;
import app.game2.GameCanvas;
import app.game2.GameUtil;
import app.resource.GameDataLoader;
import app.sound.SoundManager;
import java.util.Vector;

public final class SpriteManager
{

	/**
	 * These are values of Entity.mode. Units use -1 instead of any of them.
	 */
	public static byte		kindGold		= 0x00;
	public static byte		kindPoints		= 0x01;
	public static byte		kindEffect		= 0x02;
	public static byte		kindFourth		= 0x03;

	/**
	 * attackBox receives an actor's box from copyCoords. spriteBox holds the attacking sprite's
	 * box offset by the sprite position.
	 */
	public static short[]	attackBox		= new short[4];
	public static short[]	spriteBox		= new short[4];

	public Vector			entities		= new Vector();

	public final void clearAll()
	{
		if (this.entities == null)
		{
			return;
		}
		// Each sprite is reset before the list is emptied.
		for (int i = 0x00; i < this.entities.size(); i++)
		{
			((Entity) this.entities.get(i)).sprite.reset();
		}
		this.entities.clear();
	}

	/**
	 * Spawns a unit (mode -1) from row cfgId of unitData. The colKind column picks the spawn
	 * sound, and colCopies sets how many copies appear.
	 */
	public final void spawn(int x, int y, int cfgId)
	{
		Entity entity = new Entity(this, cfgId);
		entity.setPosition(x, y);
		entity.sprite.setFlag(8);
		// For colKind 14, colTicks from the same row sets how many times the animation loops.
		if (AchievementData.unitData[cfgId][UnitSlot.colKind] == 14)
		{
			GameCanvas.soundManager.playSound(SoundManager.cardTimeStopSound);
			entity.sprite.clearFlag(15);
			entity.sprite.loopCount = AchievementData.unitData[cfgId][UnitSlot.colTicks];
		}
		if (AchievementData.unitData[cfgId][UnitSlot.colKind] == 50)
		{
			GameCanvas.soundManager.playSound(SoundManager.cardZhaoSound);
		}
		// The kind checks are independent. Kind 14 plays the time-stop sound, kinds 2 to 13 the
		// common card sound, and kind 1 the gold sound.
		if (AchievementData.unitData[cfgId][UnitSlot.colKind] >= 2 && AchievementData.unitData[cfgId][UnitSlot.colKind] <= 13)
		{
			GameCanvas.soundManager.playSound(SoundManager.commonCardSound);
		}
		if (AchievementData.unitData[cfgId][UnitSlot.colKind] == 1)
		{
			GameCanvas.soundManager.playSound(SoundManager.getGoldSound);
		}
		this.entities.add(entity);
		// A colCopies of 3 adds two copies. Copy 0 is offset by randomRange(0, 20) minus 10 on
		// each axis, with delay randomRange(0, 5). Copy 1 is offset by randomRange(0, 40) minus
		// 20, with delay randomRange(8, 13). A value of 0 or 1 adds no copies.
		short skill = AchievementData.unitData[cfgId][UnitSlot.colCopies];
		// extra copies scattered around the spawn point, each starting a little later
		for (int i = 0x00; i < skill - 0x01; i++)
		{
			Entity copy = new Entity(this, cfgId);
			copy.setPosition(GameUtil.randomRange(0x00, ((i * 0x14) + 0x14)) - (((i * 0x14) + 0x14) >> 0x01) + x, GameUtil.randomRange(0x00, ((i * 0x14) + 0x14)) - (((i * 0x14) + 0x14) >> 0x01) + y);
			copy.sprite.setFlag(8);
			copy.delay = GameUtil.randomRange(i * 0x08, (i * 0x08) + 0x05);
			this.entities.add(copy);
		}
	}

	public final void spawnOnce(int animId, int baseAnim, int minValue, int maxValue, int x, int y)
	{
		// Always uses kindEffect and sets sprite flag 8, which spawnEffect does not set.
		Entity entity = new Entity(this, kindEffect, animId, baseAnim, minValue, maxValue);
		entity.setPosition(x, y);
		entity.sprite.setFlag(8);
		this.entities.add(entity);
	}

	public final void spawnEffect(int mode, int animId, int baseAnim, int minValue, int maxValue, int x, int y)
	{
		Entity entity = new Entity(this, mode, animId, baseAnim, minValue, maxValue);
		entity.setPosition(x, y);
		this.entities.add(entity);
	}

	public final void updateAndDraw(Graphics g)
	{
		if (this.entities == null)
		{
			return;
		}
		// Cleared each frame and set again while any unit entity is drawn.
		GameCanvas.unitPresent = false;
		Actor actor = null;
		for (int i = 0x00; i < this.entities.size(); i++)
		{
			Entity entity = (Entity) this.entities.get(i);
			// A delayed entity is neither updated nor drawn until its delay reaches 0.
			if (entity.delay > 0x00)
			{
				entity.delay--;
			}
			else
			{
				if (entity.active)
				{
					if (entity.sprite.currentAnim != entity.baseAnim)
					{
						entity.sprite.setAnimation(entity.baseAnim);
					}
					if (entity.mode == kindGold)
					{
						// drift towards (180, 0) and collect once close to the top
						entity.setPosition(entity.sprite.getX() + ((0xB4 - entity.sprite.getX()) / 0x0A), entity.sprite.getY() - (entity.sprite.getY() / 0x0A));
						if (GameUtil.abs(entity.sprite.getY() - Camera.cameraY) <= 0x0A)
						{
							GameCanvas.soundManager.playSound(SoundManager.getGoldSound);
							// The reward is randomRange(minValue, maxValue) plus 1.
							GameCanvas.gold += GameUtil.randomRange(entity.minValue, entity.maxValue) + 0x01;
							this.entities.remove(i);
							i--;
							continue;
						}
					}
					else if (entity.mode == kindPoints)
					{
						// A points entity pays out and is removed on its first active frame,
						// without being drawn, and then the pay data is saved.
						GameCanvas.instance.points += GameUtil.randomRange(entity.minValue, entity.maxValue) + 0x01;
						this.entities.remove(i);
						i--;
						GameCanvas.savePayData();
						continue;
					}
				}
				// Units whose unitStats column 11 is 1 are pinned to (240, 160) and drawn with
				// drawAbsolute instead of at their own position.
				if ((entity.mode == -0x01) && AchievementData.unitStats[entity.cfgId][0x0B] == 0x01)
				{
					entity.sprite.setPosition(0xF0, 0xA0);
					entity.sprite.update();
					entity.sprite.drawAbsolute(g);
				}
				else
				{
					entity.sprite.update();
					entity.sprite.draw(g);
				}
				if (entity.mode == -0x01)
				{
					GameCanvas.unitPresent = true;
					int cid = entity.cfgId;
					// This check and the hit test below run on every frame where isAnimDone is
					// true, before the flag-4 check removes the entity.
					if (AchievementData.unitData[cid][UnitSlot.colKind] == 15 && entity.sprite.isAnimDone())
					{
						GameCanvas.soundManager.playSound(SoundManager.bigBombSound);
					}
					if ((AchievementData.unitData[cid][UnitSlot.colDamage] > 0x00 || AchievementData.unitData[cid][UnitSlot.colKind] == 14) && entity.sprite.isAnimDone())
					{
						// Box type 2 of the base animation is offset by the sprite position into
						// spriteBox.
						short[] attackWindow = entity.sprite.getBox((byte) 0x02, entity.baseAnim, entity.sprite.boxBuffer);
						SpriteManager.spriteBox[0] = (short) (attackWindow[0] + entity.sprite.getX());
						SpriteManager.spriteBox[1] = (short) (attackWindow[1] + entity.sprite.getY());
						SpriteManager.spriteBox[2] = (short) (attackWindow[2] + entity.sprite.getX());
						SpriteManager.spriteBox[3] = (short) (attackWindow[3] + entity.sprite.getY());
						int actorIndex = GameCanvas.firstActorIndex;
						// The element sets the ripple strength (0 gives 30, 1 gives 15, 2 gives
						// 25) and the sound. Element 2 also fills the 480 by 320 area white. Other
						// values skip these effects.
						switch (AchievementData.unitData[entity.cfgId][UnitSlot.colElement])
						{
						case 0x00:
							GameCanvas.ripple.disturb(entity.sprite.getX() - Camera.cameraX, entity.sprite.getY() - Camera.cameraY, 0x1E);
							GameCanvas.soundManager.playSound(SoundManager.fireballSound);
							GameCanvas.instance.shake(0x10, 0x10);
							break;
						case 0x01:
							GameCanvas.ripple.disturb(entity.sprite.getX() - Camera.cameraX, entity.sprite.getY() - Camera.cameraY, 0x0F);
							GameCanvas.soundManager.playSound(SoundManager.iceballSound);
							GameCanvas.instance.shake(0x10, 0x10);
							break;
						case 0x02:
							GameCanvas.ripple.disturb(entity.sprite.getX() - Camera.cameraX, entity.sprite.getY() - Camera.cameraY, 0x19);
							g.setColor(0xFFFFFF);
							g.fillRect(0x00, 0x00, 0x1E0, 0x140);
							GameCanvas.soundManager.playSound(SoundManager.elecballSound);
							GameCanvas.instance.shake(0x10, 0x10);
						}
						// Walks the actor list through nextActorIndex until it reaches -1.
						for (; actorIndex != -0x01; actorIndex = GameCanvas.nextActorIndex[actorIndex])
						{
							actor = GameCanvas.actors[actorIndex];
							short actorKind = GameDataLoader.configHeights[actor.classId];
							// Targets skip actors with either flag bit in 0x80000020 and actors in
							// taskState 2 or 125. Only configHeights kinds 10, 11 and 60 are hit.
							if ((!actor.hasFlag(0x80000020)) && actor.taskState != 0x02 && actor.taskState != 0x7D && (actorKind == 0x0A || actorKind == 0x0B || actorKind == 0x3C))
							{
								actor.copyCoords(0x01, SpriteManager.attackBox);
								if (GameUtil.intersects(SpriteManager.spriteBox, SpriteManager.attackBox))
								{
									if (AchievementData.unitData[entity.cfgId][UnitSlot.colKind] == 14)
									{
										Enemy target = (Enemy) actor;
										// colKind 14 does no damage. Instead it sets deathTimer,
										// except on targets in taskState 2 or 4.
										if (target.taskState != 0x02 && target.taskState != 0x04)
										{
											target.deathTimer = 0x02;
										}
									}
									else
									{
										// Damage is passed to hitByPlayer negated.
										short damage = AchievementData.unitData[entity.cfgId][UnitSlot.colDamage];
										Enemy target = (Enemy) actor;
										if (AchievementData.unitData[entity.cfgId][UnitSlot.colStripsShield] == 0x01)
										{
											target.breakShield();
										}
										if (AchievementData.unitData[entity.cfgId][UnitSlot.colElement] == UnitSlot.modeNone)
										{
											// The hit origin is stored shifted left by 8 bits:
											// sprite x 100 with cameraX 20 gives 120 << 8 = 30720.
											target.hitFromX = entity.sprite.getX() + Camera.cameraX << 0x08;
											target.hitFromY = entity.sprite.getY() + Camera.cameraY << 0x08;
											target.hitByPlayer(-damage, true);
										}
										else
										{
											target.hitByPlayer(-damage, false);
										}
										// Status effects only go to kinds 10 and 11, not 60. The
										// status id equals the element.
										if (GameDataLoader.configHeights[target.classId] == 0x0A || GameDataLoader.configHeights[target.classId] == 0x0B)
										{
											switch (AchievementData.unitData[entity.cfgId][UnitSlot.colElement])
											{
											case 0x00:
												target.addStatusEffect(0x00, AchievementData.unitData[entity.cfgId][UnitSlot.colStatusTicks], AchievementData.unitData[entity.cfgId][UnitSlot.colStatusPercent]);
												break;
											case 0x01:
												target.addStatusEffect(0x01, AchievementData.unitData[entity.cfgId][UnitSlot.colStatusTicks], AchievementData.unitData[entity.cfgId][UnitSlot.colStatusPercent]);
												break;
											case 0x02:
												target.addStatusEffect(0x02, AchievementData.unitData[entity.cfgId][UnitSlot.colStatusTicks], AchievementData.unitData[entity.cfgId][UnitSlot.colStatusPercent]);
											}
										}
									}
								}
							}
						}
					}
				}
				else
				{
					// Only entities that are not units count down their lifetime. From 100, the
					// animation steps at frame 70 and the entity is removed at frame 100, unless
					// it is active.
					entity.lifeTime--;
					if (entity.lifeTime == 0x1E && !entity.active)
					{
						entity.sprite.setAnimation(entity.sprite.currentAnim + 1);
					}
					if (entity.lifeTime <= 0x00 && !entity.active)
					{
						this.entities.remove(i);
						i--;
						continue;
					}
				}
				// Sprite flag 4 ends a mode 2 or unit entity. A unit first applies the reward
				// chosen by its colKind.
				if ((entity.mode == kindEffect || entity.mode == -0x01) && entity.sprite.hasFlag(0x04))
				{
					if (entity.mode == -0x01)
					{
						int cid = entity.cfgId;
						int actorIndex = GameCanvas.firstActorIndex;
						// Kinds with no case here, such as 14, give no reward.
						switch (AchievementData.unitData[cid][UnitSlot.colKind])
						{
						case 0x00:
							// keyValue is 0 when colAmount is 1, and 1 for any other value.
							GameCanvas.keyTriggered = true;
							if (AchievementData.unitData[cid][UnitSlot.colAmount] == 0x01)
							{
								GameCanvas.keyValue = 0x00;
							}
							else
							{
								GameCanvas.keyValue = 0x01;
							}
							break;
						case 0x01:
							GameCanvas.gold += AchievementData.unitData[cid][UnitSlot.colAmount];
							break;
						case 0x02:
							GameCanvas.gems += AchievementData.unitData[cid][UnitSlot.colAmount];
							break;
						case 0x03:
							// Cases 3 to 13 follow one pattern: raise the flag, add colTicks to
							// the counter, and store colAmount.
							GameCanvas.slowEnabled = true;
							// Timers add up while amounts overwrite. Two slow pickups of 100 ticks
							// give 200 ticks, and hitLimit keeps the second colAmount.
							GameCanvas.slowTimer += AchievementData.unitData[cid][UnitSlot.colTicks];
							GameCanvas.hitLimit = AchievementData.unitData[cid][UnitSlot.colAmount];
							break;
						case 0x04:
							GameCanvas.frostEnabled = true;
							GameCanvas.frostTimer += AchievementData.unitData[cid][UnitSlot.colTicks];
							GameCanvas.bonusPercent = AchievementData.unitData[cid][UnitSlot.colAmount];
							break;
						case 0x05:
							GameCanvas.stunEnabled = true;
							GameCanvas.stunTimer += AchievementData.unitData[cid][UnitSlot.colTicks];
							GameCanvas.stunAmount = AchievementData.unitData[cid][UnitSlot.colAmount];
							break;
						case 0x06:
							GameCanvas.chainEnabled = true;
							GameCanvas.chainTimer += AchievementData.unitData[cid][UnitSlot.colTicks];
							GameCanvas.chainExtraTargets = AchievementData.unitData[cid][UnitSlot.colAmount];
							break;
						case 0x07:
							GameCanvas.multiEnabled = true;
							GameCanvas.multiTimer += AchievementData.unitData[cid][UnitSlot.colTicks];
							GameCanvas.multiAmount = AchievementData.unitData[cid][UnitSlot.colAmount];
							break;
						case 0x08:
							GameCanvas.freezeEnabled = true;
							GameCanvas.freezeTimer += AchievementData.unitData[cid][UnitSlot.colTicks];
							GameCanvas.freezeAmount = AchievementData.unitData[cid][UnitSlot.colAmount];
							break;
						case 0x09:
							GameCanvas.poisonEnabled = true;
							GameCanvas.poisonTimer += AchievementData.unitData[cid][UnitSlot.colTicks];
							GameCanvas.poisonAmount = AchievementData.unitData[cid][UnitSlot.colAmount];
							break;
						case 0x0C:
							GameCanvas.shieldEnabled = true;
							GameCanvas.shieldTimer += AchievementData.unitData[cid][UnitSlot.colTicks];
							GameCanvas.shieldAmount = AchievementData.unitData[cid][UnitSlot.colAmount];
							break;
						case 0x0D:
							GameCanvas.burnEnabled = true;
							GameCanvas.burnTimer += AchievementData.unitData[cid][UnitSlot.colTicks];
							GameCanvas.specialChance = AchievementData.unitData[cid][UnitSlot.colAmount];
							break;
						case 0x0F:
							// Kind 15 makes a strength-80 ripple at (240, 160) and zeroes
							// stateVars[3] of every kind-60 actor that is not in taskState 2.
							GameCanvas.ripple.disturb(0xF0, 0xA0, 0x50);
							for (; actorIndex != -0x01; actorIndex = GameCanvas.nextActorIndex[actorIndex])
							{
								actor = GameCanvas.actors[actorIndex];
								short actorKind = GameDataLoader.configHeights[actor.classId];
								if (actor.taskState != 0x02 && (actorKind == 0x3C))
								{
									actor.stateVars[0x03] = 0x00;
								}
							}
							break;
						case 0x32:
							// Kind 50 gives every kind-10 or kind-11 actor that passes the flag
							// and taskState checks status 50, using colTicks and colStatusPercent.
							for (; actorIndex != -0x01; actorIndex = GameCanvas.nextActorIndex[actorIndex])
							{
								actor = GameCanvas.actors[actorIndex];
								short actorKind = GameDataLoader.configHeights[actor.classId];
								if ((!actor.hasFlag(0x80000020)) && actor.taskState != 0x02 && (actorKind == 0x0A || actorKind == 0x0B))
								{
									((Enemy) actor).addStatusEffect(0x32, AchievementData.unitData[cid][UnitSlot.colTicks], AchievementData.unitData[cid][UnitSlot.colStatusPercent]);
								}
							}
						}
					}
					// Effects and units are both removed after any reward is applied.
					this.entities.remove(i);
					i--;
				}
			}
		}
	}
}
