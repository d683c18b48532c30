/*
 * Hosts a chat screen for the doctor passed in as the mChatDoctor extra. On view setup it places a
 * ChatFragment built from that extra into the content container and titles the action bar with the
 * doctor's name, and getDoctor exposes the same doctor to other code.
 */
package com.evdetec.patient.chat.activity;

import android.support.v4.app.FragmentTransaction;

import com.evdetec.patient.R;
import com.evdetec.patient.WBaseActivity;
import com.evdetec.patient.chat.fragment.ChatFragment;
import com.evdetec.patient.doctor.entity.ChatDoctor;
import com.alnedex.pd.entity.Doctor;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;

@EActivity(R.layout.activity_xiaobang) public class XiaoBangActivity extends WBaseActivity {

    @Extra ChatDoctor mChatDoctor;

    ChatFragment      mChatFragment;

    @AfterViews void initData() {
        // Looking up the existing fragment first means a recreated activity reuses the fragment
        // the manager restored instead of adding a second copy.
        mChatFragment = (ChatFragment) getSupportFragmentManager().findFragmentById(R.id.fragment_content);
        if (mChatFragment == null) {
            mChatFragment = ChatFragment.getInstance(mChatDoctor);
            FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
            fragmentTransaction.add(R.id.fragment_content, mChatFragment);
            fragmentTransaction.commit();
        }
        initActionBar();
        mActionBar.setNavTitle(mChatDoctor.getDoctor().name);
    }

    public Doctor getDoctor() {
        return mChatDoctor.getDoctor();
    }
}
