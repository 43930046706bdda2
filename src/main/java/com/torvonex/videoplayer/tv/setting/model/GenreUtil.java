package com.torvonex.videoplayer.tv.setting.model;

import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Log;

import com.torvonex.videoplayer.tv.TVApp;

import java.util.ArrayList;
import java.util.Arrays;

import app.util3.AppInfo;

public class GenreUtil {
    private static final String TAG = "GenreUtil";

    /**
     * Never returns null. When nothing is saved it returns an empty, modifiable list.
     */
    public static ArrayList<String> readreadGenreList() {
        String[] genres = readGenres();
        ArrayList<String> preGenreV2FullLists;
        if (genres != null && genres.length > 0) {
            ArrayList<String> arrayList = new ArrayList<>(Arrays.asList(genres));
            preGenreV2FullLists = arrayList;
        } else {
            preGenreV2FullLists = new ArrayList<>();
        }
        return preGenreV2FullLists;
    }

    /**
     * Returns null when nothing is saved. Genres are kept as one ";"-joined string under
     * "setting_genre", e.g. "Drama;Comedy" reads back as two entries.
     */
    public static String[] readGenres() {
        SharedPreferences preferences = AppInfo.getPreferences(TVApp.instance);
        String savedGenres = preferences.getString("setting_genre", "");
        String[] arr = null;
        if (!TextUtils.isEmpty(savedGenres)) {
            arr = savedGenres.split(LanguageUtil.DIVISION);
        }
        return arr;
    }

    /**
     * Removes only the first matching entry. The preference is rewritten even when s is absent.
     */
    public static void deleteGenre(String s) {
        ArrayList<String> preGenreV2FullLists = readreadGenreList();
        if (preGenreV2FullLists.contains(s))
            preGenreV2FullLists.remove(s);
        updateSharedPre(preGenreV2FullLists);
    }

    public static void saveGenre(String s) {
        ArrayList<String> preGenreV2FullLists = readreadGenreList();
        // There is no duplicate check, so saving the same genre twice stores it twice.
        preGenreV2FullLists.add(s);
        updateSharedPre(preGenreV2FullLists);
    }

    /**
     * Joins with ";" in list order, e.g. [Drama, Comedy] becomes "Drama;Comedy". An empty list
     * stores "", which readGenres returns as null.
     */
    public static void updateSharedPre(ArrayList<String> preGenreV2FullLists) {
        SharedPreferences preferences = AppInfo.getPreferences(TVApp.instance);
        SharedPreferences.Editor edit = preferences.edit();
        StringBuilder builder = new StringBuilder();
        if (preGenreV2FullLists.size() > 0) {
            builder.append(preGenreV2FullLists.get(0));
            for (int i = 1; i < preGenreV2FullLists.size(); i++) {
                builder.append(LanguageUtil.DIVISION).append(preGenreV2FullLists.get(i));
            }
        }
        String genreStr = builder.toString();
        Log.d(TAG, "saveGenre: (" + genreStr + ")");
        edit.putString("setting_genre", genreStr);
        edit.apply();
    }
}
