/*
 * Doctor home page. initData first fills the name, title, avatar and a time hint from the mDoctor
 * extra, then requests the doctor's public detail with this activity as the callback. onSuccess
 * replaces mDoctor with the parsed result and refills the hospital, expertise and wishes, the tags
 * via addLabel, the latest comment and, through addJobTime, the weekly schedule. Clicks on the two
 * service buttons registered in initData pass a filter first, and those two clicks share one
 * report record.
 */
package com.evdetec.patient.doctor.activity;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evdetec.patient.R;
import com.evdetec.patient.WBaseActivity;
import com.evdetec.patient.application.WApplication;
import com.evdetec.patient.constant.WConstants;
import com.evdetec.patient.doctor.view.DoctorWorkTimeView;
import com.evdetec.patient.doctor.view.DoctorWorkTimeView_;
import com.alnedex.common.event.EventTypeRequest;
import com.alnedex.common.utility.CommonUtility;
import com.alnedex.common.widget.FlowLayout;
import com.alnedex.common.widget.ImageLoaderView;
import com.alnedex.common.widget.effect.button.EffectColorButton;
import com.alnedex.pd.doctor.DoctorAvatarView;
import com.alnedex.pd.entity.Doctor;
import com.alnedex.report.ActionInfo;

import java.util.HashMap;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.ViewById;
import org.json.JSONArray;
import org.json.JSONObject;

@EActivity(R.layout.activity_doctor_home)
//医生首页
public class DoctorHomeActivity extends WBaseActivity implements View.OnClickListener {

    @Extra
    Doctor                  mDoctor;

    //------------- 信息部分
    @ViewById(R.id.doctorAvatar)
    DoctorAvatarView        mDoctorAvatar;                   //医生头像
    @ViewById(R.id.text_doctor_name)
    TextView                mTextDoctorName;                    //医生名称
    @ViewById(R.id.text_doctor_title)
    TextView                mTextDoctorTitle;                   //医生职称
    @ViewById(R.id.text_time_hint)
    TextView                mTextTimeHint;                      // 时间提示信息,下面要设置内容,先在这里记录一下
    @ViewById(R.id.ll_work_time_container)
    View                    mLayoutWorkTimeContainer;           //出诊时间包裹布局
    @ViewById(R.id.ll_job_time)
    LinearLayout            mLayoutJobTime;                     //出诊时间
    @ViewById(R.id.text_doctor_territory)
    TextView                mTextDoctorTerritory;               //擅长领域
    @ViewById(R.id.text_doctor_trecorded_utterance)
    TextView                mTextDoctorTrecordedUtterance;      //医生寄语
    @ViewById(R.id.rl_introduce)
    RelativeLayout          mLayoutIntroduce;                   //医生介绍
    @ViewById(R.id.text_doctor_type)
    TextView                mTextDoctorType;                    // 所在医院
    @ViewById(R.id.text_job_type)
    TextView                mTextJobType;                      //是否全职
    //------------- 标签部分
    @ViewById(R.id.relative_tags_evaluation)
    RelativeLayout          mRelativeTagsEvaluation;            //整个标签

    @ViewById(R.id.effectBtn_tag_count)
    EffectColorButton       mEffectBtnTagCount;                 //糖友印象标题
    @ViewById(R.id.fl_patient_impression)
    FlowLayout              mLayoutPatientImpression;           //糖友印象
    @ViewById(R.id.view_line_tag)
    View                    mViewLineTag;                       //糖友印象和评价之间的横线
    //------------- 评价部分
    @ViewById(R.id.ll_comment_container)
    View                    mLayoutComment;                   //评价容器
    @ViewById(R.id.image_comment_avatar)
    ImageLoaderView         mImageCommentAvatar;                //评价头像
    @ViewById(R.id.text_comment)
    TextView                mTextCommentInfo;                   //评价内容
    @ViewById(R.id.text_comment_name)
    TextView                mTextCommentName;                   //评价人姓名
    @ViewById(R.id.ratingBar_evaluate)
    RatingBar               mRatingEvaluate;                    //评价星级

    /**
     * Created in initData; addLabel inflates with it, so labels can only be built after view
     * setup.
     */
    LayoutInflater          mInflater = null;

    /**
     * One report record for this page: param2 and param3 are set once in initData, and param1 is
     * overwritten on each service click before saving.
     */
    ActionInfo              mActionInfo = new ActionInfo(34);

