/*
 * Moves every live shot toward its target once per tick, then resolves its hit on the following
 * tick. Each constructor registers the new shot in the shared live list. updateAll advances, lands
 * or resolves each one, renderAll draws each from its x and y, and clearAll empties the list. A
 * shot passes through three states: moving by its source's stateVars[9] each tick, arrived with
 * frame 16 and dead set, then resolved and removed. Damage comes from the source tower's
 * stateVars[0], scaled by marking, the multi effect or the frost bonus, and goes to the shield or
 * to health depending on friendly and the victim's stateVars[7].
 */
package app.combat;

import app.data.AchievementData;
import app.display.Graphics;
import app.game2.GameCanvas;
import app.game2.Palette;
import app.path.TrigMath;
import app.resource.GameDataLoader;
import app.anim.Sprite;

import java.util.Enumeration;
import java.util.Vector;

/**
 * A shot that flies to its target's position and applies its source's damage on the tick after it
 * arrives.
 */
public final class Projectile implements Palette {
    /**
     * Shared by every shot. The constructors append to it, and updateAll removes a shot in the
     * same pass that resolves it, so renderAll never meets a shot whose sprite was nulled.
     */
    private static Vector live = new Vector(100);
    /**
     * Read only when choosing between damageShield and takeDamage: a friendly shot always goes to
     * takeDamage.
     */
    public boolean friendly = false;
    /**
     * May be null, in which case the shot flies toward the origin and vanishes without any hit
     * when it arrives.
     */
    private Actor target;
    /**
     * Supplies the damage (stateVars[0]), the step length (stateVars[9]), the area radius
     * (stateVars[10]), the attributes and the marking used on impact.
     */
    private Tower source;
    private Sprite sprite;
    /**
     * Current position in whole units, compared directly with targetX and targetY and copied to
     * the sprite by renderAll.
     */
    public int x;
    public int y;
    /**
     * The animation set at construction. On arrival only the sprite switches to 16; this field
     * keeps its value.
     */
    public int frame;
    private int impactAnim;
    /**
     * Last known target position in whole units, frozen once the target's taskState is 2.
     */
    private int targetX;
    private int targetY;
    /**
     * Set on the arrival tick. The next updateAll resolves the hit and removes the shot.
     */
    private boolean dead;

    /**
     * Differs from the eight-argument form only in setting friendly. impactAnim is the animation of
     * the effect shown on impact.
     */
    public Projectile(Sprite sprite, Actor target, Tower source, int x, int y, int frame, int impactAnim) {
        this.friendly = true;
        this.target = target;
        this.source = source;
        this.sprite = sprite;
        this.x = x;
        this.y = y;
        this.frame = frame;
        this.impactAnim = impactAnim;
        if (this.target != null) {
            // Positions are fixed point with 8 fraction bits, and the shot works in whole units:
            // posX 2560 gives 10. Without a target, targetX and targetY stay at 0,0.
            this.targetX = this.target.posX >> 8;
            this.targetY = this.target.posY >> 8;
        }
        // The sprite must not be null, since setAnimation is called on it unconditionally.
        this.sprite.setAnimation(this.frame);
        // Registration is immediate, but a shot created during updateAll is not in that pass's
        // snapshot, so it first moves on the next tick.
        live.addElement(this);
    }

    /**
     * flag is not read. This form makes the shot unfriendly, which lets damageShield apply to targets
     * whose stateVars[7] is above 0.
     */
    public Projectile(Sprite sprite, Actor target, Tower source, int x, int y, int frame, int impactAnim, byte flag) {
        this.target = target;
        this.source = source;
        this.sprite = sprite;
        this.x = x;
        this.y = y;
        this.frame = frame;
        this.impactAnim = impactAnim;
        if (this.target != null) {
            this.targetX = this.target.posX >> 8;
            this.targetY = this.target.posY >> 8;
        }
        this.friendly = false;
        this.sprite.setAnimation(this.frame);
        live.addElement(this);
    }

