package app.combat;

import app.anim.Sprite;
import app.data.AchievementData;
import app.display.Graphics;
import app.game2.Achievements;
import app.game2.CursorController;
import app.game2.GameCanvas;
import app.game2.GameUtil;
import app.path.TrigMath;
import app.resource.GameDataLoader;
import app.sound.SoundManager;
import java.util.Vector;

public final class Tower extends Actor {
    public static int[] upgradeCosts;

    public static boolean pending;

    public static int[] stats;

    private Sprite markSprite;

    private Sprite rangeSprite;

    private Actor target;

    private Vector queue;

    private int timer;

    public boolean hidden2;

    public Sprite iconEffect;

    public Sprite badgeEffect;

    public Sprite markerEffect;

    public boolean marked;

    public Tower markedBy;

    public boolean inactive;

    public static Tower[] towers;

    public boolean centered;

    private int ringTo(Actor a) {
        // Positions are fixed point with 8 fractional bits, so >> 8 gives pixels.
        int angle = TrigMath.angleBetween(posX >> 8, posY >> 8, a.posX >> 8, a.posY >> 8);
        for (int i = 0; i < rangeSteps.length; i++) {
            if (angle < rangeSteps[i]) {
                return i;
            }
        }
        return 0;
    }

    /**
     * The range check works in whole pixels, with 10 pixels of slack beyond stateVars[1]. With a
     * range of 60, an actor 70 away is still in range and one 71 away is not.
     */
    private boolean isFarFrom(Actor a) {
        int ax = a.posX >> 8;
        int ay = a.posY >> 8;
        int distance = TrigMath.approxDistance((posX >> 8) - ax, (posY >> 8) - ay);
        return distance > stateVars[1] + 10;
    }

    private void refreshStats() {
        // Attributes 16399 to 16406 fill stateVars 0 to 6 and 9 in order. The per-class extras
        // 16407 and 16408 are read by updateScript into slots 10 and 11.
        stateVars[0] = getAttribute(16399);
        stateVars[1] = getAttribute(16400);
        stateVars[2] = getAttribute(16401);
        stateVars[3] = getAttribute(16402);
        stateVars[4] = getAttribute(16403);
        stateVars[5] = getAttribute(16404);
        // stateVars[4] is the actor type spawned by isBlankDialog and spawnCompanion. A negative
        // value sets hidden2 and counts toward Achievements.ID_6.
        hidden2 = stateVars[4] < 0;
        stateVars[6] = getAttribute(16405);
        stateVars[9] = getAttribute(16406);
        // This inverts the spawn placement (tile * 2 + 1) * 16 << 8. For example, pixel 112 gives
        // 112 / 16 - 1 = 6, then 3. So delayTicks and stepIndex hold the tile column and row that
        // updateCentered compares with the cursor.
        int tx = ((int)(posX >> 8) / 16 - 1);
        delayTicks = tx / 2;
        tx = ((int)(posY >> 8) / 16 - 1);
        stepIndex = tx / 2;
        int spriteId = mapSpriteId;
        if (stateVars[4] < 0)
            GameCanvas.achievements.incrementProgress(Achievements.ID_6);
    }

    /**
     * Marks every other active tower within this tower's range. Only the first marker creates the
     * ring sprite.
     */
    private void markTargets() {
        for (int i = GameCanvas.firstActorIndex; i != -1; i = GameCanvas.nextActorIndex[i]) {
            Actor a = GameCanvas.actors[i];
            if (!(a instanceof Tower)) continue;
            Tower t = (Tower)a;
            if (t.inactive)
                continue;
            if (t == this)
                continue;
            if (isFarFrom(t))
                continue;
            if (!t.marked) {
                t.markSprite = new Sprite(GameDataLoader.animations[61]);
                t.markSprite.setPosition(t.posX >> 8, t.posY >> 8);
                t.marked = true;
                t.markedBy = this;
            } else if (t.markedBy != this && t.markedBy.stateVars[10] < stateVars[10]) {
                t.markedBy = this;
            }
        }
    }

    private void unmarkTargets() {
        for (int i = GameCanvas.firstActorIndex; i != -1; i = GameCanvas.nextActorIndex[i]) {
            Actor a = GameCanvas.actors[i];
            if (!(a instanceof Tower)) continue;
            Tower t = (Tower)a;
            if (t.inactive)
                continue;
            if (isFarFrom(t))
                continue;
            if (t.marked) {
                t.markSprite = null;
                t.marked = false;
                t.markedBy = null;
            }
        }
        pending = true;
    }

