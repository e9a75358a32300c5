package app.game2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import app.GameDriver;
import app.anim.Sprite;
import app.combat.Actor;
import app.combat.Enemy;
import app.combat.Projectile;
import app.combat.Tower;
import app.path.PathFinder;
import app.resource.GameDataLoader;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w480dp-h320dp-land-mdpi")
public class LevelPlayTest {
    // Level 1: scene entries of a walker, a brute and an obstacle.
    private static final int WALKER = 25;
    private static final int BRUTE = 27;
    private static final int OBSTACLE = 32;
    private final GameDriver game = new GameDriver();

    @After
    public void stop() {
        game.stop();
    }

    /** Chooses level 1, a difficulty and a mode as the level select does, and loads the level. */
    private void play(final int difficulty, final int mode) {
        game.start();
        assertTrue(game.waitForScreen(2, 100));
        GameCanvas.currentLevel = 1;
        GameCanvas.lastMenuChoice = difficulty;
        GameCanvas.modeIndex = (byte) mode;
        load();
    }

    private void load() {
        GameCanvas.setScreenId(3);
        // The loading thread paces itself by the clock, the frames run as fast as they can.
        assertTrue(game.waitForScreen(4, 5000));
    }

    @Test
    public void buildingUpgradingAndSellingCostAndPay() {
        play(0, 0);
        // A tower chosen, but too little gold left to build it: the spot stays empty.
        game.tap(195, 300);
        GameCanvas.gold = 50;
        game.tap(112, 100);
        assertEquals(0, PathFinder.getInstance().getCell(3, 3));
        assertEquals(50, GameCanvas.gold);
        GameCanvas.gold = 300;
        game.tap(112, 100);
        assertEquals(240, GameCanvas.gold);
        // Tapping the tower opens its menu; its top upgrades it for its upgrade price.
        game.tap(112, 100);
        assertEquals(2, CursorController.getInstance().state);
        game.tap(112, 68);
        assertEquals(160, GameCanvas.gold);
        game.frames(2);
        final Tower upgraded = towerAt(3, 3);
        assertEquals(5, upgraded.targetTaskId);
        assertEquals(140, upgraded.stateVars[8]);
        // Its bottom sells it for half of all that was paid.
        game.tap(112, 100);
        game.tap(112, 132);
        assertEquals(230, GameCanvas.gold);
        assertEquals(0, PathFinder.getInstance().getCell(3, 3));
    }

    private static Actor first(final int template) {
        for (int i = GameCanvas.firstActorIndex; i != -1; i = GameCanvas.nextActorIndex[i]) {
            if (GameCanvas.actors[i].targetTaskId == template) {
                return GameCanvas.actors[i];
            }
        }
        return null;
    }

    private static Tower towerAt(final int x, final int y) {
        for (int i = GameCanvas.firstActorIndex; i != -1; i = GameCanvas.nextActorIndex[i]) {
            if (GameCanvas.actors[i] instanceof Tower && !((Tower) GameCanvas.actors[i]).inactive
                    && GameCanvas.actors[i].tileX == x && GameCanvas.actors[i].tileY == y) {
                return (Tower) GameCanvas.actors[i];
            }
        }
        return null;
    }

    @Test
    public void waveLinesAreReadSegmentBySegmentAndChallengeModeRepeatsThem() {
        play(0, 1);
        final Actor spawner = Actor.getActorById(2);
        GameCanvas.levelConfig = "2$10%0|2$20%00\r";
        spawner.setFlag(0x40080000);
        game.frames(1);
        assertEquals(2, Enemy.nextLevelWaitTime);
        assertEquals(10, Enemy.hpPercentBonus);
        assertEquals("0", Enemy.enemySequence);
        game.frames(20);
        final Actor first = first(WALKER);
        assertEquals(40 * 110 / 100, first.stateVars[4]);
        first.removeFromScene(false);
        game.frames(3);
        // The last segment ends the line; in challenge mode the line starts again, its bonus
        // carried over.
        assertEquals("00", Enemy.enemySequence);
        assertEquals(20, Enemy.hpPercentBonus);
        assertFalse(Enemy.sequenceFinished);
        game.frames(40);
        Actor walker;
        while ((walker = first(WALKER)) != null) {
            walker.removeFromScene(false);
        }
        game.frames(3);
        assertEquals("0", Enemy.enemySequence);
        assertEquals(30, Enemy.hpPercentBonus);
    }

    @Test
    public void aTowerShootsTheEnemyFurthestAlongThePath() {
        play(0, 0);
        game.tap(195, 300);
        game.tap(112, 100);
        // Three brutes on the road by the tower, at the same waypoint, all walking right; the
        // tower meets the one behind first and the one in the middle last.
        final Enemy middle = (Enemy) Actor.spawn(BRUTE, 100 << 8, 90 << 8);
        final Enemy ahead = (Enemy) Actor.spawn(BRUTE, 120 << 8, 90 << 8);
        final Enemy behind = (Enemy) Actor.spawn(BRUTE, 80 << 8, 90 << 8);
        game.frames(30);
        assertFalse(hurt(behind));
        assertFalse(hurt(middle));
        assertTrue(hurt(ahead));
        // A later waypoint comes first, wherever the enemy stands (once the shot on its way lands).
        behind.stateVars[0] = 5;
        game.frames(20);
        final int aheadLeft = ahead.stateVars[3] + ahead.stateVars[7];
        game.frames(30);
        assertEquals(aheadLeft, ahead.stateVars[3] + ahead.stateVars[7]);
        assertTrue(hurt(behind));
    }

