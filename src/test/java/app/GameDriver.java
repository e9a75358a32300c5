package app;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import app.game2.GameCanvas;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import mr.midlet.zombieblitz.cn.fix1.ZombieBlitz_MoreLanguage1;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;

/**
 * The host's part under Robolectric: starts the Activity, plays touches and keys on the real view
 * in step with the game's frame thread, and takes screenshots.
 */
public final class GameDriver {
    public ActivityController<ZombieBlitz_MoreLanguage1> controller;

    public GameDriver start() {
        // Robolectric posts a looping track's next event twice at each loop, so the tracks here
        // last an hour and never loop within a run.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(3600000, 0));
        controller = Robolectric.buildActivity(ZombieBlitz_MoreLanguage1.class).setup();
        return this;
    }

    public View view() {
        return GameCanvas.instance;
    }

    /** Lets the frame thread run the given number of frames, advancing the main looper with it. */
    public void frames(final int count) {
        // The frame thread paces itself by the uptime clock, which only moves here.
        for (int i = 0; i < count; i++) {
            final int target = GameCanvas.frameCount + 1;
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Math.max(0, GameCanvas.nextFrameTime - SystemClock.uptimeMillis())));
            final long deadline = System.currentTimeMillis() + 10000;
            while (GameCanvas.frameCount < target && System.currentTimeMillis() < deadline) {
                Thread.yield();
            }
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** Starts the game and waits for the main menu, whose buttons take taps once its opening curtain has played. */
    public void toMainMenu() {
        start();
        assertTrue("main menu", waitForScreen(2, 100));
        frames(20);
    }

    /** Runs frames until the level ends, at most the given number. */
    public void playOut(final int maxFrames) {
        for (int i = 0; i < maxFrames && GameCanvas.screenId == 4; i += 20) {
            frames(20);
        }
    }

    /** Runs frames until the screen id is the given one, at most the given number of frames. */
    public boolean waitForScreen(final int id, final int maxFrames) {
        for (int i = 0; i < maxFrames && GameCanvas.screenId != id; i++) {
            frames(1);
        }
        return GameCanvas.screenId == id;
    }

    /** Sends one touch event (a MotionEvent action) at a point of the game's 480x320. */
    public void touch(final int action, final int x, final int y) {
        final View view = view();
        final long now = SystemClock.uptimeMillis();
        final MotionEvent event = MotionEvent.obtain(now, now, action,
                x * view.getWidth() / 480f, y * view.getHeight() / 320f, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    public void tap(final int x, final int y) {
        touch(MotionEvent.ACTION_DOWN, x, y);
        frames(2);
        touch(MotionEvent.ACTION_UP, x, y);
        frames(2);
    }

    public void drag(final int x1, final int y1, final int x2, final int y2) {
        touch(MotionEvent.ACTION_DOWN, x1, y1);
        frames(1);
        for (int step = 1; step <= 8; step++) {
            touch(MotionEvent.ACTION_MOVE, x1 + (x2 - x1) * step / 8, y1 + (y2 - y1) * step / 8);
            frames(1);
        }
        touch(MotionEvent.ACTION_UP, x2, y2);
        frames(2);
    }

    /** Presses and releases an Android key code. */
    public void key(final int code) {
        controller.get().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
        frames(2);
        controller.get().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, code));
        frames(2);
    }

    public Bitmap screenshot() {
        final View view = view();
        final Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    public File shot(final String name) throws IOException {
        final File file = new File("target/shots/" + name + ".png");
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            screenshot().compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    /** Pauses and destroys the Activity, which stops the frame thread. */
    public void stop() {
        controller.pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idle();
    }
}
