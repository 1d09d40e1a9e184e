package com.kf5sdk.model;

import java.util.ArrayList;
import java.util.List;

/** Stands in for the help-desk SDK's ticket reply: author, text, time, send state and attachments. */
public class Comment {
    private String content;
    private String created_at;
    private String author_name;
    private MessageStatu messageStatu = MessageStatu.SUCCESS;
    private List<Attachment> list = new ArrayList<Attachment>();

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getCreated_at() {
        return created_at;
    }

    public void setCreated_at(String created_at) {
        this.created_at = created_at;
    }

    public String getAuthor_name() {
        return author_name;
    }

    public void setAuthor_name(String author_name) {
        this.author_name = author_name;
    }

    public MessageStatu getMessageStatu() {
        return messageStatu;
    }

    public void setMessageStatu(MessageStatu messageStatu) {
        this.messageStatu = messageStatu;
    }

    public List<Attachment> getList() {
        return list;
    }

    public void setList(List<Attachment> list) {
        this.list = list;
    }
}
