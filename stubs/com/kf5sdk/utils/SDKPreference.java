package com.kf5sdk.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.kf5sdk.init.UserInfo;

import org.json.JSONException;
import org.json.JSONObject;

/** Stands in for the help-desk SDK's stored sign-in state: success, the signed-in user, or why it failed. */
public class SDKPreference {

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences("kf5_sdk", Context.MODE_PRIVATE);
    }

    public static boolean isLoginSuccess(Context context) {
        return prefs(context).getBoolean("login_success", false);
    }

    public static String getFailureInfo(Context context) {
        return prefs(context).getString("failure_info", "");
    }

    /** The signed-in user; its fields are empty when nobody is signed in. */
    public static UserInfo getUserInfo(Context context) {
        UserInfo info = new UserInfo();
        JSONObject object;
        try {
            object = new JSONObject(prefs(context).getString("user_info", "{}"));
        } catch (JSONException e) {
            object = new JSONObject();
        }
        info.name = object.optString("name");
        info.email = object.optString("email");
        info.appId = object.optString("appId");
        info.helpAddress = object.optString("helpAddress");
        return info;
    }

    public static void saveLoginSuccess(Context context, UserInfo info) {
        JSONObject object = new JSONObject();
        try {
            object.put("name", info.name).put("email", info.email).put("appId", info.appId)
                    .put("helpAddress", info.helpAddress);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        prefs(context).edit().putBoolean("login_success", true).putString("user_info", object.toString())
                .remove("failure_info").commit();
    }

    public static void saveLoginFailure(Context context, String reason) {
        prefs(context).edit().putBoolean("login_success", false).remove("user_info")
                .putString("failure_info", reason).commit();
    }
}