    /**
     * True only while the cursor sits on this tower's tile in cursor state 0 or 1.
     */
    private void updateCentered() {
        if (this.delayTicks == CursorController.getInstance().tileX && this.stepIndex == CursorController.getInstance().tileY && (CursorController
                .getInstance().state == 0 || CursorController.getInstance().state == 1)) {
            this.centered = true;
        } else {
            this.centered = false;
        }
    }

    private void fireAtTargets() {
        if (isArrived()) {
            // This tower's box goes into clipX and each candidate's box into clipY. Any overlap
            // counts as a hit, so one attack damages every enemy inside the box.
            copyCoords(2, clipX);
            byte flags = 0;
            int firstActor;
            // Attribute 64 adds flag 0x20 to the target mask and attribute 128 adds 0x10. A tower
            // with both attributes puts both bits in the mask.
            if (hasAttr(64))
                flags = (byte)(flags | 0x20);
            if (hasAttr(128))
                flags = (byte)(flags | 0x10);
            for (firstActor = GameCanvas.firstActorIndex; firstActor != -1; firstActor = GameCanvas.nextActorIndex[firstActor]) {
                Actor a = GameCanvas.actors[firstActor];
                // Skips actors carrying the same flag value that the inactive preview towers
                // receive in class 3 setup, and actors in task 2.
                if (!a.hasAttr(flags) || a.hasFlag(-2147483616) || a.taskState == 2)
                    continue;
                a.copyCoords(1, clipY);
                if (!GameUtil.intersects(clipX, clipY))
                    continue;
                Sprite s = Sprite.acquire();
                // When acquire gives null, the hit below still applies, just without the effect.
                if (s != null) {
                    s.setAnimation(this.stateVars[6]);
                    // + binds tighter than >>, so each coordinate is the midpoint of box entries 0
                    // and 2 (and 1 and 3). This centres the hit effect on the enemy.
                    s.setPosition(clipY[0] + clipY[2] >> 1, clipY[1] + clipY[3] >> 1);
                }
                // Every actor that passes the flag filter is cast to Enemy, so only Enemy
                // instances may carry those target flags.
                Enemy enemy = (Enemy)a;
                if (GameCanvas.stunEnabled)
                    enemy.addStatusEffect(3, AchievementData.unitData[UnitSlot.lastIndex][UnitSlot.modeHurt], AchievementData.unitData[UnitSlot.lastIndex][UnitSlot.modeCast]);
                if (enemy.stateVars[7] > 0) {
                    if (marked) {
                        // Damage is negated before it is passed on. The marker's stateVars[10] is
                        // a percent bonus, truncated: damage 20 with bonus 25 gives 20 * 125 / 100
                        // = 25, and with bonus 33 gives 26.
                        enemy.pushBack(-(stateVars[0] * (markedBy.stateVars[10] + 100) / 100), false, 1, false);
                    } else if (GameCanvas.multiEnabled && GameCanvas.multiReady) {
                        // With the multi effect active, the bonus percent comes from
                        // upgradeTable[12][1] instead. The marked branch is tested first, so the
                        // two bonuses never stack.
                        enemy.pushBack(-(stateVars[0] * (AchievementData.upgradeTable[12][1] + 100) / 100), false, 1, false);
                    } else {
                        enemy.pushBack(-stateVars[0], false, 1, false);
                    }
                } else if (marked) {
                    enemy.homeX = this.posX;
                    enemy.homeY = this.posY;
                    enemy.takeDamage(-(stateVars[0] * (markedBy.stateVars[10] + 100) / 100), false, 1, false);
                } else if (GameCanvas.multiEnabled && GameCanvas.multiReady) {
                    enemy.homeX = this.posX;
                    enemy.homeY = this.posY;
                    enemy.takeDamage(-(stateVars[0] * (AchievementData.upgradeTable[12][1] + 100) / 100), false, 1, false);
                } else {
                    enemy.homeX = this.posX;
                    enemy.homeY = this.posY;
                    enemy.takeDamage(-stateVars[0], false, 1, false);
                }
                if (this.taskState != 125)
                    enemy.readScriptValue(stateVars[10], stateVars[11]);
            }
            playSfx();
        }
        if (isAnimDone()) {
            onSelect(0, true);
            this.timer = 0;
        }
    }

