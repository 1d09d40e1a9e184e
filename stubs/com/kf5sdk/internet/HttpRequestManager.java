package com.kf5sdk.internet;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.kf5sdk.init.UserInfo;
import com.kf5sdk.utils.SDKPreference;
import com.kf5sdk.utils.Utils;

import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Scanner;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stands in for the help-desk SDK's client of its server: an in-process help desk that keeps the tickets,
 * replies and uploads of each signed-in user (by e-mail) in memory and serves the help centre from
 * helpcenter.json beside this class. Every answer arrives later on the main thread, as the server's JSON;
 * a refused request answers {"error":1,"message":...}; a request whose answer finds the device without a
 * network fails (onFailure), as one cut off on its way would.
 */
public class HttpRequestManager {
    private static HttpRequestManager instance;

    /**
     * User ids are handed out within this process, from 1, in order of first sign-in, and are
     * forgotten when the process ends. They need not match the id the help-desk server keeps for
     * the same e-mail.
     */
    private final Map<String, Integer> users = new HashMap<String, Integer>();
    /** Each user's tickets, newest first. */
    private final Map<String, List<JSONObject>> tickets = new HashMap<String, List<JSONObject>>();
    private final Map<String, JSONObject> uploads = new HashMap<String, JSONObject>();
    /**
     * Ticket ids restart at 1001 in each process and come from one counter for all users. Every
     * ticket, reply and upload record here lives only in memory and is lost when the process ends,
     * whereas tickets kept by the server outlive the app.
     */
    private int lastTicketId = 1000;
    private JSONObject helpCenter;
    private Context app;

    public static synchronized HttpRequestManager getInstance(Context context) {
        if (instance == null) {
            instance = new HttpRequestManager();
        }
        instance.app = context.getApplicationContext();
        return instance;
    }

    /** Registers the user once; answers their help-desk user id. */
    public String signIn(String email) {
        Integer id = users.get(email);
        if (id == null) {
            id = users.size() + 1;
            users.put(email, id);
        }
        return String.valueOf(id);
    }

    /** The user's tickets, newest first: {"requests":[{id,title,status,created_at,updated_at}], paging}. */
    public void sendGetTicketListRequest(final Context context, final int page, final int perPage,
            HttpRequestCallBack callBack) {
        answer(callBack, () -> {
            List<JSONObject> list = new ArrayList<JSONObject>();
            for (JSONObject ticket : myTickets(context)) {
                list.add(summary(ticket));
            }
            return page("requests", list, page, perPage);
        });
    }

    /**
     * Opens a ticket for the signed-in user. Keys: title, content, uploads (JSON array of upload tokens),
     * custom_fields (JSON array of {"name","value"}). Answers {"request":{id,title,status,created_at,updated_at}}.
     */
    public void sendCreateTicketRequest(final Context context, final Map<String, String> params,
            HttpRequestCallBack callBack) {
        answer(callBack, () -> {
            List<JSONObject> mine = myTickets(context);
            if (TextUtils.isEmpty(params.get("title"))) {
                throw new Refusal("标题不能为空");
            }
            String now = Utils.getAllTimeSecond(System.currentTimeMillis());
            String fields = params.get("custom_fields");
            // A ticket here keeps the status it was opened with, and its replies are only the ones
            // the user adds. No staff work the ticket, so it never changes status or gets an
            // answer the way a ticket on the help desk would.
            JSONObject ticket = new JSONObject().put("id", lastTicketId + 1).put("title", params.get("title"))
                    .put("status", "新建").put("created_at", now).put("comments", new JSONArray())
                    .put("custom_fields", new JSONArray(fields == null ? "[]" : fields));
            addComment(context, ticket, params.get("content"), params.get("uploads"));
            lastTicketId++;
            mine.add(0, ticket);
            return new JSONObject().put("request", summary(ticket));
        });
    }

    /** A ticket's replies, oldest first: {"comments":[...],"request":{...}, paging}. */
    public void sendGetTicketReplyDetailRequest(final Context context, final String ticketId, final int page,
            final int perPage, HttpRequestCallBack callBack) {
        answer(callBack, () -> {
            JSONObject ticket = ticket(context, ticketId);
            return page("comments", list(ticket.getJSONArray("comments")), page, perPage)
                    .put("request", summary(ticket));
        });
    }

    /** Adds a reply (keys ticket_id, content, uploads); answers {"request":{"id","updated_at"}}. */
    public void sendReplyTicketRequest(final Context context, final Map<String, String> params,
            HttpRequestCallBack callBack) {
        answer(callBack, () -> {
            JSONObject ticket = ticket(context, params.get("ticket_id"));
            addComment(context, ticket, params.get("content"), params.get("uploads"));
            return new JSONObject().put("request", new JSONObject().put("id", ticket.getInt("id"))
                    .put("updated_at", ticket.getString("updated_at")));
        });
    }

