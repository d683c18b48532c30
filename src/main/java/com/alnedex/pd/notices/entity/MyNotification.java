/*
 * A Serializable notification or private letter, passed whole through the intent to the detail
 * screen and exposed through read-only getters. remark is stored as text, and getRemarkJSONObject
 * parses it afresh on each call.
 */
package com.alnedex.pd.notices.entity;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 一条通知或私信：type 是种类 (决定点开到哪里)，按种类带着 文章 id (kId)、服务 id、目标 id (商品等)
 * 与附加内容 remark (JSON 文字)
 */
public class MyNotification implements Serializable {

    private long   id;
    private int    type;
    private long   kId;
    private long   serviceId;
    private long   targetId;
    private String title;
    private String content;
    private long   createTime;
    private String remark;

    public long getId() {
        return id;
    }

    public int getType() {
        return type;
    }

    public long getkId() {
        return kId;
    }

    public long getServiceId() {
        return serviceId;
    }

    public long getTargetId() {
        return targetId;
    }

    /**
     * 附加内容，没有或不是 JSON 时为 null
     */
    public JSONObject getRemarkJSONObject() {
        // A null or empty remark returns null without parsing. Text that is not valid JSON, such
        // as "abc", also returns null through the catch.
        if (remark == null || remark.length() == 0) return null;
        try {
            return new JSONObject(remark);
        } catch (JSONException e) {
            return null;
        }
    }

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }

    public long getCreateTime() {
        return createTime;
    }
}
