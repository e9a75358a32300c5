/*
 * Tracks key state per tick from the bit mask in current, deriving newly pressed and released bits
 * and a quick second press of the same keys. update compares current with lastState each tick, and
 * reset clears every counter. toKeyMask turns key codes into the bits these masks use.
 */
package app.input;

import java.util.Vector;

public final class InputState {
    public static boolean tutorialActive;
    public static boolean paused;

    public static int pressed;
    public static int released;
    public static int repeated;
    public static int pendingTap;
    public static int frames;
    public static int lastState;
    public static int current;
    public static int tutorialStep;

    private static int[] holdFrames = new int[6];
    private static int mask;
    private static int tapCount;
    public static Vector pending = new Vector<>();

    public static int[][] tutorialPlaces = {
        { 0xc6, 0x11b, 0xec, 0x13e },
        { 0xc0, 0xe2, 0xe0, 0x102 },
        { 0xc0, 0xe2, 0xe0, 0x102 },
        { 0xbf, 0xb4, 0xdf, 0xd4 },
        { 0xa0, 0xe2, 0xc0, 0x102 },
        { 0x60, 0xc0, 0x80, 0xe0 }
    };

    public static void reset() {
        lastState = 0;
        pressed = 0;
        released = 0;
        repeated = 0;
        pendingTap = 0;
        frames = 0;
        current = 0;

        for (int i = 0; i < 6; i++) {
            holdFrames[i] = 0;
        }

        mask = 0;
        tapCount = 0;
    }

    /**
     * Reflects only the last update. Bits stay set while paused, because update then returns
     * early.
     */
    public static boolean isPressed(int view) {
        return (pressed & view) != 0;
    }

    public static int toKeyMask(int key) {
        // Negative codes map like their positive form, so -2 and 2 both give 2. Unlisted codes
        // give 0.
        switch (key < 0 ? -key : key) {
            case 1: case 0x32:
                return 1;
            case 2: case 0x38:
                return 2;
            case 3: case 0x34:
                return 4;
            case 4: case 0x36:
                return 8;
            case 5: case 0x35:
                return 16384;
            case 7:
                return 8192;
            case 6:
                return 4096;
            case 0x30:
                return 16;
            case 0x31:
                return 32;
            case 0x33:
                return 64;
            case 0x37:
                return 256;
            case 0x39:
                return 512;
            case 0x23:
                return 2048;
            case 0x2a:
                return 1024;
            case 0x8000:
            case -1:
                return 32768;
        }
        return 0;
    }

    public static void update() {
        if (paused) {
            return;
        }

        int state = InputState.current;
        // Edges: with lastState 0 and current 4, pressed is 4 and released is 0. Holding 4 on the
        // next tick gives pressed 0.
        InputState.pressed = state & ~InputState.lastState;
        InputState.released = InputState.lastState & ~state;
        InputState.lastState = state;
        InputState.frames++;

        if (InputState.pressed != 0) {
            // A new tap starts unless this press repeats pendingTap within 6 frames. frames was
            // already incremented, so a re-press up to five ticks after the first press counts,
            // and six ticks later starts over.
            if (InputState.pendingTap == 0 || InputState.frames >= 6 || InputState.pendingTap != InputState.pressed) {
                InputState.frames = 0;
                InputState.repeated = 0;
                InputState.pendingTap = InputState.pressed;
            } else {
                InputState.repeated = InputState.pressed;
                InputState.pendingTap = 0;
            }
        } else if (InputState.repeated != 0) {
            // repeated lasts one tick unless another press arrives.
            InputState.repeated = 0;
        }
    }
}
