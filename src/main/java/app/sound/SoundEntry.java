package app.sound;

import android.content.res.AssetFileDescriptor;

import app.display.AndroidDisplay;

public final class SoundEntry {
    public String key;
    public int soundId;
    public byte soundType;
    public String filePath;
    public int soundPoolId;
    /** The stream of this sound's last play, which pause, resume and stop act on. */
    public int streamId;
    final SoundManager manager;

    /**
     * owner is stored as manager, and poolOwner supplies the SoundPool, which must already exist.
     * The key is the decimal id string that SoundManager looks up.
     */
    public SoundEntry(SoundManager owner, SoundManager poolOwner, int soundId, byte soundType, String filePath) {
        this.manager = owner;
        this.soundId = soundId;
        this.soundType = soundType;
        this.filePath = filePath;
        this.key = String.valueOf(this.soundId);
        // type 0 is streamed music and is not loaded into the sound pool
        if (soundType == 0) {
            this.soundPoolId = -1;
        } else {
            try {
                AndroidDisplay.getInstance();
                AssetFileDescriptor descriptor = AndroidDisplay.resources.getAssets().openFd(this.filePath);
                // Loads with priority 1. The returned id is what SoundManager passes to the pool's
                // play call.
                this.soundPoolId = poolOwner.soundPool.load(descriptor, 1);
                descriptor.close();

            } catch (Exception e) {
                e.toString();
                this.soundPoolId = -1;
            }
        }
    }
}