    private void scanForTargets() {
        timer++;
        boolean fire = false;
        if (marked) {
            // A marked tower fires sooner. The interval shrinks by its marker's stateVars[11]
            // percent, truncated. For example, an interval of 30 with stateVars[11] of 20 gives 30
            // * 80 / 100 = 24, so it fires on tick 25.
            if (timer > stateVars[2] * (100 - markedBy.stateVars[11]) / 100)
                fire = true;
        } else {
            if (timer > stateVars[2])
                fire = true;
        }
        findTarget();
        if (target != null) {
            int ringTarget = targetRing();
            if (stateVars[7] != ringTarget) {
                // This is the same one-step turn as in tickTarget, with stateVars[7] as the facing
                // (0..15). Unlike tickTarget, firing here does not wait for the facing to reach
                // the target.
                int delta = stateVars[7] - ringTarget;
                if (delta < -8) {
                    stateVars[7] = stateVars[7] - 1;
                    if (stateVars[7] < 0)
                        stateVars[7] = stateVars[7] + 16;
                } else if (delta < 0) {
                    stateVars[7] = stateVars[7] + 1;
                    if (stateVars[7] > 15)
                        stateVars[7] = 0;
                } else if (delta < 8) {
                    stateVars[7] = stateVars[7] - 1;
                    if (stateVars[7] < 0)
                        stateVars[7] = stateVars[7] + 16;
                } else {
                    stateVars[7] = stateVars[7] + 1;
                    if (stateVars[7] > 15)
                        stateVars[7] = 0;
                }
                onSelect(0, true);
            }
        }
        if (!fire)
            return;
        // A toggled mark on a selected building within range is queued first and takes up one of
        // the target slots.
        if (CursorController.getInstance().markToggled && !isFarFrom(CursorController.getInstance().selectedBuilding))
            queue.addElement(CursorController.getInstance().selectedBuilding);
        byte flags = 0;
        if (hasAttr(64))
            flags = (byte)(flags | 0x20);
        if (hasAttr(128))
            flags = (byte)(flags | 0x10);
        for (int i = GameCanvas.firstActorIndex; i != -1; i = GameCanvas.nextActorIndex[i]) {
            Actor a = GameCanvas.actors[i];
            if (!a.hasAttr(flags) || a.hasFlag(-2147483616) || a.taskState == 2 || isFarFrom(a))
                continue;
            if (GameCanvas.chainEnabled) {
                // Capacity is stateVars[10] targets, plus chainExtraTargets while chain is on.
                // Actors are queued in actor-list order, not by priority.
                if (stateVars[10] + GameCanvas.chainExtraTargets > queue.size())
                    queue.addElement(a);
            } else if (stateVars[10] > queue.size()) {
                queue.addElement(a);
            }
        }
        // The timer resets even when nothing was queued, so an empty scan waits a full interval
        // before the next one.
        timer = 0;
        if (queue.size() > 0)
            onSelect(1, true);
    }

    /**
     * Spawns one projectile per queued actor while isArrived reports true, each aimed at its own
     * direction via ringTo. The queue is emptied only once the animation finishes, so it must stay
     * intact until then.
     */
    private void spawnProjectiles() {
        if (isArrived()) {
            int i;
            playSfx();
            for (i = 0; i < queue.size(); i++) {
                copyCoords(1, clipX);
                Sprite s = new Sprite(GameDataLoader.animations[GameDataLoader.configWidths[GameCanvas.getActorType(stateVars[5])]]);
                Actor target = (Actor)queue.elementAt(i);
                new Projectile(s, target, this, clipX[0], clipX[1], ringTo(target), stateVars[6]);
            }
        }
        if (isAnimDone()) {
            onSelect(0, true);
            this.queue.removeAllElements();
            this.timer = 0;
        }
    }

    private void playSfx() {
        // Sprite ids come in groups of three that share a sound. Ids outside 11 to 25 play
        // nothing.
        switch (this.mapSpriteId) {
            case 11:
            case 12:
            case 13:
                GameCanvas.soundManager.playSound(1);
                break;
            case 14:
            case 15:
            case 16:
                GameCanvas.soundManager.playSound(4);
                break;
            case 17:
            case 18:
            case 19:
                GameCanvas.soundManager.playSound(5);
                break;
            case 20:
            case 21:
            case 22:
                GameCanvas.soundManager.playSound(3);
                break;
            case 23:
            case 24:
            case 25:
                GameCanvas.soundManager.playSound(2);
                break;
        }
    }

    private void resetIdle() {
        if (isAnimDone())
            onSelect(0, true);
    }

    private void release() {
        // Removal waits for the current animation to finish.
        if (isAnimDone()) {
            super.removeFromScene(false);
            this.markSprite = null;
            this.rangeSprite = null;
        }
    }

