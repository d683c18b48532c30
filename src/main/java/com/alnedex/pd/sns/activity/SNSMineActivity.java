/*
 * Reuses the inherited post list, narrowed to the signed-in user's id, and makes the title bar's
 * right button open the page for writing a post.
 */
package com.alnedex.pd.sns.activity;

import android.view.View;

import com.alnedex.common.manager.net.NetUtility;
import com.alnedex.common.manager.net.config.Params;
import com.alnedex.pd.R;
import com.alnedex.pd.user.utility.UserUtility;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EActivity;

/**
 * The signed-in user's own posts; the title bar's "发布" writes a new one.
 */
@EActivity
public class SNSMineActivity extends SNSTrendListActivity {

    @Bean
    UserUtility mUserUtility;

    @AfterViews
    void initView() {
        initData();
        initActionBar();
        mActionBar.setNavTitle("我的动态");
        mActionBar.setTextNavRight("发布");
    }

    @Override
    public Params initParams() {
        Params params = NetUtility.getJSONGetMap();
        // Only the current user's posts are asked for, keyed by the id from their user entity.
        params.put("userId", mUserUtility.getUserEntity().getUserId());
        return params;
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        // super.onClick runs first; only the right button of the title bar is handled here.
        if (v.getId() == R.id.ll_nav_right) {
            NewTrendsActivity_.intent(activity).start();
        }
    }
}
