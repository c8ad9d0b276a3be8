/*
 * Sleep timer built on CountDownTimer that starts itself in its constructor and reports through
 * local broadcasts. On each tick it formats the remaining time as HH:MM:SS into the static
 * timerValue and broadcasts "sleeper_time_broadcast". On finish it sets the static flags, sends
 * that broadcast plus the home and player timer messages, and clears
 * SleeperActivity.mSleepCounter. The static activity context must be set before the first tick,
 * since every broadcast goes through it.
 */
package com.ixvetec.PopStream.Utility;

import android.content.Context;
import android.content.Intent;
import android.os.CountDownTimer;
import android.support.v4.content.LocalBroadcastManager;

import com.ixvetec.PopStream.Activities.HomeActivity;
import com.ixvetec.PopStream.Activities.PlayerActivity;
import com.ixvetec.PopStream.Activities.SleeperActivity;

public class SleepCounter extends CountDownTimer {

    /**
     * If this is null, LocalBroadcastManager.getInstance throws, and the exception is caught and
     * printed.
     */
    public static Context activity;
    public static boolean counterIsLaunched;
    public static String timerValue;
    public static boolean timer_finished;
    private Intent mTimeIntent,mHomeIntent,mPlayerIntent;

    public boolean timeChanged = false;

    public SleepCounter(long startTime, long interval) {

        super(startTime, interval);
        // Static, so the flags describe the most recent counter; creating another counter sets
        // them again.
        counterIsLaunched = true;
        timer_finished=false;

        mTimeIntent = new Intent("sleeper_time_broadcast");
        mHomeIntent = new Intent(HomeActivity.COPA_MESSAGE);
        mPlayerIntent = new Intent(PlayerActivity.MESSAGE_TIMER);
        // Counting starts at once, so callers do not call start().
        start();

    }

    @Override
    public void onFinish() {


        try {

            counterIsLaunched = false;
            timer_finished=true;

            LocalBroadcastManager.getInstance(activity).sendBroadcast(mTimeIntent);
            LocalBroadcastManager.getInstance(activity).sendBroadcast(mHomeIntent);
            LocalBroadcastManager.getInstance(activity).sendBroadcast(mPlayerIntent);


            // Drops the activity's reference so a new timer can be made.
            SleeperActivity.mSleepCounter = null;

        } catch (Exception e) {
            e.printStackTrace();
        }
        // Timer finished

    }

    @Override
    public void onTick(long milliSecondsRemaining) {

        try {

            if (SleepCounter.counterIsLaunched) {
                // Example: 3,725,000 ms gives hours 1, minutes 2 and seconds 5, shown as
                // "01:02:05". The % 24 wraps hours, so 25 hours shows as 01.
                String hours = Long.toString((milliSecondsRemaining / 3600000) % 24);
                hours = (hours.length() == 1) ? "0" + hours : hours;
                String minutes = Long.toString((milliSecondsRemaining / 60000) % 60);
                minutes = (minutes.length() == 1) ? "0" + minutes : minutes;
                String seconds = Long.toString((milliSecondsRemaining / 1000) % 60);
                seconds = (seconds.length() == 1) ? "0" + seconds : seconds;


                SleepCounter.timerValue = hours + ":" + minutes + ":" + seconds;

                LocalBroadcastManager.getInstance(activity).sendBroadcast(mTimeIntent);
                SleepCounter.counterIsLaunched = true;

                // While timeChanged is true, start() restarts the countdown from its full original
                // length on every tick.
                if (this.timeChanged)
                    start();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }
}
