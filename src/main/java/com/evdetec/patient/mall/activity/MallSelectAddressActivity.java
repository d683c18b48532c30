/*
 * Shows the user's shipping addresses in a pull-to-refresh list loaded from the user_address/all
 * endpoint by the base class. The base class calls the init hooks here for params, URL, adapter
 * and footer, and passes each response through parseData. parseData switches between the list and
 * a lazily built empty view and makes sure one address is flagged as default. Tapping an address
 * posts EventChooseAddress and closes the screen; the right nav text opens address management, and
 * the view_temp_id case opens ShippingAddressActivity. Address events received from the bus
 * trigger a reload.
 */
package com.evdetec.patient.mall.activity;

import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.evdetec.patient.R;
import com.evdetec.patient.application.WApplication;
import com.evdetec.patient.mall.adapter.MallSelectAddressAdapter;
import com.evdetec.patient.mall.event.EventAddressIsChange;
import com.evdetec.patient.mall.event.EventNoAddress;
import com.evdetec.patient.mall.view.MallSelectFooterView_;
import com.evdetec.patient.order.activity.ShippingAddressActivity_;
import com.evdetec.patient.order.entity.Address;
import com.evdetec.patient.order.event.EventAddOrEditAddress;
import com.evdetec.patient.order.event.EventChooseAddress;
import com.alnedex.common.activity.BasePullRefreshRecyclerViewActivity;
import com.alnedex.common.adapter.TRecyclerAdapter;
import com.alnedex.common.manager.net.NetUtility;
import com.alnedex.common.manager.net.config.Params;
import com.alnedex.common.utility.CommonUtility;
import com.alnedex.common.widget.effect.button.EffectColorButton;
import com.alnedex.common.widget.pullrecyclerview.utils.RecycleViewDivider;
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

@EActivity
public class MallSelectAddressActivity extends BasePullRefreshRecyclerViewActivity<Address> {

    /**
     * Holds the id carried by the most recent EventAddressIsChange.
     */
    int mDefaultId;
    /**
     * Created on the first empty response and reused afterwards, so later empty responses only
     * change its visibility.
     */
    NoDataView mNoDataView;

    @ViewById
    ViewGroup mRootView;


    @AfterViews
    void afterViews() {
        initActionBar();
        mActionBar.setNavTitle("选择地址");
        mActionBar.setTextNavRight("管理地址");
        super.initData();
        // 1 = vertical orientation
        mRecyclerView.addItemDecoration(new RecycleViewDivider(activity, 1, 0, getResources().getColor(R.color.c_eee)));
    }

    @Override
    public boolean isHideNoMore() {
        return true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Logged on every resume, including each return from the management or editing screens.
        WApplication.mReport.saveOnClick(activity, new ActionInfo("10130", "1000", 88));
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
        return new MallSelectAddressAdapter(activity);
    }

    @Override
    public View initFootView() {
        return MallSelectFooterView_.build(activity);
    }

    @Override
    public List<Address> parseData(JSONObject jsonObject) {
        // The base class turns the JSON into Address objects; this override only adjusts the views
        // and the default flag before returning the same list.
        List<Address> list = super.parseData(jsonObject);

        if (list.isEmpty()) {
            mLayoutContainer.setVisibility(View.GONE);

            // This guard adds the empty view and its button to mRootView only once; without it,
            // each empty refresh would stack another copy.
            if (null == mNoDataView) {
                mNoDataView = NoDataView_.build(activity);
                mNoDataView.setEmptyImage(R.drawable.icon_default_address);
                mNoDataView.setEmptyText("亲爱的用户，您还未添加详细地址。");
                mRootView.addView(mNoDataView);
                EffectColorButton effectColorButton = (EffectColorButton) CommonUtility.UIUtility.inflate(activity, R.layout.view_effect_radius);
                // The button sends its clicks to this activity's onClick, so the button's id
                // decides which case handles it.
                effectColorButton.setOnClickListener(this);
                effectColorButton.setText("添加新地址");
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(getResources().getDimensionPixelSize(R.dimen.size_dp_200)
                        , getResources().getDimensionPixelSize(R.dimen.size_dp_50));
                params.topMargin = getResources().getDimensionPixelSize(R.dimen.size_dp_40);
                effectColorButton.setLayoutParams(params);
                mNoDataView.addView(effectColorButton);
            }

            mNoDataView.setVisibility(View.VISIBLE);
            // Posted on every empty response, not just the first one.
            EventBus.getDefault().post(new EventNoAddress());

        } else {
            mLayoutContainer.setVisibility(View.VISIBLE);
            // Hides the empty view when addresses come back, for example after one is added and
            // the list refreshes.
            if (null != mNoDataView) {
                mNoDataView.setVisibility(View.GONE);
            }

            boolean isContain = false;
            // The loop scans the whole list without breaking early; any address whose getIsDefault
            // returns true counts.
            for (Address address : list) {
                if (address.getIsDefault()) {
                    isContain = true;
                }
            }

            // Without a default address the first one is marked as default
            if (!isContain) {
                // Index 0 exists because this branch runs only for a non-empty list; with three
                // addresses and none marked default, for example, the first gets isDefault 1 in
                // the parsed list, and no request is sent here.
                list.get(0).setIsDefault(1);
            }
        }
        return list;
    }

    @Override
    @Click(R.id.view_temp_id)
    public void onClick(View view) {
        super.onClick(view);
        switch (view.getId()) {
            case R.id.ll_nav_right:
                MallManagementAddressActivity_.intent(activity).start();
                break;
            case R.id.view_temp_id:
                // Opens the address editor with mSize set to 0.
                ShippingAddressActivity_.intent(activity).mSize(0).start();
                break;
        }
    }

    @Override
    public void onListViewItemClick(Address address) {
        // The chosen address goes back to the caller through the bus before this screen closes.
        EventBus.getDefault().post(new EventChooseAddress(address));
        finish();
    }

    public void onEvent(EventAddressIsChange event) {
        // Reloads the list, records the new id and then broadcasts EventAddOrEditAddress; if this
        // activity is registered on the bus, it receives that event as well and refreshes a second
        // time.
        doRefresh();
        mDefaultId = event.getId();
        EventBus.getDefault().post(new EventAddOrEditAddress());
    }

    public void onEvent(EventAddOrEditAddress event) {
        // Any add or edit reloads the list, so the empty-view and default-flag logic in parseData
        // runs again.
        doRefresh();
    }
}
