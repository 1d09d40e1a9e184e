package com.umeng.socialize.utils;

import android.util.Log;

/** Stands in for the social SDK's log helper: an error line in the system log. */
public class e {

    public static void c(String tag, String msg) {
        Log.e(tag, msg);
    }
}