    private void tickTarget() {
        this.timer++;
        findTarget();
        if (target != null) {
            int ringTarget = targetRing();
            // stateVars[7] is the facing direction (0..15); turn one step toward the target
            if (stateVars[7] != ringTarget) {
                // delta is the current facing minus the target facing. A magnitude above 8 turns
                // the other way across the 15/0 wrap, so each step follows the shorter arc. For
                // example, facing 1 with target 14 gives delta -13, so it steps 1, 0, 15, 14
                // instead of counting up thirteen times. A delta of exactly +8 or -8 increments.
                int delta = stateVars[7] - ringTarget;
                if (delta < -8) {
                    stateVars[7] = stateVars[7] - 1;
                    if (stateVars[7] < 0)
                        stateVars[7] = stateVars[7] + 16;
                } else if (delta < 0) {
                    stateVars[7] = stateVars[7] + 1;
                    if (stateVars[7] > 15)
                        stateVars[7] = 0;
                } else if (delta < 8) {
                    stateVars[7] = stateVars[7] - 1;
                    if (stateVars[7] < 0)
                        stateVars[7] = stateVars[7] + 16;
                } else {
                    stateVars[7] = stateVars[7] + 1;
                    if (stateVars[7] > 15)
                        stateVars[7] = 0;
                }
                onSelect(0, true);
            }
            boolean fire = false;
            if (marked) {
                if (this.timer > stateVars[2] * (100 - markedBy.stateVars[11]) / 100)
                    fire = true;
            } else {
                if (this.timer > stateVars[2])
                    fire = true;
            }
            // A shot needs both the elapsed interval and the facing already on the target's
            // direction. A tower that is still turning holds its shot while timer keeps counting,
            // so it fires on the first tick it lines up.
            if (fire && stateVars[7] == ringTarget) {
                this.timer = 0;
                onSelect(1, true);
            }
        }
    }

    private int targetRing() {
        int angle = TrigMath.angleBetween(this.posX >> 8, this.posY >> 8, this.target.posX >> 8, this.target.posY >> 8);
        for (int i = 0; i < rangeSteps.length; i++) {
            if (angle < rangeSteps[i]) {
                return i;
            }
        }
        return 0;
    }

    /**
     * A toggled mark on a building within range overrides the scan. Otherwise the highest
     * stateVars[0] wins. Ties are broken by the candidate's stateVars[1]: 0 prefers smaller x, 1
     * smaller y, 2 larger x and 3 larger y. The target becomes null when nothing qualifies.
     */
    private void findTarget() {
        if (!CursorController.getInstance().markToggled || isFarFrom(CursorController.getInstance().selectedBuilding)) {
            int i = GameCanvas.firstActorIndex;
            byte flags = 0;
            int bestX = -1;
            int bestY = -1;
            // Starting at -1 means any candidate with stateVars[0] of 0 or more beats the empty
            // start.
            int bestPriority = -1;
            int firstActor = i;
            if (hasAttr(64))
                flags = 32;
            if (hasAttr(128))
                flags = (byte)(flags | 0x10);
            Actor best = null;
            for (; firstActor != -1; firstActor = GameCanvas.nextActorIndex[firstActor]) {
                Actor a = GameCanvas.actors[firstActor];
                // Besides task 2, actors in task 4 are also skipped here, unlike in the firing
                // loops.
                if (a.hasAttr(flags) && !a.hasFlag(-2147483616) && a.taskState != 2 && a.taskState != 4 && !isFarFrom(a))
                    if (a.stateVars[0] > bestPriority) {
                        best = a;
                        bestPriority = a.stateVars[0];
                        bestX = a.posX;
                        bestY = a.posY;
                    } else if (a.stateVars[0] == bestPriority) {
                        boolean replace = false;
                        switch (a.stateVars[1]) {
                            case 0:
                                if (a.posX < bestX)
                                    replace = true;
                                break;
                            case 1:
                                if (a.posY < bestY)
                                    replace = true;
                                break;
                            case 2:
                                if (a.posX > bestX)
                                    replace = true;
                                break;
                            case 3:
                                if (a.posY > bestY)
                                    replace = true;
                                break;
                        }
                        if (replace) {
                            best = a;
                            bestX = a.posX;
                            bestY = a.posY;
                        }
                    }
            }
            target = best;
        } else {
            target = CursorController.getInstance().selectedBuilding;
        }
    }

    /**
     * Always sets the task, but classes 3 and 4 never get a variant. Class 28 maps task 6 to
     * variant 1 and task 7 to variant 3. With applyVariant, tasks 0 and 1 pick their variant by
     * facing (facing 4 gives 4 when idle and 20 when attacking), and tasks 2 to 4 use their single
     * entry. Passing false sets only the task.
     */
    @Override
    public final void onSelect(int task, boolean applyVariant) {
        super.setTask(task);
        if (GameDataLoader.configHeights[classId] != 3 && GameDataLoader.configHeights[classId] != 4) {
            if (GameDataLoader.configHeights[classId] == 28) {
                if (task == 6) {
                    setVariant(1);
                    return;
                }
                if (task == 7) {
                    setVariant(3);
                    return;
                }
            }
            if (applyVariant &&
                    task != 0 && task != 1) {
                setVariant(ringRanges[task][0]);
            } else if (applyVariant) {
                setVariant(ringRanges[task][stateVars[7]]);
            }
        }
    }

