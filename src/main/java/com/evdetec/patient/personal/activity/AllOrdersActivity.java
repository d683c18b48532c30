/*
 * Order list screen with four tabs: all, to pay, to receive and to review. Each tab is an
 * AllOrdersFragment that receives its tab index as ORDER_TYPE. Listeners in both directions keep a
 * CommonTabLayout and a ViewPager in step, and the mOrderStatus extra picks the tab that opens
 * first. The screen requests per-status order counts on start and whenever an
 * EventTypeOrderStatisticsCount arrives. The reply is rebroadcast as EventOrderCountUpdate and
 * sets the badge numbers on tabs 1 to 3.
 */
package com.evdetec.patient.personal.activity;

import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.evdetec.patient.R;
import com.evdetec.patient.WBaseActivity;
import com.evdetec.patient.application.WApplication;
import com.evdetec.patient.mall.activity.MallManagementAddressActivity_;
import com.evdetec.patient.personal.fragment.AllOrdersFragment_;
import com.alnedex.common.adapter.FragmentPagerAdapter;
import com.alnedex.common.event.EventTypeRequest;
import com.alnedex.common.manager.net.NetUtility;
import com.alnedex.common.utility.CommonUtility;
import com.alnedex.common.widget.tablayout.CommonTabLayout;
import com.alnedex.common.widget.tablayout.entity.TabEntity;
import com.alnedex.common.widget.tablayout.listener.CustomTabEntity;
import com.alnedex.common.widget.tablayout.listener.OnTabSelectListener;
import com.alnedex.pd.event.EventOrderCountUpdate;
import com.alnedex.pd.event.EventTypeOrderStatisticsCount;
import com.alnedex.report.ActionInfo;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_personal_all_orders)
public class AllOrdersActivity extends WBaseActivity {

    /**
     * Order status codes. Only STATUS_TO_PAY, STATUS_TO_RECEIVE and STATUS_COMPLETED are read in
     * this class, to choose the opening tab.
     */
    public static final int STATUS_FIVE = 5;
    public static final int STATUS_FOUR = 4;
    public static final int STATUS_COMPLETED = 3;
    public static final int STATUS_TO_RECEIVE = 2;
    public static final int STATUS_TO_SHIP = 1;
    public static final int STATUS_TO_PAY = 0;
    public static final int STATUS__FOUR = -4;
    /**
     * The order of these titles fixes tab indices 0 to 3. It must match mTabIconUnSelectRes, which
     * is read with the same index i.
     */
    public static final String[] mTitle = {"全部订单", "待支付", "待收货", "待评价"};
    /**
     * The default of -999 matches no status code, so without this extra the first tab (all orders)
     * opens.
     */
    @Extra
    int mOrderStatus = -999;
    /**
     * Passed to every fragment and added to the resume report.
     */
    @Extra
    int mReportIndex = 1;
    @ViewById
    CommonTabLayout mTabLayout;
    @ViewById
    ViewPager mViewPager;
    private int[] mTabIconUnSelectRes = new int[]{R.drawable.icon_personal_completed, R.drawable.icon_personal_not_pay, R.drawable.icon_personal_not_goods, R.drawable.icon_personal_order_comment};
    private ArrayList<CustomTabEntity> mTabEntities = new ArrayList<>();

    @Override
    protected void onResume() {
        super.onResume();
        WApplication.mReport.saveOnClick(activity,
                new ActionInfo("10067", "1000", 88, CommonUtility.formatString(mReportIndex)));
    }

    @AfterViews
    void afterViews() {
        initActionBar();
        mActionBar.setNavTitle("我的订单");
        mActionBar.setTextNavRight("管理地址");
        setViewPagerFragment();
        getOrderStatisticsCount();
        // This runs after the adapter and page listener are in place, since setCurrentItem needs
        // pages. The mapping is TO_PAY to 1, TO_RECEIVE to 2, COMPLETED to 3, and anything else to
        // 0. A changed page fires onPageSelected, which also moves the tab indicator.
        if (mOrderStatus == STATUS_TO_PAY) {
            mViewPager.setCurrentItem(1);
        } else if (mOrderStatus == STATUS_TO_RECEIVE) {
            mViewPager.setCurrentItem(2);
        } else if (mOrderStatus == STATUS_COMPLETED) {
            mViewPager.setCurrentItem(3);
        } else {
            mViewPager.setCurrentItem(0);
        }
    }

