/*
 * Shared static flags, mode and counter; reset sets flag bit 2, zeroes mode and always clears
 * counter.
 */
package app.state;

import app.game.Palette;

public final class GlobalState implements Palette {
    public static int flags;
    public static byte mode;
    private static int counter = 0;

    public static void reset() {
        flags |= 2;
        mode = 0;
        if ((flags & 2) != 0) {
            counter = 0;
        }

    }
}
