package app.game2;

/**
 * Progress values kept in the main save record after the level table.
 */
public final class Progress {
    public static short[] savedValues = new short[0];
}
