// Stand-in for ExoPlayer 2, which no package registry reached here serves: only what RadiophonyService calls.
package com.google.android.exoplayer2.upstream;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;

import java.io.IOException;
import java.util.Collections;

/**
 * Opens a URI on a MediaPlayer, sending the given user agent.
 */
public final class DefaultDataSourceFactory {

    private final Context context;
    private final String userAgent;

    public DefaultDataSourceFactory(Context context, String userAgent, DefaultBandwidthMeter bandwidthMeter) {
        this.context = context;
        // bandwidthMeter is ignored; ExoPlayer reports transfers to it.
        this.userAgent = userAgent;
    }

    public void setDataSource(MediaPlayer player, Uri uri) throws IOException {
        player.setDataSource(context, uri, Collections.singletonMap("User-Agent", userAgent));
    }
}
