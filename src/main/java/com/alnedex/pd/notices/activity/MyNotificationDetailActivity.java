/*
 * Detail screen that takes one MyNotification from the intent extra. Once the views are bound, it
 * shows the notification's title, its creation time formatted as yyyy-MM-dd HH:mm, and its
 * content.
 */
package com.alnedex.pd.notices.activity;

import android.widget.TextView;

import com.alnedex.pd.R;
import com.alnedex.pd.activity.PDBaseActivity;
import com.alnedex.pd.notices.entity.MyNotification;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.ViewById;
import org.joda.time.DateTime;

/**
 * One notification in full (e.g. from a tapped push message): its title, time and text.
 */
@EActivity(R.layout.activity_pd_notification_detail)
public class MyNotificationDetailActivity extends PDBaseActivity {

    @Extra
    MyNotification mNotification;

    @ViewById
    TextView mTextTitle, mTextTime, mTextContent;

    @AfterViews
    void initView() {
        initActionBar();
        mActionBar.setNavTitle("通知详情");
        mTextTitle.setText(mNotification.getTitle());
        // createTime is read as epoch milliseconds in the device's default zone; for example, 0
        // shows as 1970-01-01 00:00 when that zone is UTC.
        mTextTime.setText(new DateTime(mNotification.getCreateTime()).toString("yyyy-MM-dd HH:mm"));
        mTextContent.setText(mNotification.getContent());
    }
}
