/*
 * Shows one doctor's header and, depending on mType, either an evaluation form or a row of flower
 * buttons for thanking the doctor. On start it asks for the doctor's service details (request_3),
 * and the reply refills mDoctor, mDoctorId and the header. In evaluation mode the submit button
 * checks the text and three star ratings, then posts the comment (request_2). In thanks mode, each
 * flower tap posts a thank request at once (request_1). onSuccess and onFail route replies by
 * request tag, and the comment id from an evaluation reply lets onEventMainThread record a share
 * of that comment later.
 */
package com.evdetec.patient.doctor.activity;

import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evdetec.patient.R;
import com.evdetec.patient.WBaseActivity;
import com.evdetec.patient.application.WApplication;
import com.evdetec.patient.integral.activity.MyIntegralActivity_;
import com.alnedex.common.event.EventTypeRequest;
import com.alnedex.common.manager.net.NetUtility;
import com.alnedex.common.net.OnApiCallBackListener;
import com.alnedex.common.net.ServiceManager;
import com.alnedex.common.utility.CommonUtility;
import com.alnedex.common.widget.effect.button.EffectColorButton;
import com.alnedex.pd.activity.WebViewHelpActivity;
import com.alnedex.pd.api.ICommentShare;
import com.alnedex.pd.application.PDApplication;
import com.alnedex.pd.chat.event.EventTypeChatDoctorHistory;
import com.alnedex.pd.doctor.DoctorAvatarView;
import com.alnedex.pd.entity.Doctor;
import com.alnedex.pd.event.EventTypeShareComplete;
import com.alnedex.pd.receiver.event.EventTypeUpdateScore;
import com.alnedex.pd.service.event.EventUpdateService;
import com.alnedex.pd.view.RatingBar;
import com.alnedex.report.ActionInfo;

import de.greenrobot.event.EventBus;

import java.util.HashMap;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.ViewById;
import org.json.JSONObject;

@EActivity(R.layout.activity_doctor_evaluate_thanks)
public class DoctorEvaluateThanksActivity extends WBaseActivity {

    /**
     * Values of mType; initViews treats any value other than DOCTOR_THANKS as evaluation.
     */
    public static final int DOCTOR_EVALUATE = 0;
    public static final int DOCTOR_THANKS = 1;
    /**
     * Flower types, sent unchanged as the "type" field of the thank request.
     */
    public static final int SEND_DOCTOR_FLOWER_ONE = 3;
    public static final int SEND_DOCTOR_FLOWER_TWO = 4;
    public static final int SEND_DOCTOR_FLOWER_THREE = 5;
    @Extra
    Doctor mDoctor;
    @Extra
    long mDoctorId;
    @ViewById(R.id.image_doctor_avatar)
    DoctorAvatarView mDoctorAvatar;
    @ViewById(R.id.text_doctor_hospital)
    TextView mTextDoctorHospital;
    @ViewById(R.id.text_doctor_name)
    TextView mTextDoctorName;
    @ViewById(R.id.text_doctor_title)
    TextView mTextDoctorTitle;
    @ViewById(R.id.edit_evaluate)
    EditText mEditEvaluate;
    @ViewById(R.id.linear_evaluate)
    LinearLayout mLinearEvaluate;
    @ViewById(R.id.ratingBar_question)
    RatingBar mRatingQuestion;
    @ViewById(R.id.ratingBar_speed)
    RatingBar mRatingSpeed;
    @ViewById(R.id.ratingBar_attitude)
    RatingBar mRatingAttitude;
    @ViewById(R.id.linear_thanks)
    LinearLayout mLinearThanks;
    @ViewById(R.id.effectBtn_integral)
    EffectColorButton mEffectIntegral;
    /**
     * Fills the orders segment of the evaluation URL.
     */
    @Extra
    int mServiceId;
    /**
     * 0:评价医生
     * 1:感谢医生
     */
    @Extra
    int mType;
    /**
     * 默认发送一朵花
     */
    private int mThanksType = SEND_DOCTOR_FLOWER_ONE; /*感谢类型*/
    /**
     * Stays 0 until an evaluation succeeds and returns a "domain" value; while it is 0, share
     * events are ignored.
     */
    private int mCommentId;

