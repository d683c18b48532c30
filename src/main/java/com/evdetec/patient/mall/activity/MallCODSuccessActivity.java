/*
 * Confirms a submitted order: a MallSureCodHeader built from the mCreateOrder, mPayWay and
 * mMallGoodsList extras sits above a pull-to-refresh list of recommended goods loaded from a fixed
 * path. Once views are ready it sets the action bar title, starts loading and posts an
 * EventCouponAmount on the default EventBus. Row taps open MallDetailActivity_ and are reported,
 * as are each resume and each nav-left tap. Leaving through the nav-left button or the back key
 * asks mApplication to finish five listed activity classes before finishing this one.
 */
package com.evdetec.patient.mall.activity;

import android.view.View;

import com.evdetec.patient.R;
import com.evdetec.patient.application.WApplication;
import com.evdetec.patient.doctor.activity.ServiceDetailActivity_;
import com.evdetec.patient.mall.adapter.MallListViewAdapter;
import com.evdetec.patient.mall.view.MallSureCodHeader;
import com.evdetec.patient.mall.view.MallSureCodHeader_;
import com.evdetec.patient.tel.activity.YuYueTelActivity_;
import com.alnedex.common.activity.BasePullRefreshRecyclerViewActivity;
import com.alnedex.common.adapter.TRecyclerAdapter;
import com.alnedex.common.manager.net.NetUtility;
import com.alnedex.common.manager.net.config.Params;
import com.alnedex.common.utility.CommonUtility;
import com.alnedex.pd.application.PDApplication;
import com.alnedex.pd.doctor.BaseDoctorHomeActivity_;
import com.alnedex.pd.mall.MallGoods;
import com.alnedex.pd.pay.entity.CreateOrder;
import com.alnedex.pd.pay.event.EventCouponAmount;
import com.alnedex.py.doctor.activity.ChinaGoodDoctorActivity_;
import com.alnedex.py.doctor.activity.DoctorSearchActivity_;
import com.alnedex.report.ActionInfo;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;

@EActivity
public class MallCODSuccessActivity extends BasePullRefreshRecyclerViewActivity<MallGoods> {

    @Extra
    CreateOrder                mCreateOrder;
    @Extra
    ArrayList<MallGoods>       mMallGoodsList;
    @Extra
    String                     mPayWay;
    MallSureCodHeader mMallSureCodHeader;

    @AfterViews
    void afterViews() {
        initActionBar();
        mActionBar.setNavTitle("订单提交成功");
        // initData starts the list request through the base class, which then calls the overrides
        // below.
        initData();
        // Posted without data after setup, for any EventCouponAmount subscribers.
        EventBus.getDefault().post(new EventCouponAmount());
    }

    @java.lang.Override
    protected void onResume() {
        super.onResume();
        // Reported on every resume, including the first one after creation.
        PDApplication.mReport.saveOnClick(activity, new ActionInfo("10142", "1000", 88));
    }

    @Override
    public Params initParams() {
        // Only the base GET map is sent, so nothing about this order goes into the request.
        return NetUtility.getJSONGetMap();
    }

    @Override
    public String initUrl() {
        return "/weitang/shop/goods/notSearchRecommend";
    }

    @Override
    public TRecyclerAdapter<MallGoods> initAdapter() {
        return new MallListViewAdapter(activity);
    }

    /**
     * Does not call super.onListViewItemClick, so only this navigation and report happen on a tap;
     * the detail screen starts before the report is saved.
     */
    @java.lang.Override
    public void onListViewItemClick(MallGoods info) {
        MallDetailActivity_.intent(activity).mMallGoods(info).start();
        WApplication.mReport.saveOnClick(activity, new ActionInfo("10142", "1002", 223, CommonUtility.formatString(info.getId()), info.getTitle()));
    }

    @java.lang.Override
    public View initHeaderView() {
        // Flags are set from each item's isReal: 1 sets hasVirtualGoods, 0 sets hasRealGoods, and
        // any other value sets neither.
        boolean hasVirtualGoods = false;
        boolean hasRealGoods = false;
        mMallSureCodHeader = MallSureCodHeader_.build(activity);
        // When isNull accepts the list, the header gets false as the second initDate argument.
        if (CommonUtility.Utility.isNull(mMallGoodsList)) {
            mMallSureCodHeader.initDate(mCreateOrder, false, mPayWay);
        } else {
            // For two or more items the second argument is true unless both flags end up set:
            // isReal 1,1,1 sets only hasVirtualGoods and gives true, while 1,0 sets both and gives
            // false.
            if (mMallGoodsList.size() > 1) {
                for (MallGoods goods : mMallGoodsList) {
                    if (goods.getIsReal() == 1) {
                        hasVirtualGoods = true;
                    } else if (goods.getIsReal() == 0) {
                        hasRealGoods = true;
                    }
                }
                // an order mixing both kinds of goods is shown like a single item order
                if (hasVirtualGoods && hasRealGoods) {
                    mMallSureCodHeader.initDate(mCreateOrder, false, mPayWay);
                } else {
                    mMallSureCodHeader.initDate(mCreateOrder, true, mPayWay);
                }
            } else {
                // A single item always gives false.
                mMallSureCodHeader.initDate(mCreateOrder, false, mPayWay);
            }
        }
        return mMallSureCodHeader;
    }

    @Override
    @Click({R.id.ll_nav_left})
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_nav_left:
                // The tap is reported before any activity is finished.
                PDApplication.mReport.saveOnClick(activity, new ActionInfo("10142", "1001", 363));
                mApplication.finishActivity(ServiceDetailActivity_.class);
                mApplication.finishActivity(YuYueTelActivity_.class);
                mApplication.finishActivity(BaseDoctorHomeActivity_.class);
                mApplication.finishActivity(ChinaGoodDoctorActivity_.class);
                mApplication.finishActivity(DoctorSearchActivity_.class);
                this.finish();
                break;
            default:
                break;
        }

    }

    @java.lang.Override
    public void onBackPressed() {
        // Repeats the nav-left cleanup, but after the base back handling has run and without a
        // report.
        super.onBackPressed();
        mApplication.finishActivity(ServiceDetailActivity_.class);
        mApplication.finishActivity(YuYueTelActivity_.class);
        mApplication.finishActivity(BaseDoctorHomeActivity_.class);
        mApplication.finishActivity(ChinaGoodDoctorActivity_.class);
        mApplication.finishActivity(DoctorSearchActivity_.class);
        this.finish();
    }
}
