package com.alnedex.pd.social.event;

/**
 * 关注状态改变 (关注或取消关注了某人)
 */
public class SocialAttentionStatusEvent {
}
