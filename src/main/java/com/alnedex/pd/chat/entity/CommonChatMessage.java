/*
 * A chat message kept as public fields, with its send pipeline. sendMsg sets isUploading and
 * starts a chain: uploadFile uploads each local path in multiFiles one at a time, each after the
 * previous succeeds, and collects the returned URLs. send then folds the URLs into msg or resFile,
 * sets the sender to the current user and posts the message. Success copies the server's id and
 * createTime and calls onFinish; the first failure stops the chain and onSendFailed marks it
 * failed. getMsgByObj and getExtra parse msg and extra with Gson and return null on empty or bad
 * input.
 */
package com.alnedex.pd.chat.entity;

import android.content.Context;
import android.text.TextUtils;

import com.alnedex.common.handler.RequestHandler;
import com.alnedex.common.handler.callback.HandlerCallback;
import com.alnedex.common.manager.net.NetUtility;
import com.alnedex.common.manager.net.config.Params;
import com.alnedex.common.task.net.RequestInterceptor;
import com.alnedex.common.task.net.RequestInterceptor_;
import com.alnedex.common.utility.CommonUtility;
import com.alnedex.pd.chat.i.OnChatUploadFinishedListener;
import com.alnedex.pd.user.utility.UserUtility_;

import org.json.JSONObject;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 一条聊天消息 (医患聊天、小帮、客服、群聊共用)。
 * <p>
 * msgType：0 文字，1 语音 (resFile 为语音文件，voiceDuration 为秒数)，2 图片 (resFile 为图片)，
 * 4 评价，5 图文咨询 (msg 为 ChatMsg 的 JSON，filePath 为图片)，10 评价的审核状态，13 服务结束，
 * 18 网页卡片 (msg 为 ChatMsg 的 JSON)。extra 是 ChatMessageExtra 的 JSON (带的链接)。
 */
public class CommonChatMessage implements Serializable {

    public static final int TYPE_TEXT         = 0;
    public static final int TYPE_VOICE        = 1;
    public static final int TYPE_PICTURE      = 2;
    public static final int TYPE_PICTURE_TEXT = 5;

    /** 上传聊天图片的种类 */
    private static final int UPLOAD_TYPE_CHAT = 3;

    public long    id;
    public String  threadId;
    public long    fromUserId;
    public long    toUserId;
    /**
     * An Integer, so a message may have no type; getMsgContent and send treat null as text.
     */
    public Integer msgType;
    public String  msg;
    public long    createTime;
    public String  resFile;
    public int     voiceDuration;
    /** 1 为已撤回 */
    public int     disable;
    /** 0 已发送，1 发送失败 */
    public int     sendStatus;
    public String  extra;

    /** 评价的内容 (msgType 4) */
    public String       comment;
    /** 发完后从列表里去掉 (本地的临时消息) */
    public boolean      isNeedRemove;
    /** 正在上传 */
    public boolean      isUploading;
    /** 要随消息上传的本地图片 */
    public List<String> multiFiles;

    /**
     * Transient, so a serialized copy has no listener; only the object that ran sendMsg calls
     * back.
     */
    private transient OnChatUploadFinishedListener mListener;

    public long getId() {
        return id;
    }

    public String getThreadId() {
        return threadId;
    }

    public void setThreadId(String threadId) {
        this.threadId = threadId;
    }

    public long getFromId() {
        return fromUserId;
    }

    public void setToUserId(long toUserId) {
        this.toUserId = toUserId;
    }

    public Integer getMsgType() {
        return msgType;
    }

