/*
 * Boots the game under Robolectric. One test checks that the first frame lights pixels in the
 * middle of the screen and that screen id 2 follows within 100 frames. The other marks an
 * achievement, checks that points rise, and checks that the same total is there after the Activity
 * is torn down and started again.
 */
package app.game2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import app.GameDriver;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w480dp-h320dp-land-mdpi")
public class BootTest {
    private final GameDriver game = new GameDriver();

    @After
    public void stop() {
        game.stop();
    }

    @Test
    public void bootScreenShowsLoadingTextThenAsksForMainMenu() {
        game.start();
        game.frames(1);
        // The loading text is drawn in its light yellow on the black boot screen.
        final Bitmap shot = game.screenshot();
        int lit = 0;
        for (int y = 100; y < 220; y++) {
            for (int x = 150; x < 400; x++) {
                // Only the RGB bits are tested, so any non-black pixel counts whatever its alpha.
                if ((shot.getPixel(x, y) & 0xFFFFFF) != 0) {
                    lit++;
                }
            }
        }
        assertTrue("loading text drawn", lit > 20);
        assertTrue("switches to the main menu", game.waitForScreen(2, 100));
    }

    @Test
    public void theRewardOfAMarkedAwardIsThereAtTheNextStart() {
        game.toMainMenu();
        // The total before the award, so the rise can be told apart from points already held.
        final int points = GameCanvas.instance.points;
        // Flawless is untracked: it is given once the game marks it.
        GameCanvas.achievements.markReady(Achievements.ID_12);
        GameCanvas.achievements.checkUnlocks();
        final int rewarded = GameCanvas.instance.points;
        assertTrue(rewarded > points);

        // Stopping destroys the Activity and its frame thread; toMainMenu then builds a new one,
        // and equal points also show the award is not paid twice.
        game.stop();
        game.toMainMenu();
        assertEquals(rewarded, GameCanvas.instance.points);
    }
}
