package com.alnedex.pd.chat.view;

import android.content.Context;

import com.alnedex.pd.R;

/**
 * The customer service robot's answer (its menu message): the robot's text in a bubble on the
 * left, under the service's avatar.
 */
public class ChatRobotView extends ChatNormalTextView {

    public ChatRobotView(Context context) {
        super(context, R.layout.view_pd_chat_text_left);
    }
}
