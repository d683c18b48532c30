/*
 * Lets the user pick a glucose meter model for a box and binds it through a network request. Each
 * GlucoseMeter in the mListData extra becomes one ChooseGlucoseMeterView row, added in list order.
 * The row matching the box's current type starts selected, and a large header shows that meter's
 * image and name. Rows report choices through onResultData, which updates the header and deselects
 * the other rows. The action bar's confirm button posts the box serial and chosen type. On success
 * it broadcasts EventBindBoxStatus.
 */
package com.alnedex.py.bluetooth.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alnedex.common.event.EventTypeRequest;
import com.alnedex.common.manager.net.NetUtility;
import com.alnedex.common.utility.CommonUtility;
import com.alnedex.common.widget.image.ImageLoaderView;
import com.alnedex.pd.db.entity.GlucoseMeter;
import com.alnedex.py.PYBaseActivity;
import com.alnedex.py.R;
import com.alnedex.py.bluetooth.entity.ConfidantBoxStatus;
import com.alnedex.py.bluetooth.event.EventBindBoxStatus;
import com.alnedex.py.bluetooth.view.ChooseGlucoseMeterView;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.ViewById;

@EActivity
public class ChooseGlucoseMeterActivity extends PYBaseActivity implements ChooseGlucoseMeterView.OnResultListener{

    @Extra
    ArrayList<GlucoseMeter> mListData;
    @Extra
    ConfidantBoxStatus      mConfidantStatus;
    @ViewById
    LinearLayout            mLinearGroup;
    @ViewById
    TextView                mTextGlucoseTitle;
    @ViewById
    ImageLoaderView         mImageBigShow;

    /**
     * isCancel becomes true when a row reports id -1. mGlucoseMeterResult holds the current choice
     * and is null until a row is picked or after a cancel.
     */
    private boolean         isCancel           = false;
    private GlucoseMeter    mGlucoseMeterResult;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_choose_glucose_meter);
    }

    @AfterViews
    void initViews() {
        initActionBar();
        mActionBar.setTextNavRight("确定");
        mActionBar.setNavTitle("选择血糖仪型号");

        // With a null list no rows are built, and the header keeps its layout defaults.
        if (!CommonUtility.Utility.isNull(mListData)) {
            initData(mListData);
        }
    }

    private void initData(List<GlucoseMeter> tempList) {
        // Clearing first keeps child index i equal to list index i, which onResultData relies on
        // when deselecting rows.
        mLinearGroup.removeAllViews();

        for (int i = 0; i < tempList.size(); i++) {
            final GlucoseMeter glucoseMeter = tempList.get(i);
            ChooseGlucoseMeterView view = new ChooseGlucoseMeterView(activity);
            // Only when the box has a stored type does the matching row get selected, with its
            // image and name in the header. For example, with types A, B, C and a stored B, only
            // the second row is selected. If no row matches, the header is left unchanged. With no
            // status or no stored type, the header shows the first meter.
            if (!CommonUtility.Utility.isNull(mConfidantStatus)) {
                if (!CommonUtility.Utility.isNull(mConfidantStatus.getGlucoseMeterType())) {
                    if (mConfidantStatus.getGlucoseMeterType().equals(glucoseMeter.getGlucoseMeterType())) {
                        view.setSelect(true, false);
                        mImageBigShow.loadImage(glucoseMeter.getPic());
                        mTextGlucoseTitle.setText(glucoseMeter.getCname());
                    }
                } else {
                    mImageBigShow.loadImage(tempList.get(0).getPic());
                    mTextGlucoseTitle.setText(tempList.get(0).getCname());
                }
            } else {
                mImageBigShow.loadImage(tempList.get(0).getPic());
                mTextGlucoseTitle.setText(tempList.get(0).getCname());
            }

            view.setListener(this);
            view.initData(glucoseMeter);
            mLinearGroup.addView(view);
        }
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        // Only the confirm button is handled, and nothing happens when no box status was passed
        // in.
        if (view.getId() == R.id.ll_nav_right) {
            if (!CommonUtility.Utility.isNull(mConfidantStatus)) {
                // A new choice triggers binding. With no choice, the user is asked to pick one if
                // the box has no type yet or the last row action was a cancel. Otherwise the
                // screen closes and the existing binding is kept.
                if (!CommonUtility.Utility.isNull(mGlucoseMeterResult)) {
                    bindGlucoseMeter(mConfidantStatus.getSn(), mGlucoseMeterResult.getGlucoseMeterType());
                } else if (CommonUtility.Utility.isNull(mConfidantStatus) || CommonUtility.Utility.isNull(mConfidantStatus.getGlucoseMeterType()) || isCancel) {
                    CommonUtility.UIUtility.toast(activity, "请选择一个血糖仪");                    
                } else {
                    finish();
                }               
            }
        }
    }
    private void bindGlucoseMeter(String sn, String glucoseMeterType) {
        // The base POST map from NetUtility gets the box serial and meter type added. The reply
        // comes back through onSuccess.
        HashMap<String, Object> params = NetUtility.getJSONPostMap();
        params.put("sn", sn);
        params.put("glucoseMeterType", glucoseMeterType);
        mRequestInterceptor.request(activity, "/weitang/miyoubox/set_glucose_meter", params, this);
    }

    @Override
    public void onSuccess(EventTypeRequest event) {
        super.onSuccess(event);
        // Other screens listening on EventBus learn that the box binding changed.
        EventBus.getDefault().post(new EventBindBoxStatus());
        CommonUtility.UIUtility.toast(activity, "血糖仪绑定成功");
    }

    @Override
    public void onResultData(GlucoseMeter glucoseMeter) {
        if (CommonUtility.Utility.isNull(glucoseMeter)) {
            return;
        }
        // An id of -1 is how a row reports a cancel. It clears the choice instead of selecting.
        if (glucoseMeter.getId() != -1) {
            mGlucoseMeterResult = glucoseMeter;
            mImageBigShow.loadImage(glucoseMeter.getPic());
            mTextGlucoseTitle.setText(glucoseMeter.getCname());
            // Every row whose meter id differs from the chosen one is deselected, matched by
            // position against mListData.
            for (int i = 0; i < mListData.size(); i++) {
                if (glucoseMeter.getId() != mListData.get(i).getId()) {
                    ChooseGlucoseMeterView view = (ChooseGlucoseMeterView) mLinearGroup.getChildAt(i);
                    view.setSelect(false, false);
                }
            }
        } else {
            CommonUtility.DebugLog.log("取消");
            isCancel = true;
            mGlucoseMeterResult = null;
        }
    }
}
