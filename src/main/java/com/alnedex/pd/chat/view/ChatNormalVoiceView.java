package com.alnedex.pd.chat.view;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.alnedex.common.utility.CommonUtility;
import com.alnedex.pd.R;
import com.alnedex.pd.chat.adapter.CommonChatAdapter;
import com.alnedex.pd.chat.entity.CommonChatMessage;

/**
 * A voice message row: a bubble showing the voice's length in seconds; a tap plays the voice
 * (or stops it while it plays). The left and right rows differ only in their layout.
 */
abstract class ChatNormalVoiceView extends BaseChatView implements View.OnClickListener {

    private final TextView mTextVoiceDuration;

    ChatNormalVoiceView(Context context, int layoutRes) {
        super(context);
        CommonUtility.UIUtility.inflate(layoutRes, this);
        initData();
        mTextVoiceDuration = (TextView) findViewById(R.id.mTextVoiceDuration);
        mLayoutChatContent.setOnClickListener(this);
    }

    @Override
    public void setChatMsg(CommonChatAdapter chatAdapter, CommonChatMessage chatMessage, int position) {
        super.setChatMsg(chatAdapter, chatMessage, position);
        mTextVoiceDuration.setText(getResources().getString(R.string.pd_view_chat_voice_seconds, chatMessage.voiceDuration));
    }

    @Override
    public void onClick(View v) {
        ChatVoicePlayer.toggle(mChatMessage.getResFile());
    }
}
