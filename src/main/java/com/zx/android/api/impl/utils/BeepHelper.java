package com.zx.android.api.impl.utils;

import android.app.Activity;
import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.os.Vibrator;

import com.zx.android.api.impl.R;

import java.io.IOException;

public class BeepHelper {

	/**
	 * Vibration length in milliseconds. BEEP_VOLUME is a gain from 0.0 to 1.0 applied to both
	 * channels.
	 */
	private static final long VIBRATE_DURATION = 100L;
	private static final float BEEP_VOLUME = 0.5F;

	private Activity activity;
	private MediaPlayer mediaPlayer;

	private final OnCompletionListener beepListener = new OnCompletionListener() {

		@Override
		public void onCompletion(MediaPlayer mediaPlayer) {
			try {
				mediaPlayer.release();
				// a released player cannot be started again; the next beep creates a new one
				if (BeepHelper.this.mediaPlayer == mediaPlayer) {
					BeepHelper.this.mediaPlayer = null;
				}
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
	};

	public BeepHelper(Activity activity) {
		this.activity = activity;
	}

	public void play(boolean beep, boolean vibrate) {
		if (beep) {
			initBeepSound();

			// No beep when the sound could not be loaded.
			if (mediaPlayer != null) {
				mediaPlayer.start();
			}
		}
		if (vibrate) {
			Vibrator vibrator = (Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE);
			vibrator.vibrate(VIBRATE_DURATION);
		}
	}

	public void playBeepSound() {
		play(true, false);
	}

	private void initBeepSound() {
		if (mediaPlayer == null) {
			// Lets the hardware volume keys adjust the same music stream the beep plays on.
			activity.setVolumeControlStream(AudioManager.STREAM_MUSIC);
			mediaPlayer = new MediaPlayer();
			mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
			mediaPlayer.setOnCompletionListener(beepListener);
			AssetFileDescriptor file = activity.getResources().openRawResourceFd(R.raw.beep);
			try {
				// The raw resource sits inside the package file, so the offset and length select
				// the sound within it. The descriptor is closed once the source is set.
				mediaPlayer.setDataSource(file.getFileDescriptor(), file.getStartOffset(), file.getLength());
				file.close();
				mediaPlayer.setVolume(BEEP_VOLUME, BEEP_VOLUME);
				mediaPlayer.prepare();
			} catch (IOException e) {
				// Releases the player and the descriptor, and leaves the field null so the next
				// call tries to build the player again.
				mediaPlayer.release();
				mediaPlayer = null;
				try {
					file.close();
				} catch (IOException ignored) {
				}
				e.printStackTrace();
			}
		}
	}
}
