/*
 * Builds ExoPlayer HLS media sources. buildDataSourceFactory wraps an HTTP factory that uses the
 * fixed user agent inside a DefaultDataSourceFactory, with both sharing one bandwidth meter. That
 * factory then goes to buildMediaSource together with a handler and an EventLogger that receive
 * playback events.
 */
package com.tortafen.ads.utils;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;

import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.hls.HlsMediaSource;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.upstream.DefaultHttpDataSourceFactory;
import com.google.android.exoplayer2.upstream.HttpDataSource;

public class ExoPlayerHelper {
    public static String TAG = "ExoPlayerHelper";
    public static String userAgent = "ExoPlay";


    public static MediaSource buildMediaSource(Uri uri, DataSource.Factory mediaDataSourceFactory, Handler mainHandler, EventLogger eventLogger) {
        // Always creates an HLS source, so the URI must point to an HLS playlist.
        return new HlsMediaSource(uri, mediaDataSourceFactory, mainHandler, eventLogger);
    }


    public static DataSource.Factory buildDataSourceFactory(Context context, DefaultBandwidthMeter bandwidthMeter) {
        // DefaultDataSourceFactory reads local schemes such as file itself and hands http and
        // https requests to the inner HTTP factory.
        return new DefaultDataSourceFactory(context, bandwidthMeter, buildHttpDataSourceFactory(bandwidthMeter));
    }

    public static HttpDataSource.Factory buildHttpDataSourceFactory(DefaultBandwidthMeter bandwidthMeter) {
        // Requests send the static userAgent. Changing that field affects every factory built
        // afterwards.
        return new DefaultHttpDataSourceFactory(userAgent, bandwidthMeter);
    }
}
