/*
 * Stores the preferred languages and a few language-card values in shared preferences, and exposes
 * a fixed table of eleven supported languages. Languages are saved under "preferLang_v3" as one
 * string joined by DIVISION, each entry first passed through FileUtils.capitalize. The defaults
 * come from the first two table entries. Separate keys hold whether the language was changed and a
 * count of language-card showings.
 */
package com.torvonex.videoplayer.tv.setting.model;

import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Log;

import com.torvonex.videoplayer.television.R;
import com.torvonex.videoplayer.tv.TVApp;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.util3.FileUtils;
import app.util3.AppInfo;

public class LanguageUtil {
    /**
     * Separator for stored lists; GenreUtil uses it too, so changing it makes previously saved
     * strings split differently.
     */
    public static final String DIVISION = ";";
    /**
     * The three tables are parallel: index i refers to the same language in each. Entries must be
     * added, removed or reordered in all three together.
     */
    private static final int[] idTagsUpper = {R.string.language_hindi, R.string.language_english,
            R.string.language_tamil, R.string.language_telugu, R.string.language_punjabi,
            R.string.language_bhojpuri, R.string.language_malayalam, R.string.language_kannada,
            R.string.language_bengali, R.string.language_marathi, R.string.language_gujarati};
    private static final String[] idTags = new String[]{"Hindi", "English", "Tamil", "Telugu", "Punjabi",
            "Bhojpuri", "Malayalam", "Kannada", "Bengali", "Marathi", "Gujarati"};
    /**
     * Each name is written in that language's own script.
     */
    private static final String[] idTagsName = new String[]{"हिन्दी", "English", "தமிழ்", "తెలుగు",
            "ਪੰਜਾਬੀ", "भोजपुरी", "മലയാളം", "ಕನ್ನಡ", "বাংলা", "मराठी", "ગુજરાતી"};
    private static final String TAG = "LanguageUtil";
    private static final int SHOW_MAX_NUM = 3;
    public static ArrayList<String> languageDefault = new ArrayList<>(2);

    public static ArrayList<String> readLanguageList() {
        String[] languages = readLanguages();
        ArrayList<String> languagelist;
        if (languages != null && languages.length > 0) {
            languagelist = new ArrayList<>(Arrays.asList(languages));
        } else {
            languagelist = new ArrayList<>();
        }
        return languagelist;
    }

    /**
     * Returns null when nothing is stored, while readLanguagesString returns the raw joined
     * string, which is "" in that case.
     */
    public static String[] readLanguages() {
        SharedPreferences preferences = AppInfo.getPreferences(TVApp.instance);
        String languages = preferences.getString("preferLang_v3", "");
        String[] arr = null;
        if (!TextUtils.isEmpty(languages)) {
            arr = languages.split(DIVISION);
        }
        return arr;
    }

    public static String readLanguagesString() {
        SharedPreferences preferences = AppInfo.getPreferences(TVApp.instance);
        return preferences.getString("preferLang_v3", "");
    }

    /**
     * Takes the first two tags, Hindi and English, each passed through FileUtils.decapitalize;
     * initDefaultStringId returns the matching resource ids in the same order.
     */
    public static ArrayList<String> initDefault() {
        ArrayList<String> languageDefaultList = new ArrayList<>(2);
        languageDefaultList.add(FileUtils.decapitalize(getIdTags()[0]));
        languageDefaultList.add(FileUtils.decapitalize(getIdTags()[1]));
        return languageDefaultList;
    }

    public static ArrayList<Integer> initDefaultStringId() {
        ArrayList<Integer> languageDefaultList = new ArrayList<>(2);
        languageDefaultList.add(getIdTagsUpper()[0]);
        languageDefaultList.add(getIdTagsUpper()[1]);
        return languageDefaultList;
    }

    public static void changeLanguage(boolean isChange) {
        SharedPreferences preferences = AppInfo.getPreferences(TVApp.instance);
        SharedPreferences.Editor edit = preferences.edit();
        edit.putBoolean("preferLang_isChange", isChange);
        edit.apply();
    }

    public static boolean isChangeLanguage() {
        SharedPreferences preferences = AppInfo.getPreferences(TVApp.instance);
        return preferences.getBoolean("preferLang_isChange", false);
    }

    public static void showLanguageCard() {
        SharedPreferences preferences = AppInfo.getPreferences(TVApp.instance);
        // The counter is read, increased by one and written back. applyLanguageCard sets it
        // straight to SHOW_MAX_NUM, so a count of 1 jumps to 3.
        int times = preferences.getInt("preferLang_show", 0);
        ++times;
        AppInfo.getPreferences(TVApp.instance).edit().putInt("preferLang_show", times).apply();
    }


    public static void applyLanguageCard() {
        AppInfo.getPreferences(TVApp.instance).edit().putInt("preferLang_show", SHOW_MAX_NUM).apply();
    }

    /**
     * 将选择的语言写入SP
     */
    public static void saveDefaultLanguage(List<String> languages) {
        // Each entry is passed through FileUtils.capitalize and joined with DIVISION. An empty
        // list stores "", which readLanguages then reports as null.
        SharedPreferences preferences = AppInfo.getPreferences(TVApp.instance);
        SharedPreferences.Editor edit = preferences.edit();
        StringBuilder builder = new StringBuilder();
        if (languages.size() > 0) {
            builder.append(FileUtils.capitalize(languages.get(0)));
            for (int i = 1; i < languages.size(); i++) {
                builder.append(DIVISION).append(FileUtils.capitalize(languages.get(i)));
            }
        }
        String language = builder.toString();
        Log.d(TAG, "saveDefaultLanguage: (" + language + ")");
        edit.putString("preferLang_v3", language);
        edit.apply();
    }

    /**
     * Returns the internal static array itself, not a copy, so writing into it changes the table
     * for every later caller. The other two getters work the same way.
     */
    public static String[] getIdTags() {
        return idTags;
    }

    public static String[] getIdTagsName() {
        return idTagsName;
    }

    public static int[] getIdTagsUpper() {
        return idTagsUpper;
    }
}
