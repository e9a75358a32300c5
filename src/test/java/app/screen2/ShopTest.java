/*
 * Buys cards in the shop through the game driver and checks the coins, card counts, quantity box
 * and the way back out. Each test starts on the main menu, sets the coin total directly and opens
 * the shop at screen 27. Stopping and restarting the game shows that a purchase was saved.
 */
package app.screen2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.view.KeyEvent;
import android.view.MotionEvent;
import app.GameDriver;
import app.game2.GameCanvas;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w480dp-h320dp-land-mdpi")
public class ShopTest {
    // Card 1 (150 coins), the second icon of the strip; the quantity box's buttons.
    private static final int CARD_X = 106;
    private static final int CARD_Y = 250;
    private final GameDriver game = new GameDriver();

    @Before
    public void toMainMenu() {
        game.toMainMenu();
    }

    @After
    public void stop() {
        game.stop();
    }

    /** The main menu's shop button. */
    private void openShop(final int coins) {
        // Coins are written straight onto the canvas, so each test sets exactly the balance its
        // arithmetic needs.
        GameCanvas.instance.points = coins;
        game.tap(70, 227);
        assertEquals(27, GameCanvas.screenId);
    }

    @Test
    public void boughtCardsCostTheirPriceAndOutliveARestart() {
        openShop(1000);
        game.tap(CARD_X, CARD_Y);
        assertTrue(ShopScreen.instance.inQuantityMode);
        // Two plus taps raise the quantity from 1 to 3. Confirming then charges 3 × 150 = 450,
        // which leaves 550, the figure checked again after the restart.
        game.tap(325, 135);
        game.tap(325, 135);
        game.tap(175, 215);
        assertFalse(ShopScreen.instance.inQuantityMode);
        assertEquals(1000 - 3 * 150, GameCanvas.instance.points);
        assertEquals(3, GameCanvas.instance.getCardCount(1));
        // Back leads where the shop was opened from.
        game.tap(465, 305);
        assertEquals(2, GameCanvas.screenId);

        game.stop();
        game.start();
        assertTrue(game.waitForScreen(2, 100));
        assertEquals(550, GameCanvas.instance.points);
        assertEquals(3, GameCanvas.instance.getCardCount(1));
    }

    @Test
    public void theQuantityStaysWithinOneToTwentyAndWhatTheCoinsDoNotCoverIsRefused() {
        openShop(100);
        game.tap(CARD_X, CARD_Y);
        // Minus at quantity 1 leaves it at 1, the lower bound.
        game.tap(155, 135);
        assertEquals(1, ShopScreen.instance.quantity);
        // Held, the plus button repeats.
        game.touch(MotionEvent.ACTION_DOWN, 325, 135);
        game.frames(27);
        for (int i = 0; i < 25; i++) {
            game.touch(MotionEvent.ACTION_MOVE, 325, 135);
            game.frames(1);
        }
        game.touch(MotionEvent.ACTION_UP, 325, 135);
        game.frames(1);
        assertEquals(20, ShopScreen.instance.quantity);
        assertEquals("3000", ShopScreen.instance.totalPriceLabel.getText());

        // 3000 is more than the 100 coins, so the purchase is refused: the box stays open, nothing
        // is charged or added, and a toast is drawn. The tap at (305, 215) then closes the box.
        game.tap(175, 215);
        game.frames(10);
        assertTrue("still choosing", ShopScreen.instance.inQuantityMode);
        assertEquals(100, GameCanvas.instance.points);
        assertEquals(0, GameCanvas.instance.getCardCount(1));
        assertTrue("the toast says so", darkPixels(game.screenshot()) > 300);
        game.tap(305, 215);
        assertFalse(ShopScreen.instance.inQuantityMode);
        game.key(KeyEvent.KEYCODE_BACK);
        assertEquals(2, GameCanvas.screenId);
    }

    /** Pixels of the toast's dark box at the top, where the shop shows its plain background. */
    private static int darkPixels(final Bitmap shot) {
        int dark = 0;
        for (int y = 34; y < 40; y++) {
            for (int x = 190; x < 290; x++) {
                if ((shot.getPixel(x, y) >> 16 & 0xFF) < 30) {
                    dark++;
                }
            }
        }
        return dark;
    }
}
