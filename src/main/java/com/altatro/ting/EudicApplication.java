package com.altatro.ting;

import android.app.Application;

import com.altatro.dict.util.JniApi;
import com.kf5sdk.utils.ResourceIDFinder;

public class EudicApplication extends Application {

    /** The app's settings shipped with it (res/values/config.xml). */
    public static class AppConfig {
        public boolean use_kf5;
    }

    public static AppConfig appConfig;

    @Override
    public void onCreate() {
        super.onCreate();
        JniApi.appcontext = getApplicationContext();
        // Every help-desk screen finds its resources, whichever is opened first.
        ResourceIDFinder.init(this);
        appConfig = new AppConfig();
        appConfig.use_kf5 = getResources().getBoolean(R.bool.use_kf5);
    }
}
