package com.kf5sdk.model;

/** Stands in for the help-desk SDK's local record of a ticket: id, update time and read flag. */
public class Message {
    private String id;
    private String updateTime;
    private boolean read;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(String updateTime) {
        this.updateTime = updateTime;
    }

    public boolean isRead() {
        return read;
    }

    public void setRead(boolean read) {
        this.read = read;
    }
}
