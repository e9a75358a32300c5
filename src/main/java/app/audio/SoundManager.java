/*
 * Lazily builds one holder of background-music MediaPlayer objects and exposes static calls that
 * start looping music or stop and re-prepare players. The player array is filled only by the
 * private constructor, so getInstance must run before playMusic, resetPlayer or resetAll.
 */
package app.audio;

import android.content.Context;
import android.media.MediaPlayer;
import android.util.Log;

import java.io.IOException;

import mr.midlet.zombieblitz.cn.fix1.ZombieBlitz_MoreLanguage1;

public class SoundManager {
	private static SoundManager instance;
	public static boolean musicEnabled;
	private static MediaPlayer[] players;
	private static int count;
	private static Context context;
	private static final String TAG = SoundManager.class.getName();

	private SoundManager(Context _contex) {
		context = _contex;
		initPlayers();
	}

	/**
	 * Builds the instance on the first call, using the context held in another class's static
	 * field.
	 */
	public static SoundManager getInstance() {
		if (instance == null)
			instance = new SoundManager(ZombieBlitz_MoreLanguage1.instance);
		return instance;
	}

	public static void resetPlayer(int _index) {
		// Only a playing player is touched. After stop, a MediaPlayer must be prepared again
		// before start can succeed.
		if (players[_index].isPlaying()) {
			players[_index].stop();
			players[_index].setLooping(false);

			try {
				players[_index].prepare();
			} catch (IllegalStateException _e) {
				_e.printStackTrace();
			} catch (IOException _e) {
				_e.printStackTrace();
			}
		}
	}

	public static void playMusic() {
		if (musicEnabled) {
			if (!players[0].isPlaying()) {
				players[0].setLooping(true);
				players[0].start();
			}
		}
	}

	public static void resetAll() {
		for (int i = 0; i < count; i++)
			resetPlayer(i);
	}

	private static void initPlayers() {
		count = 1;
		players = new MediaPlayer[count];

		try {
			for (int i = 0; i < count; i++) {
				// Slot i is created from the base resource id plus i. With count 1, only slot 0
				// exists, and that is the one playMusic loops.
				players[i] = MediaPlayer.create(context, 2130968582 + i);
			}
		} catch (IllegalStateException _e) {
			_e.printStackTrace();
			Log.e(TAG, "\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\u02a7\ufffd\ufffd");
		}
	}
}
