/*
 * Plays music and sound effects from assets: one MediaPlayer for looping music and a SoundPool for
 * short effects. The constructor registers each sound as a SoundEntry in a Hashtable keyed by the
 * decimal string of its id; type 0 entries are music, others are preloaded into the pool.
 * playSound looks an id up and sends it to the player or the pool, gated by musicEnabled or
 * effectsEnabled. The pause, resume and stop methods act either on the single player or on each
 * entry's last stream id.
 */
package app.sound;

import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.SoundPool;

import java.util.Enumeration;
import java.util.Hashtable;

import mr.midlet.zombieblitz.cn.fix1.ZombieBlitz_MoreLanguage1;

public final class SoundManager {
    /**
     * Ids of the effects registered in the constructor, each named after its file.
     */
    public static short bossGoSound = 6;
    public static short enemyGoSound = 7;
    public static short houseDeadSound = 8;
    public static short houseHurtSound = 9;
    public static short loseSound = 10;
    public static short winSound = 11;
    public static short enemyDeadSound = 12;
    public static short starSound = 13;
    public static short getGoldSound = 14;
    public static short ticketDropSound = 15;
    public static short eff15Sound = 16;
    public static short flyoutSound = 17;
    public static short fireballSound = 18;
    public static short iceballSound = 19;
    public static short elecballSound = 20;
    public static short commonCardSound = 21;
    public static short selectCardSound = 22;
    public static short cardZhaoSound = 23;
    public static short cardHeiSound = 24;
    public static short cardTimeStopSound = 25;
    public static short bigBombSound = 26;
    public static short onceKillSound = 27;
    /** flyout.mp3, played as a text panel starts scrolling. */
    public static short textSound = 17;
    /**
     * Null while no music is set up; a new player is built for each start and released on stop or
     * failure.
     */
    MediaPlayer musicPlayer;
    public int lastSoundId = -1;
    public boolean musicEnabled = true;
    public boolean effectsEnabled = true;
    /**
     * Set even while music is disabled, so enableMusic can start the last requested track; at -1
     * no entry matches and playSound does nothing.
     */
    public int currentMusicId = -1;
    /**
     * Keys are String.valueOf(id), matching SoundEntry.key, so playSound(6) finds the bossGo
     * entry.
     */
    Hashtable sounds = new Hashtable();

    /**
     * Up to 10 effect streams at once on the music audio stream; the last argument is the
     * sample-rate converter quality.
     */
    SoundPool soundPool = new SoundPool(10, AudioManager.STREAM_MUSIC, 5);

