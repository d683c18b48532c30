/*
 * Lists the user's shipping addresses in a single unpaged load and lets them add, edit, delete or
 * mark a default address. parseData makes sure one address is flagged as default: if none is, it
 * marks the first one locally and sends a PUT request to the server. When the list is empty,
 * parseData hides it and shows a lazily built no-data view with an add button. After a delete
 * (request_1) or set-default (request_2) succeeds the list refreshes, and an EventAddOrEditAddress
 * also triggers a refresh. Every successful request posts EventAddressIsChange carrying
 * mDefaultId.
 */
package com.evdetec.patient.mall.activity;

import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.evdetec.patient.R;
import com.evdetec.patient.application.WApplication;
import com.evdetec.patient.mall.adapter.MallManagementAddressAdapter;
import com.evdetec.patient.mall.event.EventAddressIsChange;
import com.evdetec.patient.order.activity.ShippingAddressActivity_;
import com.evdetec.patient.order.entity.Address;
import com.evdetec.patient.order.event.EventAddOrEditAddress;
import com.alnedex.common.activity.BasePullRefreshRecyclerViewActivity;
import com.alnedex.common.adapter.TRecyclerAdapter;
import com.alnedex.common.event.EventTypeRequest;
import com.alnedex.common.manager.net.NetUtility;
import com.alnedex.common.manager.net.config.Params;
import com.alnedex.common.utility.CommonUtility;
import com.alnedex.common.widget.DialogExt;
import com.alnedex.common.widget.effect.button.EffectColorButton;
import com.alnedex.pd.view.empty.NoDataView;
import com.alnedex.pd.view.empty.NoDataView_;
import com.alnedex.report.ActionInfo;

import de.greenrobot.event.EventBus;

import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;
import org.json.JSONObject;

/**
 * Class : MallManagementAddressActivity
 * Description : 管理地址列表
 */

@EActivity
public class MallManagementAddressActivity extends BasePullRefreshRecyclerViewActivity<Address> implements MallManagementAddressAdapter.OnEditAddressListener {
    @ViewById
    ViewGroup mRootView;
    /**
     * Built on the first empty result and then kept, so later results only toggle its visibility.
     */
    NoDataView mNoDataView;
    /**
     * Id of the default address found by the last parse, or 0 when the list was empty. It is the
     * value posted in EventAddressIsChange.
     */
    int mDefaultId;

    @Override
    protected void onResume() {
        super.onResume();
        WApplication.mReport.saveOnClick(activity, new ActionInfo("10129", "1000", 88));
    }

    @AfterViews
    void afterViews() {
        initActionBar();
        mActionBar.setNavTitle("管理地址");
        mActionBar.setTextNavRight("添加地址");
        super.initData();
    }

    @Override
    public Params initParams() {
        return NetUtility.getJSONGetMap();
    }

    @Override
    public String initUrl() {
        return "/weitang/shop/user_address/all";
    }

    @Override
    public TRecyclerAdapter<Address> initAdapter() {
        MallManagementAddressAdapter addressAdapter = new MallManagementAddressAdapter(activity);
        addressAdapter.setOnEditAddressListener(this);
        return addressAdapter;
    }

    /**
     * Address count from the last non-empty parse. It is passed to ShippingAddressActivity_ when
     * adding or editing an address.
     */
    int mSize;

