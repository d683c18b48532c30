package com.alnedex.pd.chat.event;

/**
 * 聊天语音的播放方式 (听筒/扬声器) 改变
 */
public class EventTypeChangePlayback {
}
