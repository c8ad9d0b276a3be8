/*
 * Lists the stations held in ListPreference and opens PlayerActivity for the tapped one. On the
 * first start the store returns null, so the bundled raw JSON array is parsed and saved, and later
 * starts read that saved copy. A row's position is passed as the "position" extra, and
 * PlayerActivity uses it to index the same stored list, so both must keep one order. While the
 * activity exists, its local receiver stops playback through PlayerActivity.stopOnTimer when the
 * sleep timer ends.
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
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.google.gson.Gson;
import com.ixvetec.PopStream.Model.Model_Stations;
import com.ixvetec.PopStream.R;
import com.ixvetec.PopStream.Utility.ListPreference;

import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The launcher: lists the saved stations, saving the bundled ones on the first start.
 */
public class HomeActivity extends Activity {

    /**
     * Local broadcast action that SleepCounter.onFinish sends, as the tests show, together with
     * "sleeper_time_broadcast" and PlayerActivity.MESSAGE_TIMER.
     */
    public static final String COPA_MESSAGE = "com.ixvetec.PopStream.COPA_MESSAGE";

    /**
     * Ignores the intent's contents: any COPA_MESSAGE broadcast stops the stream and the radio
     * service.
     */
    private final BroadcastReceiver timerReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            PlayerActivity.stopOnTimer(context);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);

        // Null means nothing has been saved yet. A saved empty list is not null, so it would show
        // no rows and the bundled file would not be read again.
        List<Model_Stations> stations = ListPreference.getInstance(this).getList(this);
        if (stations == null) {
            // Arrays.asList returns a fixed-size view over the parsed array. Saving it at once
            // makes every later start take the stored path.
            stations = Arrays.asList(new Gson().fromJson(
                    new InputStreamReader(getResources().openRawResource(R.raw.stations)), Model_Stations[].class));
            ListPreference.getInstance(this).SaveList(this, stations);
        }
        // Names are added in list order, so adapter position N is station N of the stored list.
        List<String> names = new ArrayList<>();
        for (Model_Stations station : stations) {
            names.add(station.getStation_name());
        }

        ListView lv_stations = findViewById(R.id.lv_stations);
        lv_stations.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, names));
        lv_stations.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // PlayerActivity reads this position back from the stored list, not from the
                // adapter.
                startActivity(new Intent(HomeActivity.this, PlayerActivity.class).putExtra("position", position));
            }
        });
        // Paired with the unregister in onDestroy. The receiver lives only as long as this
        // activity.
        LocalBroadcastManager.getInstance(this).registerReceiver(timerReceiver, new IntentFilter(COPA_MESSAGE));
    }

    @Override
    protected void onDestroy() {
        // Unregisters from the same LocalBroadcastManager used in onCreate, before the activity is
        // torn down.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(timerReceiver);
        super.onDestroy();
    }
}