    @AfterViews
    void initViews() {
        initActionBar();
        if (mType == DOCTOR_THANKS) {
            mActionBar.setNavTitle("服务感谢");
            mLinearEvaluate.setVisibility(View.GONE);
            mLinearThanks.setVisibility(View.VISIBLE);
            mEffectIntegral.setVisibility(View.VISIBLE);
        } else {
            mActionBar.setNavTitle("服务评价");
            mLinearEvaluate.setVisibility(View.VISIBLE);
            mEffectIntegral.setVisibility(View.GONE);
            mLinearThanks.setVisibility(View.GONE);
            // The submit text is set only in evaluation mode; thanks mode works through the flower
            // buttons instead.
            mActionBar.setTextNavRight("提交");
        }
        // A Doctor extra overrides any separate mDoctorId extra.
        if (mDoctor != null) {
            mDoctorId = mDoctor.getUserId();
        }
        HashMap<String, Object> params = NetUtility.getJSONGetMap();
        params.put("doctorId", mDoctorId);
        // The details request runs even when a Doctor extra was given, and its reply replaces that
        // object.
        mRequestInterceptor.request(activity, "/weitang/services/public/view_services/v3", params, this, R.id.request_3);
    }

    @Override
    protected void onResume() {
        super.onResume();
        PDApplication.mReport.saveOnClick(activity, new ActionInfo("10043", "1000", 88));
    }

    private void initData() {
        // With no doctor, the header views keep their layout defaults.
        if (!CommonUtility.Utility.isNull(mDoctor)) {
            mTextDoctorName.setText(mDoctor.name);
            mTextDoctorHospital.setText(mDoctor.getHospitalName());
            mTextDoctorTitle.setText(mDoctor.getRoleName(activity));
            mDoctorAvatar.setDoctor(mDoctor);
        }
    }

