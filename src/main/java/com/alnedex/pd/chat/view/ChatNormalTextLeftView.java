package com.alnedex.pd.chat.view;

import android.content.Context;

import com.alnedex.pd.R;

/**
 * A text message from the other side: avatar on the left, then the bubble.
 */
public class ChatNormalTextLeftView extends ChatNormalTextView {

    public ChatNormalTextLeftView(Context context) {
        super(context, R.layout.view_pd_chat_text_left);
    }
}
