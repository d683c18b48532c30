package com.alnedex.pd.chat.view;

import android.content.Context;
import android.text.util.Linkify;
import android.widget.TextView;

import com.alnedex.common.utility.CommonUtility;
import com.alnedex.pd.R;
import com.alnedex.pd.chat.adapter.CommonChatAdapter;
import com.alnedex.pd.chat.entity.CommonChatMessage;

/**
 * A text message row: the text (web addresses in it open when tapped) in a bubble. The left and
 * right rows differ only in their layout.
 */
abstract class ChatNormalTextView extends BaseChatView {

    private final TextView mTextChatContent;

    ChatNormalTextView(Context context, int layoutRes) {
        super(context);
        CommonUtility.UIUtility.inflate(layoutRes, this);
        initData();
        mTextChatContent = (TextView) findViewById(R.id.mTextChatContent);
        mTextChatContent.setAutoLinkMask(Linkify.WEB_URLS);
    }

    @Override
    public void setChatMsg(CommonChatAdapter chatAdapter, CommonChatMessage chatMessage, int position) {
        super.setChatMsg(chatAdapter, chatMessage, position);
        mTextChatContent.setText(chatMessage.getMsg());
    }
}
