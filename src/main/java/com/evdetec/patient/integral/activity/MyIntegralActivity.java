/*
 * Shows the user's points total in a list header above a pull-to-refresh points history, and the
 * base class loads the list through initUrl, initParams, initAdapter and initHeaderView. The
 * total's TextView exists only after initHeaderView inflates the header, so getIntegralTotal
 * relies on that having run first. The total is refetched on score-update and coupon events, a row
 * click opens that record's detail, and two buttons open web pages and report the click.
 */
package com.evdetec.patient.integral.activity;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.evdetec.patient.R;
import com.evdetec.patient.application.WApplication;
import com.evdetec.patient.integral.adapter.IntegralHistoryAdapter;
import com.evdetec.patient.mall.event.EventCouponTip;
import com.alnedex.common.activity.BasePullRefreshRecyclerViewActivity;
import com.alnedex.common.adapter.TRecyclerAdapter;
import com.alnedex.common.manager.net.NetUtility;
import com.alnedex.common.manager.net.config.Params;
import com.alnedex.common.net.OnApiCallBackListener;
import com.alnedex.common.net.ServiceManager;
import com.alnedex.pd.activity.WebViewBackRefreshActivity;
import com.alnedex.pd.api.IIntegralService;
import com.alnedex.pd.entity.ScoreRecord;
import com.alnedex.pd.receiver.event.EventTypeUpdateScore;
import com.alnedex.py.application.PYApplication;
import com.alnedex.py.web.WebOperateActivity;
import com.alnedex.report.ActionInfo;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.json.JSONObject;

/**
 * 自己的积分
 */
@EActivity
public class MyIntegralActivity extends BasePullRefreshRecyclerViewActivity<ScoreRecord> {

    /**
     * Assigned in initHeaderView from the inflated header, not injected.
     */
    TextView mTextTotalIntegral;

    /**
     * One shared instance; each click overwrites action_code before reporting.
     */
    ActionInfo mActionInfo = new ActionInfo("10044", "1001");

    /**
     * Ignores the passed id and always installs this screen's layout.
     */
    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(R.layout.activity_my_integral);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Reports a page view on every resume.
        PYApplication.mReport.saveOnClick(activity, new ActionInfo("10044", "1000", 88));
    }

    @AfterViews
    void afterViews() {
        initActionBar();
        mActionBar.setNavTitle("我的积分");
        mActionBar.setImageNavRightResource(R.drawable.icon_integral_help);
        // Loads the history list through the base class, then fetches the total separately.
        super.initData();
        getIntegralTotal();
    }

    public void onEvent(EventTypeUpdateScore updateScoreEvent) {
        getIntegralTotal();
    }


    /**
     * 收到优惠券事件时刷新积分和列表
     */
    public void onEventMainThread(EventCouponTip eventCouponTip) {

        getIntegralTotal();
        doRefresh();
    }


    /**
     * Both branches fall through to a single report call, so the reported code is whichever the
     * branch just set.
     */
    @Click({R.id.effectBtn_exchange_integral, R.id.ll_nav_right})
    @Override
    public void onClick(View view) {
        super.onClick(view);
        switch (view.getId()) {
            case R.id.effectBtn_exchange_integral:
                mActionInfo.action_code = 217;
                WebViewBackRefreshActivity.go2Page(activity,
                        "积分商城",
                        "http://www.app.example/m/help/redirect.php?code=pointExchange");
                break;
            case R.id.ll_nav_right:
                mActionInfo.action_code = 214;
                WebOperateActivity.go2Page(activity,
                        "积分规则",
                        "http://www.app.example/m/help/app_v2.5_help.html");
                break;
        }
        WApplication.mReport.saveOnClick(activity, mActionInfo);
    }

    private void getIntegralTotal() {
        // Errors and the dialog are suppressed, and a missing domain field shows as 0.
        mApiProcess.executeWithoutShowErrorAndDialog(activity,
                ServiceManager.createService(activity, IIntegralService.class)
                        .getTotalIntegral(), new OnApiCallBackListener<JSONObject>() {

                    @Override
                    public void onSuccess(JSONObject o) {
                        mTextTotalIntegral.setText(o.optInt("domain") + "");
                    }
                });
    }

    @Override
    public Params initParams() {
        return NetUtility.getJSONGetMap();
    }

    @Override
    public String initUrl() {
        return "/weitang/credits/patients/fetch_history";
    }

    @Override
    public TRecyclerAdapter initAdapter() {
        return new IntegralHistoryAdapter(activity);
    }

    @Override
    public View initHeaderView() {

        // Inflated with no parent, so the base class decides where the header is attached.
        View headViewHistory = LayoutInflater.from(activity).
                inflate(R.layout.head_integral_history, null);
        mTextTotalIntegral = (TextView) headViewHistory.
                findViewById(R.id.text_integral_total);
        return headViewHistory;
    }

    @Override
    public void onListViewItemClick(ScoreRecord entity) {
        FetchCreditDetailActivity_.intent(activity).mScoreRecord(entity).start();
    }
}
