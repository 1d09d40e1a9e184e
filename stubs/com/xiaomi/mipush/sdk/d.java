package com.xiaomi.mipush.sdk;

import android.content.Context;
import android.preference.PreferenceManager;

import java.util.UUID;

/** Stands in for the push SDK's registration id: a random id made once and kept in the app's preferences. */
public class d {

    public static synchronized String j(Context context) {
        android.content.SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        String id = prefs.getString("push_reg_id", "");
        if (id.length() == 0) {
            id = UUID.randomUUID().toString().replace("-", "");
            prefs.edit().putString("push_reg_id", id).commit();
        }
        return id;
    }
}