    private void setViewPagerFragment() {
        List<Fragment> fragments = new ArrayList<>();
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < mTitle.length; i++) {
            titles.add(mTitle[i]);
            fragments.add(AllOrdersFragment_.builder().arg("ORDER_TYPE", i).arg("REPORT_INDEX", mReportIndex).build());
        }
        FragmentPagerAdapter adapter = new FragmentPagerAdapter(getSupportFragmentManager(), titles, fragments);
        mViewPager.setAdapter(adapter);
        // With a limit equal to the page count, none of the four pages is destroyed while off
        // screen.
        mViewPager.setOffscreenPageLimit(titles.size());
        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                mTabLayout.setCurrentTab(position);
                if (position == 0) {
                    WApplication.mReport.saveOnClick(activity, new ActionInfo("10067", "1002", 150));
                } else if (position == 1) {
                    WApplication.mReport.saveOnClick(activity, new ActionInfo("10067", "1002", 118));
                } else if (position == 2) {
                    WApplication.mReport.saveOnClick(activity, new ActionInfo("10067", "1002", 119));
                } else if (position == 3) {
                    WApplication.mReport.saveOnClick(activity, new ActionInfo("10067", "1002", 120));
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
        // The same drawable is used for both the selected and the unselected icon.
        for (int i = 0; i < mTitle.length; i++) {
            mTabEntities.add(new TabEntity(mTitle[i], mTabIconUnSelectRes[i], mTabIconUnSelectRes[i]));
        }
        mTabLayout.setTabData(mTabEntities);
        mTabLayout.setOnTabSelectListener(new OnTabSelectListener() {
            @Override
            public void onTabSelect(int position) {
                mViewPager.setCurrentItem(position);
            }

            @Override
            public void onTabReselect(int position) {
            }
        });
    }

    @Override
    @Click(R.id.ll_nav_right)
    public void onClick(View view) {
        super.onClick(view);
        if (view.getId() == R.id.ll_nav_right) {
            WApplication.mReport.saveOnClick(activity, new ActionInfo("10067", "1002", 346));
            MallManagementAddressActivity_.intent(activity).start();
        }
    }

    /**
     * Fetches order counts. The reply comes back to onSuccess tagged request_7, which is how
     * onSuccess tells it apart from this activity's other requests.
     */
    @SuppressWarnings("ResourceType")
    public void getOrderStatisticsCount() {
        mRequestInterceptor.request(activity,
                "/weitang/shop/order/statistics/count",
                NetUtility.getJSONGetMap(),
                this,
                R.id.request_7,
                false);
    }


    /**
     * Any post of this event repeats the count request.
     */
    public void onEvent(EventTypeOrderStatisticsCount event) {
        getOrderStatisticsCount();
    }

    @Override
    public void onSuccess(EventTypeRequest event) {
        super.onSuccess(event);
        if (event.getTag() == R.id.request_7) {
            // The raw response is rebroadcast first, so other listeners get the same counts.
            EventBus.getDefault().post(new EventOrderCountUpdate(event.getData()));
            // optInt returns 0 for a missing key, which then hides that tab's badge.
            int nonPaymentCount = event.getData().optJSONObject("domain").optInt("nonPaymentCount");
            int shippedCount = event.getData().optJSONObject("domain").optInt("shippedCount");
            int completedCount = event.getData().optJSONObject("domain").optInt("completedCount");

            // The badge index follows the tab index: 1 is to pay, 2 is to receive and 3 is to
            // review. A count of 0 or less removes the badge, and nonPaymentCount 2 shows 2 on the
            // to-pay tab.
            if (nonPaymentCount > 0) {
                mTabLayout.showMsg(1, nonPaymentCount);
            } else {
                mTabLayout.hideMsg(1);
            }

            if (shippedCount > 0) {
                mTabLayout.showMsg(2, shippedCount);
            } else {
                mTabLayout.hideMsg(2);
            }

            if (completedCount > 0) {
                mTabLayout.showMsg(3, completedCount);
            } else {
                mTabLayout.hideMsg(3);
            }
        }
    }
}