    public void setMsgType(int msgType) {
        this.msgType = msgType;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public String getResFile() {
        return resFile;
    }

    public boolean isDisable() {
        return disable == 1;
    }

    public void setDisable(int disable) {
        this.disable = disable;
    }

    public void setSendStatus(int sendStatus) {
        this.sendStatus = sendStatus;
    }

    /**
     * 结构化消息的内容 (ChatMsg)，msg 不是 ChatMsg 的 JSON 时为 null
     */
    public Object getMsgByObj() {
        // Empty or null msg returns null without parsing, and JSON that fails to parse is caught
        // and gives null; a result is otherwise a ChatMsg, so callers test with instanceof.
        if (TextUtils.isEmpty(msg)) return null;
        try {
            return CommonUtility.JSONObjectUtility.GSON.fromJson(msg, ChatMsg.class);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * 附加内容，没有时为 null
     */
    public ChatMessageExtra getExtra() {
        if (TextUtils.isEmpty(extra)) return null;
        try {
            return CommonUtility.JSONObjectUtility.GSON.fromJson(extra, ChatMessageExtra.class);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * 带着血糖图表链接的文字消息
     */
    public boolean isBloodSugarChart() {
        ChatMessageExtra chatMessageExtra = getExtra();
        // msgType is checked for null before unboxing; extra is parsed again on each call.
        return msgType != null && msgType == TYPE_TEXT && chatMessageExtra != null && chatMessageExtra.link != null;
    }

    /**
     * 会话列表里显示的摘要
     */
    public String getMsgContent(Context context) {
        // A recalled message shows the recall notice whatever its type.
        if (isDisable()) return "[消息已撤回]";
        // A null type is read as text, so the switch never unboxes null.
        int type = msgType == null ? TYPE_TEXT : msgType;
        switch (type) {
            case TYPE_TEXT:
                return msg;
            case TYPE_VOICE:
                return "[语音]";
            case TYPE_PICTURE:
                return "[图片]";
            case TYPE_PICTURE_TEXT:
                return "[图文咨询]";
            default:
                // For other types, a ChatMsg with non-empty content shows that content, e.g.
                // {"content":"Service ended"} gives "Service ended"; otherwise the raw msg, which
                // may be null.
                Object obj = getMsgByObj();
                if (obj instanceof ChatMsg && !TextUtils.isEmpty(((ChatMsg) obj).content)) {
                    return ((ChatMsg) obj).content;
                }
                return msg;
        }
    }

    public void setOnChatUploadFinishedListener(OnChatUploadFinishedListener listener) {
        this.mListener = listener;
    }

    /**
     * 发送：先逐个上传 multiFiles 里的图片，再把消息发给服务器 (/weitang/messages/send)。
     * 完成后回调 onFinish，失败时回调 onFail (带着服务器的应答)。
     */
    public void sendMsg(Context context) {
        // isUploading stays true until send succeeds or onSendFailed runs.
        isUploading = true;
        // Starts at index 0 with an empty list that collects the uploaded URLs.
        uploadFile(context, RequestInterceptor_.getInstance_(context), 0, new ArrayList<String>());
    }

    private void uploadFile(final Context context, final RequestInterceptor interceptor, final int index, final List<String> urls) {
        // A null or empty multiFiles goes straight to send, so a plain text message makes no
        // uploads.
        if (multiFiles == null || index >= multiFiles.size()) {
            send(context, interceptor, urls);
            return;
        }
        Params params = NetUtility.getJSONPostMap();
        params.put("type", UPLOAD_TYPE_CHAT);
        params.put("file", new File(multiFiles.get(index)));
        interceptor.requestByHandler("/weitang/public/picture/upload", params, true, false, new RequestHandler(context, new HandlerCallback() {
            @Override
            public void onSuccess(Object object) {
                JSONObject properties = ((JSONObject) object).optJSONObject("extendedProperties");
                // A response without extendedProperties adds no URL but the chain goes on, so urls
                // can be shorter than multiFiles; a missing url key adds "" (optString's default).
                if (properties != null) urls.add(properties.optString("url"));
                // The next upload starts only in this success callback, so urls keep the order of
                // multiFiles.
                uploadFile(context, interceptor, index + 1, urls);
            }

            @Override
            public void onFailure(Context c, Object object) {
                // The first failed upload ends the chain: later files are not uploaded and the
                // message is not sent.
                onSendFailed((JSONObject) object);
            }
        }));
    }

    private void send(Context context, RequestInterceptor interceptor, List<String> urls) {
        // With URLs, a picture-text message keeps its text and every URL in a ChatMsg JSON in msg;
        // any other type keeps only the first, e.g. three pictures on a type 2 message leave the
        // first as resFile.
        if (!urls.isEmpty()) {
            if (msgType != null && msgType == TYPE_PICTURE_TEXT) {
                ChatMsg chatMsg = new ChatMsg();
                chatMsg.content = msg;
                chatMsg.filePath = urls.toArray(new String[urls.size()]);
                msg = CommonUtility.JSONObjectUtility.GSON.toJson(chatMsg);
            } else {
                resFile = urls.get(0);
            }
        } else if (msgType != null && msgType == TYPE_PICTURE_TEXT) {
            ChatMsg chatMsg = new ChatMsg();
            chatMsg.content = msg;
            msg = CommonUtility.JSONObjectUtility.GSON.toJson(chatMsg);
        }
        // The sender is set to the current user at send time, replacing what the caller set.
        fromUserId = UserUtility_.getInstance_(context).getUserEntity().getUserId();
        Params params = NetUtility.getJSONPostMap();
        params.put("threadId", threadId);
        params.put("toUserId", toUserId);
        // A null type goes out as 0.
        params.put("msgType", msgType == null ? TYPE_TEXT : msgType);
        params.put("msg", msg);
        params.put("createTime", createTime);
        // resFile, voiceDuration and extra are sent only when non-empty or positive.
        if (!TextUtils.isEmpty(resFile)) params.put("resFile", resFile);
        if (voiceDuration > 0) params.put("voiceDuration", voiceDuration);
        if (!TextUtils.isEmpty(extra)) params.put("extra", extra);
        interceptor.requestByHandler("/weitang/messages/send", params, new RequestHandler(context, new HandlerCallback() {
            @Override
            public void onSuccess(Object object) {
                JSONObject domain = ((JSONObject) object).optJSONObject("domain");
                if (domain != null) {
                    // optLong with the local value as default keeps id and createTime when the
                    // response omits them.
                    id = domain.optLong("id", id);
                    createTime = domain.optLong("createTime", createTime);
                }
                isUploading = false;
                // Resetting to 0 also clears an earlier failure when a message is sent again.
                sendStatus = 0;
                // The listener runs after the fields are updated, so it sees the server's id.
                if (mListener != null) mListener.onFinish(CommonChatMessage.this);
            }

            @Override
            public void onFailure(Context c, Object object) {
                onSendFailed((JSONObject) object);
            }
        }));
    }

    private void onSendFailed(JSONObject envelope) {
        isUploading = false;
        // 1 marks failure for both an upload and the final send; envelope is the server's
        // response.
        sendStatus = 1;
        if (mListener != null) mListener.onFail(this, envelope);
    }
}
