/*
 * Plays one radio stream through a single static ExoPlayer that lives as long as the Android
 * service. A caller must first call initialize with a context and a station, since both
 * preparation tasks read those static fields. Each start command runs ProgressTask, and
 * PlayStation runs the same steps through PlayCurrentTask. Each task prepares the player off the
 * main thread, choosing an HLS source for URLs ending in .m3u8 and a plain extractor source
 * otherwise, then takes a Wi-Fi lock on the main thread and starts playback. onCreate stores the
 * instance for getInstance and builds the player; onDestroy, and stop while playing, release it.
 */
package com.ixvetec.PopStream.Services;

import android.annotation.SuppressLint;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.IBinder;
import android.util.Log;

import com.ixvetec.PopStream.Constants.Constant;
import com.ixvetec.PopStream.Model.Model_Stations;
import com.ixvetec.PopStream.R;
import com.google.android.exoplayer2.DefaultLoadControl;
import com.google.android.exoplayer2.ExoPlayerFactory;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.extractor.DefaultExtractorsFactory;
import com.google.android.exoplayer2.source.ExtractorMediaSource;
import com.google.android.exoplayer2.source.LoopingMediaSource;
import com.google.android.exoplayer2.source.hls.HlsMediaSource;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.util.Util;

@SuppressLint("Registered")
public class RadiophonyService extends Service {


