/*
 * Checks Sprite playback on real animation data. Before each test the game is started under
 * Robolectric, fresh animation and sprite tables are installed, and Animation.init reads the
 * current language's animation file into them with the ids 10, 32 and 80, which are the slots the
 * tests read. play builds a sprite on one action and applies a number of updates, and the tests
 * then read its flags, frameIndex, isAnimDone and isArrived. The game is stopped after each test.
 */
package app.anim;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import app.GameDriver;
import app.path.TextResources;
import app.resource.GameDataLoader;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w480dp-h320dp-land-mdpi")
public class SpriteTest {
    private final GameDriver game = new GameDriver();

    @Before
    public void start() {
        game.start();
        // New arrays each time, so no test sees another's loaded animations; 100 slots reach the
        // highest id used, 80.
        GameDataLoader.animations = new Animation[100];
        GameDataLoader.sprites = new Background[1];
        Animation.init(GameDataLoader.animationFiles[TextResources.language], new int[] {10, 32, 80},
                GameDataLoader.animations, GameDataLoader.sprites);
    }

    @After
    public void stop() {
        game.stop();
    }

    private static Sprite play(final int id, final int action, final int updates) {
        final Sprite s = new Sprite(GameDataLoader.animations[id], 0, 0, action);
        for (int i = 0; i < updates; i++) {
            s.update();
        }
        return s;
    }

    @Test
    public void playOnceActionsHoldTheirEndAndRepeatingOnesGoRound() {
        // Enemy death: four steps of three updates, played once.
        assertFalse(play(32, 2, 11).hasFlag(4));
        // Twenty updates pass the twelve that four steps of three take, so the action has ended
        // and holds its last step, index 3.
        final Sprite death = play(32, 2, 20);
        assertTrue(death.hasFlag(4));
        assertEquals(3, death.frameIndex);
        // 15 covers bits 1, 2, 4 and 8, so the end flag goes and the action restarts at step 0.
        death.clearFlag(15);
        assertFalse("cleared, it plays again", death.hasFlag(4));
        assertEquals(0, death.frameIndex);
        // Enemy walk: two steps, repeating; flag 8 makes it end.
        final Sprite walk = play(32, 1, 6);
        // After six updates the repeating walk has finished a pass and wrapped back to step 0, yet
        // it never sets flag 4.
        assertTrue(walk.isAnimDone());
        assertFalse(walk.hasFlag(4));
        assertEquals(0, walk.frameIndex);
        walk.setFlag(8);
        // With flag 8 set, six more updates let the walk reach its end and hold it.
        for (int i = 0; i < 6; i++) {
            walk.update();
        }
        assertTrue(walk.hasFlag(4));
    }

    @Test
    public void extraPassesKeyStepAndSameActionKeepPlaying() {
        // A card of 12 updates with two extra passes ends after 36, but reports its end from 12.
        final Sprite card = play(80, 0, 0);
        card.loopCount = 2;
        for (int i = 0; i < 35; i++) {
            card.update();
            // isAnimDone turns true on the twelfth update (i is 11) and stays true through the
            // extra passes.
            assertEquals(i >= 11, card.isAnimDone());
        }
        assertFalse(card.hasFlag(4));
        // The 36th update, the end of the second extra pass, is the one that sets flag 4.
        card.update();
        assertTrue(card.hasFlag(4));
        // Tower attack: key step 1 is entered on the third update, and only then reported.
        assertFalse(play(10, 16, 2).isArrived());
        assertTrue(play(10, 16, 3).isArrived());
        // isArrived holds only on the update that enters the key step, so one update later it is
        // false again.
        assertFalse(play(10, 16, 4).isArrived());
        final Sprite attack = play(10, 16, 4);
        // Setting the action already playing keeps its step, 1, instead of going back to 0.
        attack.setAnimation(16);
        assertEquals(1, attack.frameIndex);
    }
}
