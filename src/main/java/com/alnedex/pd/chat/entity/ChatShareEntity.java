/*
 * A share card; the six public fields are set by the constructor in the order summary, icon, url,
 * title, description, type, so two swapped string arguments would go unnoticed.
 */
package com.alnedex.pd.chat.entity;

import java.io.Serializable;

/**
 * 在聊天里分享的卡片：摘要、图片、链接、标题、说明与分享的种类 (3 为血糖图表)
 */
public class ChatShareEntity implements Serializable {

    public String summary;
    public String icon;
    public String url;
    public String title;
    public String description;
    public int    type;

    public ChatShareEntity(String summary, String icon, String url, String title, String description, int type) {
        this.summary = summary;
        this.icon = icon;
        this.url = url;
        this.title = title;
        this.description = description;
        this.type = type;
    }
}
