package com.kf5sdk.model;

/** Stands in for the help-desk SDK's attachment: file name, upload token and where the file is. */
public class Attachment {
    private String name;
    private String token;
    private String content_url;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getContent_url() {
        return content_url;
    }

    public void setContent_url(String content_url) {
        this.content_url = content_url;
    }
}