    /**
     * Runs one tick for each registered shot, with three outcomes: a dead shot is resolved and
     * removed, a shot within one step arrives, and any other shot moves one step.
     */
    public static void updateAll() {
        // Iterates a snapshot, so removeElement inside the loop and shots added meanwhile do not
        // disturb the enumeration.
        for (Enumeration e = ((Vector) live.clone()).elements(); e.hasMoreElements();) {
            Projectile proj = (Projectile) e.nextElement();
            // The shot keeps following the target until its taskState becomes 2. After that it
            // flies to the last recorded spot.
            if (proj.target != null && proj.target.taskState != 2) {
                proj.targetX = proj.target.posX >> 8;
                proj.targetY = proj.target.posY >> 8;
            }
            // Tracking above has already run this tick. A target that moved between arrival and
            // resolution is followed for the effect position, while proj.x and proj.y stay at the
            // landing spot.
            if (proj.dead) {
                // The flight sprite is given up before any impact effect is acquired below.
                if (proj.sprite != null) {
                    proj.sprite.release();
                }
                proj.sprite = null;
                // With no target there is nothing to hit, so the shot is only removed.
                if (proj.target == null) {
                    // A null target gets no effect sprite and no damage.
                    live.removeElement(proj);
                } else {
                    // Class config 22 hits every qualifying actor in range of where the shot
                    // landed. Every other class hits only the target.
                    if (GameDataLoader.configHeights[proj.source.classId] == 22) {
                        // acquire can return null. The effect is then skipped, but damage is still
                        // applied.
                        Sprite s = Sprite.acquire();
                        if (s != null) {
                            s.setAnimation(proj.impactAnim);
                            // Unlike the single-target branch, this effect goes at the target's
                            // position rather than at the centre of its rectangle.
                            s.setPosition(proj.target.posX >> 8, proj.target.posY >> 8);
                        }
                        // Walks the actors as a linked chain: firstActorIndex starts it,
                        // nextActorIndex[i] gives the next slot, and -1 ends it.
                        int cursor = GameCanvas.firstActorIndex;
                        // Source attribute 0x40 selects victims with attribute 0x20, and 0x80
                        // selects 0x10. A source with both gives mask 0x30.
                        int mask = 0;
                        if (proj.source.hasAttr(0x40)) {
                            mask |= 0x20;
                        }
                        if (proj.source.hasAttr(0x80)) {
                            mask |= 0x10;
                        }
                        for (; cursor != -1; cursor = GameCanvas.nextActorIndex[cursor]) {
                            // The target and every actor that gets hit must be Enemy instances, or
                            // the casts below fail.
                            Actor victim = GameCanvas.actors[cursor];
                            // A victim is hit when it has the mask attribute, lacks flag bits
                            // 0x80000020 and has a taskState other than 2. A victim whose class
                            // config is 60 and whose taskState is neither 2 nor 11 is also hit. It
                            // is skipped only when both tests fail.
                            if ((!victim.hasAttr((byte) mask) || victim.hasFlag(0x80000020) || victim.taskState == 2)
                                    && (GameDataLoader.configHeights[victim.classId] != 60 || victim.taskState == 2 || victim.taskState == 11)) {
                                continue;
                            }
                            // Distance is measured from the landing spot, proj.x and proj.y, not
                            // from the target. A victim at exactly stateVars[10] is outside the
                            // area.
                            if (!(TrigMath.approxDistance(proj.x - (victim.posX >> 8), proj.y - (victim.posY >> 8)) < proj.source.stateVars[10])) {
                                continue;
                            }
                            // The same damage rule holds in every branch. If the source is marked,
                            // stateVars[0] is scaled by its marker's stateVars[10] percent: 50 at
                            // 20 gives 50 * 120 / 100 = 60. Otherwise, the multi effect scales it
                            // by AchievementData.upgradeTable[12][1] percent. Otherwise it is used
                            // unscaled. Amounts are passed negated, and the target's hitFromX and
                            // hitFromY are set to the source position before each hit.
                            if (proj.source.marked) {
                                ((Enemy) proj.target).hitFromX = proj.source.posX;
                                ((Enemy) proj.target).hitFromY = proj.source.posY;
                                // With freezeEnabled, each hit victim first gets status effect 0,
                                // whose ticks and percent come from row projectileStatusRow of
                                // unitData.
                                if (GameCanvas.freezeEnabled) {
                                    ((Enemy) victim).addStatusEffect(0, AchievementData.unitData[UnitSlot.projectileStatusRow][UnitSlot.colStatusTicks], AchievementData.unitData[UnitSlot.projectileStatusRow][UnitSlot.colStatusPercent]);
                                }
                                // Targets with stateVars[7] above 0 take shield damage from unfriendly
                                // shots. Everything else takes plain damage.
                                if (((Enemy) victim).stateVars[7] > 0 && !proj.friendly) {
                                    ((Enemy) victim).damageShield(-(proj.source.stateVars[0] * (proj.source.markedBy.stateVars[10] + 100) / 100), false, 1, true);
                                } else {
                                    ((Enemy) victim).takeDamage(-(proj.source.stateVars[0] * (proj.source.markedBy.stateVars[10] + 100) / 100), false, 1, true);
                                }
                            } else {
                                // Marking takes precedence over the multi effect: this branch runs
                                // only for unmarked sources, and only when both multiEnabled and
                                // multiReady are set.
                                if (GameCanvas.multiEnabled && GameCanvas.multiReady) {
                                    ((Enemy) proj.target).hitFromX = proj.source.posX;
                                    ((Enemy) proj.target).hitFromY = proj.source.posY;
                                    if (GameCanvas.freezeEnabled) {
                                        ((Enemy) victim).addStatusEffect(0, AchievementData.unitData[UnitSlot.projectileStatusRow][UnitSlot.colStatusTicks], AchievementData.unitData[UnitSlot.projectileStatusRow][UnitSlot.colStatusPercent]);
                                    }
                                    if (((Enemy) victim).stateVars[7] > 0 && !proj.friendly) {
                                        ((Enemy) victim).damageShield(-(proj.source.stateVars[0] * (AchievementData.upgradeTable[12][1] + 100) / 100), false, 1, true);
                                    } else {
                                        ((Enemy) victim).takeDamage(-(proj.source.stateVars[0] * (AchievementData.upgradeTable[12][1] + 100) / 100), false, 1, true);
                                    }
                                    // Moves on to the next actor, so the unscaled hit below is not
                                    // applied as well.
                                    continue;
                                }
                                ((Enemy) proj.target).hitFromX = proj.source.posX;
                                ((Enemy) proj.target).hitFromY = proj.source.posY;
                                // Plain hit: stateVars[0] is negated and used unscaled, with the
                                // same freeze and shield rules.
                                if (GameCanvas.freezeEnabled) {
                                    ((Enemy) victim).addStatusEffect(0, AchievementData.unitData[UnitSlot.projectileStatusRow][UnitSlot.colStatusTicks], AchievementData.unitData[UnitSlot.projectileStatusRow][UnitSlot.colStatusPercent]);
                                }
                                if (((Enemy) victim).stateVars[7] > 0 && !proj.friendly) {
                                    ((Enemy) victim).damageShield(-proj.source.stateVars[0], false, 1, true);
                                } else {
                                    ((Enemy) victim).takeDamage(-proj.source.stateVars[0], false, 1, true);
                                }
                            }
                        }
                    } else if (proj.target != null && proj.target.taskState != 2 && !proj.target.hasFlag(0x80000100)) {
                        // Single-target impact. If the target's taskState is 2 or it has flag bits
                        // 0x80000100, this is skipped and the shot is removed with no damage.
                        Sprite s = Sprite.acquire();
                        // As in the area branch, damage is applied even when no effect sprite
                        // could be acquired.
                        if (s != null) {
                            // The effect goes to the middle of the target's rectangle. + binds
                            // tighter than >>, so edges 10 and 30 give 20.
                            proj.target.copyCoords(1, Actor.clipX);
                            s.setAnimation(proj.impactAnim);
                            s.setPosition(Actor.clipX[0] + Actor.clipX[2] >> 1, Actor.clipX[1] + Actor.clipX[3] >> 1);
                        }
                        // For class config 20 the second damage argument is true. The third is
                        // hitLimit while slowEnabled is set, and 100 otherwise.
                        if (GameDataLoader.configHeights[proj.source.classId] == 20) {
                            if (GameCanvas.slowEnabled) {
                                // The shield test comes first, and within each side marking is
                                // checked before multi, then plain. Every class branch below
                                // repeats this order.
                                if (((Enemy) proj.target).stateVars[7] > 0 && !proj.friendly) {
                                    // markedBy is read only when marked is set, so a marked source
                                    // needs a non-null markedBy.
                                    if (proj.source.marked) {
                                        ((Enemy) proj.target).hitFromX = proj.source.posX;
                                        ((Enemy) proj.target).hitFromY = proj.source.posY;
                                        ((Enemy) proj.target).damageShield(-(proj.source.stateVars[0] * (proj.source.markedBy.stateVars[10] + 100) / 100), true, GameCanvas.hitLimit, true);
                                    } else if (GameCanvas.multiEnabled && GameCanvas.multiReady) {
                                        ((Enemy) proj.target).hitFromX = proj.source.posX;
                                        ((Enemy) proj.target).hitFromY = proj.source.posY;
                                        ((Enemy) proj.target).damageShield(-(proj.source.stateVars[0] * (AchievementData.upgradeTable[12][1] + 100) / 100), true, GameCanvas.hitLimit, true);
                                    } else {
                                        ((Enemy) proj.target).hitFromX = proj.source.posX;
                                        ((Enemy) proj.target).hitFromY = proj.source.posY;
                                        ((Enemy) proj.target).damageShield(-proj.source.stateVars[0], true, GameCanvas.hitLimit, true);
                                    }
                                } else if (proj.source.marked) {
                                    ((Enemy) proj.target).hitFromX = proj.source.posX;
                                    ((Enemy) proj.target).hitFromY = proj.source.posY;
                                    ((Enemy) proj.target).takeDamage(-(proj.source.stateVars[0] * (proj.source.markedBy.stateVars[10] + 100) / 100), true, GameCanvas.hitLimit, true);
                                } else if (GameCanvas.multiEnabled && GameCanvas.multiReady) {
                                    ((Enemy) proj.target).hitFromX = proj.source.posX;
                                    ((Enemy) proj.target).hitFromY = proj.source.posY;
                                    ((Enemy) proj.target).takeDamage(-(proj.source.stateVars[0] * (AchievementData.upgradeTable[12][1] + 100) / 100), true, GameCanvas.hitLimit, true);
                                } else {
                                    ((Enemy) proj.target).hitFromX = proj.source.posX;
                                    ((Enemy) proj.target).hitFromY = proj.source.posY;
                                    ((Enemy) proj.target).takeDamage(-proj.source.stateVars[0], true, GameCanvas.hitLimit, true);
                                }
                            } else if (((Enemy) proj.target).stateVars[7] > 0 && !proj.friendly) {
                                // Same three-way scaling as above, with third argument 100 because
                                // slowEnabled is off.
                                if (proj.source.marked) {
                                    ((Enemy) proj.target).hitFromX = proj.source.posX;
                                    ((Enemy) proj.target).hitFromY = proj.source.posY;
                                    ((Enemy) proj.target).damageShield(-(proj.source.stateVars[0] * (proj.source.markedBy.stateVars[10] + 100) / 100), true, 100, true);
                                } else if (GameCanvas.multiEnabled && GameCanvas.multiReady) {
                                    ((Enemy) proj.target).hitFromX = proj.source.posX;
                                    ((Enemy) proj.target).hitFromY = proj.source.posY;
                                    ((Enemy) proj.target).damageShield(-(proj.source.stateVars[0] * (AchievementData.upgradeTable[12][1] + 100) / 100), true, 100, true);
                                } else {
                                    ((Enemy) proj.target).hitFromX = proj.source.posX;
                                    ((Enemy) proj.target).hitFromY = proj.source.posY;
                                    ((Enemy) proj.target).damageShield(-proj.source.stateVars[0], true, 100, true);
                                }
                            } else if (proj.source.marked) {
                                ((Enemy) proj.target).hitFromX = proj.source.posX;
                                ((Enemy) proj.target).hitFromY = proj.source.posY;
                                ((Enemy) proj.target).takeDamage(-(proj.source.stateVars[0] * (proj.source.markedBy.stateVars[10] + 100) / 100), true, 100, true);
                            } else if (GameCanvas.multiEnabled && GameCanvas.multiReady) {
                                ((Enemy) proj.target).hitFromX = proj.source.posX;
                                ((Enemy) proj.target).hitFromY = proj.source.posY;
                                ((Enemy) proj.target).takeDamage(-(proj.source.stateVars[0] * (AchievementData.upgradeTable[12][1] + 100) / 100), true, 100, true);
                            } else {
                                ((Enemy) proj.target).hitFromX = proj.source.posX;
                                ((Enemy) proj.target).hitFromY = proj.source.posY;
                                ((Enemy) proj.target).takeDamage(-proj.source.stateVars[0], true, 100, true);
                            }
                        } else if (GameDataLoader.configHeights[proj.source.classId] == 23) {
                            // For class config 23 with frostEnabled, damage is raised by
                            // bonusPercent percent. Without frostEnabled it is one plain hit.
                            if (GameCanvas.frostEnabled) {
                                // Frost damage is scaled in two stages, with integer division
                                // after each. stateVars[0] 50, bonusPercent 20 and marker 10 give
                                // 50 * 120 / 100 = 60, then 60 * 110 / 100 = 66. In the plain form
                                // the amount is negated before scaling. Division truncates toward
                                // zero, so -33 * 120 / 100 is -39, the same size as the other
                                // forms give.
                                if (((Enemy) proj.target).stateVars[7] > 0 && !proj.friendly) {
                                    if (proj.source.marked) {
                                        ((Enemy) proj.target).hitFromX = proj.source.posX;
                                        ((Enemy) proj.target).hitFromY = proj.source.posY;
                                        ((Enemy) proj.target).damageShield(-(proj.source.stateVars[0] * (GameCanvas.bonusPercent + 100) / 100 * (proj.source.markedBy.stateVars[10] + 100) / 100), false, GameCanvas.hitLimit, true);
                                    } else if (GameCanvas.multiEnabled && GameCanvas.multiReady) {
                                        ((Enemy) proj.target).hitFromX = proj.source.posX;
                                        ((Enemy) proj.target).hitFromY = proj.source.posY;
                                        ((Enemy) proj.target).damageShield(-(proj.source.stateVars[0] * (GameCanvas.bonusPercent + 100) / 100 * (AchievementData.upgradeTable[12][1] + 100) / 100), false, GameCanvas.hitLimit, true);
                                    } else {
                                        ((Enemy) proj.target).hitFromX = proj.source.posX;
                                        ((Enemy) proj.target).hitFromY = proj.source.posY;
                                        ((Enemy) proj.target).damageShield(-proj.source.stateVars[0] * (GameCanvas.bonusPercent + 100) / 100, false, GameCanvas.hitLimit, true);
                                    }
                                } else if (proj.source.marked) {
                                    ((Enemy) proj.target).hitFromX = proj.source.posX;
                                    ((Enemy) proj.target).hitFromY = proj.source.posY;
                                    ((Enemy) proj.target).takeDamage(-(proj.source.stateVars[0] * (GameCanvas.bonusPercent + 100) / 100 * (proj.source.markedBy.stateVars[10] + 100) / 100), false, GameCanvas.hitLimit, true);
                                } else if (GameCanvas.multiEnabled && GameCanvas.multiReady) {
                                    ((Enemy) proj.target).hitFromX = proj.source.posX;
                                    ((Enemy) proj.target).hitFromY = proj.source.posY;
                                    ((Enemy) proj.target).takeDamage(-(proj.source.stateVars[0] * (GameCanvas.bonusPercent + 100) / 100 * (AchievementData.upgradeTable[12][1] + 100) / 100), false, GameCanvas.hitLimit, true);
                                } else {
                                    ((Enemy) proj.target).hitFromX = proj.source.posX;
                                    ((Enemy) proj.target).hitFromY = proj.source.posY;
                                    ((Enemy) proj.target).takeDamage(-proj.source.stateVars[0] * (GameCanvas.bonusPercent + 100) / 100, false, GameCanvas.hitLimit, true);
                                }
                            } else if (((Enemy) proj.target).stateVars[7] > 0 && !proj.friendly) {
                                // Without frostEnabled, config 23 hits exactly like the default
                                // branch, with second argument false and third 1.
                                if (proj.source.marked) {
                                    ((Enemy) proj.target).hitFromX = proj.source.posX;
                                    ((Enemy) proj.target).hitFromY = proj.source.posY;
                                    ((Enemy) proj.target).damageShield(-(proj.source.stateVars[0] * (proj.source.markedBy.stateVars[10] + 100) / 100), false, 1, true);
                                } else if (GameCanvas.multiEnabled && GameCanvas.multiReady) {
                                    ((Enemy) proj.target).hitFromX = proj.source.posX;
                                    ((Enemy) proj.target).hitFromY = proj.source.posY;
                                    ((Enemy) proj.target).damageShield(-(proj.source.stateVars[0] * (AchievementData.upgradeTable[12][1] + 100) / 100), false, 1, true);
                                } else {
                                    ((Enemy) proj.target).hitFromX = proj.source.posX;
                                    ((Enemy) proj.target).hitFromY = proj.source.posY;
                                    ((Enemy) proj.target).damageShield(-proj.source.stateVars[0], false, 1, true);
                                }
                            } else if (proj.source.marked) {
                                ((Enemy) proj.target).hitFromX = proj.source.posX;
                                ((Enemy) proj.target).hitFromY = proj.source.posY;
                                ((Enemy) proj.target).takeDamage(-(proj.source.stateVars[0] * (proj.source.markedBy.stateVars[10] + 100) / 100), false, 1, true);
                            } else if (GameCanvas.multiEnabled && GameCanvas.multiReady) {
                                ((Enemy) proj.target).hitFromX = proj.source.posX;
                                ((Enemy) proj.target).hitFromY = proj.source.posY;
                                ((Enemy) proj.target).takeDamage(-(proj.source.stateVars[0] * (AchievementData.upgradeTable[12][1] + 100) / 100), false, 1, true);
                            } else {
                                ((Enemy) proj.target).hitFromX = proj.source.posX;
                                ((Enemy) proj.target).hitFromY = proj.source.posY;
                                ((Enemy) proj.target).takeDamage(-proj.source.stateVars[0], false, 1, true);
                            }
                        } else {
                            // Every other class config: second argument false, third 1, and the
                            // usual choice of shield or health and of marking, multi or plain.
                            if (((Enemy) proj.target).stateVars[7] > 0 && !proj.friendly) {
                                if (proj.source.marked) {
                                    ((Enemy) proj.target).hitFromX = proj.source.posX;
                                    ((Enemy) proj.target).hitFromY = proj.source.posY;
                                    ((Enemy) proj.target).damageShield(-(proj.source.stateVars[0] * (proj.source.markedBy.stateVars[10] + 100) / 100), false, 1, true);
                                } else if (GameCanvas.multiEnabled && GameCanvas.multiReady) {
                                    ((Enemy) proj.target).hitFromX = proj.source.posX;
                                    ((Enemy) proj.target).hitFromY = proj.source.posY;
                                    ((Enemy) proj.target).damageShield(-(proj.source.stateVars[0] * (AchievementData.upgradeTable[12][1] + 100) / 100), false, 1, true);
                                } else {
                                    ((Enemy) proj.target).hitFromX = proj.source.posX;
                                    ((Enemy) proj.target).hitFromY = proj.source.posY;
                                    ((Enemy) proj.target).damageShield(-proj.source.stateVars[0], false, 1, true);
                                }
                            } else if (proj.source.marked) {
                                ((Enemy) proj.target).hitFromX = proj.source.posX;
                                ((Enemy) proj.target).hitFromY = proj.source.posY;
                                ((Enemy) proj.target).takeDamage(-(proj.source.stateVars[0] * (proj.source.markedBy.stateVars[10] + 100) / 100), false, 1, true);
                            } else if (GameCanvas.multiEnabled && GameCanvas.multiReady) {
                                ((Enemy) proj.target).hitFromX = proj.source.posX;
                                ((Enemy) proj.target).hitFromY = proj.source.posY;
                                ((Enemy) proj.target).takeDamage(-(proj.source.stateVars[0] * (AchievementData.upgradeTable[12][1] + 100) / 100), false, 1, true);
                            } else {
                                ((Enemy) proj.target).hitFromX = proj.source.posX;
                                ((Enemy) proj.target).hitFromY = proj.source.posY;
                                ((Enemy) proj.target).takeDamage(-proj.source.stateVars[0], false, 1, true);
                            }
                        }
                    }
                    // Reached after both area and single-target impacts, including the skipped
                    // case, so a dead shot with a target is removed in this same pass.
                    live.removeElement(proj);
                }
            } else if (TrigMath.approxDistance(proj.x - proj.targetX, proj.y - proj.targetY) < proj.source.stateVars[9]) {
                // The shot arrives once the remaining distance is under one step. Snapping to the target
                // means a step never carries it past. Frame 16 shows for the one tick before
                // damage is resolved.
                proj.x = proj.targetX;
                proj.y = proj.targetY;
                proj.sprite.setAnimation(16);
                // dead is checked first on the next tick, so resolution happens before any further
                // movement.
                proj.dead = true;
            } else {
                // Otherwise the shot advances exactly stateVars[9] units toward the target, the same
                // value used as the arrival threshold. This makes source required for every moving
                // shot.
                int angle = TrigMath.angleOf(proj.targetX - proj.x, proj.targetY - proj.y);
                // Any rounding in the step's parts does not matter, because arrival snaps to
                // targetX and targetY once the shot is within one step.
                int dx = TrigMath.cos(proj.source.stateVars[9], angle);
                int dy = TrigMath.sin(proj.source.stateVars[9], angle);
                proj.x += dx;
                proj.y += dy;
            }
        }
    }

    /**
     * Draws shots in list order. Each render refreshes the sprite's position from x and y and
     * calls update on it before drawing.
     */
    public static void renderAll(Graphics g) {
        for (Enumeration e = live.elements(); e.hasMoreElements();) {
            Projectile proj = (Projectile) e.nextElement();
            proj.sprite.setPosition(proj.x, proj.y);
            proj.sprite.update();
            proj.sprite.draw(g);
        }
    }

    /**
     * Drops every shot without calling release on its sprite.
     */
    public static void clearAll() {
        live.removeAllElements();
    }
}
