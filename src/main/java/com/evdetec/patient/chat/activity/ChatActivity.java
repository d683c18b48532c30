package com.evdetec.patient.chat.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.View;

import com.evdetec.patient.R;
import com.evdetec.patient.WBaseActivity;
import com.evdetec.patient.chat.fragment.ChatFragment_;
import com.evdetec.patient.chat.fragment.ServiceInfoFragment_;
import com.alnedex.pd.chat.entity.ChatDoctor;
import com.alnedex.pd.chat.entity.ChatThreadEntity;
import com.alnedex.pd.entity.Doctor;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;

/**
 * The patient's chat with one doctor (or a system account): the thread (mChatThreadEntity; the
 * older screens give the doctor's chat, mChatDoctor, instead) named in the title bar, its chat
 * (ChatFragment). With a doctor, the title bar's right button switches to the services with that
 * doctor (ServiceInfoFragment) and back. While it is in front, getThreadId and getDoctor tell
 * which thread is open (a push of that thread only rings).
 */
@EActivity(R.layout.activity_chat)
public class ChatActivity extends WBaseActivity {

    /** The thread of the chat screen in front, or null. */
    private static String sThreadId;
    /** The doctor of the chat screen in front, or null. */
    private static Doctor sDoctor;

    @Extra
    public ChatThreadEntity mChatThreadEntity;
    @Extra
    public ChatDoctor       mChatDoctor;

    Fragment mChatFragment;
    Fragment mServiceInfoFragment;

    private static final String TAG_CHAT = "chat";
    private static final String TAG_SERVICE_INFO = "serviceInfo";

    /** The thread of the chat screen in front, or null when none is. */
    public static String getThreadId() {
        return sThreadId;
    }

    /** The doctor (or system account) of the chat screen in front, or null when none is. */
    public static Doctor getDoctor() {
        return sDoctor;
    }

    @AfterViews
    public void initChat() {
        if (mChatThreadEntity == null) {
            mChatThreadEntity = getThreadOf(mChatDoctor);
        }
        initActionBar();
        mActionBar.setNavTitle(mChatThreadEntity.getName());
        if (!Doctor.isSystem(mChatThreadEntity.getWithId())) {
            mActionBar.setTextNavRight("服务");
        }
        mChatFragment = getSupportFragmentManager().findFragmentByTag(TAG_CHAT);
        mServiceInfoFragment = getSupportFragmentManager().findFragmentByTag(TAG_SERVICE_INFO);
        if (mServiceInfoFragment != null && !mServiceInfoFragment.isHidden()) {
            mActionBar.setTextNavRight("聊天");
        }
        if (mChatFragment == null) {
            mChatFragment = ChatFragment_.builder().arg(getThreadArgs()).build();
            getSupportFragmentManager().beginTransaction().add(R.id.mLayoutChatContainer, mChatFragment, TAG_CHAT).commit();
        }
    }

    /** The thread of a doctor's chat: its id (or the one made of the two users) and the doctor. */
    private ChatThreadEntity getThreadOf(ChatDoctor chatDoctor) {
        Doctor doctor = chatDoctor.getDoctor();
        String threadId = TextUtils.isEmpty(chatDoctor.threadId)
                ? ChatThreadEntity.getThreadId(activity, doctor.getUserId()) : chatDoctor.threadId;
        return ChatThreadEntity.getChatThreadEntity(activity, threadId, doctor.getUserId(), doctor.name, doctor.avatar);
    }

    private Bundle getThreadArgs() {
        Bundle args = new Bundle();
        args.putSerializable("mChatThreadEntity", mChatThreadEntity);
        return args;
    }

    @Override
    protected void onResume() {
        super.onResume();
        sThreadId = mChatThreadEntity.getThreadId();
        sDoctor = mChatThreadEntity.getDoctor();
    }

    @Override
    protected void onPause() {
        super.onPause();
        sThreadId = null;
        sDoctor = null;
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (v.getId() == R.id.ll_nav_right) {
            switchServiceInfo();
        }
    }

    /** Shows the services with the doctor instead of the chat, or the chat again. */
    private void switchServiceInfo() {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        if (mServiceInfoFragment == null) {
            mServiceInfoFragment = ServiceInfoFragment_.builder().arg(getThreadArgs()).build();
            transaction.hide(mChatFragment).add(R.id.mLayoutChatContainer, mServiceInfoFragment, TAG_SERVICE_INFO);
            mActionBar.setTextNavRight("聊天");
        } else if (mServiceInfoFragment.isHidden()) {
            transaction.hide(mChatFragment).show(mServiceInfoFragment);
            mActionBar.setTextNavRight("聊天");
        } else {
            transaction.hide(mServiceInfoFragment).show(mChatFragment);
            mActionBar.setTextNavRight("服务");
        }
        transaction.commit();
    }
}
