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
 * A shot that flies to its owner's position and applies its source's damage on the tick after it
 * arrives.
 */
public final class Projectile implements Palette {
    /**
     * Shared by all shots. Only the constructors add to it and only updateAll removes single
     * entries, so every entry still listed has a sprite.
     */
    private static Vector live = new Vector(100);
    public boolean friendly = false;
    private Actor owner;
    private Tower source;
    private Sprite sprite;
    public int x;
    public int y;
    public int frame;
    private int speed;
    private int homeX;
    private int homeY;
    private boolean dead;

    /**
     * Differs from the eight-argument form only in setting friendly. The value passed as speed is
     * also used later as the impact effect's animation.
     */
    public Projectile(Sprite sprite, Actor owner, Tower source, int x, int y, int frame, int speed) {
        this.friendly = true;
        this.owner = owner;
        this.source = source;
        this.sprite = sprite;
        this.x = x;
        this.y = y;
        this.frame = frame;
        this.speed = speed;
        if (this.owner != null) {
            // Positions are fixed point with 8 fraction bits, and the shot works in whole units:
            // posX 2560 gives 10. Without an owner, home stays at 0,0.
            this.homeX = this.owner.posX >> 8;
            this.homeY = this.owner.posY >> 8;
        }
        this.sprite.setAnimation(this.frame);
        live.addElement(this);
    }

    /**
     * flag is not read. This form makes the shot unfriendly, which lets pushBack apply to targets
     * whose stateVars[7] is above 0.
     */
    public Projectile(Sprite sprite, Actor owner, Tower source, int x, int y, int frame, int speed, byte flag) {
        this.owner = owner;
        this.source = source;
        this.sprite = sprite;
        this.x = x;
        this.y = y;
        this.frame = frame;
        this.speed = speed;
        if (this.owner != null) {
            this.homeX = this.owner.posX >> 8;
            this.homeY = this.owner.posY >> 8;
        }
        this.friendly = false;
        this.sprite.setAnimation(this.frame);
        live.addElement(this);
    }

