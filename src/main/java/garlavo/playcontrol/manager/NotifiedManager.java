package garlavo.playcontrol.manager;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;
import android.util.SparseIntArray;

import garlavo.playcontrol.R;
import garlavo.playcontrol.util.Log;

/**
 * Plays the short sounds of a player activity from the raw resources through a SoundPool on
 * the music stream, so they follow the media volume the player changes.
 */
public class NotifiedManager {
	/**
	 * The sound number for playSound of the button click, which the activity plays after every
	 * control tap.
	 */
	public static final int SOUND_CLICK = 4;

	private SoundPool soundPool;
	/**
	 * Sound number to SoundPool sample id.
	 */
	private SparseIntArray soundIds = new SparseIntArray();

	public NotifiedManager(Context player) {
		soundPool = new SoundPool(2, AudioManager.STREAM_MUSIC, 0);
		// Samples load in the background; a sound asked for before its sample is ready is not
		// heard.
		soundIds.put(SOUND_CLICK,
				soundPool.load(player, R.raw.windows_xp_popup_blocked, 1));
		Log.v("NotifiedManager");
	}

	/**
	 * Plays the sound once at full sample volume. A number without a sound, or a call after
	 * release, plays nothing.
	 */
	public void playSound(int sound) {
		int soundId = soundIds.get(sound);
		if (soundPool != null && soundId != 0) {
			soundPool.play(soundId, 1.0f, 1.0f, 1, 0, 1.0f);
		}
	}

	/**
	 * Frees the samples. Called from several teardown paths, so a second call does nothing.
	 */
	public void release() {
		if (soundPool != null) {
			soundPool.release();
			soundPool = null;
			Log.v("NotifiedManager release");
		}
	}

}
