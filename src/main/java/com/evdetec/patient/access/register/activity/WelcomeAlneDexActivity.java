/*
 * Shows the welcome screen after sign-up: it turns the patient's diabetes type, age and BMI into
 * tip texts and images, and lets the user claim a new-user credit gift or move on to the main
 * screen. initViews runs once the views are bound and fills the screen through initData. The gift
 * button sends a request tagged request_5, and its reply comes back through onSuccess or onFail.
 * The other two buttons go through nextPage, which stores a per-user flag and closes the sign-up
 * and login screens.
 */
package com.evdetec.patient.access.register.activity;

import android.text.Html;
import android.view.View;
import android.widget.TextView;

import com.evdetec.patient.MainActivity_;
import com.evdetec.patient.R;
import com.evdetec.patient.access.LoginActivity_;
import com.evdetec.patient.application.WApplication;
import com.evdetec.patient.integral.view.OnARollView_;
import com.alnedex.common.event.EventTypeRequest;
import com.alnedex.common.utility.CommonUtility;
import com.alnedex.common.widget.ImageLoaderView;
import com.alnedex.pd.patient.activity.UpdateUserInfoBaseActivity;
import com.alnedex.pd.receiver.event.EventTypeUpdateScore;

import de.greenrobot.event.EventBus;

import java.util.HashMap;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;
import org.json.JSONException;

@EActivity(R.layout.activity_welcome_well_tang)
public class WelcomeAlneDexActivity extends UpdateUserInfoBaseActivity {
    @ViewById(R.id.text_age_tips)
    TextView      mTextAgeTips;
    @ViewById(R.id.text_diabetes_tips)
    TextView      mTextDiabetesTips;
    @ViewById(R.id.text_wh_tips)
    TextView      mTextWHTips;
    @ViewById(R.id.image_age)
    ImageLoaderView      mImageAge;
    @ViewById(R.id.image_diabetes)
    ImageLoaderView      mImageDiabetes;
    /**
     * Set only after a successful gift reply and kept in this instance, so a new welcome screen
     * starts at false again.
     */
    private   boolean     isGetNewUserGift;
    private   int         mCredit;

    @AfterViews
    void initViews() {
        // mPatient must be set before initData, which reads birthday, BMI and diabetesType from
        // it.
        mPatient = mUserUtility.getUserEntity();
        initData();
    }

    private void initData() {
        // These defaults stand when a value is missing. With no birthday the age stays 0 and takes
        // the under-18 branches. With no BMI, an adult sees the below-normal text with an empty
        // number.
        int     age               = 0;
        float   bmi               = 0f;
        String  bmiStr            = "";
        if (!CommonUtility.Utility.isNull(mPatient.birthday)) {
            age = CommonUtility.CalendarUtility.getAge(mPatient.birthday);
        }
        if (!CommonUtility.Utility.isNull(mPatient.BMI)) {
            // A BMI string that is not a number makes parseFloat throw NumberFormatException. The
            // shown text is rounded to one decimal, so 22.46 shows as 22.5, while the range tests
            // below use the unrounded value.
            bmi = Float.parseFloat(mPatient.BMI);
            bmiStr = String.format("%.1f", bmi);
        }

        // Types 1 to 5 each have their own text and icon. Type 6 takes the diabetes_tips_seven
        // text with the type-six icon, and any other value takes diabetes_tips_six with that same
        // icon.
        switch (mPatient.diabetesType) {
            case 1:
                mTextDiabetesTips.setText(R.string.diabetes_tips_one);
                mImageDiabetes.loadLocalDrawable(R.drawable.icon_welcome_diabetes_type_one);
                break;

            case 2:
                mTextDiabetesTips.setText(R.string.diabetes_tips_two);
                mImageDiabetes.loadLocalDrawable(R.drawable.icon_welcome_diabetes_type_two);
                break;

            case 3:
                mTextDiabetesTips.setText(R.string.diabetes_tips_three);
                mImageDiabetes.loadLocalDrawable(R.drawable.icon_welcome_diabetes_type_three);
                break;

            case 4:
                mTextDiabetesTips.setText(R.string.diabetes_tips_four);
                mImageDiabetes.loadLocalDrawable(R.drawable.icon_welcome_diabetes_type_four);
                break;

            case 5:
                mTextDiabetesTips.setText(R.string.diabetes_tips_five);
                mImageDiabetes.loadLocalDrawable(R.drawable.icon_welcome_diabetes_type_five);
                break;

            case 6:
                mTextDiabetesTips.setText(R.string.diabetes_tips_seven);
                mImageDiabetes.loadLocalDrawable(R.drawable.icon_welcome_diabetes_type_six);
                break;

            default:
                mTextDiabetesTips.setText(R.string.diabetes_tips_six);
                mImageDiabetes.loadLocalDrawable(R.drawable.icon_welcome_diabetes_type_six);
                break;
        }

        // Both band edges are inclusive: 18 and 65 take the middle text, 17 takes the first and 66
        // the third.
        if (age < 18) {
            mTextAgeTips.setText(R.string.age_tips_one);
        } else if (age >= 18 && age <= 65) {
            mTextAgeTips.setText(R.string.age_tips_two);
        } else {
            mTextAgeTips.setText(R.string.age_tips_three);
        }

        // BMI tips are given only in the 18 to 65 band. For example, 24.0 counts as normal and
        // 24.05 as above it. The normal text uses #0bd151 and both other texts use #ff6016.
        if (age >= 18 && age <= 65) {
            if (bmi < 18.5) {
                mTextWHTips.setText(Html.fromHtml("BMI指数<font color=\"#ff6016\">"+bmiStr+"</font>，低于正常水平，快咨询营养师怎么增重吧。"));
            } else if (bmi >= 18.5 && bmi <= 24) {
                mTextWHTips.setText(Html.fromHtml("BMI指数<font color=\"#0bd151\">"+bmiStr+"</font>，在正常范围，加油，继续保持目前的身材！"));
            } else {
                mTextWHTips.setText(Html.fromHtml("BMI指数<font color=\"#ff6016\">"+bmiStr+"</font>，超过正常水平，建议减轻体重，对血糖有好处。（不适合孕妇、乳母或运动员）。"));
            }
        } else if (age < 18) {// 小于18岁
            mTextWHTips.setText(R.string.bmi_tips_four);
            // Only the under-18 case swaps the age image; every other age keeps the image set by
            // the layout.
            mImageAge.loadLocalDrawable(R.drawable.icon_welcome_age_boy);
        } else {// 大于65岁
            mTextWHTips.setText(R.string.bmi_tips_five);
        }
    }

