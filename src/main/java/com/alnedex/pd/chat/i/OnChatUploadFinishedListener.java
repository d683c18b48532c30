package com.alnedex.pd.chat.i;

import com.alnedex.pd.chat.entity.CommonChatMessage;

import org.json.JSONObject;

/**
 * Told how sending a chat message (CommonChatMessage.sendMsg: its pictures, then the message)
 * ended.
 */
public interface OnChatUploadFinishedListener {

    /** The message is on the server (its id and time are the server's now). */
    void onFinish(CommonChatMessage chatMessage);

    /** Sending failed; object is the server's answer (or the local one when none came). */
    void onFail(CommonChatMessage chatMessage, JSONObject object);
}
