/*
 * Shows customer service's request for a rating as a chat row: the request text, a star bar and a
 * submit button. setChatMsg runs on each bind and fills the text, then restores the bar from the
 * static sSubmittedStars map, so a row already rated keeps its stars and a disabled button even
 * when its view is reused. onClick posts the rating text on the EventBus, records the stars under
 * the message's thread id and disables the button.
 */
package com.alnedex.pd.chat.view;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.alnedex.common.utility.CommonUtility;
import com.alnedex.pd.R;
import com.alnedex.pd.chat.adapter.CommonChatAdapter;
import com.alnedex.pd.chat.entity.CommonChatMessage;
import com.alnedex.pd.event.EventTypeSendMsgKeFu;
import com.alnedex.pd.view.RatingBar;

import java.util.HashMap;
import java.util.Map;

import de.greenrobot.event.EventBus;

/**
 * Customer service's request to rate the service: its text, five stars to pick from and a submit
 * button, which sends the rating to customer service as a message (EventTypeSendMsgKeFu).
 */
public class ChatCommentView extends BaseChatView implements View.OnClickListener {

    private final TextView mTextChatContent;
    private final RatingBar mRatingBarComment;
    private final Button mBtnCommentSubmit;
    /** Stars submitted, by message id: the list rebuilds its message objects after each send. */
    private static final Map<String, Integer> sSubmittedStars = new HashMap<String, Integer>();
    /**
     * This class's own field for the shown message, hiding the base class's field of the same
     * name; setChatMsg sets it and onClick reads it.
     */
    private CommonChatMessage mChatMessage;

    public ChatCommentView(Context context) {
        super(context);
        CommonUtility.UIUtility.inflate(R.layout.view_pd_chat_comment, this);
        // initData must follow the inflate so the base class can find the common views in this
        // layout.
        initData();
        mTextChatContent = (TextView) findViewById(R.id.mTextChatContent);
        mRatingBarComment = (RatingBar) findViewById(R.id.mRatingBarComment);
        mBtnCommentSubmit = (Button) findViewById(R.id.mBtnCommentSubmit);
        mBtnCommentSubmit.setOnClickListener(this);
    }

    @Override
    public void setChatMsg(CommonChatAdapter chatAdapter, CommonChatMessage chatMessage, int position) {
        super.setChatMsg(chatAdapter, chatMessage, position);
        mTextChatContent.setText(TextUtils.isEmpty(chatMessage.getMsg()) ? getResources().getString(R.string.pd_view_chat_comment_request) : chatMessage.getMsg());
        mChatMessage = chatMessage;
        // A message not yet rated starts at RatingBar.STAR_COUNT stars with the button enabled;
        // one stored with 3 shows 3 stars and a disabled button.
        Integer submitted = sSubmittedStars.get(chatMessage.getThreadId());
        mRatingBarComment.setStar(submitted != null ? submitted : RatingBar.STAR_COUNT);
        mBtnCommentSubmit.setEnabled(submitted == null);
    }

    @Override
    public void onClick(View v) {
        // At least one star is sent, so an empty bar (0) reports 1.
        int star = Math.max(1, mRatingBarComment.getStartCount());
        EventBus.getDefault().post(new EventTypeSendMsgKeFu(getResources().getString(R.string.pd_view_chat_comment_result, star), null));
        sSubmittedStars.put(mChatMessage.getThreadId(), star);
        mBtnCommentSubmit.setEnabled(false);
    }
}
