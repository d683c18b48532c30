package com.alnedex.pd.chat.view;

import android.content.Context;

import com.alnedex.pd.R;

/**
 * A text message of one's own: the sending state, the bubble, then the avatar on the right.
 */
public class ChatNormalTextRightView extends ChatNormalTextView {

    public ChatNormalTextRightView(Context context) {
        super(context, R.layout.view_pd_chat_text_right);
    }
}
