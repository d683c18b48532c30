package com.alnedex.pd.chat.view;

import android.content.Context;

import com.alnedex.pd.R;

/**
 * A voice message of one's own: the sending state, the voice bubble, then the avatar on the
 * right.
 */
public class ChatNormalVoiceRightView extends ChatNormalVoiceView {

    public ChatNormalVoiceRightView(Context context) {
        super(context, R.layout.view_pd_chat_voice_right);
    }
}
