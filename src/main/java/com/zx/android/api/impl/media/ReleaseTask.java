package com.zx.android.api.impl.media;

/**
 * @see CompletionRelay
 */
class ReleaseTask implements Runnable {

    final CompletionRelay listener;

    ReleaseTask(CompletionRelay l) {
        listener = l;
    }

    @Override
    public void run() {
        // Already released, or played again since it completed: that playback's own completion
        // schedules the release.
        if (listener.player.player == null || listener.player.player.isPlaying()) {
            return;
        }
        try {
            listener.player.player.release();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Cleared even when release throws, so the next play builds a fresh player.
            listener.player.player = null;
        }
    }
}
