/*
 * Gson form of a message's extra JSON; a non-null link marks a text message as a blood sugar
 * chart.
 */
package com.alnedex.pd.chat.entity;

import java.io.Serializable;

/**
 * 消息的附加内容 (消息的 extra，JSON)：带的链接
 */
public class ChatMessageExtra implements Serializable {

    public Link link;
}
