/*
 * Builds and posts the player notification from a custom layout whenever an intent reaches the
 * service. onCreate copies the station that RadiophonyService reports as playing and loads the
 * saved station list. onHandleIntent then posts CustomNotification to the main thread, where the
 * layout is filled from static values in Constant rather than from those fields. The notification
 * is posted under id 2, and Picasso later loads the station image into the same views and posts
 * again under that id. Errors and out-of-memory errors thrown while building it are printed and
 * not rethrown.
 */
package com.ixvetec.PopStream.Services;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.NotificationCompat;
import android.widget.RemoteViews;

import com.ixvetec.PopStream.Activities.PlayerActivity;
import com.ixvetec.PopStream.Constants.Constant;
import com.ixvetec.PopStream.Model.Model_Stations;
import com.ixvetec.PopStream.R;
import com.ixvetec.PopStream.Utility.ListPreference;
import com.squareup.picasso.Picasso;

import java.util.List;

/**
 * This service displays the custom notification view
 */

public class Notification_Service extends IntentService {


    /**
     * Static, so other classes share it; onCreate replaces it with the playing station, which may
     * be null.
     */
    public static Model_Stations data = new Model_Stations();
    public static Notification_Service service;
    Notification foregroundNote;
    RemoteViews remoteViews;
    NotificationCompat.Builder builder;
    NotificationManager notificationmanager;
    String title = "";
    String radio_name = "";
    String img_url = "";
    List<Model_Stations> list_stations;
    int bigIconId = 0;

    public Notification_Service() {
        super("NotificationService");
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // getPlayingRadioStation reads a static field, so this gets the station last passed to
        // RadiophonyService.initialize whichever instance answers, or null if none was passed.
        data = RadiophonyService.getInstance().getPlayingRadioStation();
        list_stations = ListPreference.getInstance(this).getList(this);
        // radio_name and img_url keep their empty defaults when no station is set.
        if (data != null) {
            radio_name = data.getStation_name();
            img_url = data.getImage_url();
        }
    }

    /**
     * The field is set only here, so it holds an object made with new, not the instance Android
     * starts to handle an intent.
     */
    public static Notification_Service getInstance() {
        if (service == null) {
            service = new Notification_Service();
        }
        return service;
    }

    @Override
    protected void onHandleIntent(Intent workIntent) {
        // onHandleIntent runs on the IntentService worker thread, so the RemoteViews and
        // NotificationManager work is posted to the main looper.
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    System.out.println("----noti send-----");
                    CustomNotification();
                } catch (OutOfMemoryError e) {
                    System.out.println("---bitmap exception----" + e);
                } catch (Exception e) {
                    System.out.println("---Service exception----" + e);
                }
            }
        });
    }

    public void CustomNotification() {

        remoteViews = new RemoteViews(getPackageName(), R.layout.player_noti_layout);
        // Tapping the play/pause button sends this broadcast rather than opening a screen.
        Intent intentPlayPause = new Intent(PlayerActivity.RECIEVER_NOTI_PLAYPAUSE);
        intentPlayPause.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);

        // Request code 0 with FLAG_UPDATE_CURRENT makes each rebuild update the same PendingIntent
        // instead of adding another.
        PendingIntent pendingIntentPlayPause = PendingIntent.getBroadcast(Notification_Service.this, 0,
                intentPlayPause, PendingIntent.FLAG_UPDATE_CURRENT);

        // Tapping the station image opens PlayerActivity with the extra "from" set to "play".
        Intent buttonIntentPlayPause = new Intent(this, PlayerActivity.class);
        buttonIntentPlayPause.putExtra("from", "play");

        PendingIntent btnPendingIntentPlayPause = PendingIntent.getActivity(this, 0,
                buttonIntentPlayPause, PendingIntent.FLAG_UPDATE_CURRENT);


        // The icon follows the global IS_PLAYING flag at build time, so the notification must be
        // built again after playback changes to show the other icon.
        if (Constant.IS_PLAYING) {
            remoteViews.setImageViewResource(R.id.iv_playpause, R.drawable.pause_btn);
        } else {
            remoteViews.setImageViewResource(R.id.iv_playpause, R.drawable.play_btn);
        }
        // Set before posting, so other code can tell a notification has been made.
        Constant.NOTIFICATION_CREATED = true;
        remoteViews.setTextViewText(R.id.tv_title, Constant.RADIO_STATION_NAME);
        remoteViews.setTextViewText(R.id.tv_radiostationname, Constant.ARTIST_NAME);


        // The same RemoteViews serves as the collapsed content here and as the expanded
        // bigContentView below.
        builder = new NotificationCompat.Builder(this);
        foregroundNote = builder.setSmallIcon(R.drawable.ic_radio)
                .setTicker(getResources().getString(R.string.app_name)).setAutoCancel(true)
                .setOngoing(true).setContent(remoteViews)
                .setPriority(Notification.PRIORITY_HIGH)
                .setStyle(new NotificationCompat.BigPictureStyle())
                .build();


        // Click intents are added after build(); the notification keeps a reference to this
        // RemoteViews and it is read when notify is called, so they still take effect.
        remoteViews.setOnClickPendingIntent(R.id.iv_station_img, btnPendingIntentPlayPause);
        remoteViews.setOnClickPendingIntent(R.id.iv_playpause, pendingIntentPlayPause);
        foregroundNote.bigContentView = remoteViews;
        notificationmanager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        // Posting again with id 2 replaces this notification rather than adding a second one.
        notificationmanager.notify(2, foregroundNote);

        // Picasso loads the image into iv_station_img of these views and calls notify again with
        // id 2 and this notification when the bitmap arrives, so the image shows up after the
        // text.
        bigIconId = R.id.iv_station_img;
        if (Constant.IMAGE_URL.equalsIgnoreCase("nothing")) {
            Picasso.with(this).load(Constant.IMAGE_URL).into(remoteViews, bigIconId, 2, foregroundNote);
        } else
            Picasso.with(this).load(Constant.IMAGE_URL).into(remoteViews, bigIconId, 2, foregroundNote);


    }


    @Override
    public void onDestroy() {
        super.onDestroy();
    }


}
