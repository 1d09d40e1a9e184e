package com.altatro.common.callback;

/**
 * The outcome of a sign-in or account call: whether it succeeded and a message.
 */
public interface LoginCallback {
    void onResult(boolean result, String message);
}
