/*
 * Shows a step card whose operation area holds a coin reward, driven by network calls instead of
 * the local record store. afterView sets up the card, registers both click targets with the
 * application's login filter, and requests the home config from the steps exchange service. The
 * config response sets mConfig and the two income fields and chooses the operation area's look.
 * That look is either a running total with an ok icon or a claim prompt with yesterday's amount.
 * Clicking the prompt calls receive, which uses mReceiving to block repeat claims. On success,
 * receive marks the config as exchanged and adds yesterday's amount to the total locally.
 * setData(int) fills in the step count and the distance to the goal from the value it is given.
 */
package com.evdetec.patient.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.evdetec.patient.R;
import com.evdetec.patient.activities.pedometer.entity.Config;
import com.evdetec.patient.application.WApplication;
import com.alnedex.common.net.ApiProcess;
import com.alnedex.common.net.ApiProcess_;
import com.alnedex.common.net.OnApiCallBackListener;
import com.alnedex.common.net.ServiceManager;
import com.alnedex.common.utility.CommonUtility;
import com.alnedex.pd.activity.WebViewHelpActivity;
import com.alnedex.pd.api.IStepsExchangeService;
import com.alnedex.pd.application.PDApplication;
import com.alnedex.pd.user.utility.UserUtility;
import com.alnedex.pd.user.utility.UserUtility_;
import com.alnedex.pd.utility.WebUtility;
import com.alnedex.report.ActionInfo;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EViewGroup;
import org.json.JSONObject;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

@EViewGroup
public class RecordStepCardView extends BaseRecordCardView {

    /**
     * mConfig stays null until a config response succeeds. onClick checks for null before it
     * allows a claim.
     */
    Config    mConfig;
    UserUtility mUserUtility;
    PDApplication     mApplication;
    /**
     * The goal shown in the description text. The remaining steps are computed from it.
     */
    private int mTotalStepCount = 10000;

    private float     mYesterdayIncome;
    private float     mTotalIncome;
    /**
     * True while a claim request is in flight. Only onNext and onError clear it, and onCompleted
     * does not.
     */
    private boolean   mReceiving;
    public RecordStepCardView(Context context) {
        super(context);

    }

