package com.kf5sdk.utils;

import android.content.Context;

/** Stands in for the help-desk SDK's resource lookup by name in the app's package (0 when absent). */
public class ResourceIDFinder {
    private static Context context;

    public static void init(Context c) {
        context = c.getApplicationContext();
    }

    public static int getResLayoutID(String name) {
        return find(name, "layout");
    }

    public static int getResIdID(String name) {
        return find(name, "id");
    }

    public static int getResStringID(String name) {
        return find(name, "string");
    }

    public static int getResColorID(String name) {
        return find(name, "color");
    }

    public static int getResDimenID(String name) {
        return find(name, "dimen");
    }

    private static int find(String name, String type) {
        return context == null ? 0 : context.getResources().getIdentifier(name, type, context.getPackageName());
    }
}