    @Override
    @Click({R.id.effectBtn_close, R.id.btn_integral_luck, R.id.effectBtn_i_know})
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_integral_luck:
                // A logged-in user who has not claimed on this screen sends the request, and a tap
                // after success only shows a toast. Without login, the screen closes before the
                // login page opens.
                if (mUserUtility.isLogin()) {
                    if (!isGetNewUserGift) {
                        getAward();//新手领取奖励
                    } else {
                        CommonUtility.UIUtility.toast(activity, "您已经领了新手奖励");
                    }
                } else {
                    finish();
                    ((WApplication) mApplication).forward2LoginPage();
                }
                break;
            case R.id.effectBtn_close:
            case R.id.effectBtn_i_know://跳转到首页，关闭全部的注册和登录页面
                nextPage();
                break;
            default:
                break;
        }
    }

    void nextPage() {
        // The key joins a fixed prefix with the user id, so user 42 gets key_new_user_gift42 and
        // each account keeps its own flag. It is written whether or not the gift was claimed.
        String isNewUserGiftKey = "key_new_user_gift" + mUserUtility.getUserEntity().userId;
        CommonUtility.SharedPreferencesUtility.put(activity, isNewUserGiftKey, true);//更新本地标识
        MainActivity_.intent(activity).start();

        // Finishing these screens after starting the main screen leaves none of them beneath it.
        mApplication.finishActivity(Register0Activity_.class);
        mApplication.finishActivity(Register1Activity_.class);
        mApplication.finishActivity(Register2Activity_.class);
        mApplication.finishActivity(LoginActivity_.class);
        finish();
    }

    /** 领取新手礼包 */
    private void getAward() {
        HashMap<String, Object> params = CommonUtility.Utility.getJSONPostMap();
        // Passing this with tag request_5 routes the reply to onSuccess or onFail, which both
        // filter on that tag.
        mRequestInterceptor.request(activity, "/weitang/credits/patients/promotions/new_user_gift", params, this, R.id.request_5);
    }

    @Override
    public void onSuccess(EventTypeRequest eventType) {
        super.onSuccess(eventType);
        switch (eventType.getTag()) {
            case R.id.request_5:
                try {
                    // The credit comes from the integer field domain. If that read fails, the
                    // trace is printed, the flag stays false and the gift can be requested again.
                    mCredit = eventType.getData().getInt("domain");
                    CommonUtility.UIUtility.addView(activity, OnARollView_.build(activity).initView(mCredit, "新手奖励"),
                            R.anim.scale_fade_in, false, false);
                    isGetNewUserGift = true;
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // Posted whether or not the parse succeeded.
                EventBus.getDefault().post(new EventTypeUpdateScore());// 更新积分
                break;
        }
    }

    @Override
    public void onFail(EventTypeRequest eventType) {
        // Any failure of the gift request gets the already-claimed toast. Other tags are ignored,
        // and the base onFail is not called.
        switch (eventType.getTag()) {
            case R.id.request_5:
                CommonUtility.UIUtility.toast(activity, "您已经领了新手奖励");
                break;
        }
    }
}
