package com.alnedex.pd.chat.view;

import android.content.Context;

import com.alnedex.pd.R;

/**
 * A picture message of one's own: the sending state, the picture, then the avatar on the right.
 */
public class ChatNormalPicRightView extends ChatNormalPicView {

    public ChatNormalPicRightView(Context context) {
        super(context, R.layout.view_pd_chat_pic_right);
    }
}