    /**
     * Set only by initialize; a task run before it hits a NullPointerException, which the task
     * catches and turns into false.
     */
    private static Context context;
    private static Model_Stations station;
    private static int inwhich;
    private static RadiophonyService service;
    private static Uri uri;
    static ProgressTask task;
    /**
     * Public and static so other classes can reach the player; it is null before onCreate and
     * after onDestroy or stop.
     */
    public static SimpleExoPlayer exoPlayer;
    private WifiManager.WifiLock wifiLock;

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        // A new task runs for each start command; START_STICKY asks the system to recreate the
        // service if it is killed, which calls onStartCommand again.
        task = new ProgressTask();
        task.execute();
        return START_STICKY;
    }


    /**
     * Must run before the service starts or PlayStation is called; a later call only changes what
     * the next preparation plays, not playback already running.
     */
    public static void initialize(Context applicationContext, Model_Stations current_station, int position) {
        context = applicationContext;
        station = current_station;
        inwhich = position;
        Log.e("inwhich", "");
    }

    /**
     * Returns the service that Android created, set in onCreate. Before that, it returns a plain
     * instance that Android never created.
     */
    public static RadiophonyService getInstance() {
        if (service == null) {
            service = new RadiophonyService();
        }
        return service;
    }

    //----------------------------------------------Play-Station---------------------------------------//

    public void PlayStation() {
        // Runs the same preparation as a start command, playing the station initialize stored
        // last.
        new PlayCurrentTask().execute();
    }

    @Override
    public void onCreate() {

        super.onCreate();
        service = this;
        try {
            // The player is made here, so pause, start and the tasks see null until Android has
            // created the service.
            exoPlayer = ExoPlayerFactory.newSimpleInstance(this, new DefaultTrackSelector(), new DefaultLoadControl());
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }

    /**
     * ExoPlayer.stop drops the loaded media, so start alone does not resume; the player must be
     * prepared again first.
     */
    public void pause() {
        if (exoPlayer != null) {
            exoPlayer.stop();
        }
    }

    /**
     * Only sets playWhenReady; sound begins once the player holds a prepared source.
     */
    public void start() {
        if (exoPlayer != null) {
            exoPlayer.setPlayWhenReady(true);
        }
    }

    @Override
    public void onDestroy() {
        /**
         *   Called by the system when the service is no longer in use.
         */
        if (exoPlayer != null) {
            // Releasing frees the player's resources, and the field is cleared so later calls find
            // null instead of a released player.
            exoPlayer.stop();
            exoPlayer.release();
            exoPlayer = null;
            Log.e("Destroyed", "Called");
        }
        // The lock is reference counted, and releasing one that is not held throws, so it is
        // checked first.
        if (wifiLock != null && wifiLock.isHeld())
            wifiLock.release();
        super.onDestroy();
    }

    /**
     * Acts only when playWhenReady is true; otherwise nothing is released.
     */
    public void stop() {

        if (exoPlayer != null)

            if (exoPlayer.getPlayWhenReady()) {

                exoPlayer.stop();
                exoPlayer.release();
                exoPlayer = null;
                wifiLock.release();
                // Leaves the foreground state and removes its notification, if the service was in
                // the foreground.
                stopForeground(true);

            }
    }

    /**
     * Returns the station from initialize, or null before that; it is static, so any instance,
     * including one from getInstance, returns the same value.
     */
    public Model_Stations getPlayingRadioStation() {
        return station;
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means the service cannot be bound; it is used through start commands and
        // static calls.
        return null;
    }

    @SuppressLint("StaticFieldLeak")
    private class ProgressTask extends AsyncTask<String, Void, Boolean> {
        @Override
        protected void onPreExecute() {

        }

        @Override
        protected Boolean doInBackground(String... strings) {

            try {
                // The URL is also published in Constant.STREAMING_URL for other classes.
                Constant.STREAMING_URL = station.getStreaming_url();
                uri = Uri.parse(Constant.STREAMING_URL);
                DefaultBandwidthMeter bandwidthMeter = new DefaultBandwidthMeter();
                DefaultDataSourceFactory mediaDataSourceFactory = new DefaultDataSourceFactory(context,
                        Util.getUserAgent(context, getString(R.string.app_name)),
                        bandwidthMeter);
                DefaultExtractorsFactory extractorsFactory = new DefaultExtractorsFactory();

                ExtractorMediaSource extractorMediaSource = new ExtractorMediaSource(uri,
                        mediaDataSourceFactory, extractorsFactory, null, null);

                HlsMediaSource hlsMediaSource = new HlsMediaSource(uri, mediaDataSourceFactory, 1, null, null);
                // Wrapping the HLS source makes it start again from the beginning when the
                // playlist ends.
                final LoopingMediaSource loopingHlsMediaSource = new LoopingMediaSource(hlsMediaSource);


                // Example: a URL ending in live.m3u8 takes the looping HLS source and one ending
                // in stream.mp3 takes the extractor source. The test is case-sensitive, so .M3U8
                // goes to the extractor source.
                if (Constant.STREAMING_URL.endsWith(".m3u8"))
                    exoPlayer.prepare(loopingHlsMediaSource);

                else
                    exoPlayer.prepare(extractorMediaSource);


            } catch (IllegalArgumentException | IllegalStateException | SecurityException | NullPointerException e) {
                // Errors are logged and false is returned, so onPostExecute skips the play step.
                e.printStackTrace();
                return false;
            }

            return true;
        }

        @SuppressLint("WifiManagerPotentialLeak")
        @Override
        protected void onPostExecute(Boolean bool) {

            try {
                // false from doInBackground means preparation failed, so no lock is taken and
                // playback does not start.
                if (bool) {
                    // One Wi-Fi lock is created on the first run and held at most once, so stop()
                    // releases it.
                    WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
                    if (wifiLock == null)
                        wifiLock = wifiManager.createWifiLock(WifiManager.WIFI_MODE_FULL, "RadiophonyLock");
                    if (!wifiLock.isHeld())
                        wifiLock.acquire();
                    // Sound starts once the prepared source is ready; if the player was released
                    // in the meantime, the NullPointerException is caught.
                    exoPlayer.setPlayWhenReady(true);
                }
            } catch (NullPointerException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Same steps as ProgressTask, started by PlayStation instead of onStartCommand.
     */
    private class PlayCurrentTask extends AsyncTask<String, Void, Boolean> {

        @Override
        protected Boolean doInBackground(String... strings) {

            try {
                // Reads the static station, so it plays the one initialize stored most recently.
                Constant.STREAMING_URL = station.getStreaming_url();
                uri = Uri.parse(Constant.STREAMING_URL);
                DefaultBandwidthMeter bandwidthMeter = new DefaultBandwidthMeter();
                DefaultDataSourceFactory mediaDataSourceFactory = new DefaultDataSourceFactory(context,
                        Util.getUserAgent(context, getString(R.string.app_name)),
                        bandwidthMeter);
                DefaultExtractorsFactory extractorsFactory = new DefaultExtractorsFactory();
                ExtractorMediaSource extractorMediaSource = new ExtractorMediaSource(uri,
                        mediaDataSourceFactory, extractorsFactory, null, null);
                HlsMediaSource hlsMediaSource = new HlsMediaSource(uri, mediaDataSourceFactory, 1,
                        null, null);

                final LoopingMediaSource loopingHlsMediaSource = new LoopingMediaSource(hlsMediaSource);

                if (Constant.STREAMING_URL.endsWith(".m3u8"))
                    exoPlayer.prepare(loopingHlsMediaSource);

                else
                    exoPlayer.prepare(extractorMediaSource);

            } catch (IllegalArgumentException | IllegalStateException | SecurityException | NullPointerException e) {
                e.printStackTrace();
                return false;
            }

            return true;
        }

        protected void onPreExecute() {

        }

        @Override
        protected void onPostExecute(Boolean bool) {
            try {
                if (bool) {
                    WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
                    if (wifiLock == null)
                        wifiLock = wifiManager.createWifiLock(WifiManager.WIFI_MODE_FULL, "RadiophonyLock");
                    // Shares the lock field with ProgressTask, so running both tasks still holds
                    // the lock once.
                    if (!wifiLock.isHeld())
                        wifiLock.acquire();
                    exoPlayer.setPlayWhenReady(true);
                }
            } catch (NullPointerException e) {
                e.printStackTrace();
            }
        }
    }

}
