package com.alnedex.pd.chat.entity;

/**
 * 群聊里的一条消息
 */
public class NewChatMessage extends CommonChatMessage {
}
