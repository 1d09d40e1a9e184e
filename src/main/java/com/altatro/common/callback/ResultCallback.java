package com.altatro.common.callback;

import com.squareup.okhttp.Response;

import java.io.IOException;

/**
 * The outcome of a request, on the thread that ran it: its data, or the reply that was not a
 * success (null when none came) and the error (null when the reply came but was refused).
 */
public interface ResultCallback<T> {
    void onSuccess(T data);

    void onFailure(Response response, IOException e);
}
