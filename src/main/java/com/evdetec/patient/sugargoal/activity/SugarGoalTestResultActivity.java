/*
 * Shows one goal evaluation result: the patient's name, age, avatar and diabetes duration, three
 * tip texts, and one table row per scheme. Each row's set button sends that scheme's four limits
 * to "patient/goal/update". The same values are copied into the inherited manage-goal entity
 * first, and onSuccess refreshes it, shows a toast and records a report. A shared ActionInfo
 * carries the report, with param1 switched between "target_askdoc" and "target_set".
 */
package com.evdetec.patient.sugargoal.activity;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evdetec.patient.R;
import com.evdetec.patient.application.WApplication;
import com.evdetec.patient.doctor.activity.DoctorGoalListActivity_;
import com.evdetec.patient.sugargoal.entity.Config;
import com.evdetec.patient.sugargoal.entity.Schemes;
import com.evdetec.patient.sugargoal.entity.SugarEvaluationResult;
import com.alnedex.common.event.EventTypeRequest;
import com.alnedex.common.utility.CommonUtility;
import com.alnedex.common.widget.ImageLoaderView;
import com.alnedex.common.widget.effect.button.EffectColorButton;
import com.alnedex.pd.patient.activity.UpdateUserInfoBaseActivity;
import com.alnedex.report.ActionInfo;

import java.util.HashMap;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_sugar_goal_test_result)
public class SugarGoalTestResultActivity extends UpdateUserInfoBaseActivity {
    /**
     * One object reused for both reports; param1 is overwritten just before each saveOnClick.
     */
    ActionInfo mActionInfo = new ActionInfo(36);

    @ViewById(R.id.image_user_avatar)
    ImageLoaderView                mImageUserAvatar;
    @ViewById(R.id.text_user_name)
    TextView                       mTextUserName;
    @ViewById(R.id.text_user_age)
    TextView                       mTextUserAge;
    @ViewById(R.id.text_user_diabetes_ages)
    TextView                       mTextDiabetesAge;
    @ViewById(R.id.text_you_know)
    TextView                       mTextYouKnow;
    @ViewById(R.id.text_guide_tips)
    TextView                       mTextGuideTips;
    @ViewById(R.id.text_target_tips)
    TextView                       mTextTargetTips;
    @ViewById(R.id.linear_sugar_goal_table)
    LinearLayout                   mLinearTable;

    @Extra
    SugarEvaluationResult          mSugarEvaluationResult;

    private View                   mViewTable;

    @AfterViews
    void initViews() {
        initActionBar();
        mActionBar.setNavTitle("评估结果");
        initData();
    }

    private void initData() {
        // Nothing is filled in unless both the result and its config are present.
        if (!CommonUtility.Utility.isNull(mSugarEvaluationResult)) {
            Config config = mSugarEvaluationResult.config;
            if (!CommonUtility.Utility.isNull(config)) {
                mTextUserName.setText(mSugarEvaluationResult.assignName);
                // An age of 0 is shown as "不清楚" instead of the number.
                if(0 != mSugarEvaluationResult.age) {
                    mTextUserAge.setText(mSugarEvaluationResult.age + "");
                } else {
                    mTextUserAge.setText("不清楚");
                }
                mImageUserAvatar.loadImage(mPatient.avatar);

                // sickTime is split into whole years and leftover months. 27 shows "2年3个月", 24
                // shows "2年", 5 shows "5个月", and 0 shows "0".
                int sickTime = mSugarEvaluationResult.sickTime;
                int year = sickTime / 12;
                int month = sickTime % 12;

                if (year > 0 && month > 0) {
                    mTextDiabetesAge.setText(year + "年" + month + "个月");
                } else if (year > 0 && month == 0) {
                    mTextDiabetesAge.setText(year + "年");
                } else if (year == 0 && month > 0) {
                    mTextDiabetesAge.setText(month + "个月");
                } else {
                    mTextDiabetesAge.setText("0");
                }

                mTextYouKnow.setText(config.knowledgeTips);
                mTextGuideTips.setText(config.guideTips);
                mTextTargetTips.setText(config.targetTips);

                // Clears existing rows first so a repeated call does not append duplicate tables.
                int size = config.schemes.size();
                mLinearTable.removeAllViews();
                for (int i = 0; i < size; i++) {
                    mLinearTable.addView(getViewTable(mSugarEvaluationResult.config.schemes.get(i)));
                }
            }
        }
    }

