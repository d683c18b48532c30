/*
 * Shows a notice line as a chat row: the constructor inflates the tip layout, calls initData and
 * finds the text view. setChatMsg first lets the base class set the time line and sending state,
 * then shows the message's content as getMsgContent builds it for this context.
 */
package com.alnedex.pd.chat.view;

import android.content.Context;
import android.widget.TextView;

import com.alnedex.common.utility.CommonUtility;
import com.alnedex.pd.R;
import com.alnedex.pd.chat.adapter.CommonChatAdapter;
import com.alnedex.pd.chat.entity.CommonChatMessage;

/**
 * A notice line in the chat (a message of no other kind): its text, small and centred.
 */
public class ChatTipView extends BaseChatView {

    private final TextView mTextChatTip;

    public ChatTipView(Context context) {
        super(context);
        CommonUtility.UIUtility.inflate(R.layout.view_pd_chat_tip, this);
        initData();
        mTextChatTip = (TextView) findViewById(R.id.mTextChatTip);
    }

    @Override
    public void setChatMsg(CommonChatAdapter chatAdapter, CommonChatMessage chatMessage, int position) {
        super.setChatMsg(chatAdapter, chatMessage, position);
        mTextChatTip.setText(chatMessage.getMsgContent(getContext()));
    }
}
