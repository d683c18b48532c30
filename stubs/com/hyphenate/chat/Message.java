/*
 * Stand-in for the hyphenate chat and help-desk client (it can't be had here): one chat message
 * of the in-memory replacement. A message to send is made with a create*SendMessage factory and
 * given to ChatManager.sendMessage; a received one with createReceiveMessage. It belongs to the
 * conversation of its peer: the receiver of a sent message, the sender of a received one.
 */
package com.hyphenate.chat;

import com.hyphenate.helpdesk.callback.Callback;
import com.hyphenate.helpdesk.model.Content;

import org.json.JSONObject;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;

public class Message {

    public enum Type {
        TXT, IMAGE
    }

    public enum Direct {
        SEND, RECEIVE
    }

    public enum Status {
        CREATE, SUCCESS, FAIL
    }

    private static final AtomicLong sNextMsgId = new AtomicLong(System.currentTimeMillis());

    private final Type mType;
    private final Direct mDirect;
    private String mMsgId;
    private String mFrom;
    private String mTo;
    private final long mMsgTime;
    private EMMessageBody mBody;
    private final Map<String, Object> mAttributes = new HashMap<String, Object>();
    private final List<Content> mContents = new ArrayList<Content>();
    private volatile Status mStatus = Status.CREATE;
    private volatile boolean mUnread;
    private volatile Callback mMessageStatusCallback;

    private Message(Type type, Direct direct) {
        mType = type;
        mDirect = direct;
        mMsgId = String.valueOf(sNextMsgId.incrementAndGet());
        mMsgTime = System.currentTimeMillis();
        mUnread = direct == Direct.RECEIVE;
        if (direct == Direct.SEND) {
            mFrom = ChatClient.getInstance().currentUser();
        }
    }

    /** A text message from the current user to the conversation to. */
    public static Message createTxtSendMessage(String content, String to) {
        Message message = new Message(Type.TXT, Direct.SEND);
        message.mTo = to;
        message.addBody(new EMTextMessageBody(content));
        return message;
    }

    /** An image message from the current user to the conversation to. */
    public static Message createImageSendMessage(String filePath, boolean sendOriginalImage, String to) {
        Message message = new Message(Type.IMAGE, Direct.SEND);
        message.mTo = to;
        EMImageMessageBody body = new EMImageMessageBody(new File(filePath));
        body.setSendOriginalImage(sendOriginalImage);
        message.addBody(body);
        return message;
    }

    /** An empty received message, unread; the caller sets sender, receiver and body. */
    public static Message createReceiveMessage(Type type) {
        return new Message(type, Direct.RECEIVE);
    }

    public String getMsgId() {
        return mMsgId;
    }

    public void setMsgId(String msgId) {
        mMsgId = msgId;
    }

    public String getFrom() {
        return mFrom;
    }

    public void setFrom(String from) {
        mFrom = from;
    }

    public String getTo() {
        return mTo;
    }

    public void setTo(String to) {
        mTo = to;
    }

    public Type getType() {
        return mType;
    }

    public Direct direct() {
        return mDirect;
    }

    public Status status() {
        return mStatus;
    }

    public long getMsgTime() {
        return mMsgTime;
    }

    public boolean isUnread() {
        return mUnread;
    }

    public void addBody(EMMessageBody body) {
        mBody = body;
    }

    public EMMessageBody getBody() {
        return mBody;
    }

    public void setAttribute(String key, JSONObject value) {
        mAttributes.put(key, value);
    }

    /** The JSON attribute set under key, null when there is none. */
    public JSONObject getJSONObjectAttribute(String key) {
        Object value = mAttributes.get(key);
        return value instanceof JSONObject ? (JSONObject) value : null;
    }

    /** Attaches help-desk information (visitor, queue, agent) to this message. */
    public void addContent(Content content) {
        mContents.add(content);
    }

    /** Told when a send or resend of this message has finished. */
    public void setMessageStatusCallback(Callback callback) {
        mMessageStatusCallback = callback;
    }

    Callback getMessageStatusCallback() {
        return mMessageStatusCallback;
    }

    void setStatus(Status status) {
        mStatus = status;
    }

    void markAsRead() {
        mUnread = false;
    }

    /** The peer whose conversation holds this message. */
    String conversationId() {
        return mDirect == Direct.SEND ? mTo : mFrom;
    }
}
