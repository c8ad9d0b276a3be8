/*
 * Drives the app through Robolectric the way a user would: launch, tap a station, click controls,
 * and read the notification. Services are not run automatically, so runServices replays the queued
 * stop and start requests after each step. Static singletons and flags carry over between tests,
 * so setUp resets them. setUp leaves the preference files alone, so calling it in the middle of a
 * test acts as an app restart. assertPlaying checks IS_PLAYING, the MediaPlayer, the player's
 * control and the notification together.
 */
package com.ixvetec.PopStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.MediaPlayer;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.ixvetec.PopStream.Activities.HomeActivity;
import com.ixvetec.PopStream.Activities.PlayerActivity;
import com.ixvetec.PopStream.Activities.SleeperActivity;
import com.ixvetec.PopStream.Constants.Constant;
import com.ixvetec.PopStream.Model.Model_Stations;
import com.ixvetec.PopStream.Services.Notification_Service;
import com.ixvetec.PopStream.Services.RadiophonyService;
import com.ixvetec.PopStream.Utility.AdPreference;
import com.ixvetec.PopStream.Utility.ListPreference;
import com.ixvetec.PopStream.Utility.MyPreference;
import com.ixvetec.PopStream.Utility.SleepCounter;
import com.squareup.picasso.Picasso;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * What the app does, run from the launcher as a user would, with the services it starts run in turn.
 */
