package com.altatro.ting.util;

public class UrlUtils {
    private static final String STORE_HOST = "https://www.store.example";

    /** A store-relative url ("/payment/...") becomes absolute on the store; an absolute one stays. */
    public static String resolveUrl(String url) {
        if (url.startsWith("http://") || url.startsWith("https://")) {
            return url;
        }
        return STORE_HOST + (url.startsWith("/") ? url : "/" + url);
    }
}
