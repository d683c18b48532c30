package com.evdetec.patient.infocenter.view;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evdetec.patient.R;
import com.evdetec.patient.chat.activity.ChatDoctorHistoryActivity_;

import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.ViewById;

/**
 * Below the control coaches' chats (SugarControlInstructorActivity): "find my earlier doctors",
 * shown while some doctor chats are hidden, with their unread count; it opens those chats
 * (ChatDoctorHistoryActivity).
 */
@EViewGroup(R.layout.view_info_center_footer)
public class InfoCenterFooterView extends LinearLayout {

    @ViewById
    View     mLayoutFindBackDoctor;
    @ViewById
    TextView mTextFindBackDoctorUnread;

    public InfoCenterFooterView(Context context) {
        super(context);
        setOrientation(VERTICAL);
    }

    /** View.VISIBLE or View.GONE. */
    public void setFindBackDoctorVisible(int visibility) {
        mLayoutFindBackDoctor.setVisibility(visibility);
    }

    public void setFindBackDoctorUnReadCount(int count) {
        mTextFindBackDoctorUnread.setVisibility(count > 0 ? VISIBLE : GONE);
        mTextFindBackDoctorUnread.setText(String.valueOf(count));
    }

    @Click
    void mLayoutFindBackDoctor() {
        ChatDoctorHistoryActivity_.intent(getContext()).start();
    }
}
