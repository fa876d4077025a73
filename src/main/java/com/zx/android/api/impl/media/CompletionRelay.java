package com.zx.android.api.impl.media;

import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.os.Handler;

/**
 * Schedules the release of the player one second after playback completes.
 */
class CompletionRelay implements OnCompletionListener {
    final SoundPlayer player;

    CompletionRelay(SoundPlayer p) {
        player = p;
    }

    @Override
    public void onCompletion(MediaPlayer p) {
        // The handler posts to the looper of the thread delivering completion, so the release runs
        // there after 1000 ms.
        new Handler().postDelayed(new ReleaseTask(this), 1000L);
    }
}
