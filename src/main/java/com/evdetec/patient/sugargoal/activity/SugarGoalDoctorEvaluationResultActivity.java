/*
 * Shows one blood sugar goal scheme alongside the current patient's avatar, name, diabetes
 * duration and age. After the views are bound, initViews either takes the first scheme of the
 * evaluation result passed in, or, when a target id was passed, requests that target's scheme from
 * the server and fills the same views from onSuccess. Both paths end in initData, which writes
 * each goal value as text. The look button opens the patient's own blood goal screen.
 */
package com.evdetec.patient.sugargoal.activity;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evdetec.patient.R;
import com.evdetec.patient.sugargoal.entity.Schemes;
import com.evdetec.patient.sugargoal.entity.SugarEvaluationResult;
import com.alnedex.common.event.EventTypeRequest;
import com.alnedex.common.manager.net.NetUtility;
import com.alnedex.common.utility.CommonUtility;
import com.alnedex.common.widget.image.ImageLoaderView;
import com.alnedex.pd.patient.activity.MyControlBloodGoalActivity_;
import com.alnedex.pd.patient.activity.UpdateUserInfoBaseActivity;

import java.util.HashMap;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_sugargoal_doctor_evaluation_result)
public class SugarGoalDoctorEvaluationResultActivity
        extends UpdateUserInfoBaseActivity {

    @ViewById(R.id.image_user_avatar)
    ImageLoaderView ImageUserAvatar;
    @ViewById(R.id.text_user_name)
    TextView        mTextDoctorName;    //姓名
    @ViewById(R.id.text_user_diabetes_ages)
    TextView        mTextDiabetesAge;   //患糖龄
    @ViewById(R.id.text_user_age)
    TextView        mTextUserAge;
    @ViewById(R.id.text_after_the_meal)
    TextView        mTextAfterTheMeal;  //餐后
    @ViewById(R.id.text_before_the_meal)
    TextView        mTextBeforeTheMeal; //餐前
    @ViewById(R.id.text_hba1c)
    TextView        mTextHba1c;         //糖化血红蛋白
    @ViewById(R.id.text_sugar_low)
    TextView        mTextSugarLow;      //血糖底线
    @ViewById(R.id.linear_one_hours)
    LinearLayout    mLinearOneHours;    //1小时装饰

    @Extra
    SugarEvaluationResult mSugarEvaluationResult;
    /**
     * Zero, which is also the value when no such extra is supplied, selects the passed-in result;
     * any other value goes into the request path.
     */
    @Extra
    int                   mTargetId;

    @AfterViews
    void initViews() {
        initActionBar();
        mActionBar.setNavTitle("医生评估结果");

        if (mTargetId == 0) {
            //自己的
            try {
                // A null config, a null scheme list or an empty list throws here and is caught, so
                // the goal views keep their layout text.
                initData(mSugarEvaluationResult.config.schemes.get(0));
            } catch (Exception e) {
            }
        } else {
            //获取指定的医生推荐
            getDoctorRecommend();
        }
    }

    @ViewById(R.id.text_after_one_hours)
    TextView mTextOneHours;   //1小时

    @Click({R.id.effectBtn_have_a_look})
    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.effectBtn_have_a_look:
                /** 查看 */
                MyControlBloodGoalActivity_.intent(activity).start();
                break;
        }
    }

    private void initData(final Schemes scheme) {
        ImageUserAvatar.loadImage(mPatient.avatar);
        mTextDoctorName.setText(mPatient.name);
        // A zero diabetes date leaves the diabetes-age text as laid out instead of computing a
        // duration.
        if (mPatient.getDiabetesDateByLong() != 0) {
            mTextDiabetesAge.setText(
                    CommonUtility.CalendarUtility.getCurrentYearAndMonthByBirthDate(mPatient.getDiabetesDateByLong()));
        }
        long age = mPatient.getBirthdayByLong();
        // A non-positive birthday shows the unknown-age text instead of computing an age.
        if (age <= 0) {
            mTextUserAge.setText("不清楚");
        } else {
            mTextUserAge.setText(CommonUtility.CalendarUtility.getAge(age) + "岁");
        }
        // Floats are printed through string concatenation, so 7.0f shows as 7.0.
        mTextAfterTheMeal.setText(scheme.afterMeal + "");
        mTextBeforeTheMeal.setText(scheme.beforeMeal + "");
        mTextHba1c.setText(scheme.hba1c + "");
        mTextSugarLow.setText(new StringBuffer().append(scheme.lowLimit));
        if (scheme.oneHourAfterMeal != 0) { //有1小时出现的时候才显示出来装饰
            mLinearOneHours.setVisibility(View.VISIBLE);
            mTextOneHours.setText(new StringBuilder().append(scheme.oneHourAfterMeal));
        }
    }

    private void getDoctorRecommend() {
        HashMap<String, Object> params = NetUtility.getJSONGetMap();
        // The template path is registered through addReportUrl, while the request uses the
        // formatted path; a target id of 42 gives .../goal/42.
        NetUtility.addReportUrl(params, "/bloodsugar/patients/manager/goal/{targetId}");
        String url = String.format("/weitang/bloodsugar/patients/manager/goal/%s", mTargetId);
        // The reply comes back to onSuccess tagged request_5.
        mRequestInterceptor.request(activity, url, params, this, R.id.request_5);
    }

    @Override
    public void onSuccess(EventTypeRequest event) {
        super.onSuccess(event);
        switch (event.getTag()) {
            case R.id.request_5:
                // The scheme sits under domain.scheme in the reply and is mapped into Schemes,
                // then goes through the same initData path as the local case.
                Schemes schemes = CommonUtility.JSONObjectUtility.convertJSONObject2Obj(event.getData()
                        .optJSONObject("domain")
                        .optJSONObject("scheme"),
                        Schemes.class);
                initData(schemes);
                break;
        }
    }
}
