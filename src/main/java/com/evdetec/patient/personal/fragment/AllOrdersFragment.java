/*
 * Shows one tab of the user's shop orders as a pull-to-refresh list, where the tab index from the
 * arguments becomes an order-status filter on the list request. Loading is lazy:
 * setUserVisibleHint fetches when the tab becomes visible and its view exists, afterViews turns on
 * auto-loading if the tab was already visible, and mIsComplete stops repeat fetches once a
 * request_5 success arrives. Adapter callbacks cancel, pay for, or confirm receipt of an order,
 * and their responses return through onSuccess keyed by request id. Confirming receipt posts
 * EventTypeOrderStatisticsCount, which onEvent handles by auto-refreshing the list.
 */
package com.evdetec.patient.personal.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.evdetec.patient.R;
import com.evdetec.patient.application.WApplication;
import com.evdetec.patient.event.EventTypeNewServiceComment;
import com.evdetec.patient.order.activity.GoodsAndServicePayActivity_;
import com.evdetec.patient.order.activity.GoodsServiceOrderDetailActivity_;
import com.evdetec.patient.order.entity.Order;
import com.evdetec.patient.personal.adpter.MyOrderAdapter;
import com.evdetec.patient.personal.view.OrderHeaderView;
import com.evdetec.patient.personal.view.OrderHeaderView_;
import com.alnedex.common.adapter.TRecyclerAdapter;
import com.alnedex.common.event.EventTypeRequest;
import com.alnedex.common.fragment.BasePullRefreshRecyclerViewFragment;
import com.alnedex.common.manager.net.NetUtility;
import com.alnedex.common.manager.net.config.Params;
import com.alnedex.common.utility.CommonUtility;
import com.alnedex.common.widget.DialogExt;
import com.alnedex.pd.entity.CommonError;
import com.alnedex.pd.event.EventTypeOrderStatisticsCount;
import com.alnedex.pd.pay.entity.CreateOrder;
import com.alnedex.pd.view.CommonErrorView;
import com.alnedex.report.ActionInfo;

import de.greenrobot.event.EventBus;

import java.util.HashMap;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;

@EFragment
public class AllOrdersFragment extends BasePullRefreshRecyclerViewFragment<Order> implements MyOrderAdapter.onCancelAndPayListener, MyOrderAdapter.onConfirmGoodsListener {

    @ViewById
    ViewGroup mLinearRecycler;
    @ViewById
    ViewGroup mLayoutErrorContainer;

    /**
     * 状态 -999全部 0待付款 2待收货 3待评价
     */
    private int mOrderStatus;
    /**
     * Stays false until a request_5 response is handled, and setUserVisibleHint checks it to avoid
     * reloading.
     */
    public boolean mIsComplete;
    /**
     * Holds the latest visibility hint, which may arrive before the views exist.
     */
    private boolean isShow;
    private boolean isAutoLoading;
    /**
     * Carried into the click report records as their last field.
     */
    private int mReportIndex;

