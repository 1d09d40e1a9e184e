package com.altatro.ting;

import android.app.Application;

import com.altatro.dict.util.JniApi;

public class EudicApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        JniApi.appcontext = getApplicationContext();
    }
}