    /**
     * Inactive towers draw nothing. The mark ring is drawn beneath the tower and the status icons
     * above it.
     */
    @Override
    public final void renderSprite(Graphics g) {
        if (this.inactive)
            return;
        // Under the multi effect the mark ring appears even on towers that are not marked.
        if (this.marked || (GameCanvas.multiEnabled && GameCanvas.multiReady)) {
            if (markSprite == null) {
                markSprite = new Sprite(GameDataLoader.animations[61]);
                markSprite.setPosition(this.posX >> 8, this.posY >> 8);
            }
            markSprite.update();
            markSprite.draw(g);
        }
        super.renderSprite(g);
        if (GameCanvas.slowEnabled && GameDataLoader.configHeights[classId] == 20) {
            // The class-specific icons share iconEffect. Each class matches at most one of them,
            // and class 23 picks frost or chain by its attribute.
            if (iconEffect == null)
                iconEffect = new Sprite(GameDataLoader.animations[83]);
            // Every status icon shows its base frame plus 9 once its timer is at or below 120, for
            // example slow 0 to 9 and burn 8 to 17.
            if (GameCanvas.slowTimer <= 120) {
                iconEffect.setAnimation(9);
            } else {
                iconEffect.setAnimation(0);
            }
            iconEffect.setPosition(this.posX >> 8, this.posY >> 8);
            iconEffect.update();
            iconEffect.draw(g);
        }
        if (GameCanvas.poisonEnabled && GameDataLoader.configHeights[classId] == 28) {
            if (iconEffect == null)
                iconEffect = new Sprite(GameDataLoader.animations[83]);
            if (GameCanvas.poisonTimer <= 120) {
                iconEffect.setAnimation(15);
            } else {
                iconEffect.setAnimation(6);
            }
            iconEffect.setPosition(this.posX >> 8, this.posY >> 8);
            iconEffect.update();
            iconEffect.draw(g);
        }
        if (GameCanvas.freezeEnabled && GameDataLoader.configHeights[classId] == 22) {
            if (iconEffect == null)
                iconEffect = new Sprite(GameDataLoader.animations[83]);
            if (GameCanvas.freezeTimer <= 120) {
                iconEffect.setAnimation(14);
            } else {
                iconEffect.setAnimation(5);
            }
            iconEffect.setPosition(this.posX >> 8, this.posY >> 8);
            iconEffect.update();
            iconEffect.draw(g);
        }
        if (GameDataLoader.configHeights[classId] == 23) {
            if (hasAttr(64) && GameCanvas.frostEnabled) {
                if (iconEffect == null)
                    iconEffect = new Sprite(GameDataLoader.animations[83]);
                if (GameCanvas.frostTimer <= 120) {
                    iconEffect.setAnimation(10);
                } else {
                    iconEffect.setAnimation(1);
                }
                iconEffect.setPosition(this.posX >> 8, this.posY >> 8);
                iconEffect.update();
                iconEffect.draw(g);
            } else if (hasAttr(128) && GameCanvas.chainEnabled) {
                if (iconEffect == null)
                    iconEffect = new Sprite(GameDataLoader.animations[83]);
                if (GameCanvas.chainTimer <= 120) {
                    iconEffect.setAnimation(12);
                } else {
                    iconEffect.setAnimation(3);
                }
                iconEffect.setPosition(this.posX >> 8, this.posY >> 8);
                iconEffect.update();
                iconEffect.draw(g);
            }
        }
        if (GameCanvas.stunEnabled && GameDataLoader.configHeights[classId] == 25) {
            if (iconEffect == null)
                iconEffect = new Sprite(GameDataLoader.animations[83]);
            if (GameCanvas.stunTimer <= 120) {
                iconEffect.setAnimation(11);
            } else {
                iconEffect.setAnimation(2);
            }
            iconEffect.setPosition(this.posX >> 8, this.posY >> 8);
            iconEffect.update();
            iconEffect.draw(g);
        }
        if (GameCanvas.multiEnabled && GameDataLoader.configHeights[classId] == 27) {
            if (iconEffect == null)
                iconEffect = new Sprite(GameDataLoader.animations[83]);
            if (GameCanvas.multiTimer <= 120) {
                iconEffect.setAnimation(13);
            } else {
                iconEffect.setAnimation(4);
            }
            iconEffect.setPosition(this.posX >> 8, this.posY >> 8);
            iconEffect.update();
            iconEffect.draw(g);
        }
        // The shield badge is drawn on every class and the burn marker on all classes except 24,
        // each with its own sprite.
        if (GameCanvas.shieldEnabled) {
            if (badgeEffect == null)
                badgeEffect = new Sprite(GameDataLoader.animations[83]);
            if (GameCanvas.shieldTimer <= 120) {
                badgeEffect.setAnimation(16);
            } else {
                badgeEffect.setAnimation(7);
            }
            badgeEffect.setPosition(this.posX >> 8, this.posY >> 8);
            badgeEffect.update();
            badgeEffect.draw(g);
        }
        if (GameCanvas.burnEnabled && GameDataLoader.configHeights[classId] != 24) {
            if (markerEffect == null)
                markerEffect = new Sprite(GameDataLoader.animations[83]);
            if (GameCanvas.burnTimer <= 120) {
                markerEffect.setAnimation(17);
            } else {
                markerEffect.setAnimation(8);
            }
            markerEffect.setPosition(this.posX >> 8, this.posY >> 8);
            markerEffect.update();
            markerEffect.draw(g);
        }
    }

