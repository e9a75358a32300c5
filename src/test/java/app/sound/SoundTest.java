/*
 * Checks that the sound manager starts, stops, pauses and resumes music and effects. Robolectric's
 * MediaPlayer shadow shows the music state, and a custom SoundPool shadow logs effect calls into a
 * static list. Before each test the game reaches the main menu, the log is cleared, and music plus
 * one effect are played, so stream 1 is live. The tests compare the log and player states across
 * toggles, the controller's pause and resume, and missing sound files.
 */
package app.sound;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.media.MediaPlayer;
import android.media.SoundPool;
import app.GameDriver;
import app.game2.GameCanvas;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaPlayer.State;
import org.robolectric.shadows.ShadowSoundPool;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w480dp-h320dp-land-mdpi", shadows = SoundTest.StreamCalls.class)
public class SoundTest {
    /** Records what is done to effect streams; Robolectric's pool gives every play stream 1. */
    @Implements(SoundPool.class)
    public static class StreamCalls extends ShadowSoundPool {
        /**
         * The list is static, so it survives between tests; the Before method clears it.
         */
        static final List<String> calls = new ArrayList<>();

        @Override
        @Implementation
        protected int _play(final int soundID, final float left, final float right, final int priority, final int loop, final float rate, final int playerIId) {
            calls.add("play");
            // Calling super keeps the stream id the game receives, 1, which then shows up in the
            // pause, resume and stop entries.
            return super._play(soundID, left, right, priority, loop, rate, playerIId);
        }

        @Implementation
        protected void pause(final int streamID) {
            calls.add("pause " + streamID);
        }

        @Implementation
        protected void resume(final int streamID) {
            calls.add("resume " + streamID);
        }

        @Implementation
        protected void stop(final int streamID) {
            calls.add("stop " + streamID);
        }
    }

    private final GameDriver game = new GameDriver();
    private SoundManager sound;

    @Before
    public void startOnMainMenu() {
        StreamCalls.calls.clear();
        game.start();
        assertTrue(game.waitForScreen(2, 100));
        sound = GameCanvas.soundManager;
        // What the main menu plays on entering, then an effect (an enemy dying).
        sound.playSound(0);
        sound.playSound(SoundManager.enemyDeadSound);
    }

    @After
    public void stop() {
        game.stop();
    }

    private static int effectsPlayed() {
        // Counts only play entries, so pauses, resumes and stops leave the count unchanged.
        return (int) StreamCalls.calls.stream().filter("play"::equals).count();
    }

    @Test
    public void optionTogglesStopAndRestartPlayback() {
        final MediaPlayer music = sound.musicPlayer;
        assertEquals(State.STARTED, shadowOf(music).getState());
        sound.disableMusic();
        assertEquals(State.END, shadowOf(music).getState());
        assertNull(sound.musicPlayer);
        sound.enableMusic();
        assertEquals(State.STARTED, shadowOf(sound.musicPlayer).getState());

        // The effect started in the Before method is on stream 1, so disabling effects must log
        // "stop 1". A play while effects are disabled adds nothing; after enabling them, exactly
        // one more play is logged.
        sound.disableEffects();
        assertTrue("the playing effect is stopped", StreamCalls.calls.contains("stop 1"));
        final int played = effectsPlayed();
        sound.playSound(SoundManager.enemyDeadSound);
        assertEquals(played, effectsPlayed());
        sound.enableEffects();
        sound.playSound(SoundManager.enemyDeadSound);
        assertEquals(played + 1, effectsPlayed());
    }

    @Test
    public void pausingTheGamePausesAndResumesTheSounds() {
        game.controller.pause();
        assertEquals(State.PAUSED, shadowOf(sound.musicPlayer).getState());
        assertTrue("the playing effect is paused", StreamCalls.calls.contains("pause 1"));
        game.controller.resume();
        assertEquals(State.STARTED, shadowOf(sound.musicPlayer).getState());
        assertTrue("the effect resumes", StreamCalls.calls.contains("resume 1"));
    }

    /** Runs the call on a thread of its own, so a call that never returns fails the test. */
    private static <T> T returns(final Callable<T> call) throws Exception {
        final FutureTask<T> task = new FutureTask<>(call);
        final Thread thread = new Thread(task);
        // The thread is a daemon, so a call still stuck after the 10-second timeout does not keep
        // the JVM alive; get throws a TimeoutException and the test fails.
        thread.setDaemon(true);
        thread.start();
        return task.get(10, TimeUnit.SECONDS);
    }

    @Test
    public void aMissingSoundFileIsSkippedAndTheOthersPlay() throws Exception {
        // A missing file yields a soundPoolId of -1, and the constructor returns.
        assertEquals(-1, returns(() -> new SoundEntry(sound, sound, 28, (byte) 1, "bin_480/Sound/missing.wav")).soundPoolId);
        // Entry 29 points at a missing file. After the music is stopped, playing it must return
        // and leave no music player, and sound 0 must still start one.
        sound.sounds.put("29", new SoundEntry(sound, sound, 29, (byte) 0, "bin_480/Sound/missing.mp3"));
        sound.stopMusic();
        returns(() -> {
            sound.playSound(29);
            return null;
        });
        assertNull(sound.musicPlayer);
        sound.playSound(0);
        assertEquals(State.STARTED, shadowOf(sound.musicPlayer).getState());
    }
}
