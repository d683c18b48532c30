package com.alnedex.pd.chat.entity;

/**
 * 群聊推送来的一条消息
 */
public class GroupChatMessage extends CommonChatMessage {
}
