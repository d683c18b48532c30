/*
 * Shows a list of banners under a header view, fetched from "/weitang/banners/users" with role 2
 * and tags 27. afterView sets the title and calls initData, then disables the container and loads
 * once with doRefresh; isAutoLoading returns false. parseData takes the banners from the
 * response's extendedProperties.tag27 array. Each resume and each banner click is sent to the
 * report service.
 */
package com.evdetec.patient.knowledge.activity;

import android.view.View;

import com.evdetec.patient.application.WApplication;
import com.evdetec.patient.knowledge.adapter.KnowledgeBookAdapter;
import com.evdetec.patient.knowledge.view.KnowledgeBookHeaderView_;
import com.alnedex.common.activity.BasePullRefreshRecyclerViewActivity;
import com.alnedex.common.adapter.TRecyclerAdapter;
import com.alnedex.common.manager.net.NetUtility;
import com.alnedex.common.manager.net.config.Params;
import com.alnedex.common.utility.CommonUtility;
import com.alnedex.pd.entity.Banner;
import com.alnedex.pd.utility.WebUtility;
import com.alnedex.py.web.WebOperateActivity;
import com.alnedex.report.ActionInfo;

import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.json.JSONObject;

@EActivity
public class KnowledgeBookActivity extends BasePullRefreshRecyclerViewActivity<Banner> {

    @AfterViews
    public void afterView() {
        initActionBar();
        mActionBar.setNavTitle("知识宝典");
        initData();
        // The container is disabled after initData, and the single doRefresh call is what fills
        // the list.
        mLayoutContainer.setEnabled(false);
        doRefresh();
    }

    @Override
    public View initHeaderView() {
        return KnowledgeBookHeaderView_.build(activity);
    }

    @Override
    public Params initParams() {
        Params p = NetUtility.getJSONGetMapNoErrorTip();
        p.put("role", 2);
        p.put("tags", 27);
        return p;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Logged on every resume, so returning from a banner page counts again.
        WApplication.mReport.saveOnClick(activity, new ActionInfo("10045", "1000", 88));
    }

    @Override
    public List<Banner> parseData(JSONObject jo) {
        // Without an extendedProperties object the list is empty. Otherwise it is read from its
        // tag27 array.
        JSONObject extendedProperties = jo.optJSONObject("extendedProperties");
        if (extendedProperties == null) {
            return new ArrayList<Banner>();
        }
        return CommonUtility.JSONObjectUtility.convertJSONArray2Array(extendedProperties.optJSONArray("tag27"), Banner.class);
    }

    @Override
    public String initUrl() {
        return "/weitang/banners/users";
    }

    @Override
    public TRecyclerAdapter<Banner> initAdapter() {
        return new KnowledgeBookAdapter(activity);
    }

    @Override
    public boolean isAutoLoading() {
        return false;
    }

    @Override
    public void onListViewItemClick(Banner entity) {
        // A URL that passes checkUrl opens in the web page with the banner theme as its title. Any
        // other value is handed to WebUtility to open an in-app page.
        if (CommonUtility.Utility.checkUrl(entity.getUrl())) {
            WebOperateActivity.go2Page(activity, entity.getTheme(), entity.getUrl());
        } else {
            WebUtility.go2SpecActivity(activity, entity.getUrl());
        }
        // The numeric id is turned into a string by concatenating it with "".
        WApplication.mReport.saveOnClick(activity, new ActionInfo("10045", "1001", 41, entity.getId() + "", entity.getTheme()));
    }
}