    public static final String ORDER_TYPE = "ORDER_TYPE";
    public static final String REPORT_INDEX = "REPORT_INDEX";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_all_orders, null);
    }

    /**
     * A new service comment reloads this list when the event is delivered.
     */
    public void onEventMainThread(EventTypeNewServiceComment event) {
        doRefresh();
    }

    @AfterViews
    void afterViews() {
        // Tab 0 maps to -999, and tabs 1 to 3 map to 0, 2 and 3. For example, tab 2 gives status
        // 2. The default of -999, or any other index, matches no case, so mOrderStatus keeps its
        // previous value, which is 0 on first creation.
        int tabIndex = getArguments().getInt(ORDER_TYPE, -999);
        switch (tabIndex) {
            case 0:
                mOrderStatus = -999;
                break;
            case 1:
                mOrderStatus = 0;
                break;
            case 2:
                mOrderStatus = 2;
                break;
            case 3:
                mOrderStatus = 3;
                break;
        }
        mReportIndex = getArguments().getInt(REPORT_INDEX, 0);
        // If the tab became visible before its views existed, setUserVisibleHint skipped getData,
        // so auto-loading is turned on here instead.
        if (isShow) {
            isAutoLoading = true;
        }
        super.initData();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        isShow = isVisibleToUser;
        // getView() is null before the views are created, so early hints only record visibility.
        if (isVisibleToUser && !mIsComplete && getView() != null) {
            getData();
        }
    }

    @Override
    public Params initParams() {
        Params params = NetUtility.getJSONGetMap();
        // The all-orders status -999 sends no orderStatus filter at all.
        if(mOrderStatus != -999){
            params.put("orderStatus", mOrderStatus);
        }
        return params;
    }

    @Override
    public View initHeaderView() {
        View view;
        // Only the filtered tabs get an OrderHeaderView with a status-specific tip; the all-orders
        // tab returns the base header unchanged.
        if (mOrderStatus != -999) {
            view = OrderHeaderView_.build(activity);
        } else {
            return super.initHeaderView();
        }
        if(mOrderStatus == 0){
            ((OrderHeaderView)view).setTips("请尽快下单，下单后24小时系统将自动取消订单");
        } else if(mOrderStatus == 2) {
            ((OrderHeaderView)view).setTips("发货后10天系统将默认自动收货");
        } else if(mOrderStatus == 3) {
            ((OrderHeaderView)view).setTips("您的评价可以帮助其他人，请尽快评价哦~");
        }
        return view;
    }

    @Override
    public boolean isAutoLoading() {
        return isAutoLoading;
    }

    @Override
    public String initUrl() {
        return "/weitang/shop/order/my/list";
    }

    @Override
    public TRecyclerAdapter<Order> initAdapter() {
        MyOrderAdapter myOrderAdapter = new MyOrderAdapter(activity);
        myOrderAdapter.setOnCancelAndPayListener(this);
        myOrderAdapter.setOnConfirmGoodsListener(this);
        return myOrderAdapter;
    }

    /**
     * Any row tap opens the order detail screen by order id.
     */
    @Override
    public void onListViewItemClick(Order entity, int position) {
        GoodsServiceOrderDetailActivity_.intent(activity).mOrderId(entity.getId()).start();
    }

    @Override
    public void clickType(int type, final Order order) {
        // Type 0 cancels after a confirmation dialog, and type 1 opens payment. Any other type is
        // ignored.
        switch (type) {
            case 0:
                //取消订单
                if (!CommonUtility.Utility.isNull(order)) {
                    final DialogExt dialog = CommonUtility.DialogUtility.confirm(activity, "您是否确定取消订单?");
                    dialog.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            postCancelOrder(order);
                            dialog.dismiss();
                        }
                    });
                }
                break;
            case 1:
                //付款 --  商城点击 待付款按钮
                WApplication.mReport.saveOnClick(activity, new ActionInfo("10067", "1001", 244,
                        CommonUtility.formatString(order.getId()), CommonUtility.formatString(mReportIndex)));
                // The payment screen receives only the order id and total payee, wrapped in a new
                // CreateOrder.
                CreateOrder createOrder = new CreateOrder();
                createOrder.setId(order.getId());
                createOrder.setTotalPayee(order.getTotalPayee());
                GoodsAndServicePayActivity_.intent(activity).mCreateOrder(createOrder).start();

                break;

        }
    }

    /**
     * Posts the order id to the confirm-receipt endpoint tagged request_3 and logs the click with
     * the id and the report index.
     */
    @Override
    public void clickId(int id) {
        //确认收货
        HashMap<String, Object> params = NetUtility.getJSONPostMap();
        params.put("id", id);
        mRequestInterceptor.request(activity, "/weitang/shop/order/confirm_receipt", params, AllOrdersFragment.this, R.id.request_3);
        WApplication.mReport.saveOnClick(activity, new ActionInfo("10067", "1001", 310,
                CommonUtility.formatString(id), CommonUtility.formatString(mReportIndex)));
    }

    //取消一个订单
    private void postCancelOrder(Order order) {
        HashMap<String, Object> params = NetUtility.getJSONPostMap();
        params.put("id", order.getId());
        // Tagged request_2, so its success triggers a full reload in onSuccess.
        mRequestInterceptor.request(activity, "/weitang/order/cancel", params, AllOrdersFragment.this, R.id.request_2, true);
    }

    @Override
    public void onSuccess(EventTypeRequest event) {
        // The base handler runs first for every tag, and the branches below add tag-specific work.
        super.onSuccess(event);
        if (R.id.request_2 == event.getTag()) {
            super.initData();
        } else if (R.id.request_5 == event.getTag()) {
            mIsComplete = true;
            // An empty result shows the error view with an empty-orders message and disables
            // pulling on the container; any data re-enables pulling and hides the error container.
            if (mDataSource.size() <= 0) {
                mLayoutErrorContainer.setVisibility(View.VISIBLE);
                mLayoutContainer.setEnabled(false);
                CommonErrorView.addErrorView(activity,mLayoutErrorContainer,new CommonError(R.drawable.icon_error_orders,"你还没有订单","赶紧下几个订单让这个页面变好看"));
            } else {
                mLayoutContainer.setEnabled(true);
                mLayoutErrorContainer.setVisibility(View.GONE);
            }
        } else if (event.getTag() == R.id.request_3) {
            //确认收货,更新数据
            CommonUtility.UIUtility.toast(activity, "确认收货成功");
            // The list is not reloaded directly here; the posted event reaches onEvent, which
            // auto-refreshes.
            EventBus.getDefault().post(new EventTypeOrderStatisticsCount());
        }
    }

    /**
     * Whenever this event is delivered, the list reloads through the container's autoRefresh.
     */
    public void onEvent(EventTypeOrderStatisticsCount eventUpdateOrderList) {
        mLayoutContainer.autoRefresh();
    }
}