    @Override
    public final void removeFromScene(boolean fullDestroy) {
        super.removeFromScene(fullDestroy);
    }

    @Override
    public final void onHide() {
        // Repeats the tile derivation from refreshStats, so delayTicks, stepIndex and hidden2
        // match the current position and stats.
        int tx = ((int)(this.posX >> 8) / 16 - 1);
        this.delayTicks = tx / 2;
        tx = ((int)(this.posY >> 8) / 16 - 1);
        this.stepIndex = tx / 2;
        this.hidden2 = stateVars[4] < 0;
    }

    public final void drawRange(Graphics g) {
        // Only towers with attribute 64 or 128 show a range. The frame follows the exact
        // stateVars[1] values 50, 60, 85, 110 and 130, and any other value keeps the previous
        // frame.
        if (hasAttr(64) || hasAttr(128)) {
            if (this.rangeSprite == null)
                rangeSprite = new Sprite(GameDataLoader.animations[62]);
            switch (stateVars[1]) {
                case 50:
                    this.rangeSprite.setAnimation(0);
                    break;
                case 60:
                    this.rangeSprite.setAnimation(1);
                    break;
                case 85:
                    this.rangeSprite.setAnimation(2);
                    break;
                case 110:
                    this.rangeSprite.setAnimation(3);
                    break;
                case 130:
                    this.rangeSprite.setAnimation(4);
                    break;
            }
            this.rangeSprite.setPosition(this.posX >> 8, this.posY >> 8);
            this.rangeSprite.update();
            this.rangeSprite.draw(g);
        }
    }

