/*
 * Keeps the user's chosen genres in shared preferences under "setting_genre" as one string joined
 * by LanguageUtil.DIVISION (";"). Each change reads the whole list, edits it in memory and writes
 * the whole string back, so every call is a read-modify-write of that one key.
 */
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

    public static ArrayList<String> readGenreList() {
        String[] genres = readGenres();
        ArrayList<String> genreList;
        if (genres != null && genres.length > 0) {
            genreList = new ArrayList<>(Arrays.asList(genres));
        } else {
            genreList = new ArrayList<>();
        }
        return genreList;
    }

    /**
     * Returns null, not an empty array, when nothing is stored; readGenreList turns that into an
     * empty list. A genre containing ";" comes back as two entries.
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
     * Removes only the first matching entry. The preference is rewritten even when genre is absent.
     */
    public static void deleteGenre(String genre) {
        ArrayList<String> genreList = readGenreList();
        if (genreList.contains(genre))
            genreList.remove(genre);
        updateSharedPre(genreList);
    }

    /**
     * Appends without checking, so saving the same genre twice stores it twice.
     */
    public static void saveGenre(String genre) {
        ArrayList<String> genreList = readGenreList();
        genreList.add(genre);
        updateSharedPre(genreList);
    }

    /**
     * Example: ["Action", "Drama"] becomes "Action;Drama". An empty list writes "", which
     * readGenres then reports as null. apply updates the in-memory value at once and writes to
     * disk in the background.
     */
    public static void updateSharedPre(ArrayList<String> genreList) {
        SharedPreferences preferences = AppInfo.getPreferences(TVApp.instance);
        SharedPreferences.Editor edit = preferences.edit();
        StringBuilder builder = new StringBuilder();
        if (genreList.size() > 0) {
            builder.append(genreList.get(0));
            for (int i = 1; i < genreList.size(); i++) {
                builder.append(LanguageUtil.DIVISION).append(genreList.get(i));
            }
        }
        String genreStr = builder.toString();
        Log.d(TAG, "saveGenre: (" + genreStr + ")");
        edit.putString("setting_genre", genreStr);
        edit.apply();
    }
}
