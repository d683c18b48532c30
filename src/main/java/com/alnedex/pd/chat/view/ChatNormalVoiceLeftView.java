package com.alnedex.pd.chat.view;

import android.content.Context;

import com.alnedex.pd.R;

/**
 * A voice message from the other side: avatar on the left, then the voice bubble.
 */
public class ChatNormalVoiceLeftView extends ChatNormalVoiceView {

    public ChatNormalVoiceLeftView(Context context) {
        super(context, R.layout.view_pd_chat_voice_left);
    }
}