    @Override
    public final boolean updateScript() {
        if (this.inactive)
            return false;
        if (!super.updateScript())
            return true;
        switch (GameDataLoader.configHeights[classId]) {
            case 3:
                // stats holds seven slots as pairs, with the even entry as the slot's actor type.
                // The first entry that is not positive ends the list and sets unitCount.
                if (hasFlag(1074266112)) {
                    clearFlag(1074266112);
                    stats = new int[14];
                    stats[0] = getAttribute(16399);
                    stats[1] = getAttribute(16400);
                    stats[2] = getAttribute(16401);
                    stats[3] = getAttribute(16402);
                    stats[4] = getAttribute(16403);
                    stats[5] = getAttribute(16404);
                    stats[6] = getAttribute(16405);
                    stats[7] = getAttribute(16406);
                    stats[8] = getAttribute(16407);
                    stats[9] = getAttribute(16408);
                    stats[10] = getAttribute(16409);
                    stats[11] = getAttribute(16410);
                    stats[12] = getAttribute(16411);
                    stats[13] = getAttribute(16412);
                    // Both arrays are created once and reused, so slots beyond a smaller unitCount
                    // keep their earlier entries.
                    if (GameCanvas.unitSprites == null)
                        GameCanvas.unitSprites = new Sprite[7];
                    if (towers == null)
                        towers = new Tower[7];
                    GameCanvas.unitCount = 7;
                    int i;
                    for (i = 0; i < 7; i++) {
                        if (stats[i * 2] <= 0) {
                            GameCanvas.unitCount = i;
                            break;
                        }
                        GameCanvas.unitSprites[i] = new Sprite(GameDataLoader.animations[GameDataLoader.configWidths[GameCanvas.getActorType(stats[i * 2])]]);
                        GameCanvas.unitSprites[i].setAnchor(35);
                        towers[i] = (Tower)spawn(stats[i * 2], CursorController.getInstance().tileX, CursorController.getInstance().tileY);
                        // Preview towers carry the flag that the targeting loops exclude and are
                        // set inactive, so they neither update, draw nor get marked.
                        towers[i].setFlag(-2147483616);
                        towers[i].inactive = true;
                        towers[i].refreshStats();
                    }
                    // Centres a row of 45-pixel slots across 480 pixels. A unitCount of 7 gives
                    // (480 - 315 + 45) >> 1 = 105, and an empty row gives 262.
                    GameCanvas.unitStartX = (480 - GameCanvas.unitCount * 45 + 45) >> 1;
                }
                break;
            case 4:
                if (hasFlag(1074266112)) {
                    clearFlag(1074266112);
                    upgradeCosts = new int[6];
                    upgradeCosts[0] = getAttribute(16399);
                    upgradeCosts[1] = getAttribute(16400);
                    upgradeCosts[2] = getAttribute(16401);
                    upgradeCosts[3] = getAttribute(16402);
                    upgradeCosts[4] = getAttribute(16403);
                    upgradeCosts[5] = getAttribute(16404);
                }
                break;
            case 20:
            case 22:
                if (hasFlag(1074266112)) {
                    clearFlag(1074266112);
                    refreshStats();
                    if (GameDataLoader.configHeights[classId] == 22)
                        stateVars[10] = getAttribute(16407);
                    break;
                }
                switch (this.taskState) {
                    case 0:
                        tickTarget();
                        break;
                    case 1:
                        if (isArrived()) {
                            if (this.target != null) {
                                copyCoords(2, this.clipX);
                                Sprite s = new Sprite(GameDataLoader.animations[GameDataLoader.configWidths[GameCanvas.getActorType(stateVars[5])]]);
                                new Projectile(s, this.target, this, this.clipX[0],
                                        this.clipX[1], stateVars[7], stateVars[6], (byte) 0);
                                playSfx();
                            } else {
                                onSelect(0, true);
                            }
                        }
                        if (isAnimDone()) {
                            onSelect(0, true);
                            this.timer = 0;
                        }
                        break;
                    case 2:
                        resetIdle();
                        break;
                    case 3:
                        release();
                        break;
                    case 4:
                        isAnimDone();
                        break;
                }
                updateCentered();
                break;
            case 23:
                if (hasFlag(1074266112)) {
                    clearFlag(1074266112);
                    refreshStats();
                    stateVars[10] = getAttribute(16407);
                    break;
                }
                if (queue == null)
                    queue = new Vector<>(20);
                switch (this.taskState) {
                    case 0:
                        scanForTargets();
                        break;
                    case 1:
                        spawnProjectiles();
                        break;
                    case 2:
                        resetIdle();
                        break;
                    case 3:
                        release();
                        break;
                    case 4:
                        isAnimDone();
                        break;
                }
                updateCentered();
                break;
            case 25:
                if (hasFlag(1074266112)) {
                    clearFlag(1074266112);
                    refreshStats();
                    stateVars[10] = getAttribute(16407);
                    stateVars[11] = getAttribute(16408);
                    break;
                }
                switch (this.taskState) {
                    case 0:
                        tickTarget();
                        break;
                    case 1:
                        fireAtTargets();
                        break;
                    case 2:
                        resetIdle();
                        break;
                    case 3:
                        release();
                        break;
                    case 4:
                        isAnimDone();
                        break;
                }
                updateCentered();
                break;
            case 27:
                // Set on every active update of a class-27 tower. Nothing in this class clears it.
                GameCanvas.multiReady = true;
                if (hasFlag(1074266112)) {
                    clearFlag(1074266112);
                    refreshStats();
                    stateVars[10] = getAttribute(16407);
                    stateVars[11] = getAttribute(16408);
                    break;
                }
                switch (this.taskState) {
                    case 0:
                        markTargets();
                        break;
                    case 2:
                        markTargets();
                        resetIdle();
                        break;
                    case 3:
                        unmarkTargets();
                        release();
                        break;
                    case 4:
                        isAnimDone();
                        break;
                }
                break;
            case 28:
                if (hasFlag(1074266112)) {
                    clearFlag(1074266112);
                    refreshStats();
                    stateVars[10] = getAttribute(16407);
                    stateVars[11] = getAttribute(16408);
                    break;
                }
                switch (this.taskState) {
                    case 0:
                        // Idle counts up to stateVars[10] ticks. Then task 6 plays variant 1 and
                        // then 2, task 7 plays variant 3, and the return to idle pays
                        // stateVars[11] gold, doubled while poison is on.
                        this.idleTicks++;
                        if (this.idleTicks >= stateVars[10])
                            onSelect(6, true);
                        break;
                    case 2:
                        resetIdle();
                        break;
                    case 3:
                        release();
                        break;
                    case 4:
                        isAnimDone();
                        break;
                    case 6:
                        if (isAnimDone()) {
                            if (this.motionId == 1) {
                                setVariant(2);
                                break;
                            }
                            if (this.motionId == 2) {
                                setTask(7);
                                setVariant(3);
                            }
                        }
                        break;
                    case 7:
                        if (isAnimDone()) {
                            setTask(0);
                            setVariant(0);
                            this.idleTicks = 0;
                            if (GameCanvas.poisonEnabled)
                                GameCanvas.gold = GameCanvas.gold + stateVars[11] * 2;
                            else
                                GameCanvas.gold = GameCanvas.gold + stateVars[11];
                        }
                        break;
                }
                break;
            case 61:
                if (hasFlag(1074266112)) {
                    clearFlag(1074266112);
                    setTask(0);
                    setVariant(0);
                    break;
                }
                switch (this.taskState) {
                    case 0:
                        // Lives at or below zero switch to task 2 and drop any pending hurt. When
                        // that animation ends, the tower vibrates, plays a sound and switches to
                        // screen 5.
                        if (GameCanvas.lives <= 0 && this.taskState != 2) {
                            setTask(2);
                            setVariant(2);
                            GameCanvas.livesChanged = false;
                            break;
                        }
                        // A life just lost plays task 5 (hurt) once and is consumed.
                        if (GameCanvas.livesChanged) {
                            setTask(5);
                            setVariant(1);
                            GameCanvas.livesChanged = false;
                        }
                        break;
                    case 2:
                        if (isAnimDone()) {
                            GameCanvas.instance.vibrate(800);
                            GameCanvas.soundManager.playSound(SoundManager.effectIdSlot8);
                            GameCanvas.setScreenId(5);
                        }
                        break;
                    case 5:
                        if (isAnimDone()) {
                            GameCanvas.instance.vibrate(400);
                            GameCanvas.soundManager.playSound(SoundManager.effectIdSlot9);
                            setTask(0);
                            setVariant(0);
                        }
                        break;
                }
                break;
        }
        return true;
    }