    @AfterViews
    void initData() {
        mInflater = LayoutInflater.from(activity);

        mTextDoctorName.setText(mDoctor.name);
        mTextDoctorTitle.setText(WConstants.DOCTOR_TITLE.get(mDoctor.role));
        mDoctorAvatar.setDoctor(mDoctor);

        //原医生头像旁的时间提示
        String title = WConstants.DOCTOR_TITLE.get(mDoctor.role);
        // The hint's own layout text acts as the format pattern; the doctor name and title are
        // combined by formatString, and a missing title becomes an empty string.
        mTextTimeHint.setText(String.format(CommonUtility.UIUtility.getText(mTextTimeHint), CommonUtility.formatString(mDoctor.name, CommonUtility.Utility.isNull(title) ? "" : title)));

        HashMap<String, Object> params = CommonUtility.Utility.getJSONGetMap();
        CommonUtility.Utility.addReportUrl(params, "/doctors/public/patients/{doctorId}");
        // The path carries the extra's user id, and the response arrives in onSuccess.
        mRequestInterceptor.request(activity, String.format("/weitang/doctors/public/patients/%s", mDoctor.getUserId()), params, this);

        // Registers the two service buttons so that doFilterLogin in onClick can intercept them.
        mApplication.putFilterKey(activity, R.id.private_chamberlaine);
        mApplication.putFilterKey(activity, R.id.single_service);

        // 埋点
        mActionInfo.param2 = mDoctor.isRecommend ? "1" : "0";
        mActionInfo.param3 = new StringBuffer().append(mPatient.getUserId()).append(",").append(mDoctor.getUserId()).toString();

        // Nurses lose the schedule container and the bottom buttons. onSuccess calls addJobTime,
        // which can make the container visible again, only when the fetched doctor is not a nurse.
        if (mDoctor.isNurse() == true) {
            mLayoutWorkTimeContainer.setVisibility(View.GONE);
            findViewById(R.id.ll_bottom_btns).setVisibility(View.GONE);
        }

    }

    @Override @Click({R.id.effectBtn_back
            , R.id.rl_introduce
            , R.id.effectLayout_more_comment
            , R.id.single_service
            , R.id.private_chamberlaine
    }) public void onClick(View v) {
        // When the filter returns true the click is dropped entirely, before the base class sees
        // it.
        if (mApplication.doFilterLogin(activity, v.getId())) { return; }
        super.onClick(v);
        switch (v.getId()) {
            case R.id.effectBtn_back:
                finish();
                break;
            case R.id.rl_introduce:
                DoctorIntroductionActivity_.intent(activity).mDoctor(mDoctor).start();
                break;
            case R.id.effectLayout_more_comment:
                // Passes the extra's userId field, which the comment list puts into its request
                // path.
                DoctorCommentListActivity_.intent(activity).mDoctorId(mDoctor.userId).start();
                break;
            case R.id.single_service:
                DoctorServicesMainActivity_.intent(activity).mDoctor(mDoctor).start();
                mActionInfo.param1 = "single";
                WApplication.mReport.saveOnClick(activity, mActionInfo);
                break;
            case R.id.private_chamberlaine:
                mActionInfo.param1 = "manager";
                WApplication.mReport.saveOnClick(activity, mActionInfo);
                // The care option opens the same service screen as the single option, but with
                // service type "days".
                DoctorServicesMainActivity_.intent(activity).mDoctor(mDoctor).mServiceType("days").start();
                break;
        }
    }