    public static void updateAll() {
        for (Enumeration e = ((Vector) live.clone()).elements(); e.hasMoreElements();) {
            Projectile proj = (Projectile) e.nextElement();
            // The shot keeps following the owner until its taskState becomes 2. After that it
            // flies to the last recorded spot.
            if (proj.owner != null && proj.owner.taskState != 2) {
                proj.homeX = proj.owner.posX >> 8;
                proj.homeY = proj.owner.posY >> 8;
            }
            // A dead shot is resolved and dropped in this same pass, after its sprite is released.
            if (proj.dead) {
                if (proj.sprite != null) {
                    proj.sprite.release();
                }
                proj.sprite = null;
                // With no owner there is nothing to hit, so the shot is only removed.
                if (proj.owner == null) {
                    live.removeElement(proj);
                } else {
                    // Class config 22 hits every qualifying actor in range of where the shot
                    // landed. Every other class hits only the owner.
                    if (GameDataLoader.configHeights[proj.source.classId] == 22) {
                        // The impact effect is optional. When no sprite is free, damage still
                        // applies.
                        Sprite s = Sprite.acquire();
                        if (s != null) {
                            s.setAnimation(proj.speed);
                            s.setPosition(proj.owner.posX >> 8, proj.owner.posY >> 8);
                        }
                        int cursor = GameCanvas.firstActorIndex;
                        int mask = 0;
                        // Source attributes 0x40 and 0x80 choose which target attribute bits, 0x20
                        // and 0x10, make an actor a valid target.
                        if (proj.source.hasAttr(0x40)) {
                            mask |= 0x20;
                        }
                        if (proj.source.hasAttr(0x80)) {
                            mask |= 0x10;
                        }
                        // Walks the actor list by index until the -1 terminator.
                        for (; cursor != -1; cursor = GameCanvas.nextActorIndex[cursor]) {
                            // The owner and every actor that gets hit must be Enemy instances, or
                            // the casts below fail.
                            Actor target = GameCanvas.actors[cursor];
                            // An actor is hit in two cases. Either it has a chosen attribute,
                            // lacks flag bits 0x80000020 and is not in taskState 2, or its class
                            // config is 60 and its taskState is neither 2 nor 11.
                            if ((!target.hasAttr((byte) mask) || target.hasFlag(0x80000020) || target.taskState == 2)
                                    && (GameDataLoader.configHeights[target.classId] != 60 || target.taskState == 2 || target.taskState == 11)) {
                                continue;
                            }
                            // Range is the source's stateVars[10], strictly less than, measured
                            // from the landing point.
                            if (!(TrigMath.approxDistance(proj.x - (target.posX >> 8), proj.y - (target.posY >> 8)) < proj.source.stateVars[10])) {
                                continue;
                            }
                            // The same damage rule holds in every branch. If the source is marked,
                            // stateVars[0] is scaled by its marker's stateVars[10] percent: 50 at
                            // 20 gives 50 * 120 / 100 = 60. Otherwise, the multi effect scales it
                            // by AchievementData.upgradeTable[12][1] percent. Otherwise it is used
                            // unscaled. Amounts are passed negated, and the owner's homeX and
                            // homeY are set to the source position before each hit.
                            if (proj.source.marked) {
                                ((Enemy) proj.owner).homeX = proj.source.posX;
                                ((Enemy) proj.owner).homeY = proj.source.posY;
                                if (GameCanvas.freezeEnabled) {
                                    ((Enemy) target).addStatusEffect(0, AchievementData.unitData[UnitSlot.lastAnim][UnitSlot.modeHurt], AchievementData.unitData[UnitSlot.lastAnim][UnitSlot.modeCast]);
                                }
                                // Targets with stateVars[7] above 0 are pushed back by unfriendly
                                // shots. Everything else takes plain damage.
                                if (((Enemy) target).stateVars[7] > 0 && !proj.friendly) {
                                    ((Enemy) target).pushBack(-(proj.source.stateVars[0] * (proj.source.markedBy.stateVars[10] + 100) / 100), false, 1, true);
                                } else {
                                    ((Enemy) target).takeDamage(-(proj.source.stateVars[0] * (proj.source.markedBy.stateVars[10] + 100) / 100), false, 1, true);
                                }
                            } else {
                                if (GameCanvas.multiEnabled && GameCanvas.multiReady) {
                                    ((Enemy) proj.owner).homeX = proj.source.posX;
                                    ((Enemy) proj.owner).homeY = proj.source.posY;
                                    if (GameCanvas.freezeEnabled) {
                                        ((Enemy) target).addStatusEffect(0, AchievementData.unitData[UnitSlot.lastAnim][UnitSlot.modeHurt], AchievementData.unitData[UnitSlot.lastAnim][UnitSlot.modeCast]);
                                    }
                                    if (((Enemy) target).stateVars[7] > 0 && !proj.friendly) {
                                        ((Enemy) target).pushBack(-(proj.source.stateVars[0] * (AchievementData.upgradeTable[12][1] + 100) / 100), false, 1, true);
                                    } else {
                                        ((Enemy) target).takeDamage(-(proj.source.stateVars[0] * (AchievementData.upgradeTable[12][1] + 100) / 100), false, 1, true);
                                    }
                                    // Without this, execution falls into the unscaled hit below
                                    // and the target is hit twice.
                                    continue;
                                }
                                ((Enemy) proj.owner).homeX = proj.source.posX;
                                ((Enemy) proj.owner).homeY = proj.source.posY;
                                if (GameCanvas.freezeEnabled) {
                                    ((Enemy) target).addStatusEffect(0, AchievementData.unitData[UnitSlot.lastAnim][UnitSlot.modeHurt], AchievementData.unitData[UnitSlot.lastAnim][UnitSlot.modeCast]);
                                }
                                if (((Enemy) target).stateVars[7] > 0 && !proj.friendly) {
                                    ((Enemy) target).pushBack(-proj.source.stateVars[0], false, 1, true);
                                } else {
                                    ((Enemy) target).takeDamage(-proj.source.stateVars[0], false, 1, true);
                                }
                            }
                        }
                    } else if (proj.owner != null && proj.owner.taskState != 2 && !proj.owner.hasFlag(0x80000100)) {
                        // Single-target impact. If the owner's taskState is 2 or it has flag bits
                        // 0x80000100, this is skipped and the shot is removed with no damage.
                        Sprite s = Sprite.acquire();
                        if (s != null) {
                            // The effect goes to the middle of the owner's rectangle. + binds
                            // tighter than >>, so edges 10 and 30 give 20.
                            proj.owner.copyCoords(1, Actor.clipX);
                            s.setAnimation(proj.speed);
                            s.setPosition(Actor.clipX[0] + Actor.clipX[2] >> 1, Actor.clipX[1] + Actor.clipX[3] >> 1);
                        }
                        // For class config 20 the second damage argument is true. The third is
                        // hitLimit while slowEnabled is set, and 100 otherwise.
                        if (GameDataLoader.configHeights[proj.source.classId] == 20) {
                            if (GameCanvas.slowEnabled) {
                                if (((Enemy) proj.owner).stateVars[7] > 0 && !proj.friendly) {
                                    if (proj.source.marked) {
                                        ((Enemy) proj.owner).homeX = proj.source.posX;
                                        ((Enemy) proj.owner).homeY = proj.source.posY;
                                        ((Enemy) proj.owner).pushBack(-(proj.source.stateVars[0] * (proj.source.markedBy.stateVars[10] + 100) / 100), true, GameCanvas.hitLimit, true);
                                    } else if (GameCanvas.multiEnabled && GameCanvas.multiReady) {
                                        ((Enemy) proj.owner).homeX = proj.source.posX;
                                        ((Enemy) proj.owner).homeY = proj.source.posY;
                                        ((Enemy) proj.owner).pushBack(-(proj.source.stateVars[0] * (AchievementData.upgradeTable[12][1] + 100) / 100), true, GameCanvas.hitLimit, true);
                                    } else {
                                        ((Enemy) proj.owner).homeX = proj.source.posX;
                                        ((Enemy) proj.owner).homeY = proj.source.posY;
                                        ((Enemy) proj.owner).pushBack(-proj.source.stateVars[0], true, GameCanvas.hitLimit, true);
                                    }
                                } else if (proj.source.marked) {
                                    ((Enemy) proj.owner).homeX = proj.source.posX;
                                    ((Enemy) proj.owner).homeY = proj.source.posY;
                                    ((Enemy) proj.owner).takeDamage(-(proj.source.stateVars[0] * (proj.source.markedBy.stateVars[10] + 100) / 100), true, GameCanvas.hitLimit, true);
                                } else if (GameCanvas.multiEnabled && GameCanvas.multiReady) {
                                    ((Enemy) proj.owner).homeX = proj.source.posX;
                                    ((Enemy) proj.owner).homeY = proj.source.posY;
                                    ((Enemy) proj.owner).takeDamage(-(proj.source.stateVars[0] * (AchievementData.upgradeTable[12][1] + 100) / 100), true, GameCanvas.hitLimit, true);
                                } else {
                                    ((Enemy) proj.owner).homeX = proj.source.posX;
                                    ((Enemy) proj.owner).homeY = proj.source.posY;
                                    ((Enemy) proj.owner).takeDamage(-proj.source.stateVars[0], true, GameCanvas.hitLimit, true);
                                }
                            } else if (((Enemy) proj.owner).stateVars[7] > 0 && !proj.friendly) {
                                if (proj.source.marked) {
                                    ((Enemy) proj.owner).homeX = proj.source.posX;
                                    ((Enemy) proj.owner).homeY = proj.source.posY;
                                    ((Enemy) proj.owner).pushBack(-(proj.source.stateVars[0] * (proj.source.markedBy.stateVars[10] + 100) / 100), true, 100, true);
                                } else if (GameCanvas.multiEnabled && GameCanvas.multiReady) {
                                    ((Enemy) proj.owner).homeX = proj.source.posX;
                                    ((Enemy) proj.owner).homeY = proj.source.posY;
                                    ((Enemy) proj.owner).pushBack(-(proj.source.stateVars[0] * (AchievementData.upgradeTable[12][1] + 100) / 100), true, 100, true);
                                } else {
                                    ((Enemy) proj.owner).homeX = proj.source.posX;
                                    ((Enemy) proj.owner).homeY = proj.source.posY;
                                    ((Enemy) proj.owner).pushBack(-proj.source.stateVars[0], true, 100, true);
                                }
                            } else if (proj.source.marked) {
                                ((Enemy) proj.owner).homeX = proj.source.posX;
                                ((Enemy) proj.owner).homeY = proj.source.posY;
                                ((Enemy) proj.owner).takeDamage(-(proj.source.stateVars[0] * (proj.source.markedBy.stateVars[10] + 100) / 100), true, 100, true);
                            } else if (GameCanvas.multiEnabled && GameCanvas.multiReady) {
                                ((Enemy) proj.owner).homeX = proj.source.posX;
                                ((Enemy) proj.owner).homeY = proj.source.posY;
                                ((Enemy) proj.owner).takeDamage(-(proj.source.stateVars[0] * (AchievementData.upgradeTable[12][1] + 100) / 100), true, 100, true);
                            } else {
                                ((Enemy) proj.owner).homeX = proj.source.posX;
                                ((Enemy) proj.owner).homeY = proj.source.posY;
                                ((Enemy) proj.owner).takeDamage(-proj.source.stateVars[0], true, 100, true);
                            }
                        } else if (GameDataLoader.configHeights[proj.source.classId] == 23) {
                            // For class config 23 with frostEnabled, damage is raised by
                            // bonusPercent percent. Without frostEnabled it is one plain hit.
                            if (GameCanvas.frostEnabled) {
                                if (((Enemy) proj.owner).stateVars[7] > 0 && !proj.friendly) {
                                    if (proj.source.marked) {
                                        ((Enemy) proj.owner).homeX = proj.source.posX;
                                        ((Enemy) proj.owner).homeY = proj.source.posY;
                                        ((Enemy) proj.owner).pushBack(-(proj.source.stateVars[0] * (GameCanvas.bonusPercent + 100) / 100 * (proj.source.markedBy.stateVars[10] + 100) / 100), false, GameCanvas.hitLimit, true);
                                    } else if (GameCanvas.multiEnabled && GameCanvas.multiReady) {
                                        ((Enemy) proj.owner).homeX = proj.source.posX;
                                        ((Enemy) proj.owner).homeY = proj.source.posY;
                                        ((Enemy) proj.owner).pushBack(-(proj.source.stateVars[0] * (GameCanvas.bonusPercent + 100) / 100 * (AchievementData.upgradeTable[12][1] + 100) / 100), false, GameCanvas.hitLimit, true);
                                    } else {
                                        ((Enemy) proj.owner).homeX = proj.source.posX;
                                        ((Enemy) proj.owner).homeY = proj.source.posY;
                                        ((Enemy) proj.owner).pushBack(-proj.source.stateVars[0] * (GameCanvas.bonusPercent + 100) / 100, false, GameCanvas.hitLimit, true);
                                    }
                                } else if (proj.source.marked) {
                                    ((Enemy) proj.owner).homeX = proj.source.posX;
                                    ((Enemy) proj.owner).homeY = proj.source.posY;
                                    ((Enemy) proj.owner).takeDamage(-(proj.source.stateVars[0] * (GameCanvas.bonusPercent + 100) / 100 * (proj.source.markedBy.stateVars[10] + 100) / 100), false, GameCanvas.hitLimit, true);
                                } else if (GameCanvas.multiEnabled && GameCanvas.multiReady) {
                                    ((Enemy) proj.owner).homeX = proj.source.posX;
                                    ((Enemy) proj.owner).homeY = proj.source.posY;
                                    ((Enemy) proj.owner).takeDamage(-(proj.source.stateVars[0] * (GameCanvas.bonusPercent + 100) / 100 * (AchievementData.upgradeTable[12][1] + 100) / 100), false, GameCanvas.hitLimit, true);
                                } else {
                                    ((Enemy) proj.owner).homeX = proj.source.posX;
                                    ((Enemy) proj.owner).homeY = proj.source.posY;
                                    ((Enemy) proj.owner).takeDamage(-proj.source.stateVars[0] * (GameCanvas.bonusPercent + 100) / 100, false, GameCanvas.hitLimit, true);
                                }
                            } else if (((Enemy) proj.owner).stateVars[7] > 0 && !proj.friendly) {
                                if (proj.source.marked) {
                                    ((Enemy) proj.owner).homeX = proj.source.posX;
                                    ((Enemy) proj.owner).homeY = proj.source.posY;
                                    ((Enemy) proj.owner).pushBack(-(proj.source.stateVars[0] * (proj.source.markedBy.stateVars[10] + 100) / 100), false, 1, true);
                                } else if (GameCanvas.multiEnabled && GameCanvas.multiReady) {
                                    ((Enemy) proj.owner).homeX = proj.source.posX;
                                    ((Enemy) proj.owner).homeY = proj.source.posY;
                                    ((Enemy) proj.owner).pushBack(-(proj.source.stateVars[0] * (AchievementData.upgradeTable[12][1] + 100) / 100), false, 1, true);
                                } else {
                                    ((Enemy) proj.owner).homeX = proj.source.posX;
                                    ((Enemy) proj.owner).homeY = proj.source.posY;
                                    ((Enemy) proj.owner).pushBack(-proj.source.stateVars[0], false, 1, true);
                                }
                            } else if (proj.source.marked) {
                                ((Enemy) proj.owner).homeX = proj.source.posX;
                                ((Enemy) proj.owner).homeY = proj.source.posY;
                                ((Enemy) proj.owner).takeDamage(-(proj.source.stateVars[0] * (proj.source.markedBy.stateVars[10] + 100) / 100), false, 1, true);
                            } else if (GameCanvas.multiEnabled && GameCanvas.multiReady) {
                                ((Enemy) proj.owner).homeX = proj.source.posX;
                                ((Enemy) proj.owner).homeY = proj.source.posY;
                                ((Enemy) proj.owner).takeDamage(-(proj.source.stateVars[0] * (AchievementData.upgradeTable[12][1] + 100) / 100), false, 1, true);
                            } else {
                                ((Enemy) proj.owner).homeX = proj.source.posX;
                                ((Enemy) proj.owner).homeY = proj.source.posY;
                                ((Enemy) proj.owner).takeDamage(-proj.source.stateVars[0], false, 1, true);
                            }
                        } else {
                            // Any other class takes one hit, with false and 1 as the second and
                            // third arguments.
                            if (((Enemy) proj.owner).stateVars[7] > 0 && !proj.friendly) {
                                if (proj.source.marked) {
                                    ((Enemy) proj.owner).homeX = proj.source.posX;
                                    ((Enemy) proj.owner).homeY = proj.source.posY;
                                    ((Enemy) proj.owner).pushBack(-(proj.source.stateVars[0] * (proj.source.markedBy.stateVars[10] + 100) / 100), false, 1, true);
                                } else if (GameCanvas.multiEnabled && GameCanvas.multiReady) {
                                    ((Enemy) proj.owner).homeX = proj.source.posX;
                                    ((Enemy) proj.owner).homeY = proj.source.posY;
                                    ((Enemy) proj.owner).pushBack(-(proj.source.stateVars[0] * (AchievementData.upgradeTable[12][1] + 100) / 100), false, 1, true);
                                } else {
                                    ((Enemy) proj.owner).homeX = proj.source.posX;
                                    ((Enemy) proj.owner).homeY = proj.source.posY;
                                    ((Enemy) proj.owner).pushBack(-proj.source.stateVars[0], false, 1, true);
                                }
                            } else if (proj.source.marked) {
                                ((Enemy) proj.owner).homeX = proj.source.posX;
                                ((Enemy) proj.owner).homeY = proj.source.posY;
                                ((Enemy) proj.owner).takeDamage(-(proj.source.stateVars[0] * (proj.source.markedBy.stateVars[10] + 100) / 100), false, 1, true);
                            } else if (GameCanvas.multiEnabled && GameCanvas.multiReady) {
                                ((Enemy) proj.owner).homeX = proj.source.posX;
                                ((Enemy) proj.owner).homeY = proj.source.posY;
                                ((Enemy) proj.owner).takeDamage(-(proj.source.stateVars[0] * (AchievementData.upgradeTable[12][1] + 100) / 100), false, 1, true);
                            } else {
                                ((Enemy) proj.owner).homeX = proj.source.posX;
                                ((Enemy) proj.owner).homeY = proj.source.posY;
                                ((Enemy) proj.owner).takeDamage(-proj.source.stateVars[0], false, 1, true);
                            }
                        }
                    }
                    // Both resolution paths end in removal, so a shot whose sprite was nulled
                    // never reaches renderAll.
                    live.removeElement(proj);
                }
            } else if (TrigMath.approxDistance(proj.x - proj.homeX, proj.y - proj.homeY) < proj.source.stateVars[9]) {
                // The shot arrives once the remaining distance is under one step. Snapping to home
                // means a step never carries it past. Frame 16 shows for the one tick before
                // damage is resolved.
                proj.x = proj.homeX;
                proj.y = proj.homeY;
                proj.sprite.setAnimation(16);
                proj.dead = true;
            } else {
                // Otherwise the shot advances exactly stateVars[9] units toward home, the same
                // value used as the arrival threshold. This makes source required for every moving
                // shot.
                int angle = TrigMath.angleOf(proj.homeX - proj.x, proj.homeY - proj.y);
                int dx = TrigMath.cos(proj.source.stateVars[9], angle);
                int dy = TrigMath.sin(proj.source.stateVars[9], angle);
                proj.x += dx;
                proj.y += dy;
            }
        }
    }

    public static void renderAll(Graphics g) {
        for (Enumeration e = live.elements(); e.hasMoreElements();) {
            Projectile proj = (Projectile) e.nextElement();
            // Relies on every listed shot having a sprite. Call after updateAll, which removes a
            // shot in the same pass that nulls its sprite.
            proj.sprite.setPosition(proj.x, proj.y);
            proj.sprite.update();
            proj.sprite.draw(g);
        }
    }

    public static void clearAll() {
        // Drops every shot at once without resolving any damage.
        live.removeAllElements();
    }
}
