package com.kf5sdk.model.service;

import org.json.JSONArray;
import org.json.JSONObject;

/** Stands in for the help-desk SDK's null-safe JSON readers. */
public class EntityBuilder {

    /** The int under key, or -100 where it is absent or null. */
    public static int safeInt(JSONObject object, String key) {
        return object.isNull(key) ? -100 : object.optInt(key, -100);
    }

    /** The array under key, or null. */
    public static JSONArray safeArray(JSONObject object, String key) {
        return object.optJSONArray(key);
    }
}