    /** Keeps a copy of the file; answers {"error":0,"datas":[{"name","token","content_url"}]}. */
    public void uploadAttachment(final Context context, final File file, HttpRequestCallBack callBack) {
        answer(callBack, () -> {
            myTickets(context);
            if (!file.isFile()) {
                throw new Refusal("文件不存在");
            }
            String token = UUID.randomUUID().toString().replace("-", "");
            File copy = new File(context.getFilesDir(), "kf5_uploads/" + token + "/" + file.getName());
            copy.getParentFile().mkdirs();
            Utils.copy(new FileInputStream(file), copy);
            JSONObject attachment = new JSONObject().put("name", file.getName()).put("token", token)
                    .put("content_url", copy.getAbsolutePath());
            uploads.put(token, attachment);
            return new JSONObject().put("error", 0).put("datas", new JSONArray().put(attachment));
        });
    }

    /** The ticket's fields: its built-in ones, then the custom fields it was opened with: {"ticket_field":[...]}. */
    public void sendGetTicketAttributeRequest(final Context context, final String ticketId,
            HttpRequestCallBack callBack) {
        answer(callBack, () -> {
            JSONObject ticket = ticket(context, ticketId);
            JSONArray fields = new JSONArray().put(field("标题", ticket.getString("title")))
                    .put(field("状态", ticket.getString("status")))
                    .put(field("创建时间", ticket.getString("created_at")))
                    .put(field("更新时间", ticket.getString("updated_at")));
            for (JSONObject custom : list(ticket.getJSONArray("custom_fields"))) {
                fields.put(custom);
            }
            return new JSONObject().put("ticket_field", fields);
        });
    }

    /** Every forum: {"forums":[{id,title}], paging}. */
    public void sendGetTicketForumListRequest(Context context, final int page, final int perPage,
            HttpRequestCallBack callBack) {
        answer(callBack, () -> page("forums", titles(forums(null)), page, perPage));
    }

    /** The forums of the category id. */
    public void sendGetTicketForumByIDRequest(Context context, final String id, final int page, final int perPage,
            HttpRequestCallBack callBack) {
        answer(callBack, () -> page("forums", titles(forums(id)), page, perPage));
    }

    /** Every document: {"posts":[{id,title}], paging}. */
    public void sendGetTicketPostListRequest(Context context, final int page, final int perPage,
            HttpRequestCallBack callBack) {
        answer(callBack, () -> page("posts", titles(posts(null, null)), page, perPage));
    }

    /** The documents of the forum id. */
    public void sendGetTicketPostByIDRequest(Context context, final String id, final int page, final int perPage,
            HttpRequestCallBack callBack) {
        answer(callBack, () -> page("posts", titles(posts(id, null)), page, perPage));
    }

    /** The documents whose title or text holds the keyword, in any case: {"posts":[{id,title}]}. */
    public void sendSearchDocumentRequest(Context context, final String keyword, HttpRequestCallBack callBack) {
        answer(callBack, () -> {
            if (TextUtils.isEmpty(keyword)) {
                throw new Refusal("请输入搜索内容");
            }
            return new JSONObject().put("posts", new JSONArray(titles(posts(null, keyword))));
        });
    }

    /** One document: {"post":{"id","title","content"}}, its content HTML. */
    public void sendGetPostDetailRequest(Context context, final String id, HttpRequestCallBack callBack) {
        answer(callBack, () -> {
            for (JSONObject post : posts(null, null)) {
                if (post.getString("id").equals(id)) {
                    return new JSONObject().put("post", post);
                }
            }
            throw new Refusal("文档不存在");
        });
    }

    private interface Answer {
        JSONObject get() throws Exception;
    }

    private static class Refusal extends Exception {
        Refusal(String message) {
            super(message);
        }
    }

    private void answer(final HttpRequestCallBack callBack, final Answer answer) {
        new Handler(Looper.getMainLooper()).post(() -> {
            // No request is sent. Each answer is worked out on the next turn of the main loop,
            // with no wait, so loading states show only briefly. Timeouts, slow links and server
            // errors never happen; the only network failure is the device being offline at that
            // moment.
            if (!Utils.isNetworkUable(app)) {
                callBack.onFailure("网络连接已断开");
                return;
            }
            String result;
            try {
                result = answer.get().toString();
            } catch (Refusal e) {
                result = "{\"error\":1,\"message\":" + JSONObject.quote(e.getMessage()) + "}";
            } catch (Exception e) {
                callBack.onFailure(e.toString());
                return;
            }
            callBack.onSuccess(result);
        });
    }

    private List<JSONObject> myTickets(Context context) throws Refusal {
        if (!SDKPreference.isLoginSuccess(context)) {
            throw new Refusal("请先登录帮助中心");
        }
        String email = SDKPreference.getUserInfo(context).email;
        if (!tickets.containsKey(email)) {
            tickets.put(email, new ArrayList<JSONObject>());
        }
        return tickets.get(email);
    }

