// Stand-in for ExoPlayer 2, which no package registry reached here serves: only what RadiophonyService calls.
package com.google.android.exoplayer2.source.hls;

import android.net.Uri;
import android.os.Handler;

import com.google.android.exoplayer2.source.ExtractorMediaSource;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;

/**
 * An HLS playlist. Android's MediaPlayer reads HLS itself, so the URI is opened as any other stream.
 */
public final class HlsMediaSource extends ExtractorMediaSource {

    public HlsMediaSource(Uri uri, DefaultDataSourceFactory dataSourceFactory, int minLoadableRetryCount,
                          Handler eventHandler, Object eventListener) {
        // minLoadableRetryCount is ignored, unlike ExoPlayer's load retries.
        super(uri, dataSourceFactory, null, eventHandler, eventListener);
    }
}