    /** Brutes have a shield that tower shots wear down before their hp. */
    private static boolean hurt(final Enemy e) {
        return e.stateVars[3] + e.stateVars[7] < e.stateVars[4] + e.stateVars[8];
    }

    @Test
    public void shieldsHpAndStatusEffectsTakeDamageByTheirRules() {
        play(0, 0);
        final Enemy brute = (Enemy) Actor.spawn(BRUTE, (5 * 32 + 16) << 8, (2 * 32 + 26) << 8);
        game.frames(1);
        final int hp = brute.stateVars[3];
        final int shield = brute.stateVars[7];
        assertEquals(42, shield);
        // Tower hits only chip a shield; a card's hit goes through it into hp.
        brute.damageShield(-10, false, 1, false);
        assertEquals(hp, brute.stateVars[3]);
        assertEquals(shield - 10, brute.stateVars[7]);
        brute.hitByPlayer(-(shield - 10 + 5), false);
        assertEquals(0, brute.stateVars[7]);
        assertEquals(hp - 5, brute.stateVars[3]);
        GameCanvas.shieldEnabled = true;
        brute.takeDamage(-10, false, 1, false);
        GameCanvas.shieldEnabled = false;
        assertEquals(hp - 20, brute.stateVars[3]);
        // Poison takes a per mille of the full hp each tick.
        brute.addStatusEffect(0, 3, 10);
        game.frames(3);
        assertEquals(hp - 20 - 3 * (brute.stateVars[4] * 10 / 1000), brute.stateVars[3]);
        // A shot of a multi-target tower under the splash effect deals its bonus too.
        final Tower multi = (Tower) Actor.spawn(13, (5 * 32 + 16) << 8, (3 * 32 + 16) << 8);
        game.frames(1);
        GameCanvas.frostEnabled = true;
        GameCanvas.frostTimer = 2;
        GameCanvas.bonusPercent = 50;
        final int before = brute.stateVars[3];
        new Projectile(new Sprite(GameDataLoader.animations[52]), brute, multi, brute.posX >> 8, brute.posY >> 8, 0, 9, (byte) 0);
        game.frames(2);
        GameCanvas.frostEnabled = false;
        GameCanvas.bonusPercent = 0;
        assertEquals(before - 8 * 150 / 100, brute.stateVars[3]);
    }

    @Test
    public void aMarkedObstacleIsShotAndLeavesItsCellsAndGold() {
        play(0, 0);
        final Enemy obstacle = (Enemy) Actor.getActorById(OBSTACLE);
        assertEquals(3, PathFinder.getInstance().getCell(7, 4));
        // Its drop runs from attribute 18 to 19.
        assertEquals(10, obstacle.stateVars[9]);
        assertEquals(20, obstacle.stateVars[10]);
        game.tap(240, 128);
        assertTrue(CursorController.getInstance().markToggled);
        assertSame(obstacle, CursorController.getInstance().selectedBuilding);
        // The list of its cells ends; tile 0,0 is none of them.
        CursorController.tileX = 0;
        CursorController.tileY = 0;
        CursorController.getInstance().toggleBuildingMark();
        assertNull(CursorController.getInstance().selectedBuilding);
        game.tap(240, 128);
        GameCanvas.gold = 200;
        game.tap(195, 300);
        game.tap(176, 128);
        final int gold = GameCanvas.gold;
        game.playOut(400);
        assertEquals(0, PathFinder.getInstance().getCell(7, 4));
        assertEquals(11, obstacle.taskState);
        assertTrue(GameCanvas.gold >= gold + 30);
    }

    @Test
    public void aCriticalKillKnocksTheWalkerStraightAwayFromAFarTower() {
        play(0, 0);
        final Tower shooter = (Tower) Actor.spawn(4, 16 << 8, 176 << 8);
        final Enemy walker = (Enemy) Actor.spawn(WALKER, 216 << 8, 176 << 8);
        game.frames(1);
        // With the shooters' effect on and hitLimit 0 every one of their hits is critical.
        GameCanvas.slowEnabled = true;
        GameCanvas.slowTimer = 10;
        GameCanvas.hitLimit = 0;
        walker.stateVars[3] = 1;
        new Projectile(new Sprite(GameDataLoader.animations[50]), walker, shooter, walker.posX >> 8, walker.posY >> 8, 0, 9);
        game.frames(3);
        GameCanvas.slowEnabled = false;
        assertEquals(4, walker.taskState);
        final int x = walker.posX;
        game.frames(1);
        assertEquals(x + (10 << 8), walker.posX);
    }

    @Test
    public void aDialogForNoActorIsSkippedAndTheViewTaskStepsByItsDefaultDistance() {
        play(0, 0);
        final Actor house = Actor.getActorById(3);
        // One instruction 10: a toast (type 3) for actor -1.
        house.scriptBytes = new byte[] {1, 10, 3, -1, -1, 0, 0, 0, 0};
        house.scriptOffset = 1;
        house.scriptPc = 0;
        house.scriptLength = 1;
        house.hasPendingScript = true;
        house.updateScript();
        assertFalse(house.hasPendingScript);
        // Task 119 steps the view 100 px to the right, 1280 (5 px) a step when no distance is set.
        Actor.viewDistance = 0;
        Actor.targetX = Camera.cameraX + 340 << 8;
        Actor.targetY = Camera.cameraY + 160 << 8;
        house.setTask(119);
        assertEquals(1280, Actor.viewDx);
        assertEquals(20, Actor.zoomStep);
    }
}