    @Override
    @Click(R.id.button_please_doctor_setting)
    public void onClick(View view) {
        super.onClick(view);
        switch (view.getId()) {
            case R.id.button_please_doctor_setting:
                // Sets param1 just before reporting, since onSuccess reuses the same object with
                // "target_set".
                mActionInfo.param1 = "target_askdoc";
                WApplication.mReport.saveOnClick(activity, mActionInfo);
                DoctorGoalListActivity_.intent(activity).start();
                break;
            default:
                break;
        }
    }

    /****************************请求接口********************************************/
    private void settingGoal(Schemes schemes) {
        float mFBG = schemes.beforeMeal;
        float mNFB = schemes.afterMeal;
        float mLow = schemes.lowLimit;
        float mHba = schemes.hba1c;
        HashMap<String, Object> params = CommonUtility.Utility.getPostMap();
        params.put("FBG_high", mFBG);
        params.put("NFBG_high", mNFB);
        params.put("glucopenia_low",mLow);
        params.put("HbA1c_low", mHba);
        // The entity gets the values as strings before the request returns, so it holds them even
        // if the request fails.
        mManageGoalEntity.FBG_high = mFBG + "";
        mManageGoalEntity.NFBG_high = mNFB + "";
        mManageGoalEntity.glucopenia_low = mLow + "";
        mManageGoalEntity.HbA1c_low = mHba + "";
        mRequestInterceptor.request(activity, "patient/goal/update", params, this, R.id.request_3);
    }

    /**
     * Only request_3 replies are handled here; others go only to the base class.
     */
    @Override
    public void onSuccess(EventTypeRequest event) {
        super.onSuccess(event);
        switch (event.getTag()) {
            case R.id.request_3:
                mManageGoalUtility.updateManageGoalEntity();
                CommonUtility.UIUtility.toast(activity, "设置成功.");
                mActionInfo.param1 = "target_set";
                WApplication.mReport.saveOnClick(activity, mActionInfo);
                break;
            default:
                break;
        }
    }

    /**
     * Inflates one table row for a scheme and shows its four values and its name. Its button is
     * bound to that scheme, so each row sets its own goal.
     */
    private View getViewTable(final Schemes schemes) {
        float mFBG = schemes.beforeMeal;
        float mNFB = schemes.afterMeal;
        float mLow = schemes.lowLimit;
        float mHba = schemes.hba1c;
        String title = schemes.name;

        // Reassigned on every call, so after the table is built it refers only to the last row.
        mViewTable = LayoutInflater.from(activity).inflate(R.layout.item_sugar_goal_table, null);
        TextView textBeforeTheMeal = (TextView) mViewTable.findViewById(R.id.text_before_the_meal);
        TextView textAfterTheMeal = (TextView) mViewTable.findViewById(R.id.text_after_the_meal);
        TextView textSugarLow = (TextView) mViewTable.findViewById(R.id.text_sugar_low);
        TextView textHba1c = (TextView) mViewTable.findViewById(R.id.text_hba1c);
        TextView textTitle = (TextView) mViewTable.findViewById(R.id.text_sugar_goal_name);
        EffectColorButton effectSetGoal = (EffectColorButton) mViewTable.findViewById(R.id.effectBtn_setting_goal);

        textBeforeTheMeal.setText(mFBG + "");
        textAfterTheMeal.setText(mNFB + "");
        textSugarLow.setText(mLow + "");
        textHba1c.setText(mHba + "");
        textTitle.setText(title);

        effectSetGoal.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // settingGoal runs only while a result is present.
                if(!CommonUtility.Utility.isNull(mSugarEvaluationResult)) {
                    settingGoal(schemes);
                }
            }
        });
        return mViewTable;
    }
}