    @Override public void onSuccess(EventTypeRequest eventTypeRequest) {
        JSONObject jsonObject = eventTypeRequest.getData();
        // Every doctor field, including serviceScheduleList below, is read from the domain object.
        jsonObject = jsonObject.optJSONObject("domain");
        Doctor doctor = CommonUtility.JSONObjectUtility.convertJSONObject2Obj(jsonObject, Doctor.class);
        // If parsing gives null, the views already filled from the extra stay as they are.
        if (CommonUtility.Utility.isNull(doctor)) { return; }
        mDoctor = doctor;

        mTextDoctorName.setText(mDoctor.name);
        mTextDoctorTitle.setText(WConstants.DOCTOR_TITLE.get(mDoctor.role));
        mDoctorAvatar.setDoctor(mDoctor);
        mTextDoctorType.setText(mDoctor.hospitalName);
        mTextDoctorTerritory.setText(mDoctor.expertise);
        mTextDoctorTrecordedUtterance.setText(mDoctor.doctorWishes);
        StringBuilder sb = new StringBuilder("糖友印象");
        mEffectBtnTagCount.setText(sb);

        //具体的Label添加
        if (CommonUtility.Utility.isNull(mDoctor.commentSummary) && (CommonUtility.Utility.isNull(mDoctor.tags) || mDoctor.tags.length <= 0)) {
            mRelativeTagsEvaluation.setVisibility(View.GONE);
        }

        addLabel();

        if (mDoctor.isNurse() == false) {
            if (!CommonUtility.Utility.isNull(mDoctor.commentSummary)) {
                mImageCommentAvatar.setImageResource(R.drawable.icon_user_avatar_round);
                mImageCommentAvatar.loadImage(mDoctor.commentSummary.patientAvatar);
                mTextCommentInfo.setText(mDoctor.commentSummary.content);
                mTextCommentName.setText(mDoctor.commentSummary.patientName);
                // The rating is the mean of the three scores; for example, 5, 4 and 3 give 4.
                float rating = (mDoctor.commentSummary.problemSolving + mDoctor.commentSummary.responseSpeed + mDoctor.commentSummary.communicateAttitude) / 3;
                mRatingEvaluate.setRating(rating);

                mLayoutComment.setVisibility(View.VISIBLE);
            } else {
                mLayoutComment.setVisibility(View.GONE);
            }
            //定义mTextJobType  /ll_job_time 标签
            if (mDoctor.isStaff) {
                mTextJobType.setText("全职");
                mTextJobType.setVisibility(View.VISIBLE);
            }
            // The schedule arrives as a string and is stored on mDoctor so that addJobTime can
            // parse it from there.
            String serviceScheduleList = jsonObject.optString("serviceScheduleList");
            mDoctor.serviceSchedules = serviceScheduleList;
            addJobTime();

        }
    }

    /**
     * 添加Label
     */
    private void addLabel() {
        // Clearing first keeps a repeated onSuccess from appending duplicate tags.
        mLayoutPatientImpression.removeAllViews();
        if (!CommonUtility.Utility.isNull(mDoctor.tags) && mDoctor.tags.length > 0) {
            for (int i = 0; i < mDoctor.tags.length; i++) {
                // Each tag gets its own inflated view_tag_text wrapper, whose first child is the
                // button holding the text.
                ViewGroup label = (ViewGroup) mInflater.inflate(R.layout.view_tag_text, null);
                EffectColorButton labelView = (EffectColorButton) label.getChildAt(0);
                labelView.setText(mDoctor.tags[i]);
                mLayoutPatientImpression.addView(label);
            }
        } else {
            // With no tags, the flow layout, its title and the separator line are all hidden.
            mLayoutPatientImpression.setVisibility(View.GONE);
            mEffectBtnTagCount.setVisibility(View.GONE);
            mViewLineTag.setVisibility(View.GONE);
        }

    }

    private void addJobTime() {
        // Removes every child except the first, so a repeat call rebuilds the rows without keeping
        // the old ones.
        mLayoutJobTime.removeViews(1, mLayoutJobTime.getChildCount() - 1);
        // Empty schedules return before visibility is touched, leaving the container as it was.
        if (CommonUtility.Utility.isNull(mDoctor.serviceSchedules)) { return; }
        try {
            JSONObject jsonObject = new JSONObject(mDoctor.serviceSchedules);
            // A JSON object with no keys hides the whole schedule container.
            if (!jsonObject.keys().hasNext()) {
                mLayoutWorkTimeContainer.setVisibility(View.GONE);
                return;
            }


            // Rows follow the key order of DoctorWorkTimeView.MDAYOFWEEK; a day that is absent or
            // not an array adds no row.
            for (String key : DoctorWorkTimeView.MDAYOFWEEK.keySet()) {
                JSONArray jsonArray = jsonObject.optJSONArray(key);
                if (CommonUtility.Utility.isNull(jsonArray)) { continue; }
                DoctorWorkTimeView workTimeView = DoctorWorkTimeView_.build(activity);
                workTimeView.setWorkSchedule(key, jsonArray);
                mLayoutJobTime.addView(workTimeView);
            }
            mLayoutWorkTimeContainer.setVisibility(View.VISIBLE);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
