/*
 * Keeps the user's favorite stations as a Gson JSON array under "favorite" in the default
 * SharedPreferences, plus an int under "count". Each change reads the whole list, edits it in
 * memory and writes it back, so every add or remove costs a full parse and rewrite. Matching for
 * isFavorite and removeFavorite comes from Model_Stations.equals.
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

public class MyPreference {

    private static final String FAVORITES = "favorite";
    private SharedPreferences.Editor editor;
    private SharedPreferences mPreferences;
    private Context context;
    private static MyPreference instance ;
    private int count=0;

    public int getCount() {
        // 1 when the key is absent; AdPreference.Getcount reads the same key with a default of 0.
        return mPreferences.getInt("count",1);
    }

    public void setCount(int count) {
        editor=mPreferences.edit();
        editor.putInt("count", count);
        editor.commit();
    }

    private MyPreference(Context context) {
        // A null context leaves mPreferences null; getInstance then replaces this object on its
        // next call.
        if (context == null) { return; }
        mPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        this.context=context;
    }

    public static MyPreference getInstance(Context context) {
        if (instance == null || instance.context == null) {
            instance = new MyPreference(context);
        }
        return instance;
    }

    public void saveFavorites(Context context, List<Model_Stations> favorites) {
        Gson gson = new Gson();
        Log.d("LOGG", "SAVED REmoved");
        String jsonFavorites = gson.toJson(favorites);
        editor=mPreferences.edit();
        editor.putString(FAVORITES, jsonFavorites);
        editor.commit();
    }

    /**
     * Creates the list on first use; there is no duplicate check, so adding the same station twice
     * stores it twice.
     */
    public void addFavorite(Context context, Model_Stations favorite) {
        List<Model_Stations> favorites = getFavorites(context);
        if (favorites == null)
            favorites = new ArrayList<>();
        favorites.add(favorite);
        saveFavorites(context, favorites);
    }

    public boolean isFavorite(Model_Stations check) {

        // Uses the context stored at construction; false when nothing has been saved.
        ArrayList<Model_Stations> list = getFavorites(context);
        // The list holds objects freshly parsed from JSON, so a match needs Model_Stations.equals
        // to compare field values.
        return list != null && list.contains(check);

    }



    public void removeFavorite(Context context, Model_Stations favorite) {
        ArrayList<Model_Stations> favorites = getFavorites(context);
        if (favorites != null) {
            // Removes only the first equal element; when nothing has been saved, nothing is
            // written.
            favorites.remove(favorite);
            Log.d("favorite lis", favorites.toString());
            saveFavorites(context, favorites);
        }
    }

    public ArrayList<Model_Stations> getFavorites(Context context) {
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
