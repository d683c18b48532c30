/*
 * Shows one points record. afterView either renders the record passed as an extra or, when only
 * mCreditId came, requests the points history. onSuccess then scans its itemList for the item
 * whose id equals mCreditId, converts that item into a ScoreRecord and renders it, or toasts when
 * no item matches.
 */
package com.evdetec.patient.integral.activity;

import android.widget.TextView;

import com.evdetec.patient.R;
import com.evdetec.patient.WBaseActivity;
import com.alnedex.common.event.EventTypeRequest;
import com.alnedex.common.manager.net.NetUtility;
import com.alnedex.common.utility.CommonUtility;
import com.alnedex.common.widget.image.ImageLoaderView;
import com.alnedex.pd.entity.ScoreRecord;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.ViewById;
import org.joda.time.DateTime;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * One change of the user's points: its icon, amount ("+5" earned, "-100" spent), what it was for
 * and when. It is given (mScoreRecord, from the points history), or only its id (mCreditId: a push
 * or a private letter about points earned), then looked up in the points history
 * (~/credits/patients/fetch_history).
 */
@EActivity(R.layout.activity_fetch_credit_detail)
public class FetchCreditDetailActivity extends WBaseActivity {

    /**
     * The request sends only the map from NetUtility.getJSONGetMap(), so a record is found only if
     * this history's itemList contains it.
     */
    public static final String URL_CREDIT_HISTORY = "/weitang/credits/patients/fetch_history";

    @Extra
    ScoreRecord mScoreRecord;
    @Extra
    String      mCreditId;

    @ViewById
    ImageLoaderView mImageCreditLogo;
    @ViewById
    TextView        mTextAmount, mTextDescription, mTextTime;

    @AfterViews
    public void afterView() {
        initActionBar();
        mActionBar.setNavTitle("积分详情");
        if (mScoreRecord != null) {
            showScoreRecord();
        } else {
            // With no record given, it is looked up by mCreditId in the history, and the answer
            // returns to onSuccess tagged request_1.
            mRequestInterceptor.request(activity, URL_CREDIT_HISTORY, NetUtility.getJSONGetMap(), this, R.id.request_1);
        }
    }

    @Override
    public void onSuccess(EventTypeRequest eventTypeRequest) {
        super.onSuccess(eventTypeRequest);
        if (eventTypeRequest.getTag() == R.id.request_1) {
            JSONArray history = eventTypeRequest.getData().optJSONArray("itemList");
            // A missing itemList ends the loop at once, which falls through to the not-found
            // toast.
            for (int i = 0; history != null && i < history.length(); i++) {
                JSONObject item = history.optJSONObject(i);
                if (item.optString("id").equals(mCreditId)) {
                    mScoreRecord = CommonUtility.JSONObjectUtility.convertJSONObject2Obj(item, ScoreRecord.class);
                    showScoreRecord();
                    return;
                }
            }
            CommonUtility.UIUtility.toast(activity, "没有找到这条积分记录");
        }
    }

    private void showScoreRecord() {
        mImageCreditLogo.loadImage(mScoreRecord.getCreditLogo(), R.drawable.ic_launcher);
        // Only positive amounts get an added plus, so 5 shows as "+5". Zero shows "0", and -100
        // keeps its own minus sign.
        mTextAmount.setText(mScoreRecord.getAmount() > 0 ? "+" + mScoreRecord.getAmount() : String.valueOf(mScoreRecord.getAmount()));
        mTextDescription.setText(mScoreRecord.getDescription());
        if (mScoreRecord.getCreateTime() != null) {
            mTextTime.setText(new DateTime(mScoreRecord.getCreateTime()).toString("yyyy.MM.dd HH:mm"));
        }
    }
}
