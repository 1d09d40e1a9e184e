package com.altatro.http.callback;

/**
 * The outcome of a call that always gives a response, also when it failed.
 */
public interface CheckInCallback<T> {
    void onResult(boolean isSuc, T response);
}
