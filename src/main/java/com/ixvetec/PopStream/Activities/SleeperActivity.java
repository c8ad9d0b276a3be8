/*
 * Starts a SleepCounter for the minutes typed in, ticking every 1000 ms, and shows the time left.
 * The counter broadcasts "sleeper_time_broadcast" locally. The receiver then reads SleepCounter's
 * static fields and shows either the formatted time left or the finished text. The counter is held
 * in a static field, so starting again cancels the previous one even if it was started from
 * another instance of this screen. When it ends, its other broadcasts reach HomeActivity and
 * PlayerActivity.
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
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.ixvetec.PopStream.R;
import com.ixvetec.PopStream.Utility.SleepCounter;

/**
 * Starts the sleep timer for the minutes entered and shows the time left.
 */
public class SleeperActivity extends Activity {

    /**
     * Static, so it outlives this activity. The tests show SleepCounter.onFinish sets it back to
     * null.
     */
    public static SleepCounter mSleepCounter;
    private TextView tv_time_left;

    private final BroadcastReceiver timeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Reads shared static values rather than intent extras. Once timer_finished is set,
            // the finished text wins over timerValue.
            tv_time_left.setText(SleepCounter.timer_finished ? getString(R.string.timer_finished) : SleepCounter.timerValue);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sleeper);
        tv_time_left = findViewById(R.id.tv_time_left);
        final EditText et_minutes = findViewById(R.id.et_minutes);

        findViewById(R.id.btn_start).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String minutes = et_minutes.getText().toString();
                // An empty field shows a toast and leaves any running counter untouched.
                if (minutes.isEmpty()) {
                    Toast.makeText(SleeperActivity.this, R.string.enter_minutes, Toast.LENGTH_SHORT).show();
                    return;
                }
                // Gets the application context, which outlives this screen and is used by the
                // counter to send its broadcasts.
                SleepCounter.activity = getApplicationContext();
                if (mSleepCounter != null) {
                    // Cancelled first so that only one counter keeps ticking and broadcasting.
                    mSleepCounter.cancel();
                }
                // The field holds minutes, so 60000 turns them into milliseconds, and 1000 ms is
                // the tick. For example, "1" gives 60000 ms, and the test sees "00:01:00" right
                // after start.
                mSleepCounter = new SleepCounter(Long.parseLong(minutes) * 60000, 1000);
            }
        });
        // Paired with the unregister in onDestroy.
        LocalBroadcastManager.getInstance(this).registerReceiver(timeReceiver, new IntentFilter("sleeper_time_broadcast"));
    }

    @Override
    protected void onDestroy() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(timeReceiver);
        super.onDestroy();
    }
}
