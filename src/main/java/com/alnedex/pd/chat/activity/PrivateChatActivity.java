package com.alnedex.pd.chat.activity;

import android.os.Bundle;

import com.alnedex.common.event.EventTypePushRefresh;
import com.alnedex.pd.R;
import com.alnedex.pd.activity.PDBaseActivity;
import com.alnedex.pd.chat.entity.ChatThreadEntity;
import com.alnedex.pd.chat.entity.CommonChatMessage;
import com.alnedex.pd.chat.fragment.BaseGroupSingleChatFragment;
import com.alnedex.pd.chat.fragment.BaseGroupSingleChatFragment_;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;

/**
 * A private chat (私信) with another user (mChatThreadEntity): the user's name in the title bar and
 * the chat of the thread. A private message pushed to this screen (EventTypePushRefresh) joins the
 * chat when it is of this thread. While it is in front, getThreadId tells which thread is open.
 */
@EActivity(R.layout.activity_pd_chat)
public class PrivateChatActivity extends PDBaseActivity {

    private static String sThreadId;

    @Extra
    public ChatThreadEntity mChatThreadEntity;

    private BaseGroupSingleChatFragment mChatFragment;

    /** The thread of the private chat in front, or null when none is. */
    public static String getThreadId() {
        return sThreadId;
    }

    @AfterViews
    public void initChat() {
        initActionBar();
        mActionBar.setNavTitle(mChatThreadEntity.getName());
        mChatFragment = (BaseGroupSingleChatFragment) getSupportFragmentManager().findFragmentById(R.id.mLayoutChatContainer);
        if (mChatFragment == null) {
            Bundle args = new Bundle();
            args.putSerializable("mChatThreadEntity", mChatThreadEntity);
            mChatFragment = BaseGroupSingleChatFragment_.builder().arg(args).build();
            getSupportFragmentManager().beginTransaction().add(R.id.mLayoutChatContainer, mChatFragment).commit();
        }
    }

    public void onEventMainThread(EventTypePushRefresh event) {
        if (PrivateChatActivity_.class.getSimpleName().equals(event.classType) && event.getObject() instanceof CommonChatMessage) {
            mChatFragment.onPushMessage((CommonChatMessage) event.getObject());
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        sThreadId = mChatThreadEntity.getThreadId();
    }

    @Override
    protected void onPause() {
        super.onPause();
        sThreadId = null;
    }
}
