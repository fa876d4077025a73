package com.zx.android.api.impl.media;

import android.app.Activity;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;

import java.io.IOException;

public class SoundPlayer {

    private Activity activity;

    MediaPlayer player;

    public SoundPlayer(Activity activity) {
        this.activity = activity;
    }

    // Prepares a player for the given raw resource if none exists yet.
    private void loadRaw(int rid) {
        // Only builds a player when none exists, so a different rid passed while a player is alive
        // plays the already loaded sound.
        if (player == null) {
            // Hardware volume keys now adjust the music stream, the same stream the player uses.
            activity.setVolumeControlStream(AudioManager.STREAM_MUSIC);
            player = new MediaPlayer();
            player.setAudioStreamType(AudioManager.STREAM_MUSIC);
            player.setOnCompletionListener(completionListener);
            AssetFileDescriptor fd = activity.getResources().openRawResourceFd(rid);
            try {
                player.setDataSource(fd.getFileDescriptor(), fd.getStartOffset(), fd.getLength());
                fd.close();
                player.setVolume(0.5f, 0.5f);
                player.prepare();
            } catch (IOException e) {
                // A player that could not be prepared is released with its descriptor.
                player.release();
                player = null;
                try {
                    fd.close();
                } catch (IOException ignored) {
                }
                e.printStackTrace();
            }
        }
    }

    /**
     * Releases the player one second after playback ends and clears it, so the next play loads the
     * resource again.
     */
    private final OnCompletionListener completionListener = new CompletionRelay(this);

    // Plays the given raw resource; plays nothing when it cannot be loaded.
    public void play(int rid) {
        loadRaw(rid);
        if (player != null) {
            player.start();
        }
    }

}
