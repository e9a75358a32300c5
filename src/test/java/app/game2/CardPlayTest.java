package app.game2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import app.GameDriver;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w480dp-h320dp-land-mdpi")
public class CardPlayTest {
    /** Lucky Nugget: for 600 ticks the mines pay double (effect kind 9). */
    private static final int NUGGET = 12;
    private final GameDriver game = new GameDriver();

    @After
    public void stop() {
        game.stop();
    }

    @Test
    public void aCardOfThePanelIsSpentWhereItLandsAndItsEffectMakesTheMinePayDoubleForAWhile() {
        game.start();
        assertTrue(game.waitForScreen(2, 100));
        GameCanvas.instance.cardCounts[NUGGET] = 1;
        GameCanvas.currentLevel = 3;
        GameCanvas.setScreenId(3);
        assertTrue(game.waitForScreen(4, 5000));
        // The mine, the fifth tower of the build bar, beside the road.
        game.tap(330, 300);
        game.tap(112, 100);
        assertEquals(375 - 100, GameCanvas.gold);
        // The panel's only card, then where it is to land.
        game.tap(458, 50);
        assertFalse(GameCanvas.poisonEnabled);
        game.tap(240, 160);
        assertEquals(0, GameCanvas.instance.getCardCount(NUGGET));
        game.frames(20);
        assertTrue(GameCanvas.poisonEnabled);
        final int gold = GameCanvas.gold;
        for (int i = 0; i < 300 && GameCanvas.gold == gold; i++) {
            game.frames(1);
        }
        assertEquals(gold + 2 * 20, GameCanvas.gold);
        // The effect lasts its ticks, then ends.
        assertTrue(GameCanvas.poisonTimer > 300 && GameCanvas.poisonTimer < 600);
        GameCanvas.poisonTimer = 2;
        game.frames(2);
        assertFalse(GameCanvas.poisonEnabled);
    }
}