@RunWith(RobolectricTestRunner.class)
public class AppTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The one live RadiophonyService, as Android would keep it. It is null while no radio service
     * runs.
     */
    private ServiceController<RadiophonyService> radio;

    @Before
    public void setUp() {
        // Only the in-memory store singletons are dropped. The saved preferences stay, so a fresh
        // instance rereads them.
        for (Class<?> store : Arrays.asList(MyPreference.class, ListPreference.class, AdPreference.class)) {
            ReflectionHelpers.setStaticField(store, "instance", null);
        }
        // Clears the service's static instance and player so togglePlayPause and the stop tests
        // see no stream left over from an earlier test.
        ReflectionHelpers.setStaticField(RadiophonyService.class, "service", null);
        RadiophonyService.exoPlayer = null;
        radio = null;
        // Picasso's singleton keeps its context, cache and counters, so each test builds a new
        // one.
        ReflectionHelpers.setStaticField(Picasso.class, "singleton", null);
        // The manager would still hold receivers from earlier tests' activities.
        ReflectionHelpers.setStaticField(LocalBroadcastManager.class, "mInstance", null);
        Constant.IS_PLAYING = false;
        SleeperActivity.mSleepCounter = null;
        // AsyncTasks run inline on the calling thread, so their results are there as soon as the
        // call returns.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // Every data source reports a duration of 60000 ms and no preparation delay, so an
        // asynchronous prepare completes on the next idle of the main looper.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60000, 0));
    }

    /** Does for the started and stopped services what Android would, then lets the main thread run. */
    private void runServices() {
        // Lets posted work, such as broadcasts and prepare callbacks, run before the service
        // queues are read.
        shadowOf(Looper.getMainLooper()).idle();
        // Stop requests are handled before start requests. Each one destroys the current radio
        // service, which matches the stop-then-restart order in PlayerActivity.stopOnTimer.
        while (shadowOf(app).getNextStoppedService() != null) {
            if (radio != null) {
                radio.destroy();
            }
            radio = null;
        }
        for (Intent intent; (intent = shadowOf(app).getNextStartedService()) != null; ) {
            // Notification_Service is run as an IntentService: created and handed its intent
            // synchronously.
            if (intent.getComponent().getClassName().equals(Notification_Service.class.getName())) {
                Robolectric.buildIntentService(Notification_Service.class, intent).create().handleIntent();
            } else {
                // A running radio service is reused and only gets another startCommand, the way
                // Android delivers a repeated startService.
                radio = radio != null ? radio : Robolectric.buildService(RadiophonyService.class, intent).create();
                radio.startCommand(0, 0);
            }
        }
        // Idles again so the stream prepared by startCommand reaches its prepared callback.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private HomeActivity launch() {
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // setup() takes the activity through create, start and resume, as a real launch would.
        return Robolectric.buildActivity(HomeActivity.class, launcher).setup().get();
    }

    /**
     * Checks which activity was started, builds it from that same intent so its extras arrive,
     * then runs the services it started.
     */
    private <T extends Activity> T next(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        runServices();
        return activity;
    }

    private PlayerActivity playStation(int position) {
        HomeActivity home = launch();
        // Performs an item click at the row's position, which becomes PlayerActivity's "position"
        // extra.
        shadowOf((ListView) home.findViewById(R.id.lv_stations)).performItemClick(position);
        return next(home, PlayerActivity.class);
    }

    private void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        runServices();
    }

    /**
     * Reads the private MediaPlayer behind exoPlayer by reflection, so it needs exoPlayer to be
     * non-null.
     */
    private static MediaPlayer mediaPlayer() {
        return ReflectionHelpers.getField(RadiophonyService.exoPlayer, "mediaPlayer");
    }

    private static WifiManager.WifiLock wifiLock() {
        return ReflectionHelpers.getField(RadiophonyService.getInstance(), "wifiLock");
    }

    /**
     * getCreatedFromResId gives -1 for a drawable not built from a resource, such as a loaded
     * bitmap.
     */
    private static int imageOf(View root, int id) {
        return shadowOf(((ImageView) root.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    private View notification() {
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Inflates the notification with id 2 from its RemoteViews into a FrameLayout, so its
        // views can be read like any layout.
        return shadowOf(manager).getNotification(2).contentView.apply(app, new FrameLayout(app));
    }

    /** The player's control and the notification both show the state, and the stream follows it. */
    private void assertPlaying(PlayerActivity player, boolean playing) {
        assertEquals(playing, Constant.IS_PLAYING);
        // The && keeps mediaPlayer() from being called once exoPlayer is null, which then counts
        // as not playing.
        assertEquals(playing, RadiophonyService.exoPlayer != null && mediaPlayer().isPlaying());
        int image = playing ? R.drawable.pause_btn : R.drawable.play_btn;
        assertEquals(image, imageOf(player.getWindow().getDecorView(), R.id.iv_playpause));
        assertEquals(image, imageOf(notification(), R.id.iv_playpause));
    }

    private static Model_Stations station(String url) {
        // A local file under the resources lets Picasso load the image without a network.
        String image = "file://" + new File("src/main/res/drawable/ic_radio.png").getAbsolutePath();
        // Built through Gson, as the stores build stations, so equality checks compare the same
        // kind of object.
        return new Gson().fromJson("{\"station_name\":\"Test\",\"image_url\":\"" + image
                + "\",\"streaming_url\":\"" + url + "\"}", Model_Stations.class);
    }

    @Test
    public void stationListShowsAndSavesTheBundledStations() {
        ListView list = launch().findViewById(R.id.lv_stations);
        // The bundled file holds two stations, and the list shows them in file order.
        assertEquals(2, list.getCount());
        assertEquals("Pop Live", list.getItemAtPosition(0));
        // Reading the store back shows that the first start saved the bundled list.
        assertEquals("Jazz Classics", ListPreference.getInstance(app).getList(app).get(1).getStation_name());
    }

    @Test
    public void tapOnStationPlaysItAndPostsTheNotification() {
        PlayerActivity player = playStation(0);
        assertPlaying(player, true);
        // This URL ends in ".m3u8" and its player loops. streamIsHlsOnlyForAnM3u8Suffix shows that
        // a query after ".m3u8" leaves looping off.
        assertTrue(mediaPlayer().isLooping());
        assertEquals(DataSource.toDataSource("http://localhost:8000/pop/live.m3u8"), shadowOf(mediaPlayer()).getDataSource());
        assertTrue(wifiLock().isHeld());
        assertEquals("Pop Live", ((TextView) player.findViewById(R.id.tv_station_name)).getText().toString());
        assertEquals("Pop Live", ((TextView) notification().findViewById(R.id.tv_title)).getText().toString());

        MediaPlayer playing = mediaPlayer();
        WifiManager.WifiLock lock = wifiLock();
        // Destroying the service must release the MediaPlayer (state END) and the wifi lock, so
        // both are captured beforehand.
        radio.destroy();
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(playing).getState());
        assertFalse(lock.isHeld());
    }

    @Test
    public void playPauseControlPausesAndResumes() {
        PlayerActivity player = playStation(1);
        // The first click pauses the stream. The second resumes it through PlayStation, because
        // exoPlayer was kept.
        click(player, R.id.iv_playpause);
        assertPlaying(player, false);
        click(player, R.id.iv_playpause);
        assertPlaying(player, true);
    }

    @Test
    public void notificationTogglesPlaybackAndReopensThePlayerWithoutRestart() {
        PlayerActivity player = playStation(0);
        // Sent app-wide, so it reaches the receiver PlayerActivity registered with
        // registerReceiver. runServices then redraws the notification.
        app.sendBroadcast(new Intent(PlayerActivity.RECIEVER_NOTI_PLAYPAUSE));
        runServices();
        assertPlaying(player, false);
        app.sendBroadcast(new Intent(PlayerActivity.RECIEVER_NOTI_PLAYPAUSE));
        runServices();
        assertPlaying(player, true);

        MediaPlayer playing = mediaPlayer();
        // The notification path must show the station on air and start only Notification_Service,
        // while the same MediaPlayer keeps playing.
        PlayerActivity reopened = Robolectric.buildActivity(PlayerActivity.class,
                new Intent(app, PlayerActivity.class).putExtra("from", "play")).setup().get();
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(Notification_Service.class.getName(), started.getComponent().getClassName());
        assertNull(shadowOf(app).getNextStartedService());
        assertEquals("Pop Live", ((TextView) reopened.findViewById(R.id.tv_station_name)).getText().toString());
        assertTrue(playing.isPlaying());
    }

    @Test
    public void favouriteMarkSurvivesARestart() {
        // One click checks the box, which stores the station as a favourite.
        click(playStation(0), R.id.cb_favorite);
        // Resets the singletons but not the saved preferences, as a process restart would.
        setUp();
        assertTrue(((CheckBox) playStation(0).findViewById(R.id.cb_favorite)).isChecked());
        // Station 1 differs from station 0 by value, so its box stays unchecked.
        assertFalse(((CheckBox) playStation(1).findViewById(R.id.cb_favorite)).isChecked());
    }

    @Test
    public void sleepTimerStopsPlaybackThenPlayStartsAgain() {
        PlayerActivity player = playStation(0);
        click(player, R.id.btn_sleep);
        SleeperActivity sleeper = next(player, SleeperActivity.class);
        TextView timeLeft = sleeper.findViewById(R.id.tv_time_left);

        // With the field empty, the click shows a toast and creates no counter.
        click(sleeper, R.id.btn_start);
        assertNull(SleeperActivity.mSleepCounter);
        assertEquals(app.getString(R.string.enter_minutes), ShadowToast.getTextOfLatestToast());

        ((TextView) sleeper.findViewById(R.id.et_minutes)).setText("1");
        click(sleeper, R.id.btn_start);
        // The counter's first tick has already shown 60000 ms as "00:01:00".
        assertEquals("00:01:00", timeLeft.getText().toString());
        // Captured while the service still exists, because the timer's end destroys it.
        WifiManager.WifiLock lock = wifiLock();
        // 61 s passes the 60 s countdown, so the counter finishes. runServices then applies the
        // service stop and the notification redraw.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        runServices();
        assertEquals(app.getString(R.string.timer_finished), timeLeft.getText().toString());
        assertPlaying(player, false);
        assertFalse(lock.isHeld());

        // The timer left exoPlayer null, so this click takes the play() branch and starts a new
        // stream.
        click(player, R.id.iv_playpause);
        assertPlaying(player, true);
    }

    @Test
    public void playerShowsTheStationImageBlurredBehind() throws InterruptedException {
        // Replaces the stored list with one station whose image is the local file.
        ListPreference.getInstance(app).SaveList(app, Arrays.asList(station("http://localhost:8000/a.mp3")));
        ImageView backdrop = playStation(0).findViewById(R.id.iv_blur);
        // The placeholder resource shows first, while Picasso loads on its own threads.
        assertEquals(R.drawable.ic_radio, shadowOf(backdrop.getDrawable()).getCreatedFromResId());
        // Waits up to 250 rounds of 20 ms of real time, each also idling the main looper for 200
        // ms, until the backdrop is no longer a resource drawable.
        for (int i = 0; i < 250 && shadowOf(backdrop.getDrawable()).getCreatedFromResId() != -1; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        }
        // The only transformed bitmap is the blurred backdrop. The foreground image is not
        // transformed.
        assertEquals(1, Picasso.with(app).getSnapshot().transformedBitmapCount);
        assertEquals(-1, shadowOf(backdrop.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void streamIsHlsOnlyForAnM3u8Suffix() {
        // The URL has a query after ".m3u8", so it does not end in that suffix.
        ListPreference.getInstance(app).SaveList(app, Arrays.asList(station("http://localhost:8000/a.m3u8?a=1")));
        playStation(0);
        assertTrue(mediaPlayer().isPlaying());
        assertFalse(mediaPlayer().isLooping());
    }

    @Test
    public void stopReleasesOnlyAPlayingStreamAndItsOneWifiLock() {
        PlayerActivity player = playStation(0);
        click(player, R.id.iv_playpause);
        // Stopping a paused stream keeps exoPlayer and its wifi lock.
        RadiophonyService.getInstance().stop();
        assertNotNull(RadiophonyService.exoPlayer);
        WifiManager.WifiLock lock = wifiLock();
        assertTrue(lock.isHeld());

        click(player, R.id.iv_playpause);
        assertTrue(mediaPlayer().isPlaying());
        // Stopping a playing stream drops exoPlayer and releases its single wifi lock.
        RadiophonyService.getInstance().stop();
        assertNull(RadiophonyService.exoPlayer);
        assertFalse(lock.isHeld());
    }

    @Test
    public void favouritesMatchByValueAndKeepDuplicates() {
        MyPreference favourites = MyPreference.getInstance(app);
        Model_Stations station = station("a.mp3");
        favourites.addFavorite(app, station);
        // A separately built but equal station counts as a favourite. One with another streaming
        // URL does not.
        assertTrue(favourites.isFavorite(station("a.mp3")));
        assertFalse(favourites.isFavorite(station("b.mp3")));
        // Adding twice stores two entries, and one remove drops only one of them, so one copy
        // remains.
        favourites.addFavorite(app, station);
        favourites.removeFavorite(app, station);
        assertEquals(Arrays.asList(station), favourites.getFavorites(app));
    }

    @Test
    public void storesReadDefaultsAndClearPrefClearsEverything() {
        // A fresh list store returns null, which is what makes HomeActivity load the bundled
        // stations.
        assertNull(ListPreference.getInstance(app).getList(app));
        MyPreference my = MyPreference.getInstance(app);
        AdPreference ad = AdPreference.getInstance(app);
        // The stores' defaults are 1 for MyPreference's count and 0 for AdPreference's count.
        assertEquals(1, my.getCount());
        assertEquals(0, ad.Getcount());
        my.setCount(5);
        ad.save_time(30);
        ad.save_prev_time(1234567890123L);
        my.addFavorite(app, station("a.mp3"));
        // Both stores read the same count, so a value set through MyPreference shows through
        // AdPreference.
        assertEquals(5, ad.Getcount());
        assertEquals(30, ad.get_saved_time());
        assertEquals(1234567890123L, ad.get_prev_time());

        // ClearPref on AdPreference also clears MyPreference's data: the count goes back to its
        // default of 1 and the favourites become null.
        ad.ClearPref();
        assertEquals(1, my.getCount());
        assertNull(my.getFavorites(app));
    }

    @Test
    public void sleepCounterFormatsTimeLeftAndSendsThreeEndBroadcasts() {
        final List<String> received = new ArrayList<>();
        BroadcastReceiver receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                received.add(intent.getAction());
            }
        };
        // Listed in the order onFinish is expected to send them.
        List<String> actions = Arrays.asList("sleeper_time_broadcast", HomeActivity.COPA_MESSAGE, PlayerActivity.MESSAGE_TIMER);
        for (String action : actions) {
            LocalBroadcastManager.getInstance(app).registerReceiver(receiver, new IntentFilter(action));
        }
        SleepCounter.activity = app;
        // 3725000 ms is 1 h (3600000) plus 2 min (120000) plus 5 s (5000), hence "01:02:05".
        SleeperActivity.mSleepCounter = new SleepCounter(3725000, 1000);
        // Delivers the counter's first tick.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("01:02:05", SleepCounter.timerValue);

        received.clear();
        // Called directly instead of waiting out the countdown.
        SleeperActivity.mSleepCounter.onFinish();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(actions, received);
        // onFinish clears the static counter, so the next start has nothing to cancel.
        assertNull(SleeperActivity.mSleepCounter);
    }
}
