// Stand-in for ExoPlayer 2, which no package registry reached here serves: only what RadiophonyService calls.
package com.google.android.exoplayer2.source;

import android.media.MediaPlayer;

import java.io.IOException;

/**
 * A source of media that SimpleExoPlayer hands to its MediaPlayer before preparing it.
 */
public interface MediaSource {

    void prepareSource(MediaPlayer player) throws IOException;
}