    public RecordStepCardView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }

    @Override
    public void getDataByDB() {

    }

    @AfterViews
    public void afterView() {
        super.initView();
        setTitleIcon(R.drawable.icon_record_card_step, "幸运走");
        mApplication = (PDApplication) getContext().getApplicationContext();
        // Registering both ids lets doFilterLogin in onClick step in for clicks on either area.
        mApplication.putFilterKey(this, R.id.mLayoutOperation);
        mApplication.putFilterKey(this, R.id.mFlexContainer);
        // The ok icon is shown until the config response replaces it.
        mImageOperation.setImageResource(R.drawable.icon_record_card_ok);
        mUserUtility = UserUtility_.getInstance_(getContext());
        getData();
    }

    public void getData(){
        // Errors are not shown to the user. onFail only sets a zero-total fallback.
        ApiProcess_.getInstance_(getContext()).executeWithoutShowErrorAndDialog(getContext(),
                ServiceManager.createService(getContext(), IStepsExchangeService.class).homeConfig(),
                new OnApiCallBackListener<JSONObject>()
                {

                    @Override
                    public void onSuccess(JSONObject jsonObject) {
                        mConfig = CommonUtility.JSONObjectUtility.convertJSONObject2Obj(jsonObject.optJSONObject("domain"), Config.class);
                        mYesterdayIncome = mConfig.getYesterdayAmount();
                        mTotalIncome = mConfig.getSumAmount();
                        // A claim prompt appears only when the reward is not yet exchanged and
                        // yesterday's amount is at least 0.01. For example, not exchanged with 0.5
                        // yesterday shows the claim text with 0.5 to one decimal. Exchanged, or
                        // 0.005 yesterday, shows the total instead.
                        if(mConfig.isIsExchange() || (!mConfig.isIsExchange() && mYesterdayIncome < 0.01)) {
                            mImageOperation.setImageResource(R.drawable.icon_record_card_ok);
                            mTextOperation.setText("累计捡到\n" + CommonUtility.Utility.formatDouble(mTotalIncome, 1) + "金币");
                        }
                        else {
                            mImageOperation.setImageResource(R.drawable.icon_record_card_dollar);
                            mTextOperation.setText("点击领取\n" + CommonUtility.Utility.formatDouble(mYesterdayIncome, 1) + "金币");
                        }
                    }

                    @Override
                    public void onFail(Context context, ApiProcess.Params params, JSONObject content) {
                        // On failure mConfig is not set. If no earlier response succeeded, it
                        // stays null and later clicks on the operation area do not claim.
                        mImageOperation.setImageResource(R.drawable.icon_record_card_ok);
                        mTextOperation.setText("累计捡到\n" + 0 + "金币");
                    }
                });
    }

    public void setData(int stepCount) {
        showDataView();
        // For example, 12000 steps shows the goal as reached, and 6500 steps shows 3500 steps left
        // (10000 minus 6500).
        if (stepCount > 10000) {
            mTextDesc.setText("目标"+ mTotalStepCount + "步，已达成！");
        } else {
            mTextDesc.setText(CommonUtility.formatString("目标", mTotalStepCount, "，还差", mTotalStepCount - stepCount, "步"));
        }
        mTextA.setText(stepCount + "");
        mTextUnitA.setText("步");
        mViewLine.setVisibility(View.GONE);
        mTextB.setVisibility(View.GONE);
        mTextUnitB.setVisibility(View.GONE);
    }

    @Override
    public void onClick(View v)
    {
        // If the login filter handles this click, nothing else runs.
        if(mApplication.doFilterLogin(this, v.getId()))
            return;
        if (v.getId() == R.id.mLayoutOperation)
        {
            WApplication.mReport.saveOnClick(getContext(), new ActionInfo("10136", "1003", 104));
            // Only claim when the config is loaded, not yet exchanged and there is something to claim
            if (mReceiving || mConfig == null || mConfig.isIsExchange() || (!mConfig.isIsExchange() && mConfig.getYesterdayAmount() < 0.01))
                return;
            receive();
        } else if (v.getId() == R.id.mFlexContainer) {
            // The target URL comes from shared preferences, with a default scheme URL. checkUrl
            // decides whether it opens in the help web view, and otherwise go2SpecActivity is
            // tried. The report call on the next line runs either way.
            String urlStr = CommonUtility.SharedPreferencesUtility.getString(getContext(), "luck_step_url", "alnedex://luckywalking");
            if(CommonUtility.Utility.checkUrl(urlStr))
            {
                WebViewHelpActivity.go2Page(getContext(), "", urlStr);
            }else if(WebUtility.go2SpecActivity(getContext(), urlStr));
            WApplication.mReport.saveOnClick(getContext(), new ActionInfo("10136", "1004", 255, "104"));
        }
    }

    public void receive() {
        // Set before the request starts, so a second click returns early in onClick until a result
        // arrives.
        mReceiving = true;
        // The request runs on the io scheduler and its callbacks are observed on the main thread,
        // so the view changes in onNext happen there.
        ServiceManager.createService(getContext(), IStepsExchangeService.class).
                receive().subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Subscriber<JSONObject>()
        {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {
                mReceiving = false;
                e.printStackTrace();
            }

            @Override
            public void onNext(JSONObject jsonObject) {
                // Marking the config as exchanged makes later clicks return early, without
                // fetching the config again.
                mConfig.setIsExchange(true);
                mReceiving = false;
                mImageOperation.setImageResource(R.drawable.icon_record_card_ok);
                // The total is updated locally. For example, a total of 12.3 plus 0.5 from
                // yesterday displays 12.8.
                mTotalIncome += mYesterdayIncome;
                mTextOperation.setText("累计捡到\n" + CommonUtility.Utility.formatDouble(mTotalIncome, 1) + "金币");
            }
        });
    }
}
