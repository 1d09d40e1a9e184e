/*
 * Reads the signed-in state and user name saved by sign-in, and stores the day of the last
 * check-in.
 */
package com.altatro.ting.util;

import android.preference.PreferenceManager;
import android.text.format.DateFormat;

import com.altatro.dict.util.JniApi;

import org.json.JSONObject;

public class CheckInUtils {

    public static boolean isLoggedIn() {
        return JniApi.getAppSetting("tool_auth_UserId").length() > 0;
    }

    /** The signed-in user's name from key_user_info, or "". */
    public static String getUserName() {
        String info = PreferenceManager.getDefaultSharedPreferences(JniApi.appcontext)
                .getString("key_user_info", "");
        try {
            // A missing preference fails to parse and the catch returns ""; a saved object without
            // username gives "" from optString.
            return new JSONObject(info).optString("username");
        } catch (Exception e) {
            return "";
        }
    }

    /** Records that the user has checked in today. */
    public static void markCheckedIn() {
        // The day is stored in the device's local time zone as a yyyy-MM-dd string.
        JniApi.setAppSetting("key_user_checkin_date", DateFormat.format("yyyy-MM-dd", System.currentTimeMillis()).toString());
    }
}
