package com.alnedex.pd.chat.entity;

/**
 * 私信推送来的一条消息
 */
public class PrivateChatMessage extends CommonChatMessage {
}
