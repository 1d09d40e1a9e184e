package com.valvavia.kf5sdk;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.widget.ListView;

import com.altatro.ting.R;
import com.kf5sdk.api.CallBack;
import com.kf5sdk.init.KF5SDKConfig;
import com.kf5sdk.init.UserInfo;
import com.kf5sdk.internet.HttpRequestCallBack;
import com.kf5sdk.internet.HttpRequestManager;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** Test setup: the signed-in help-desk user, tickets made as the suggestion form makes them, screens started. */
final class HelpDesk {

    static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Signs the e-mail in as the app's help-desk screens do, after the suggestion form kept it, and
     * sets the image loader up as they do.
     */
    static void signIn(String email) {
        PreferenceManager.getDefaultSharedPreferences(app()).edit().putString("key_suggestion_email", email)
                .putString("key_user_info", "{\"username\":\"Reader\"}").commit();
        UserInfo info = new UserInfo();
        info.name = "Reader";
        info.email = email;
        info.appId = app().getString(R.string.kf5_appid);
        info.helpAddress = "helpdesk.example";
        ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(app()));
        KF5SDKConfig.INSTANCE.init(app(), info, new CallBack() {
            @Override
            public void onSuccess(String userid) {
            }

            @Override
            public void onFailure(String msg) {
            }
        });
        idle();
    }

    /** Opens a ticket as the suggestion form does; answers its id. */
    static String createTicket(String title, String content, String customFields) throws Exception {
        Map<String, String> params = new HashMap<String, String>();
        params.put("title", title);
        params.put("content", content);
        if (customFields != null) {
            params.put("custom_fields", customFields);
        }
        final String[] answer = new String[1];
        HttpRequestManager.getInstance(app()).sendCreateTicketRequest(app(), params, new HttpRequestCallBack() {
            @Override
            public void onSuccess(String result) {
                answer[0] = result;
            }

            @Override
            public void onFailure(String reason) {
            }
        });
        idle();
        return new JSONObject(answer[0]).getJSONObject("request").getString("id");
    }

    /** The help desk's own record of that name, as its staff would change it. */
    static Object desk(String name) throws Exception {
        Field field = HttpRequestManager.class.getDeclaredField(name);
        field.setAccessible(true);
        return field.get(HttpRequestManager.getInstance(app()));
    }

    /** Shows the list's last row, then drags it a little and lets go, as a user's scroll to the end. */
    static ListView scrollToTheEnd(Activity screen, int id) {
        ListView list = (ListView) screen.findViewById(id);
        list.setSelection(list.getCount() - 1);
        idle();
        list.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 50, 200, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(0, 1000, MotionEvent.ACTION_MOVE, 50, 160, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(0, 2000, MotionEvent.ACTION_UP, 50, 160, 0));
        idle();
        return list;
    }

    static <T extends Activity> T start(Class<T> type, Intent intent) {
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        idle();
        return activity;
    }
}