    public final void initDialog() {
        int spriteId = mapSpriteId;
    }

    /**
     * Charges stateVars[3] gold and spawns stateVars[4] on the cursor tile. The new tower keeps
     * this tower's facing, and stateVars[8] accumulates the total spent: 50 already spent plus a
     * cost of 30 gives 80.
     */
    public final void isBlankDialog() {
        GameCanvas.gold -= stateVars[3];
        // Centres the spawn on the tile in fixed point. Tile 3 gives (7 * 16) << 8 = 28672.
        Actor a = spawn(stateVars[4], (CursorController.getInstance().tileX * 2 + 1) * 16 << 8, (CursorController.getInstance().tileY * 2 + 1) * 16 << 8);
        if (a instanceof Tower) {
            Tower t = (Tower)a;
            t.stateVars[7] = this.stateVars[7];
            t.stateVars[8] = this.stateVars[8] + this.stateVars[3];
            t.onSelect(0, true);
        }
    }

    /**
     * Same as isBlankDialog but without charging gold. It also counts toward the max-level
     * achievement when the new tower's stateVars[4] is negative.
     */
    public final void spawnCompanion() {
        Actor a = spawn(stateVars[4], (CursorController.getInstance().tileX * 2 + 1) * 16 << 8, (CursorController.getInstance().tileY * 2 + 1) * 16 << 8);
        if (a instanceof Tower) {
            Tower t = (Tower)a;
            t.stateVars[7] = this.stateVars[7];
            t.stateVars[8] = this.stateVars[8] + this.stateVars[3];
            t.onSelect(0, true);
            if (t.stateVars[4] < 0)
                GameCanvas.achievements.incrementProgress(Achievements.ID_6);
        }
    }

    /**
     * Variant table indexed [task][facing]. Row 0 maps a facing to the same number and row 1 adds
     * 16 to it, so facing 5 attacks with variant 21. Rows 2 to 4 hold one entry each, so onSelect
     * reads them only at index 0. Tasks outside 0..4 have no row.
     */
    private static int[][] ringRanges = new int[][] { new int[16], { 16, 17, 18, 19, 20, 21, 22, 23, 24, 25, 26, 27, 28, 29, 30, 31 }, { 32 }, { 34 }, { 33 } };
    static {
        // Row 0 starts as zeros, so filling 1..15 is enough to make it the identity mapping.
        for (int i = 1; i < 16; i++)
            ringRanges[0][i] = i;
    }

    /**
     * Sixteen ascending thresholds for angleBetween results. The facing (0..15) is the index of
     * the first threshold above the angle. For example, an angle of 40 stops at 57, index 2, so
     * the facing is 2. Angles at or above 349 find no threshold and fall back to 0, so facing 0
     * covers both ends of the range.
     */
    private static int[] rangeSteps = new int[] { 

            12, 34, 57, 79, 102, 124, 147, 169,
            192, 214, 237, 259, 282, 304, 327, 349 };

}
