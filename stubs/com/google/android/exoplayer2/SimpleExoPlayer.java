// Stand-in for ExoPlayer 2, which no package registry reached here serves: only what RadiophonyService calls.
package com.google.android.exoplayer2;

import android.media.MediaPlayer;

import com.google.android.exoplayer2.source.MediaSource;

import java.io.IOException;

/**
 * Plays a media source through android.media.MediaPlayer. It prepares asynchronously and starts
 * once prepared while play is requested.
 */
public class SimpleExoPlayer implements MediaPlayer.OnPreparedListener {

    private final MediaPlayer mediaPlayer = new MediaPlayer();
    private boolean playWhenReady;
    private boolean prepared;

    SimpleExoPlayer() {
        mediaPlayer.setOnPreparedListener(this);
    }

    public void prepare(MediaSource mediaSource) {
        mediaPlayer.reset();
        prepared = false;
        try {
            mediaSource.prepareSource(mediaPlayer);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        mediaPlayer.prepareAsync();
    }

    @Override
    public void onPrepared(MediaPlayer player) {
        prepared = true;
        if (playWhenReady) {
            player.start();
        }
    }

    public void setPlayWhenReady(boolean playWhenReady) {
        this.playWhenReady = playWhenReady;
        if (prepared && playWhenReady) {
            mediaPlayer.start();
        }
    }

    public boolean getPlayWhenReady() {
        return playWhenReady;
    }

    /**
     * Stops and drops the prepared source: playing again needs a new prepare.
     */
    public void stop() {
        // This stub clears play-when-ready, unlike ExoPlayer, whose stop leaves it unchanged.
        playWhenReady = false;
        prepared = false;
        mediaPlayer.reset();
    }

    public void release() {
        mediaPlayer.release();
    }
}
