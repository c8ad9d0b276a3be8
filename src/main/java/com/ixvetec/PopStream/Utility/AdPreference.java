/*
 * Keeps a few int and long values in the app's default SharedPreferences behind a lazily made
 * singleton; each write commits synchronously.
 */
package com.ixvetec.PopStream.Utility;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class AdPreference {
    private static AdPreference instance ;
    private SharedPreferences.Editor editor;
    private SharedPreferences mPreferences;
    Context context;

    /**
     * With a null context the fields stay null, so getInstance replaces this object on its next
     * call, and any method called on it before then throws a NullPointerException.
     */
    private AdPreference(Context context) {
        if (context == null) { return; }
        mPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        this.context=context;
    }

    public static AdPreference getInstance(Context context) {
        // Rebuilt whenever the stored context is null.
        if (instance == null || instance.context == null) {
            instance = new AdPreference(context);
        }
        return instance;
    }

    public void ClearPref(){
        // Clears every key in the default preferences file, including the keys ListPreference and
        // MyPreference keep there.
        editor=mPreferences.edit();
        editor.clear();
        editor.commit();
    }


    //save the current time value
    public void save_time(int count){
        editor=mPreferences.edit();
        editor.putInt("time", count);
        editor.commit();
    }
    public int get_saved_time(){
        // 0 when nothing has been saved.
        return mPreferences.getInt("time",0);
    }

    public void save_prev_time(long count){
        editor=mPreferences.edit();
        editor.putLong("prev", count);
        editor.commit();
    }
    public long get_prev_time(){
        // 0 when nothing has been saved.
        return mPreferences.getLong("prev",0);
    }


    /////basic saved count, 0 by default
    public int Getcount(){
        // Reads the same "count" key MyPreference writes, but with a default of 0 where
        // MyPreference.getCount uses 1.
        return mPreferences.getInt("count",0);
    }

}
