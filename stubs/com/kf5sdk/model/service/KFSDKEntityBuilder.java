package com.kf5sdk.model.service;

import com.kf5sdk.model.Attachment;

import org.json.JSONException;
import org.json.JSONObject;

/** Stands in for the help-desk SDK's JSON readers of its entities. */
public class KFSDKEntityBuilder extends EntityBuilder {

    /** The object under key, or an empty one. */
    public static JSONObject safeObject(JSONObject object, String key) {
        JSONObject value = object.optJSONObject(key);
        return value != null ? value : new JSONObject();
    }

    /** The text under key, or null. */
    public static String safeGet(JSONObject object, String key) {
        return object.isNull(key) ? null : object.optString(key);
    }

    public static Attachment buildAttachment(JSONObject object) throws JSONException {
        Attachment attachment = new Attachment();
        attachment.setName(object.getString("name"));
        attachment.setToken(object.getString("token"));
        attachment.setContent_url(safeGet(object, "content_url"));
        return attachment;
    }
}