    @Override
    public List<Address> parseData(JSONObject object) {
        List<Address> addresses = super.parseData(object);
        if (addresses != null && !addresses.isEmpty()) {
            mSize = addresses.size();
            if (mSize == 1) {
                // With only one address, its checkbox is hidden.
                addresses.get(0).setIsNotShowCheckBox(true);
            }
            boolean isDefault = false;
            // The loop stops at the first address whose flag is true. For flags [false, true,
            // true], mDefaultId becomes the id of the second address.
            for (Address address : addresses) {
                if (!isDefault) {
                    isDefault = address.getIsDefault();
                }
                if (isDefault) {
                    mDefaultId = address.getId();
                    break;
                }
            }
            if (!isDefault) {
                // No address is flagged, so the first one is marked default on screen and on the
                // server. That request's success under request_2 triggers a second refresh.
                addresses.get(0).setIsDefault(1);
                setDefaultAddress(addresses.get(0).getId());
                mDefaultId = addresses.get(0).getId();
            }
            mLayoutContainer.setVisibility(View.VISIBLE);
            if (mNoDataView != null) {
                mNoDataView.setVisibility(View.GONE);
            }
        } else {
            // For an empty or null list, the list container is hidden and the default id is
            // cleared to 0.
            mLayoutContainer.setVisibility(View.GONE);
            mDefaultId = 0;
            if (mNoDataView == null) {
                mNoDataView = NoDataView_.build(activity);
                mNoDataView.setEmptyImage(R.drawable.icon_default_address);
                mNoDataView.setEmptyText("亲爱的用户，您还未添加详细地址。");
                mRootView.addView(mNoDataView);

                EffectColorButton emptyText = (EffectColorButton) CommonUtility.UIUtility.inflate(activity, R.layout.view_effect_radius);
                // Clicks on the add button are sent to this activity's onClick.
                emptyText.setOnClickListener(this);

                emptyText.setText("添加新地址");
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(getResources().getDimensionPixelSize(R.dimen.size_dp_200),
                        getResources().getDimensionPixelSize(R.dimen.size_dp_50));
                params.topMargin = this.getResources().getDimensionPixelSize(R.dimen.size_dp_40);
                emptyText.setLayoutParams(params);
                mNoDataView.addView(emptyText);
            }
            mNoDataView.setVisibility(View.VISIBLE);
        }

        return addresses;
    }

    @Override
    public boolean isHideNoMore() {
        return true;
    }

    @Override
    @Click(2131690970)
    public void onClick(View view) {
        super.onClick(view);
        switch (view.getId()) {
            // view_temp_id opens the address form with size 0, while the nav-bar right button
            // opens it with the current mSize.
            case R.id.view_temp_id:
                ShippingAddressActivity_.intent(activity).mSize(0).start();
                break;
            case R.id.ll_nav_right:
                ShippingAddressActivity_.intent(activity).mSize(mSize).start();
                break;
            default:
                break;
        }
    }

    @Override
    public void defaultOrDelete(int type, Address address) {
        if (CommonUtility.Utility.isNull(address)) {
            return;
        }
        final int id = address.getId();
        if (type == 1) {
            setDefaultAddress(id);
        } else if (type == 3) {
            final DialogExt dialog = CommonUtility.DialogUtility.confirm(activity, "确定要删除该地址吗?");
            dialog.getOKBtn().setText("确定");

            dialog.getCancelBtn().setText("取消");
            dialog.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    deleteAddress(id);
                }
            }, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
        } else if (type == 2) {
            ShippingAddressActivity_.intent(activity).mAddress(address).mSize(mSize).start();
        }
    }

    @Override
    public boolean isNeedLoadMore() {
        // The list has no paging, so load-more is off both here and on the container in
        // initListViewOperate.
        return false;
    }

    @Override
    public void initListViewOperate() {
        mLayoutContainer.setLoadMoreEnable(false);
    }

    private void deleteAddress(int id) {
        Params params = NetUtility.getJSONDeleteMap();
        // The report URL keeps the "{id}" template, while the request URL below carries the real
        // id.
        NetUtility.addReportUrl(params, "/shop/user_address/delete/{id}");
        // The id is formatted into the path, so id 15 gives
        // "/weitang/shop/user_address/delete/15".
        mRequestInterceptor.request(activity, String.format("/weitang/shop/user_address/delete/%s", id), params, this, R.id.request_1);
    }

    private void setDefaultAddress(int id) {
        Params params = NetUtility.getJSONPutMap();
        mRequestInterceptor.request(activity, String.format("/weitang/shop/user_address/default/%s", id), params, this, R.id.request_2);
    }

    public void onEvent(EventAddOrEditAddress event) {
        // Any add or edit event reloads the list, which runs parseData again and updates
        // mDefaultId.
        doRefresh();
    }

    @Override
    public void onSuccess(EventTypeRequest event) {
        super.onSuccess(event);
        int tag = event.getTag();
        if (R.id.request_1 == tag) {
            CommonUtility.UIUtility.toast(activity, "删除成功");
            doRefresh();
        } else if (R.id.request_2 == tag) {
            doRefresh();
        }
        // 通知默认地址变更
        EventBus.getDefault().post(new EventAddressIsChange(mDefaultId));
    }
}
