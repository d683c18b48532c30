package com.alnedex.pd.chat.view;

import android.content.Context;

import com.alnedex.pd.R;

/**
 * A picture message from the other side: avatar on the left, then the picture.
 */
public class ChatNormalPicLeftView extends ChatNormalPicView {

    public ChatNormalPicLeftView(Context context) {
        super(context, R.layout.view_pd_chat_pic_left);
    }
}
