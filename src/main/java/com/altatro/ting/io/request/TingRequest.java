package com.altatro.ting.io.request;

import android.content.Context;
import android.net.Uri;

import com.altatro.common.callback.ResultCallback;

/**
 * A request for the listening pages, run by ApiClient.execute: the tag page (all categories and
 * the tag groups) or the items of one category.
 */
public class TingRequest {
    public static final int TYPE_TAGS = 2;
    public static final int TYPE_CATEGORY = 3;

    public final ResultCallback<String> callback;
    private final int type;
    private final String id;

    public TingRequest(Context context, int type, ResultCallback<String> callback) {
        this(context, type, null, callback);
    }

    /** id: the category's, for TYPE_CATEGORY. */
    public TingRequest(Context context, int type, String id, ResultCallback<String> callback) {
        this.type = type;
        this.id = id;
        this.callback = callback;
    }

    public String path() {
        return type == TYPE_CATEGORY ? "/ting/category?id=" + Uri.encode(id) : "/ting/tags";
    }
}
