/*
 * Private-letter list on BaseMyPrivateLetterFragment. It requests with NetUtility's plain JSON GET
 * map and adds nothing to the base click handling.
 */
package com.alnedex.py.personal.fragment;

import com.alnedex.common.manager.net.NetUtility;
import com.alnedex.common.manager.net.config.Params;
import com.alnedex.pd.notices.entity.MyNotification;
import com.alnedex.pd.notices.fragment.BaseMyPrivateLetterFragment;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EFragment;

/**
 * 私信消息
 */
@EFragment
public class MyPrivateLetterFragment extends BaseMyPrivateLetterFragment {

    @AfterViews
    @Override
    public void initData() {
        super.initData();
    }


    @Override
    public Params initParams() {
        // Unlike the notification screen, no role or platform fields are added.
        return NetUtility.getJSONGetMap();
    }


    @Override
    public void onListViewItemClick(MyNotification myNotification) {
        super.onListViewItemClick(myNotification);

        myNotification.getType();
    }

}
