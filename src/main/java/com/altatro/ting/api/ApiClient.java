package com.altatro.ting.api;

import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;

import com.altatro.common.callback.LoginCallback;
import com.altatro.common.callback.ResultCallback;
import com.altatro.dict.util.JniApi;
import com.altatro.http.callback.CheckInCallback;
import com.altatro.ting.io.model.CheckInResponse;
import com.altatro.ting.io.request.TingRequest;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.squareup.okhttp.Callback;
import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;

import java.io.IOException;

/**
 * The app's web API: JSON over HTTP (OkHttp) to the host in the "api_host" app setting, by default
 * over HTTPS. The
 * signed-in user's token goes with every call; a refused call's reply holds "error".
 */
public class ApiClient {
    public static final String DEFAULT_HOST = "https://api.dictionary.example";
    private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");
    private static ApiClient instance;

    public final ObjectMapper objectMapper = new ObjectMapper();
    private final OkHttpClient client = new OkHttpClient();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    /** A reply handed to the main thread: the JSON, or null when the call failed. */
    interface Reply {
        void onReply(JsonNode json);
    }

    public static synchronized ApiClient getInstance() {
        if (instance == null) {
            instance = new ApiClient();
        }
        return instance;
    }

    public static String host() {
        String host = JniApi.getAppSetting("api_host");
        return host.length() > 0 ? host : DEFAULT_HOST;
    }

    private Request request(String path, Object body) throws IOException {
        Request.Builder builder = new Request.Builder().url(host() + path);
        String token = JniApi.getAppSetting("tool_auth_token");
        if (token.length() > 0) {
            builder.header("Authorization", "Bearer " + token);
        }
        if (body != null) {
            builder.post(RequestBody.create(JSON, objectMapper.writeValueAsString(body)));
        }
        return builder.build();
    }

    /** Sends the body as JSON (a GET when it is null) and returns the JSON reply. */
    public JsonNode call(String path, Object body) throws IOException {
        Response response = client.newCall(request(path, body)).execute();
        return objectMapper.readTree(response.body().string());
    }

    /** As call, in the background; the reply comes back on the main thread. */
    void callAsync(String path, Object body, final Reply reply) {
        Request request;
        try {
            request = request(path, body);
        } catch (IOException e) {
            deliver(reply, null);
            return;
        }
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Request request, IOException e) {
                deliver(reply, null);
            }

            @Override
            public void onResponse(Response response) {
                JsonNode json = null;
                try {
                    json = objectMapper.readTree(response.body().string());
                } catch (IOException e) {
                    e.printStackTrace();
                }
                deliver(reply, json);
            }
        });
    }

    private void deliver(final Reply reply, final JsonNode json) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                reply.onReply(json);
            }
        });
    }

    static boolean isOk(JsonNode json) {
        return json != null && json.isObject() && !json.has("error");
    }

    static String errorOf(JsonNode json) {
        return json == null ? "network error" : json.path("error").asText();
    }

    /** Fetches the signed-in user's name and e-mail into the "key_user_info" preference. */
    public void syncUserInfo(final LoginCallback callback) {
        callAsync("/user/info", null, new Reply() {
            @Override
            public void onReply(JsonNode json) {
                if (!isOk(json)) {
                    callback.onResult(false, errorOf(json));
                    return;
                }
                callback.onResult(true, saveUserInfo(json));
            }
        });
    }

    /** Writes the default-prefs "key_user_info" (username, email) from a reply; the username. */
    String saveUserInfo(JsonNode json) {
        ObjectNode info = objectMapper.createObjectNode();
        info.put("username", json.path("username").asText());
        info.put("email", json.path("email").asText());
        PreferenceManager.getDefaultSharedPreferences(JniApi.appcontext).edit()
                .putString("key_user_info", info.toString()).commit();
        return info.get("username").asText();
    }

    /** Asks the server whether the signed-in user is VIP: the result is true only then. */
    public void fetchVipStatus(final LoginCallback callback) {
        callAsync("/user/vip", null, new Reply() {
            @Override
            public void onReply(JsonNode json) {
                boolean vip = isOk(json) && json.path("vip").asBoolean(false);
                callback.onResult(vip, isOk(json) ? "" : errorOf(json));
            }
        });
    }

    /** The same call as fetchVipStatus, under the name the purchase page uses. */
    public void refreshVipStatus(LoginCallback callback) {
        fetchVipStatus(callback);
    }

    /** Checks the signed-in user in for today; a failed call gives a response that is not checked in. */
    public static void checkIn(final CheckInCallback<CheckInResponse> callback) {
        ApiClient api = getInstance();
        api.callAsync("/user/checkin", api.objectMapper.createObjectNode(), new Reply() {
            @Override
            public void onReply(JsonNode json) {
                CheckInResponse response = new CheckInResponse();
                if (isOk(json)) {
                    response.ischeckin = json.path("ischeckin").asBoolean(false);
                    response.continuous = json.path("continuous").asInt();
                }
                callback.onResult(isOk(json), response);
            }
        });
    }

    /** Runs the request in the background: a 2xx reply's body goes to onSuccess, all else to onFailure. */
    public void execute(TingRequest tingRequest) {
        final ResultCallback<String> callback = tingRequest.callback;
        Request request;
        try {
            request = request(tingRequest.path(), null);
        } catch (IOException e) {
            callback.onFailure(null, e);
            return;
        }
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Request request, IOException e) {
                callback.onFailure(null, e);
            }

            @Override
            public void onResponse(Response response) {
                try {
                    if (!response.isSuccessful()) {
                        response.body().close();
                        callback.onFailure(response, null);
                        return;
                    }
                    callback.onSuccess(response.body().string());
                } catch (IOException e) {
                    callback.onFailure(response, e);
                }
            }
        });
    }
}
