// Stands in for the social sign-in SDK's entry point: a service that signs in through the added handlers.
package com.umeng.socialize.controller;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeConfig;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.umeng.socialize.exception.SocializeException;
import com.umeng.socialize.sso.UMSsoHandler;

public class UMServiceFactory {

    public static UMSocialService getUMSocialService(String descriptor) {
        return new UMSocialService() {
            @Override
            public SocializeConfig c() {
                return SocializeConfig.shared();
            }

            /** Reports the start, then, on the main thread, the platform's token and account id. */
            @Override
            public void doOauthVerify(final Context context, final SHARE_MEDIA platform,
                    final SocializeListeners.UMAuthListener listener) {
                final UMSsoHandler handler = c().handlerFor(platform);
                listener.a(platform);
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        if (handler == null) {
                            listener.onError(new SocializeException("no handler for " + platform), platform);
                        } else {
                            listener.onComplete(handler.authorize(context), platform);
                        }
                    }
                });
            }
        };
    }
}
