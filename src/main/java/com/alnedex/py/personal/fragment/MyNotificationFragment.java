/*
 * Notification list screen built on BaseMyNotificationFragment. It supplies a JSON GET parameter
 * map with role and platform both fixed at 2, and adds one click rule for type 5 items. Each
 * override calls the base first, so these additions never replace base behaviour.
 */
package com.alnedex.py.personal.fragment;

import android.os.Bundle;

import com.alnedex.common.manager.net.NetUtility;
import com.alnedex.common.manager.net.config.Params;
import com.alnedex.pd.article.activity.ArticleDetailMainActivity_;
import com.alnedex.pd.notices.entity.MyNotification;
import com.alnedex.pd.notices.fragment.BaseMyNotificationFragment;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EFragment;

/**
 * 通知消息
 */
@EFragment
public class MyNotificationFragment extends BaseMyNotificationFragment {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * AndroidAnnotations calls initData after the views are injected; the override only forwards
     * to the base.
     */
    @AfterViews
    @Override
    public void initData() {
        super.initData();
    }


    @Override
    public Params initParams() {
        // Starts from NetUtility's JSON GET map and adds two fixed integers, the same for every
        // user and device.
        Params params = NetUtility.getJSONGetMap();
        params.put("role", 2);
        params.put("platform", 2);
        return params;
    }


    @Override
    public void onListViewItemClick(MyNotification myNotification) {
        super.onListViewItemClick(myNotification);

        int type = myNotification.getType();
        switch (type) {
            // article notification: open the article detail
            case 5:
                // Concatenation turns the numeric kId into text, e.g. 42 becomes "42", as mAid
                // expects.
                ArticleDetailMainActivity_.intent(activity).mAid("" + myNotification.getkId()).start();
                break;

            default:
                break;
        }
    }
}
