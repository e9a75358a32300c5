package app.ui.sound;

public final class SoundIds {
    /** star.mp3, the id SoundManager registers it under. */
    public static short ACHIEVEMENT_UNLOCKED = 13;
}
