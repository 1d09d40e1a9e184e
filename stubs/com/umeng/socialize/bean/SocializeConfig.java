// Stands in for the social sign-in SDK's configuration: the sign-in handlers the app has added.
package com.umeng.socialize.bean;

import com.umeng.socialize.sso.UMSsoHandler;

import java.util.LinkedHashMap;
import java.util.Map;

public class SocializeConfig {
    private static final SocializeConfig SHARED = new SocializeConfig();
    private final Map<SHARE_MEDIA, UMSsoHandler> handlers = new LinkedHashMap<>();

    public static SocializeConfig shared() {
        return SHARED;
    }

    public synchronized void setSsoHandler(UMSsoHandler handler) {
        handlers.put(handler.platform, handler);
    }

    public synchronized UMSsoHandler getSsoHandler(int requestCode) {
        for (UMSsoHandler handler : handlers.values()) {
            if (handler.requestCode == requestCode) {
                return handler;
            }
        }
        return null;
    }

    public synchronized UMSsoHandler handlerFor(SHARE_MEDIA platform) {
        return handlers.get(platform);
    }
}