    public SoundManager() {
        // Id 0 is the only type 0 entry, so it is the only sound played through musicPlayer.
        SoundEntry entry = new SoundEntry(this, this, 0, (byte) 0, "bin_480/Sound/mainmenu.mp3");
        this.sounds.put(entry.key, entry);
        entry = new SoundEntry(this, this, 1, (byte) 1, "bin_480/Sound/att_nangua.wav");
        this.sounds.put(entry.key, entry);
        entry = new SoundEntry(this, this, 2, (byte) 1, "bin_480/Sound/att_tudou.wav");
        this.sounds.put(entry.key, entry);
        entry = new SoundEntry(this, this, 3, (byte) 1, "bin_480/Sound/att_yumi.wav");
        this.sounds.put(entry.key, entry);
        entry = new SoundEntry(this, this, 4, (byte) 1, "bin_480/Sound/att_xiangjiao.wav");
        this.sounds.put(entry.key, entry);
        entry = new SoundEntry(this, this, 5, (byte) 1, "bin_480/Sound/att_xrz.wav");
        this.sounds.put(entry.key, entry);
        entry = new SoundEntry(this, this, 6, (byte) 1, "bin_480/Sound/bossGo.mp3");
        this.sounds.put(entry.key, entry);
        entry = new SoundEntry(this, this, 7, (byte) 1, "bin_480/Sound/enemyGo.mp3");
        this.sounds.put(entry.key, entry);
        entry = new SoundEntry(this, this, 8, (byte) 1, "bin_480/Sound/house_dead.mp3");
        this.sounds.put(entry.key, entry);
        entry = new SoundEntry(this, this, 9, (byte) 1, "bin_480/Sound/house_hurt.mp3");
        this.sounds.put(entry.key, entry);
        entry = new SoundEntry(this, this, 10, (byte) 1, "bin_480/Sound/lose.mp3");
        this.sounds.put(entry.key, entry);
        entry = new SoundEntry(this, this, 11, (byte) 1, "bin_480/Sound/win.mp3");
        this.sounds.put(entry.key, entry);
        entry = new SoundEntry(this, this, 12, (byte) 1, "bin_480/Sound/enemyDead.mp3");
        this.sounds.put(entry.key, entry);
        entry = new SoundEntry(this, this, 13, (byte) 1, "bin_480/Sound/star.mp3");
        this.sounds.put(entry.key, entry);
        entry = new SoundEntry(this, this, 14, (byte) 1, "bin_480/Sound/getGold.mp3");
        this.sounds.put(entry.key, entry);
        entry = new SoundEntry(this, this, 15, (byte) 1, "bin_480/Sound/ticketDrop.mp3");
        this.sounds.put(entry.key, entry);
        entry = new SoundEntry(this, this, 16, (byte) 1, "bin_480/Sound/eff15.ogg");
        this.sounds.put(entry.key, entry);
        entry = new SoundEntry(this, this, 17, (byte) 1, "bin_480/Sound/flyout.mp3");
        this.sounds.put(entry.key, entry);
        entry = new SoundEntry(this, this, 18, (byte) 1, "bin_480/Sound/fireball.wav");
        this.sounds.put(entry.key, entry);
        entry = new SoundEntry(this, this, 19, (byte) 1, "bin_480/Sound/iceball.mp3");
        this.sounds.put(entry.key, entry);
        entry = new SoundEntry(this, this, 20, (byte) 1, "bin_480/Sound/elecball.mp3");
        this.sounds.put(entry.key, entry);
        entry = new SoundEntry(this, this, 21, (byte) 1, "bin_480/Sound/common_card.mp3");
        this.sounds.put(entry.key, entry);
        entry = new SoundEntry(this, this, 22, (byte) 1, "bin_480/Sound/select_card.mp3");
        this.sounds.put(entry.key, entry);
        entry = new SoundEntry(this, this, 23, (byte) 1, "bin_480/Sound/card_zhao.mp3");
        this.sounds.put(entry.key, entry);
        entry = new SoundEntry(this, this, 24, (byte) 1, "bin_480/Sound/card_hei.mp3");
        this.sounds.put(entry.key, entry);
        entry = new SoundEntry(this, this, 25, (byte) 1, "bin_480/Sound/card_time_stop.mp3");
        this.sounds.put(entry.key, entry);
        entry = new SoundEntry(this, this, 26, (byte) 1, "bin_480/Sound/big_bomb.mp3");
        this.sounds.put(entry.key, entry);
        entry = new SoundEntry(this, this, 27, (byte) 1, "bin_480/Sound/once_kill.mp3");
        this.sounds.put(entry.key, entry);

    }

    /**
     * Restarts the remembered track, if any, now that the flag allows it.
     */
    public final void enableMusic() {
        this.musicEnabled = true;
        this.playSound(this.currentMusicId);
    }

