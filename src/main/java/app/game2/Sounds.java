package app.game2;

public final class Sounds {
    /** getGold.mp3: selling a unit pays gold back. */
    public static short sell = 14;
}
