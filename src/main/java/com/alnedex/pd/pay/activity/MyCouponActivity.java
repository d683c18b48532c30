/*
 * Lists coupons and, when opened for an order, lets one be picked. initView picks the source by
 * the extras: goods lines first, then a nonzero service id, else every coupon of the user. The
 * goods request answers through its own callback, and the others through onSuccess under the
 * request_1 tag; both end in showCoupons. showCoupons refills mCoupons in place and notifies the
 * adapter, so row positions and mCoupons indexes stay the same. A tap reads mCoupons at that
 * position, posts it as EventCoupon and closes the screen, but only when isChoosing holds.
 */
package com.alnedex.pd.pay.activity;

import android.content.Context;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.alnedex.common.adapter.TAdapter;
import com.alnedex.common.event.EventTypeRequest;
import com.alnedex.common.manager.net.NetUtility;
import com.alnedex.common.net.OnApiCallBackListener;
import com.alnedex.common.net.ServiceManager;
import com.alnedex.common.utility.CommonUtility;
import com.alnedex.pd.R;
import com.alnedex.pd.activity.PDBaseActivity;
import com.alnedex.pd.api.IShopService;
import com.alnedex.pd.pay.entity.Coupon;
import com.alnedex.pd.pay.event.EventCoupon;

import de.greenrobot.event.EventBus;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.ViewById;
import org.joda.time.DateTime;
import org.json.JSONObject;

/**
 * Coupons. Opened alone it lists all the user's coupons (/weitang/coupon/patients/fetch_all).
 * Opened for an order it lists the coupons the order can use, to pick one (EventCoupon tells the
 * order, and the screen closes): those for the goods ordered (mCouponList, IShopService.getCouponList)
 * or for the service ordered (mServiceId: /weitang/coupon/patients/fetch/{serviceId}).
 */
@EActivity(R.layout.activity_pd_my_coupon)
public class MyCouponActivity extends PDBaseActivity implements AdapterView.OnItemClickListener {

    /**
     * One line of an order, for asking which coupons it can use: the goods, how many, its
     * specification (null: none) and the kind of line (1: goods).
     */
    public static class GoodsCoup implements Serializable {

        private int goodsId;
        private int type;
        private int goodsNum;
        private Integer specificationId;

        public void setGoodsId(int goodsId) {
            this.goodsId = goodsId;
        }

        public void setType(int type) {
            this.type = type;
        }

        public void setGoodsNum(int goodsNum) {
            this.goodsNum = goodsNum;
        }

        public void setSpecificationId(Integer specificationId) {
            this.specificationId = specificationId;
        }
    }

    /**
     * When not null, these are the goods lines sent to getCouponList; it wins over mServiceId in
     * initView, and even an empty list makes the screen a picker.
     */
    @Extra
    ArrayList<GoodsCoup> mCouponList;
    /**
     * Sent only as the serviceType parameter of the service request.
     */
    @Extra
    int mServiceType;
    /**
     * Zero stands for no service: only a nonzero id selects the service request.
     */
    @Extra
    int mServiceId;

    @ViewById
    ListView mListCoupon;
    @ViewById
    TextView mTextEmpty;

    /**
     * Final and refilled in place, so its indexes match the row positions that onItemClick reads.
     */
    private final List<Coupon> mCoupons = new ArrayList<Coupon>();
    private CouponAdapter mAdapter;

    /** Whether a coupon is picked for an order (else the user's coupons are only shown). */
    private boolean isChoosing() {
        return mCouponList != null || mServiceId != 0;
    }

    @AfterViews
    void initView() {
        initActionBar();
        mActionBar.setNavTitle(isChoosing() ? "选择优惠券" : "我的优惠券");
        mAdapter = new CouponAdapter(activity);
        mAdapter.updateData(mCoupons);
        mListCoupon.setAdapter(mAdapter);
        mListCoupon.setOnItemClickListener(this);
        if (mCouponList != null) {
            mApiProcess.execute(activity, ServiceManager.createService(activity, IShopService.class).getCouponList(mCouponList),
                    new OnApiCallBackListener<JSONObject>() {
                        @Override
                        public void onSuccess(JSONObject data) {
                            showCoupons(data);
                        }
                    });
        } else if (mServiceId != 0) {
            // The int id goes into the path, e.g. id 12 gives /weitang/coupon/patients/fetch/12,
            // with mServiceType added as a query parameter.
            mRequestInterceptor.request(activity, String.format("/weitang/coupon/patients/fetch/%s", mServiceId),
                    NetUtility.getJSONGetMap().params("serviceType", mServiceType), this, R.id.request_1, true);
        } else {
            mRequestInterceptor.request(activity, "/weitang/coupon/patients/fetch_all", NetUtility.getJSONGetMap(), this, R.id.request_1, true);
        }
    }

    @Override
    public void onSuccess(EventTypeRequest event) {
        // The base class handles the event first; the tag check keeps the answers of other
        // requests from replacing the coupons.
        super.onSuccess(event);
        if (event.getTag() == R.id.request_1) {
            showCoupons(event.getData());
        }
    }

    private void showCoupons(JSONObject data) {
        // Clearing first makes a second answer replace the list instead of appending to it.
        mCoupons.clear();
        mCoupons.addAll(CommonUtility.JSONObjectUtility.convertJSONArray2Array(data.optJSONArray("itemList"), Coupon.class));
        mAdapter.notifyDataSetChanged();
        // The empty text shows only when the answer held no coupons.
        mTextEmpty.setVisibility(mCoupons.isEmpty() ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (isChoosing()) {
            // Outside picking, a tap does nothing; here the chosen coupon is posted on the default
            // EventBus and the screen then closes.
            EventBus.getDefault().post(new EventCoupon(mCoupons.get(position)));
            finish();
        }
    }

    /**
     * Coupons: the value, the name and the last day of use.
     */
    static class CouponAdapter extends TAdapter<Coupon> {

        CouponAdapter(Context context) {
            // The holder class handed to TAdapter inflates each row in createViewAndMapHolder and
            // fills it in populateItemView.
            super(context, ViewHolderCoupon.class);
        }

        class ViewHolderCoupon extends TAdapter<Coupon>.ViewHolderObj {

            TextView mTextValue;
            TextView mTextName;
            TextView mTextEndTime;

            @Override
            protected void populateItemView(View convertView, Coupon coupon, int position) {
                mTextValue.setText(CommonUtility.formatString("￥", CommonUtility.Utility.formatDouble2String(coupon.getValue(), 2)));
                mTextName.setText(coupon.getName());
                // Joda's DateTime(long) reads endTime as epoch milliseconds in the device's
                // default time zone, so the shown day can shift with the zone.
                mTextEndTime.setText(CommonUtility.formatString("有效期至 ", new DateTime(coupon.getEndTime()).toString("yyyy-MM-dd")));
            }

            @Override
            protected View createViewAndMapHolder() {
                // Inflated without a parent, so the inflater does not apply the root layout
                // parameters from item_pd_coupon.
                View view = mInflater.inflate(R.layout.item_pd_coupon, null);
                mTextValue = (TextView) view.findViewById(R.id.mTextValue);
                mTextName = (TextView) view.findViewById(R.id.mTextName);
                mTextEndTime = (TextView) view.findViewById(R.id.mTextEndTime);
                return view;
            }
        }
    }
}
