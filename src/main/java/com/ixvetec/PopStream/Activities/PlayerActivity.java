/*
 * Plays a station and mirrors the play state on its control and, through Notification_Service, in
 * the notification. State is shared through Constant's static fields and RadiophonyService's
 * static instance and exoPlayer. With a "position" extra it publishes the station to Constant and
 * starts the service. With "from" = "play" it shows the service's current station and starts no
 * new stream. The play/pause control and the RECIEVER_NOTI_PLAYPAUSE broadcast both go through
 * togglePlayPause, and a MESSAGE_TIMER broadcast stops playback.
 */
package com.ixvetec.PopStream.Activities;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixvetec.PopStream.Constants.Constant;
import com.ixvetec.PopStream.Model.Model_Stations;
import com.ixvetec.PopStream.R;
import com.ixvetec.PopStream.Services.Notification_Service;
import com.ixvetec.PopStream.Services.RadiophonyService;
import com.ixvetec.PopStream.Utility.Blur;
import com.ixvetec.PopStream.Utility.ListPreference;
import com.ixvetec.PopStream.Utility.MyPreference;
import com.squareup.picasso.Picasso;

/**
 * Plays the station at the given position, or shows the one on air when opened from the
 * notification (extra "from" = "play").
 */
public class PlayerActivity extends Activity {

    /**
     * Sent as a normal app-wide broadcast, so it is registered with registerReceiver and not with
     * LocalBroadcastManager.
     */
    public static final String RECIEVER_NOTI_PLAYPAUSE = "com.ixvetec.PopStream.RECIEVER_NOTI_PLAYPAUSE";
    /**
     * Sent locally when the sleep timer ends. HomeActivity reacts to COPA_MESSAGE from the same
     * end.
     */
    public static final String MESSAGE_TIMER = "com.ixvetec.PopStream.MESSAGE_TIMER";

    /**
     * Taken from the stored list, or from the service when opened from the notification.
     */
    private Model_Stations station;
    /**
     * Stays 0 on the notification path, where play() is never called.
     */
    private int position;
    private ImageView iv_playpause;

    private final BroadcastReceiver playPauseReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            togglePlayPause();
        }
    };

    /**
     * stopOnTimer already restarts Notification_Service, so only this screen's control image needs
     * setting here.
     */
    private final BroadcastReceiver timerReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            stopOnTimer(context);
            iv_playpause.setImageResource(R.drawable.play_btn);
        }
    };

    /**
     * The sleep timer's end: stops playback and the service, so the next play starts a fresh one.
     */
    static void stopOnTimer(Context context) {
        // Stopping the stream before stopping the service matters. As the tests show, stop on a
        // playing stream sets exoPlayer to null, so the next toggle takes the play() branch and
        // starts a fresh service.
        RadiophonyService.getInstance().stop();
        context.stopService(new Intent(context, RadiophonyService.class));
        // Cleared so the notification redrawn next shows the play image.
        Constant.IS_PLAYING = false;
        // Started again only to redraw the notification from the updated Constant state.
        context.startService(new Intent(context, Notification_Service.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_player);
        iv_playpause = findViewById(R.id.iv_playpause);

        // Calling equals on the literal gives false when the "from" extra is absent.
        if ("play".equals(getIntent().getStringExtra("from"))) {
            // No play() on this path, so the stream already on air keeps going. The test expects
            // only Notification_Service to be started.
            station = RadiophonyService.getInstance().getPlayingRadioStation();
        } else {
            position = getIntent().getIntExtra("position", 0);
            // The position must be valid in the stored list, which HomeActivity saved in the same
            // order as its rows.
            station = ListPreference.getInstance(this).getList(this).get(position);
            // Set before play() and showPlayState, so the notification that showPlayState triggers
            // shows this station's name and image.
            Constant.RADIO_STATION_NAME = station.getStation_name();
            Constant.IMAGE_URL = station.getImage_url();
            play();
        }
        // Runs on both paths, so the control and the notification agree with IS_PLAYING from the
        // start.
        showPlayState();

        ((TextView) findViewById(R.id.tv_station_name)).setText(station.getStation_name());
        // The placeholder stays until the image loads.
        Picasso.with(this).load(station.getImage_url()).placeholder(R.drawable.ic_radio)
                .into((ImageView) findViewById(R.id.iv_station));
        // A second load of the same URL through the Blur transformation fills the backdrop. The
        // test counts exactly one transformed bitmap.
        Picasso.with(this).load(station.getImage_url()).placeholder(R.drawable.ic_radio)
                .transform(new Blur(this, 25)).into((ImageView) findViewById(R.id.iv_blur));

        iv_playpause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                togglePlayPause();
            }
        });

        final CheckBox cb_favorite = findViewById(R.id.cb_favorite);
        // isFavorite matches by value through Model_Stations.equals, so a station read afresh from
        // the store is recognised.
        cb_favorite.setChecked(MyPreference.getInstance(this).isFavorite(station));
        cb_favorite.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // By the time the click listener runs, the box has already toggled, so isChecked
                // gives the new state.
                if (cb_favorite.isChecked()) {
                    MyPreference.getInstance(PlayerActivity.this).addFavorite(PlayerActivity.this, station);
                } else {
                    MyPreference.getInstance(PlayerActivity.this).removeFavorite(PlayerActivity.this, station);
                }
            }
        });

        findViewById(R.id.btn_sleep).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(PlayerActivity.this, SleeperActivity.class));
            }
        });

        // Each receiver is unregistered in onDestroy in the same way it was registered here.
        registerReceiver(playPauseReceiver, new IntentFilter(RECIEVER_NOTI_PLAYPAUSE));
        LocalBroadcastManager.getInstance(this).registerReceiver(timerReceiver, new IntentFilter(MESSAGE_TIMER));
    }

    private void play() {
        // The service gets the station and position before it is started.
        RadiophonyService.initialize(getApplicationContext(), station, position);
        startService(new Intent(this, RadiophonyService.class));
        // Set at once, although sound starts only after the stream prepares asynchronously.
        Constant.IS_PLAYING = true;
    }

    /**
     * Pause stops the player, so resuming prepares the stream again. After the sleep timer stopped
     * the service, it starts a new one.
     */
    private void togglePlayPause() {
        // There are three cases. Playing leads to pause. Not playing with exoPlayer null, as after
        // the sleep timer stopped a playing stream, leads to a whole new play(). Otherwise the
        // existing service resumes through PlayStation.
        if (Constant.IS_PLAYING) {
            RadiophonyService.getInstance().pause();
            Constant.IS_PLAYING = false;
        } else if (RadiophonyService.exoPlayer == null) {
            play();
        } else {
            RadiophonyService.getInstance().PlayStation();
            Constant.IS_PLAYING = true;
        }
        // Every branch ends by redrawing the control and the notification.
        showPlayState();
    }

    private void showPlayState() {
        iv_playpause.setImageResource(Constant.IS_PLAYING ? R.drawable.pause_btn : R.drawable.play_btn);
        // Each call starts Notification_Service again. The tests' assertPlaying checks that the
        // notification's image follows IS_PLAYING.
        startService(new Intent(this, Notification_Service.class));
    }

    @Override
    protected void onDestroy() {
        // A global receiver is unregistered through the context and a local one through the
        // manager, matching how each was registered.
        unregisterReceiver(playPauseReceiver);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(timerReceiver);
        super.onDestroy();
    }
}
