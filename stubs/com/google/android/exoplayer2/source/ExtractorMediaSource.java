// Stand-in for ExoPlayer 2, which no package registry reached here serves: only what RadiophonyService calls.
package com.google.android.exoplayer2.source;

import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;

import com.google.android.exoplayer2.extractor.DefaultExtractorsFactory;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;

import java.io.IOException;

/**
 * A stream at a URI, read by the MediaPlayer's own extractors.
 */
public class ExtractorMediaSource implements MediaSource {

    private final Uri uri;
    private final DefaultDataSourceFactory dataSourceFactory;

    public ExtractorMediaSource(Uri uri, DefaultDataSourceFactory dataSourceFactory,
                                DefaultExtractorsFactory extractorsFactory, Handler eventHandler,
                                Object eventListener) {
        // The extractors factory, handler and listener are ignored here, unlike ExoPlayer.
        this.uri = uri;
        this.dataSourceFactory = dataSourceFactory;
    }

    @Override
    public void prepareSource(MediaPlayer player) throws IOException {
        dataSourceFactory.setDataSource(player, uri);
    }
}
