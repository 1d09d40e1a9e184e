package com.altatro.dict.util;

import android.content.Context;
import android.preference.PreferenceManager;

/**
 * The app's settings bridge: settings live in the app's own preferences.
 */
public class JniApi {

    public static Context appcontext;

    public static String getAppSetting(String key) {
        return PreferenceManager.getDefaultSharedPreferences(appcontext).getString(key, "");
    }

    public static void setAppSetting(String key, String value) {
        PreferenceManager.getDefaultSharedPreferences(appcontext).edit().putString(key, value).commit();
    }

    /** The key of a sign-in provider ("qq", "sina", "wx"); empty when the settings hold none. */
    public static String getApiKey(String language, String provider) {
        return getAppSetting("api_key_" + provider + "_" + language);
    }

    public static String getApiSecret(String language, String provider) {
        return getAppSetting("api_secret_" + provider + "_" + language);
    }
}
