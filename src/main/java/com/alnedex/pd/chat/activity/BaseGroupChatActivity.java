package com.alnedex.pd.chat.activity;

import android.os.Bundle;

import com.alnedex.pd.R;
import com.alnedex.pd.activity.PDBaseActivity;
import com.alnedex.pd.chat.entity.ChatThreadEntity;
import com.alnedex.pd.chat.fragment.BaseGroupSingleChatFragment_;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;

/**
 * A group chat (mChatThreadEntity): its name in the title bar and its chat
 * (BaseGroupSingleChatFragment). While it is in front, getThreadId tells which thread is open
 * (a push of that thread only rings).
 */
@EActivity
public class BaseGroupChatActivity extends PDBaseActivity {

    /** The thread of the chat screen in front, or null. */
    private static String sThreadId;

    @Extra
    public ChatThreadEntity mChatThreadEntity;

    /** The thread of the chat screen in front, or null when none is. */
    public static String getThreadId() {
        return sThreadId;
    }

    /** The layout is set here, so that the app's subclass (an @EActivity of its own) has it too. */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pd_chat);
    }

    @AfterViews
    public void initChat() {
        initActionBar();
        mActionBar.setNavTitle(mChatThreadEntity.getName());
        if (getSupportFragmentManager().findFragmentById(R.id.mLayoutChatContainer) == null) {
            Bundle args = new Bundle();
            args.putSerializable("mChatThreadEntity", mChatThreadEntity);
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.mLayoutChatContainer, BaseGroupSingleChatFragment_.builder().arg(args).build())
                    .commit();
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
