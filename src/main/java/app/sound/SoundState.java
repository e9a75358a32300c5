/*
 * Holds two static on/off flags; reset() currently does nothing.
 */
package app.sound;

public class SoundState {

    private static final String TAG = SoundState.class.getName();

    public static boolean soundOn;

    public static boolean musicOn;

    public static void reset() {
    }

}
