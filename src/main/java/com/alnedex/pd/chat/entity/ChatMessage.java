/*
 * Extends CommonChatMessage with local saving and with factories that build and send in one call.
 * Both packageMessage overloads stamp a new message with the device time, store an optional link
 * extra as Gson JSON, attach the callback and call sendMsg. Each returns while the send is still
 * running. The second overload wraps its ChatMessage-typed listener in the shared
 * CommonChatMessage listener and casts the message back.
 */
package com.alnedex.pd.chat.entity;

import android.content.Context;

import com.alnedex.common.utility.CommonUtility;
import com.alnedex.pd.application.PDApplication;

import org.json.JSONObject;

/**
 * 医患聊天 (以及小帮) 的一条消息，也保存在本地 (ChatMessageDao，主键 id，列为 CommonChatMessage 的公开字段)。
 */
public class ChatMessage extends CommonChatMessage {

    public ChatMessage() {
    }

    /**
     * 保存到本地 (同一 id 的消息被替换)
     */
    public void saveChatMessage(Context context) {
        ((PDApplication) context.getApplicationContext()).getDaoSession().getChatMessageDao().insertOrReplace(this);
    }

    /**
     * 组一条消息并发送，完成后回调 listener
     *
     * @param voiceDuration 语音的秒数
     * @param extra         附加内容 (带的链接)，可为 null
     */
    public static ChatMessage packageMessage(Context context, com.alnedex.pd.chat.i.OnChatUploadFinishedListener listener, long toId, long fromId,
                                             int msgType, String content, String threadId, int voiceDuration,
                                             com.alnedex.pd.chat.entity.ChatMessageExtra extra) {
        // id stays 0 here; the server's id and createTime replace the local values only when the
        // send succeeds.
        ChatMessage message = build(toId, fromId, msgType, content, threadId, voiceDuration);
        // A null extra leaves the field null, so send omits it from the request.
        if (extra != null) message.extra = CommonUtility.JSONObjectUtility.GSON.toJson(extra);
        message.setOnChatUploadFinishedListener(listener);
        // The returned message is still uploading (isUploading true); callers get the result only
        // through the listener.
        message.sendMsg(context);
        return message;
    }

    /**
     * 同上，供使用 ChatMessage.OnChatUploadFinishedListener 与 ChatMessage.ChatMessageExtra 的页面
     */
    public static ChatMessage packageMessage(Context context, final OnChatUploadFinishedListener listener, long toId, long fromId,
                                             int msgType, String content, String threadId, int voiceDuration, ChatMessage.ChatMessageExtra extra) {
        ChatMessage message = build(toId, fromId, msgType, content, threadId, voiceDuration);
        if (extra != null) message.extra = CommonUtility.JSONObjectUtility.GSON.toJson(extra);
        // With a null listener no callback is set, so the send finishes without notice.
        if (listener != null) {
            message.setOnChatUploadFinishedListener(new com.alnedex.pd.chat.i.OnChatUploadFinishedListener() {
                @Override
                public void onFinish(CommonChatMessage chatMessage) {
                    // The cast holds because the send reports the message itself, which build
                    // created as a ChatMessage.
                    listener.onFinish((ChatMessage) chatMessage);
                }

                @Override
                public void onFail(CommonChatMessage chatMessage, JSONObject object) {
                    listener.onFail((ChatMessage) chatMessage, object);
                }
            });
        }
        message.sendMsg(context);
        return message;
    }

    private static ChatMessage build(long toId, long fromId, int msgType, String content, String threadId, int voiceDuration) {
        ChatMessage message = new ChatMessage();
        message.toUserId = toId;
        message.fromUserId = fromId;
        message.msgType = msgType;
        message.msg = content;
        message.threadId = threadId;
        message.voiceDuration = voiceDuration;
        // Milliseconds from the device clock.
        message.createTime = System.currentTimeMillis();
        return message;
    }

    /**
     * 发送结束的回调
     */
    public interface OnChatUploadFinishedListener {

        void onFinish(ChatMessage chatMessage);

        /**
         * object is the server's failure response for the upload or the send.
         */
        void onFail(ChatMessage chatMessage, JSONObject object);
    }

    /**
     * 消息的附加内容 (带的链接)
     */
    public static class ChatMessageExtra implements java.io.Serializable {

        public Link link;

        /**
         * 带的链接
         */
        public static class Link implements java.io.Serializable {

            public String text;
            public String url;
        }
    }
}
