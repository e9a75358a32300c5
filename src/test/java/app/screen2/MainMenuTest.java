/*
 * Exercises the main menu through the driver: its music, key focus and highlight, taps into the
 * help and about screens and back, the quit dialog through to the activity finishing, a delayed
 * coloured toast, and text paging. The @Before hook sets a MediaPlayer create listener before
 * reaching the menu, so each player made after that lands in players. Tests then check results by
 * screenshots, Robolectric shadows and GameCanvas statics.
 */
package app.screen2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.MotionEvent;
import app.GameDriver;
import app.game2.GameCanvas;
import app.game2.GameMain;
import app.game2.SaveStore;
import app.ui.menu.TextLabel;
import app.ui.menu.ToastHelper;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.State;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w480dp-h320dp-land-mdpi")
public class MainMenuTest {
    private final GameDriver game = new GameDriver();
    private final List<MediaPlayer> players = new ArrayList<>();

    @Before
    public void toMainMenu() {
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
        game.toMainMenu();
    }

    @After
    public void stop() {
        game.stop();
    }

    private static int pixel(final Bitmap shot, final int x, final int y) {
        // Masking off alpha lets colours be compared as plain 0xRRGGBB values.
        return shot.getPixel(x, y) & 0xFFFFFF;
    }

    @Test
    public void menuPlaysItsMusicAndAKeyLightsTheButtonItMovesTo() {
        // Reaching the menu creates exactly one player, already started.
        assertEquals(1, players.size());
        assertEquals(State.STARTED, shadowOf(players.get(0)).getState());
        // A raw down event without its up, so the key is still held while the next frames draw.
        game.controller.get().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_DOWN));
        game.frames(2);
        // Down from Start: the highlight frames Shop (0..140, 206..249), not Start.
        final Bitmap shot = game.screenshot();
        // The yellow frame is drawn just right of Shop, while the same column beside Start stays
        // black.
        assertEquals(0xFFE600, pixel(shot, 143, 227));
        assertEquals(0, pixel(shot, 143, 155));
        // Releasing the key before game.key presses it again as separate down and up events.
        game.controller.get().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DPAD_DOWN));
        game.frames(1);
        // Two more steps down and a select open screen 14.
        game.key(KeyEvent.KEYCODE_DPAD_DOWN);
        game.key(KeyEvent.KEYCODE_DPAD_DOWN);
        game.key(KeyEvent.KEYCODE_DPAD_CENTER);
        assertEquals(14, GameCanvas.screenId);
    }

    @Test
    public void tapsOpenHelpAndAboutWhoseBackLeadsToTheMenu() {
        game.tap(410, 201);
        assertEquals(9, GameCanvas.screenId);
        final HelpScreen help = HelpScreen.getInstance();
        // A 30-pixel drag keeps the page, while a 300-pixel drag to the left turns one page.
        game.drag(300, 160, 330, 160);
        assertEquals("a short drag keeps the page", 0, help.list.selected);
        game.drag(400, 160, 100, 160);
        assertEquals(1, help.list.selected);
        game.key(KeyEvent.KEYCODE_DPAD_RIGHT);
        game.key(KeyEvent.KEYCODE_DPAD_RIGHT);
        assertEquals("keys turn pages up to the last", 2, help.list.selected);
        // 465,305 leaves help for the main menu (2); 410,249 then opens screen 10, whose back key
        // returns to it.
        game.tap(465, 305);
        assertEquals(2, GameCanvas.screenId);
        game.frames(20);
        game.tap(410, 249);
        assertEquals(10, GameCanvas.screenId);
        game.key(KeyEvent.KEYCODE_BACK);
        assertEquals(2, GameCanvas.screenId);
    }

    @Test
    public void quitAsksFirstAndTheOpenDialogKeepsTheButtonsOff() throws InterruptedException {
        // The back key on the main menu opens the quit dialog.
        game.key(KeyEvent.KEYCODE_BACK);
        // Cancel lies over the Help button: it only closes the dialog.
        game.tap(344, 216);
        assertEquals(2, GameCanvas.screenId);
        // The quit button opens the dialog again; its confirm is pressed and released on separate
        // frames.
        game.tap(410, 296);
        game.touch(MotionEvent.ACTION_DOWN, 135, 216);
        game.frames(2);
        game.touch(MotionEvent.ACTION_UP, 135, 216);
        game.frames(1);
        assertFalse(GameCanvas.paymentPending);
        // Quitting leaves no payment pending and keeps the PayData record in the save store.
        assertTrue("the coins and cards are kept", SaveStore.hasData("PayData"));
        // The frame thread ends when its frame time has come.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        // Polls for up to 200 x 10 ms for GameMain.instance to be cleared.
        for (int i = 0; i < 200 && GameMain.instance != null; i++) {
            Thread.sleep(10);
        }
        assertNull("the host is gone", GameMain.instance);
        // Runs the work still posted to the main looper, so the activity's finishing state is set
        // before it is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(game.controller.get().isFinishing());
    }

    @Test
    public void aToastShowsALittleLaterInItsColours() {
        ToastHelper.showDelayed("&FF0000Hi|#jb4");
        game.frames(3);
        // Red pixels are counted in the box at 180..300 x 30..90: none after 3 frames, more than
        // 10 after 11.
        assertEquals(0, redPixels(game.screenshot()));
        game.frames(8);
        assertTrue(redPixels(game.screenshot()) > 10);
    }

    private static int redPixels(final Bitmap shot) {
        int red = 0;
        for (int y = 30; y < 90; y++) {
            for (int x = 180; x < 300; x++) {
                final int c = pixel(shot, x, y);
                // Red means red above 200 with green and blue below 60; c >> 16 is the red byte
                // alone, since pixel masks off alpha.
                if (c >> 16 > 200 && (c >> 8 & 0xFF) < 60 && (c & 0xFF) < 60) {
                    red++;
                }
            }
        }
        return red;
    }

    @Test
    public void aPagedTextGivenAShortOneHasOnlyItsOwnPage() {
        final TextLabel label = new TextLabel(5, 2);
        label.useFontObject = true;
        label.enablePaging();
        // Thirty lines in a 5 x 2 label need more than one page.
        label.setText("1|2|3|4|5|6|7|8|9|10|11|12|13|14|15|16|17|18|19|20|21|22|23|24|25|26|27|28|29|30");
        assertTrue(label.pageCount > 1);
        // Setting a later page, then a short text, shows setText resets both the page count and
        // the page index.
        label.pageIndex = 1;
        label.setText("short");
        assertEquals(1, label.pageCount);
        assertEquals(0, label.pageIndex);
    }
}