    @Override
    @Click({R.id.ll_nav_right, R.id.effectBtn_integral})
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.ll_nav_right:
                // The checks run in a fixed order: text, then problem solving, then speed, then
                // attitude, and the first failure shows a tip and stops. For example, text filled
                // in, problemSolving 4 and responseSpeed 0 gives the speed tip, and nothing is
                // sent.
                String evaluate = CommonUtility.UIUtility.getText(mEditEvaluate);
                // A count of 0 means no stars were chosen, and each check tests for that.
                float problemSolving = mRatingQuestion.getStartCount();
                float responseSpeed = mRatingSpeed.getStartCount();
                float communicateAttitude = mRatingAttitude.getStartCount();
                if (CommonUtility.Utility.isNull(evaluate)) {
                    CommonUtility.DialogUtility.tip(activity, "请填写评价.");
                } else {
                    if (problemSolving == 0) {
                        CommonUtility.DialogUtility.tip(activity, "请为医生解决问题评分.");
                    } else {
                        if (responseSpeed == 0) {
                            CommonUtility.DialogUtility.tip(activity, "请为医生回复速度评分.");
                        } else {
                            if (communicateAttitude == 0) {
                                CommonUtility.DialogUtility.tip(activity, "请为医生沟通态度评分.");
                            } else {
                                submitEvaluate(evaluate, problemSolving, responseSpeed, communicateAttitude);
                            }
                        }
                    }
                }
                break;
            case R.id.effectBtn_integral:
                WApplication.mReport.saveOnClick(activity, new ActionInfo("10043", "1001", 115));
                MyIntegralActivity_.intent(activity).start();
                break;
            default:
                break;
        }
    }


    /**
     * There is no confirm step: every tap sends a request straight away, and an unknown id resends
     * the last type, which starts as SEND_DOCTOR_FLOWER_ONE.
     */
    @Click({R.id.radioBtn_one, R.id.radioBtn_two, R.id.radioBtn_three})
    void flowerClick(View v) {
        switch (v.getId()) {
            case R.id.radioBtn_one:
                mThanksType = SEND_DOCTOR_FLOWER_ONE;
                break;
            case R.id.radioBtn_two:
                mThanksType = SEND_DOCTOR_FLOWER_TWO;
                break;
            case R.id.radioBtn_three:
                mThanksType = SEND_DOCTOR_FLOWER_THREE;
                break;
            default:
                break;
        }
        postDoctorFlower(mThanksType);
    }


    /**
     * 评价医生
     *
     * @param evaluate             评论内容
     * @param problemSolving       问题解决分数
     * @param responseSpeed        回复速度分数
     * @param communicateAttitude  沟通态度分数
     */
    private void submitEvaluate(String evaluate, float problemSolving, float responseSpeed, float communicateAttitude) {
        HashMap<String, Object> params = NetUtility.getJSONPostMap();
        params.put("content", evaluate);
        params.put("problemSolving", problemSolving);
        params.put("responseSpeed", responseSpeed);
        params.put("communicateAttitude", communicateAttitude);
        // The report entry gets the template path with placeholders, while the real request uses
        // the formatted path below.
        NetUtility.addReportUrl(params, "/comments/patients/doctors/{doctorId}/services/orders/{orderId}");
        // Uses mDoctorId, which is set from the extra, the Doctor extra or the request_3 response.
        String evaluateUrl = String.format("/weitang/comments/patients/doctors/%s/services/orders/%s",
                mDoctorId, mServiceId);
        // With mDoctorId 1024 and mServiceId 7, the request goes to
        // /weitang/comments/patients/doctors/1024/services/orders/7 and its reply arrives tagged
        // request_2.
        mRequestInterceptor.request(activity, evaluateUrl, params, this, R.id.request_2);
    }

    /**
     * 给医生送花.
     *
     * @param type 送花类型: SEND_DOCTOR_FLOWER_ONE / SEND_DOCTOR_FLOWER_TWO / SEND_DOCTOR_FLOWER_THREE
     */
    private void postDoctorFlower(int type) {
        HashMap<String, Object> params = NetUtility.getJSONPostMap();
        params.put("type", type);
        // mPatient comes from the base class, so the thank request names the patient as sender and
        // the doctor as linkedUserId.
        params.put("userId", mPatient.userId);
        params.put("linkedUserId", mDoctorId);
        mRequestInterceptor.request(activity, "/weitang/credits/patients/thank_doctor", params, this, R.id.request_1);

    }

    @Override
    public void onSuccess(EventTypeRequest event) {
        super.onSuccess(event);
        switch (event.getTag()) {
            case R.id.request_1: /*感谢医生*/
                // A successful thank closes the screen and posts EventTypeUpdateScore so that
                // other screens can refresh the score.
                finish();
                CommonUtility.UIUtility.toast(activity, "感谢医生成功.");
                EventBus.getDefault().post(new EventTypeUpdateScore());
                break;
            case R.id.request_2: /*评价医生*/
                // The submit button is hidden after a successful evaluation so it cannot be sent
                // twice; onFail makes it visible again.
                mActionBar.getNavRightLayout().setVisibility(View.GONE);
                CommonUtility.UIUtility.toast(activity, "评价医生成功.");
                EventBus.getDefault().post(new EventTypeChatDoctorHistory());
                EventBus.getDefault().post(new EventUpdateService());
                // optInt gives 0 when "domain" is not a number, which keeps sharing turned off.
                if (event.getData().has("domain")) {
                    mCommentId = event.getData().optInt("domain");
                }
                // Release builds open the www host and all others the stage host, shown with a
                // fixed page path.
                WebViewHelpActivity.go2Page(activity, "评价成功", String.format("http://%s.health-app.example/webapp/app/index.html#/service/assess/success/service",
                                mApplication.isRelease() ? "www" : "stage"));
                break;
            case R.id.request_3: /*获取医生详细信息**/
                // mDoctorId is replaced with the server's user id, so later evaluation and thank
                // requests use it.
                mDoctor = CommonUtility.JSONObjectUtility.convertJSONObject2Obj(event.getData().optJSONObject("domain").optJSONObject("doctor"), Doctor.class);
                mDoctorId = mDoctor.getUserId();
                initData();
                break;
            default:
                break;
        }
    }

    @Override
    public void onFail(EventTypeRequest event) {
        super.onFail(event);
        switch (event.getTag()) {
            // Only a failed evaluation changes the UI here; other failures are left to the base
            // class.
            case R.id.request_2:  /*评价医生*/
                mActionBar.getNavRightLayout().setVisibility(View.VISIBLE);
                break;
            default:
                break;
        }
    }

    /**
     * Called on the main thread by EventBus. The share is recorded only after an evaluation has
     * returned a comment id and the event's content type is 3; the reply is ignored and no error
     * or dialog is shown.
     */
    public void onEventMainThread(EventTypeShareComplete event) {
        if (mCommentId != 0 && event.getContentType() == 3) {
            mApiProcess.executeWithoutShowErrorAndDialog(activity, ServiceManager.createService(activity, ICommentShare.class).postCommentShare(mCommentId),
                    new OnApiCallBackListener<JSONObject>() {
                        @Override
                        public void onSuccess(JSONObject data) {
                            /*无需操作*/
                        }
                    });
        }
    }
}
