package app.game;

/**
 * Per-level slot tables: the bounds a level fills in and the timers of the slots, by state.
 */
public final class SlotTable {
    public static int[] timers;
    public static int[] states;
    public static short[] boundsA;
    public static short[] boundsB;
    public static short[] boundsC;

    /** The tables start empty. */
    public static void init() {
        timers = new int[0];
        states = new int[0];
    }
}
