package com.ixvetec.PopStream;

import android.content.Intent;
import android.widget.ListView;

import com.ixvetec.PopStream.Activities.HomeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The start: opens the app as the launcher does and prints the stations it lists.
 * Run with: mvn test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() {
        // The package name is written out and must match the app's, or no launch intent is found.
        Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("com.ixvetec.PopStream");
        ListView stations = Robolectric.buildActivity(HomeActivity.class, launcher).setup().get()
                .findViewById(R.id.lv_stations);
        for (int i = 0; i < stations.getCount(); i++) {
            // Prints the names in list order, numbered from 1.
            System.out.println("Station " + (i + 1) + ": " + stations.getItemAtPosition(i));
        }
    }
}
