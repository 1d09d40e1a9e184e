package com.kf5sdk.model.service;

import com.kf5sdk.model.Comment;
import com.kf5sdk.model.HelpCenterItem;
import com.kf5sdk.model.Requester;
import com.kf5sdk.model.UserField;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/** Stands in for the help-desk SDK's parser of the help desk's answers into its models. */
public class ModelManager {
    private static final ModelManager INSTANCE = new ModelManager();

    public static ModelManager getInstance() {
        return INSTANCE;
    }

    public List<Comment> getCommentList(JSONArray array) throws JSONException {
        List<Comment> comments = new ArrayList<Comment>();
        for (int i = 0; i < array.length(); i++) {
            JSONObject object = array.getJSONObject(i);
            Comment comment = new Comment();
            comment.setContent(object.getString("content"));
            comment.setAuthor_name(object.optString("author_name"));
            comment.setCreated_at(object.optString("created_at"));
            JSONArray attachments = object.optJSONArray("attachments");
            for (int j = 0; attachments != null && j < attachments.length(); j++) {
                comment.getList().add(KFSDKEntityBuilder.buildAttachment(attachments.getJSONObject(j)));
            }
            comments.add(comment);
        }
        return comments;
    }

    public Requester buildRequester(String json) throws JSONException {
        JSONObject object = new JSONObject(json);
        Requester requester = new Requester();
        requester.setId(object.optString("id"));
        requester.setTitle(object.optString("title"));
        requester.setStatus(object.optString("status"));
        requester.setCreated_at(object.optString("created_at"));
        return requester;
    }

    public List<Requester> getRequesterList(String json) throws JSONException {
        JSONArray array = new JSONArray(json);
        List<Requester> requesters = new ArrayList<Requester>();
        for (int i = 0; i < array.length(); i++) {
            requesters.add(buildRequester(array.getJSONObject(i).toString()));
        }
        return requesters;
    }

    public List<HelpCenterItem> getHelpCenterItemList(String json) throws JSONException {
        JSONArray array = new JSONArray(json);
        List<HelpCenterItem> items = new ArrayList<HelpCenterItem>();
        for (int i = 0; i < array.length(); i++) {
            JSONObject object = array.getJSONObject(i);
            items.add(new HelpCenterItem(object.getString("id"), object.getString("title")));
        }
        return items;
    }

    public List<UserField> getUserFieldList(String json) throws JSONException {
        JSONArray array = new JSONArray(json);
        List<UserField> fields = new ArrayList<UserField>();
        for (int i = 0; i < array.length(); i++) {
            JSONObject object = array.getJSONObject(i);
            fields.add(new UserField(object.getString("name"), object.optString("value")));
        }
        return fields;
    }
}
