// Stand-in for ExoPlayer 2, which no package registry reached here serves: only what RadiophonyService calls.
package com.google.android.exoplayer2.source;

import android.media.MediaPlayer;

import java.io.IOException;

/**
 * Repeats the wrapped source when it ends.
 */
public final class LoopingMediaSource implements MediaSource {

    private final MediaSource childSource;

    public LoopingMediaSource(MediaSource childSource) {
        this.childSource = childSource;
    }

    @Override
    public void prepareSource(MediaPlayer player) throws IOException {
        childSource.prepareSource(player);
        // Platform looping here; ExoPlayer repeats the timeline.
        player.setLooping(true);
    }
}
