/*
 * Turns one customer-service SDK Message into a chat-list message in a single constructor pass. It
 * copies the id, time and direction, then picks msgType from the body kind and the msgtype JSON
 * attribute. isSend and getThreadIdByLong read back what the constructor set.
 */
package com.alnedex.pd.chat.entity;

import com.hyphenate.chat.EMImageMessageBody;
import com.hyphenate.chat.EMMessageBody;
import com.hyphenate.chat.EMTextMessageBody;
import com.hyphenate.chat.Message;

import org.json.JSONObject;

/**
 * 客服 (环信) 的一条消息，由 SDK 的 Message 换成聊天列表用的消息：threadId 是 SDK 的消息 id。
 * msgType：0 文字，2 图片，3 商品卡片，4 机器人菜单，5 满意度评价；其它的消息 msgType 为 null (不显示)。
 */
public class KeFuChatMessage extends CommonChatMessage {

    /** 扩展属性：机器人菜单、商品、评价邀请 */
    private static final String ATTR_MSG_TYPE = "msgtype";

    /**
     * True when the SDK marks the message direction as SEND; it later decides how a menu choice is
     * shown.
     */
    private boolean mSend;

    public KeFuChatMessage(Message message) {
        threadId = message.getMsgId();
        createTime = message.getMsgTime();
        mSend = message.direct() == Message.Direct.SEND;
        EMMessageBody body = message.getBody();
        if (message.getType() == Message.Type.IMAGE) {
            msgType = TYPE_PICTURE;
            // An image whose body is not an EMImageMessageBody keeps the picture type, but resFile
            // stays unset.
            if (body instanceof EMImageMessageBody) resFile = ((EMImageMessageBody) body).getLocalUrl();
            return;
        }
        // A body that is neither an image nor text returns here with msg and msgType left
        // unassigned.
        if (!(body instanceof EMTextMessageBody)) return;
        msg = ((EMTextMessageBody) body).getMessage();
        // The checks run in order, so an attribute holding both track and choice counts as a goods
        // card (3).
        JSONObject attr = message.getJSONObjectAttribute(ATTR_MSG_TYPE);
        if (attr == null) {
            msgType = TYPE_TEXT;
        } else if (attr.has("track") || attr.has("order")) {
            msgType = 3;
        } else if (attr.has("choice")) {
            // A menu choice this user sent shows as plain text; only a received one becomes a
            // robot menu (4).
            msgType = mSend ? TYPE_TEXT : 4;
        } else if (attr.has("inviteEnquiry") || "inviteEnquiry".equals(attr.optString("ctrlType"))) {
            msgType = 5;
        } else {
            msgType = TYPE_TEXT;
        }
    }

    /**
     * 是否是自己发出的
     */
    public boolean isSend() {
        return mSend;
    }

    /**
     * 消息 id 的数字形式，不是数字时为 0
     */
    public long getThreadIdByLong() {
        // For example, "123" gives 123, while an id containing letters makes parseLong throw and
        // gives 0.
        try {
            return Long.parseLong(threadId);
        } catch (Exception e) {
            return 0;
        }
    }
}
