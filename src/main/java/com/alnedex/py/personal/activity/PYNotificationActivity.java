/*
 * Builds the notification screen on BaseNotificationActivity with two fragments: notifications
 * first, then private letters. The list order is the order handed to the base. initData calls
 * super.initView only after views are bound, and onSuccess just forwards request results to the
 * base.
 */
package com.alnedex.py.personal.activity;

import android.support.v4.app.Fragment;

import com.alnedex.common.event.EventTypeRequest;
import com.alnedex.pd.notices.activity.BaseNotificationActivity;
import com.alnedex.py.personal.fragment.MyNotificationFragment_;
import com.alnedex.py.personal.fragment.MyPrivateLetterFragment_;

import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;

@EActivity
public class PYNotificationActivity extends BaseNotificationActivity {
    @AfterViews
    public void initData() {
        super.initView();
    }

    @Override
    public List<Fragment> initFragments() {
        // A new list and new fragment instances are built on each call.
        List<Fragment> fragments = new ArrayList<>();
        fragments.add(MyNotificationFragment_.builder().build());
        fragments.add(MyPrivateLetterFragment_.builder().build());
        return fragments;
    }

    @Override
    public void onSuccess(EventTypeRequest eventTypeRequest) {
        super.onSuccess(eventTypeRequest);
    }


}
