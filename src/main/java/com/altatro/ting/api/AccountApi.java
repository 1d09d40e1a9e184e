package com.altatro.ting.api;

import android.content.Context;

import com.altatro.dict.util.JniApi;
import com.fasterxml.jackson.databind.JsonNode;

import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Account calls to the app's web API. They block, so they run off the main thread; a sign-in
 * stores the user id, e-mail and session token in the app settings and the user info.
 */
public class AccountApi {
    private final ApiClient api = ApiClient.getInstance();

    public AccountApi(Context context) {
        // The settings go through JniApi, which holds the application context.
    }

    /** 1 signed in, 3 wrong password, 0 any other failure. */
    public int login(String email, String pwd) {
        try {
            JsonNode reply = api.call("/account/login", fields("email", email, "password", pwd));
            if ("wrong_password".equals(reply.path("error").asText())) {
                return 3;
            }
            return signIn(reply) ? 1 : 0;
        } catch (IOException e) {
            return 0;
        }
    }

    /** 1 created and signed in, 2 the user exists, 0 any other failure. */
    public int register(String email, String pwd) {
        try {
            JsonNode reply = api.call("/account/register", fields("email", email, "password", pwd));
            if ("user_exists".equals(reply.path("error").asText())) {
                return 2;
            }
            return signIn(reply) ? 1 : 0;
        } catch (IOException e) {
            return 0;
        }
    }

    /** The server's message once it has sent the reset mail, or null on failure. */
    public String resetPassword(String email) {
        try {
            JsonNode reply = api.call("/account/reset", fields("email", email));
            return reply.has("message") ? reply.get("message").asText() : null;
        } catch (IOException e) {
            return null;
        }
    }

    /** The open-id sign-in request for a provider's token and account id. */
    public String buildOpenIdAuth(String token, String account, String type) throws IOException {
        return api.objectMapper.writeValueAsString(fields("type", type, "account", account, "token", token));
    }

    public boolean loginWithOpenId(String auth) throws IOException {
        return signIn(api.call("/account/openid", api.objectMapper.readTree(auth)));
    }

    /** Signs in with the code of a QQ web authorisation. */
    public boolean loginByQQ(String code) throws IOException {
        return signIn(api.call("/account/code", fields("type", "qq", "code", code)));
    }

    public boolean loginByWeibo(String code) throws IOException {
        return signIn(api.call("/account/code", fields("type", "weibo", "code", code)));
    }

    private boolean signIn(JsonNode reply) {
        if (!ApiClient.isOk(reply) || !reply.hasNonNull("token")) {
            return false;
        }
        JniApi.setAppSetting("tool_auth_token", reply.get("token").asText());
        JniApi.setAppSetting("tool_auth_UserId", reply.path("id").asText());
        JniApi.setAppSetting("tool_auth_profile_email", reply.path("email").asText());
        api.saveUserInfo(reply);
        return true;
    }

    private static Map<String, String> fields(String... keysAndValues) {
        Map<String, String> map = new LinkedHashMap<String, String>();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            map.put(keysAndValues[i], keysAndValues[i + 1]);
        }
        return map;
    }
}
