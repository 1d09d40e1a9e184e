package com.altatro.ting;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.preference.PreferenceManager;

import com.altatro.dict.util.JniApi;
import com.altatro.server.ApiServer;

import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.util.concurrent.Callable;

/** Starts the API server stand-in for a test and points the app at it. */
public final class TestServer {

    public static ApiServer start() throws IOException {
        ApiServer server = ApiServer.start();
        JniApi.setAppSetting("api_host", server.url());
        return server;
    }

    /** Runs the main looper until the condition holds (background calls need real time). */
    public static void waitUntil(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            Thread.sleep(10);
        }
    }

    public static String pref(String key) {
        return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).getString(key, "");
    }
}
