// Stand-in for ExoPlayer 2, which no package registry reached here serves: only what RadiophonyService calls.
package com.google.android.exoplayer2.upstream;

/**
 * Holds no settings: the platform MediaPlayer behind SimpleExoPlayer chooses for itself.
 */
public final class DefaultBandwidthMeter {
}