    private JSONObject ticket(Context context, String id) throws Refusal {
        for (JSONObject ticket : myTickets(context)) {
            if (ticket.optString("id").equals(id)) {
                return ticket;
            }
        }
        throw new Refusal("工单不存在");
    }

    private void addComment(Context context, JSONObject ticket, String content, String tokens) throws Exception {
        if (content == null || content.trim().length() == 0) {
            throw new Refusal("内容不能为空");
        }
        JSONArray attachments = new JSONArray();
        JSONArray uploaded = new JSONArray(tokens == null ? "[]" : tokens);
        for (int i = 0; i < uploaded.length(); i++) {
            JSONObject attachment = uploads.get(uploaded.getString(i));
            if (attachment == null) {
                throw new Refusal("附件不存在或已过期");
            }
            attachments.put(attachment);
        }
        UserInfo user = SDKPreference.getUserInfo(context);
        String now = Utils.getAllTimeSecond(System.currentTimeMillis());
        ticket.getJSONArray("comments").put(new JSONObject().put("content", content)
                .put("author_name", TextUtils.isEmpty(user.name) ? user.email : user.name)
                .put("created_at", now).put("attachments", attachments));
        ticket.put("updated_at", now);
    }

    private static JSONObject summary(JSONObject ticket) throws JSONException {
        JSONObject summary = new JSONObject();
        for (String key : new String[]{"id", "title", "status", "created_at", "updated_at"}) {
            summary.put(key, ticket.get(key));
        }
        return summary;
    }

    private static JSONObject field(String name, String value) throws JSONException {
        return new JSONObject().put("name", name).put("value", value);
    }

    /** One page of all (pages count from 1), with "count", and "next_page"/"previous_page" where they exist. */
    private static JSONObject page(String key, List<JSONObject> all, int page, int perPage) throws JSONException {
        int from = Math.min(Math.max(page - 1, 0) * Math.max(perPage, 1), all.size());
        int to = Math.min(from + Math.max(perPage, 1), all.size());
        JSONObject result = new JSONObject().put(key, new JSONArray(all.subList(from, to))).put("count", all.size());
        if (to < all.size()) {
            result.put("next_page", page + 1);
        }
        if (page > 1) {
            result.put("previous_page", page - 1);
        }
        return result;
    }

    private static List<JSONObject> list(JSONArray array) throws JSONException {
        List<JSONObject> list = new ArrayList<JSONObject>();
        for (int i = 0; i < array.length(); i++) {
            list.add(array.getJSONObject(i));
        }
        return list;
    }

    private static List<JSONObject> titles(List<JSONObject> items) throws JSONException {
        List<JSONObject> titles = new ArrayList<JSONObject>();
        for (JSONObject item : items) {
            titles.add(new JSONObject().put("id", item.get("id")).put("title", item.getString("title")));
        }
        return titles;
    }

    /** The forums of the category id, or of all categories for null. */
    private List<JSONObject> forums(String categoryId) throws Exception {
        if (helpCenter == null) {
            // The bundled file is read once and kept for the life of the process, so the forums
            // and documents never change while the app runs, where the server would serve its
            // current help centre on each request.
            Scanner scanner = new Scanner(HttpRequestManager.class.getResourceAsStream("helpcenter.json"), "UTF-8");
            helpCenter = new JSONObject(scanner.useDelimiter("\\A").next());
            scanner.close();
        }
        List<JSONObject> forums = new ArrayList<JSONObject>();
        boolean found = false;
        for (JSONObject category : list(helpCenter.getJSONArray("categories"))) {
            if (categoryId == null || category.getString("id").equals(categoryId)) {
                found = true;
                forums.addAll(list(category.getJSONArray("forums")));
            }
        }
        if (!found) {
            throw new Refusal("分类不存在");
        }
        return forums;
    }

    /** The documents of the forum id (null: all forums) whose title or text holds keyword (null: all). */
    private List<JSONObject> posts(String forumId, String keyword) throws Exception {
        List<JSONObject> posts = new ArrayList<JSONObject>();
        boolean found = false;
        for (JSONObject forum : forums(null)) {
            if (forumId == null || forum.getString("id").equals(forumId)) {
                found = true;
                for (JSONObject post : list(forum.getJSONArray("posts"))) {
                    String text = post.getString("title") + " " + post.getString("content").replaceAll("<[^>]*>", "");
                    if (keyword == null || text.toLowerCase(Locale.ROOT).contains(keyword.toLowerCase(Locale.ROOT))) {
                        posts.add(post);
                    }
                }
            }
        }
        if (!found) {
            throw new Refusal("分区不存在");
        }
        return posts;
    }
}
