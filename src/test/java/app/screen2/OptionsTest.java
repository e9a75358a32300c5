/*
 * Drives the running game through its options screen with taps and key presses and checks the
 * shared static state that changes: the music and effect flags, the vibration flag, and the chosen
 * language and its saved copy. Each test starts the game through the same driver, and the After
 * method stops it.
 */
package app.screen2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.media.MediaPlayer;
import android.os.Vibrator;
import android.view.KeyEvent;
import app.GameDriver;
import app.display.Image;
import app.game2.Achievement;
import app.game2.GameCanvas;
import app.game2.SaveManager;
import app.path.TextResources;
import java.util.ArrayList;
import java.util.List;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.State;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w480dp-h320dp-land-mdpi")
public class OptionsTest {
    private final GameDriver game = new GameDriver();

    @After
    public void stop() {
        game.stop();
    }

    @Test
    public void togglesSwitchSoundAndVibrationAndTheLanguageIsKept() {
        game.start();
        assertTrue(game.waitForScreen(2, 100));
        // Twenty frames run before the first tap; the tap at (410, 153) opens screen 14 in both
        // tests.
        game.frames(20);
        game.tap(410, 153);
        assertEquals(14, GameCanvas.screenId);
        game.tap(128, 142);
        assertFalse(GameCanvas.soundManager.musicEnabled);
        game.tap(240, 142);
        assertFalse(GameCanvas.soundManager.effectsEnabled);
        game.tap(352, 142);
        assertFalse(GameCanvas.instance.vibrateEnabled);
        // Switching vibration back on makes the device vibrate, and the shadow reports that last
        // request as 400 ms.
        game.tap(352, 142);
        assertTrue(GameCanvas.instance.vibrateEnabled);
        final Vibrator vibrator = (Vibrator) game.controller.get().getSystemService(Context.VIBRATOR_SERVICE);
        assertEquals(400, shadowOf(vibrator).getMilliseconds());

        // Screen 18 opens from the options screen, and its tap at (240, 210) sets language 3,
        // saves it and returns to screen 14.
        game.tap(240, 280);
        assertEquals(18, GameCanvas.screenId);
        game.tap(240, 210);
        assertEquals(14, GameCanvas.screenId);
        assertEquals(3, TextResources.language);
        assertEquals(3, SaveManager.loadLanguage());
        // The awards read in the new language.
        assertEquals("ゾンビハンター", ((Achievement) GameCanvas.achievements.achievements.get(0)).name);
    }

    @Test
    public void theConfirmKeySwitchesTheMusicAsItsToggleDoes() {
        final List<MediaPlayer> players = new ArrayList<>();
        // Every MediaPlayer the game creates is collected, so the first entry is the menu's music
        // player and the last is whichever one the toggle made later.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
        game.toMainMenu();
        game.tap(410, 153);
        final OptionsScreen options = OptionsScreen.getInstance();
        final Image on = options.soundToggle.image;
        // The centre key turns music off, which ends that player and swaps the toggle's image; a
        // second press starts a new player and brings back the very same image instance.
        game.key(KeyEvent.KEYCODE_DPAD_CENTER);
        assertFalse(GameCanvas.soundManager.musicEnabled);
        assertEquals(State.END, shadowOf(players.get(0)).getState());
        assertNotSame(on, options.soundToggle.image);
        game.key(KeyEvent.KEYCODE_DPAD_CENTER);
        assertEquals(State.STARTED, shadowOf(players.get(players.size() - 1)).getState());
        assertSame(on, options.soundToggle.image);
    }
}
