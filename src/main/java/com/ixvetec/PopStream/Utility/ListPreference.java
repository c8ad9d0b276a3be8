/*
 * Stores one list of stations as a JSON array under the key "mylist" in the default
 * SharedPreferences, using Gson in both directions. It follows the same singleton pattern as the
 * other preference helpers, and getList returns a fresh mutable copy on each call.
 */
package com.ixvetec.PopStream.Utility;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import com.ixvetec.PopStream.Model.Model_Stations;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ListPreference {
    private static final String FAVORITES = "mylist";
    private SharedPreferences.Editor editor;
    private SharedPreferences mPreferences;
    private Context context;
    private static ListPreference instance ;

    /**
     * A null context leaves mPreferences null; getInstance then replaces this object on its next
     * call.
     */
    private ListPreference(Context context) {
        if (context == null) { return; }
        mPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        this.context=context;
    }

    public static ListPreference getInstance(Context context) {
        if (instance == null || instance.context == null) {
            instance = new ListPreference(context);
        }
        return instance;
    }

    public void SaveList(Context context, List<Model_Stations> favorites) {
        Gson gson = new Gson();
        Log.d("LOGG", "SAVED REmoved");
        // The whole list is serialized and overwrites the previous value, and commit writes it
        // synchronously.
        String jsonFavorites = gson.toJson(favorites);
        editor=mPreferences.edit();
        editor.putString(FAVORITES, jsonFavorites);
        editor.commit();
    }

    public ArrayList<Model_Stations> getList(Context context) {
        // Returns null, not an empty list, when nothing has been saved, so callers must check.
        if (mPreferences.contains(FAVORITES)) {
            String jsonFavorites = mPreferences.getString(FAVORITES, null);
            Gson gson = new Gson();
            Model_Stations[] favoriteItems = gson.fromJson(jsonFavorites, Model_Stations[].class);

            // Arrays.asList is fixed-size, so it is copied into an ArrayList to allow add and
            // remove.
            List<Model_Stations> favorites = Arrays.asList(favoriteItems);
            favorites = new ArrayList<Model_Stations>(favorites);
            return (ArrayList<Model_Stations>) favorites;
        } else
            return null;
    }



}
