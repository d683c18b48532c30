package com.alnedex.pd.chat.event;

/**
 * 聊天消息里的点击：clickEnum 是点击的种类 (0 文章，5 用药方案，6 运动方案)，id 是点到的对象 id
 */
public class EventTypeChatClick {

    public int  clickEnum;
    public long id;

    public EventTypeChatClick(int clickEnum, long id) {
        this.clickEnum = clickEnum;
        this.id = id;
    }
}
