package com.alnedex.pd.chat.view;

import android.content.Context;

import com.alnedex.pd.R;

/**
 * A goods or order card sent to customer service: the card's text in a framed card on the right,
 * beside one's avatar.
 */
public class ChatGoodsView extends ChatNormalTextView {

    public ChatGoodsView(Context context) {
        super(context, R.layout.view_pd_chat_goods);
    }
}