    public final void playSound(int soundId) {
        String key = String.valueOf(soundId);

        if (this.sounds.containsKey(key)) {
            SoundEntry entry = (SoundEntry) this.sounds.get(key);

            if (entry != null) {
                if (entry.soundType == 0) {
                    // Recorded before the enabled check so a track requested while music is off is
                    // remembered.
                    this.currentMusicId = soundId;

                    if (this.musicEnabled) {
                        if (this.musicPlayer != null) {
                            // With currentMusicId just set to soundId, a player that is still
                            // playing makes the call return; a paused or finished one is stopped
                            // and released first.
                            if (soundId != this.currentMusicId || !this.musicPlayer.isPlaying()) {
                                this.musicPlayer.stop();
                                this.musicPlayer.release();
                                this.musicPlayer = null;
                            } else {

                                return;
                            }
                        }
                        musicPlayer = new MediaPlayer();
                        this.currentMusicId = entry.soundId;
                        try {
                            // The asset descriptor can point into a larger file, so its start
                            // offset and length are passed on below.
                            AssetFileDescriptor descriptor = ZombieBlitz_MoreLanguage1.instance.getResources().getAssets().openFd(entry.filePath);
                            this.musicPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
                            this.musicPlayer.setDataSource(descriptor.getFileDescriptor(), descriptor.getStartOffset(), descriptor.getLength());
                            descriptor.close();
                            // prepare blocks until the player is ready, and must come before
                            // start.
                            this.musicPlayer.prepare();
                            this.musicPlayer.setLooping(true);
                            this.musicPlayer.start();


                        } catch (Exception e) {
                            // The failed player is released and nulled so the next request builds
                            // a fresh one.
                            e.toString();
                            this.musicPlayer.release();
                            this.musicPlayer = null;
                        }
                    }
                } else if (this.effectsEnabled) {
                    // Full volume on both channels, priority 0, no loop, normal rate; the stream
                    // id is kept for the pause, resume and stop calls.
                    entry.streamId = this.soundPool.play(entry.soundPoolId, 1.0F, 1.0F, 0, 0, 1.0F);
                }

            }
        }
    }


    /**
     * currentMusicId is kept, so enableMusic can start the same track again.
     */
    public final void disableMusic() {
        this.musicEnabled = false;

        if (this.musicPlayer != null) {
            this.musicPlayer.stop();
            this.musicPlayer.release();
            this.musicPlayer = null;
        }
    }


    public final void enableEffects() {
        this.effectsEnabled = true;
    }


    /**
     * Turns off later effects and stops each entry's last stream; the music player is not touched.
     */
    public final void disableEffects() {
        this.effectsEnabled = false;
        Enumeration keys = this.sounds.keys();

        while (keys.hasMoreElements()) {
            String key = (String) keys.nextElement();

            SoundEntry entry = (SoundEntry) this.sounds.get(key);
            this.soundPool.stop(entry.streamId);

        }
    }


    /**
     * Pauses effect streams only; music is paused through pauseMusic.
     */
    public final void pauseAll() {
        Enumeration keys = this.sounds.keys();

        while (keys.hasMoreElements()) {
            String key = (String) keys.nextElement();

            SoundEntry entry = (SoundEntry) this.sounds.get(key);
            this.soundPool.pause(entry.streamId);
        }

    }

    /**
     * Unlike disableMusic this leaves musicEnabled set, so the next music request plays again.
     */
    public final void stopMusic() {
        if (this.musicPlayer != null) {
            this.musicPlayer.stop();
            this.musicPlayer.release();
            this.musicPlayer = null;
        }
    }

    /**
     * Unlike disableEffects this leaves effectsEnabled set, so later effects still play.
     */
    public final void stopAll() {
        Enumeration keys = this.sounds.keys();

        while (keys.hasMoreElements()) {
            String key = (String) keys.nextElement();

            SoundEntry entry = (SoundEntry) this.sounds.get(key);
            this.soundPool.stop(entry.streamId);
        }

    }

    public final void resumeAll() {
        Enumeration keys = this.sounds.keys();

        while (keys.hasMoreElements()) {
            String key = (String) keys.nextElement();

            SoundEntry entry = (SoundEntry) this.sounds.get(key);
            this.soundPool.resume(entry.streamId);
        }

    }

    /**
     * The player is kept, so resumeMusic continues from the paused position.
     */
    public final void pauseMusic() {
        if (this.musicPlayer != null) {
            this.musicPlayer.pause();
        }

    }


    public final void resumeMusic() {
        if (this.musicPlayer != null) {
            this.musicPlayer.start();
        }


    }

}
