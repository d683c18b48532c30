/*
 * Extends the shared notification list fragment. It adds fixed request parameters, and it opens
 * the article detail screen when a type-5 notification is tapped; every other type gets only the
 * base-class handling.
 */
package com.evdetec.patient.personal.fragment;

import com.evdetec.patient.article.activity.ArticleDetailActivity_;
import com.alnedex.common.utility.CommonUtility;
import com.alnedex.pd.notices.entity.MyNotification;
import com.alnedex.pd.notices.fragment.BaseMyNotificationFragment;

import java.util.HashMap;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EFragment;

@EFragment
public class MyNotificationFragment extends BaseMyNotificationFragment {

    @Override
    @AfterViews
    public void initData() {
        super.initData();
    }

    @Override
    public HashMap<String, Object> initParams() {
        // Starts from the common GET parameter map and adds role and platform, both set to 2.
        HashMap<String, Object> params = CommonUtility.Utility.getJSONGetMap();
        params.put("role", 2);
        params.put("platform", 2);
        return params;
    }

    @Override
    public void onListViewItemClick(MyNotification myNotification) {
        // The base click handling runs before the type-specific navigation below.
        super.onListViewItemClick(myNotification);

        switch (myNotification.getType()) {
            // The notification's kId is turned into a string and passed as the article id mAid.
            case 5:
                // 打开文章详情
                ArticleDetailActivity_.intent(activity).mAid(myNotification.getkId()+"").start();
                break;
            default:
                break;
        }

    }

}
