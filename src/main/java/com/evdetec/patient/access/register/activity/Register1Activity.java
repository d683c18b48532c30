/*
 * Runs the first registration step as a wizard of seven input views, stacked into the window's
 * decor view and keyed by position 0 to 6. mCurrentViewPosition is the shared cursor that the
 * previous and next buttons, the back key and next() move while calling the views' animation
 * hooks. Passing the last step runs forwardNextPage, which stores a height-weight record and the
 * patient locally, then either uploads the profile and finishes on success, or hands the patient
 * to the phone-registration step.
 */
package com.evdetec.patient.access.register.activity;

import android.view.View;
import android.view.ViewGroup;

import com.evdetec.patient.R;
import com.evdetec.patient.WBaseActivity;
import com.evdetec.patient.access.register.listener.IViewAnimation;
import com.evdetec.patient.access.register.view.RegisterBirthdayView;
import com.evdetec.patient.access.register.view.RegisterBirthdayView_;
import com.evdetec.patient.access.register.view.RegisterCheckView_;
import com.evdetec.patient.access.register.view.RegisterGenderView_;
import com.evdetec.patient.access.register.view.RegisterHeightView_;
import com.evdetec.patient.access.register.view.RegisterIsCheckView;
import com.evdetec.patient.access.register.view.RegisterIsCheckView_;
import com.evdetec.patient.access.register.view.RegisterNameView_;
import com.evdetec.patient.access.register.view.RegisterWeightView_;
import com.evdetec.patient.application.WApplication;
import com.evdetec.patient.sync.service.SyncService_;
import com.alnedex.common.event.EventTypeLoginOrLogout;
import com.alnedex.common.event.EventTypeRequest;
import com.alnedex.common.utility.CommonUtility;
import com.alnedex.common.widget.DialogExt;
import com.alnedex.pd.constants.PDConstants;
import com.alnedex.pd.db.entity.Rcd;
import com.alnedex.pd.db.entity.RcdDao;
import com.alnedex.pd.record.content.hw.HWContent;
import com.alnedex.pd.record.utility.RecordType;
import com.alnedex.pd.user.entity.Patient;
import com.alnedex.report.ActionInfo;

import de.greenrobot.event.EventBus;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.ViewById;
import org.joda.time.DateTime;

/**
 * 注册第一步
 * <p>包括:名称,性别,身高,体重,出生年月,是否确诊等
 */
@EActivity(R.layout.activity_register1)
public class Register1Activity extends WBaseActivity {

    /**
     * Position-to-view table; keys 0 to 6 are filled in initData and next() relies on key 6 being
     * the last step.
     */
    private Map<Integer, IViewAnimation> mViews = new HashMap<>();
    private int mCurrentViewPosition;
    @Extra
    Patient mPatient;
    @ViewById(R.id.effectBtn_pre_step)
    View mEffectBtnPre;
    /**
     * When true, closing or backing out at step 0 only shows a tip, and the finish path uploads
     * the profile instead of opening step two.
     */
    @Extra
    boolean isJustProfile;
    public static int HEIGHT = 165, WEIGHT = 60;

    @AfterViews
    void initData() {
        // Without a patient passed in as an extra, the entity from mUserUtility is used.
        if (CommonUtility.Utility.isNull(mPatient)) {
            mPatient = mUserUtility.getUserEntity();
        }

        mViews.put(0, RegisterNameView_.build(activity));
        mViews.put(1, RegisterGenderView_.build(activity));
        mViews.put(2, RegisterHeightView_.build(activity));
        mViews.put(3, RegisterWeightView_.build(activity));
        mViews.put(4, RegisterBirthdayView_.build(activity));
        mViews.put(5, RegisterIsCheckView_.build(activity));
        mViews.put(6, RegisterCheckView_.build(activity));

        ViewGroup parent = (ViewGroup) getWindow().getDecorView();
        // Views are added from 6 down to 0 so that step 0 is added last and sits on top of the
        // others in the decor view.
        for (int position = 6; position >= 0; position--) {
            parent.addView((View) mViews.get(position));
        }

        mViews.get(0).onStartAnimation();
        setStepButtonStatus();
        // Seeds the patient with the default measures and their BMI; with 60 kg and 165 cm this is
        // 60 / 1.65 / 1.65, about 22.04, stored as the float's text.
        mPatient.currentWeight = WEIGHT;
        mPatient.currentHeight = HEIGHT;
        mPatient.BMI = "" + (WEIGHT / (HEIGHT * 1.0f / 100) / (HEIGHT * 1.0f / 100));
    }

    @Click({R.id.effectBtn_close, R.id.effectBtn_pre_step, R.id.effectBtn_next_step})
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.effectBtn_close:
                if (isJustProfile) {
                    CommonUtility.DialogUtility.tip(activity, "亲，给点你的资料呀，这样我们才能更好为您服务呀～～填完还有大礼包哦～");
                } else {
                    finish();
                }
                return;
            case R.id.effectBtn_pre_step:
                // Going back hides the current view without animation and shows the one before it;
                // the guard keeps index -1 from being looked up.
                mViews.get(mCurrentViewPosition).onBackWithoutAnimation();
                if (--mCurrentViewPosition >= 0)
                    mViews.get(mCurrentViewPosition).onStartWithoutAnimation();
                break;
            case R.id.effectBtn_next_step:
                IViewAnimation mCurrentView = mViews.get(mCurrentViewPosition);
                String name = mCurrentView.getClass().getSimpleName();
                if (name.equals(RegisterBirthdayView_.class.getSimpleName())) {
                    // A birthday equal to today needs confirmation; the dialog's listener advances
                    // and fills a missing birthday with today at midnight, and break keeps next()
                    // below from also running.
                    if (((RegisterBirthdayView) mCurrentView).isToday()) {
                        final DialogExt dialog = CommonUtility.DialogUtility.confirm(activity, "亲，确认出生日期是今天吗？");
                        dialog.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                next();
                                if (CommonUtility.Utility.isNull(mPatient.birthday))
                                    mPatient.birthday = DateTime.now().withTime(0, 0, 0, 0).getMillis();
                                dialog.dismiss();
                            }
                        });
                        break;
                    }
                } else if (name.equals(RegisterIsCheckView_.class.getSimpleName())) {
                    // The diagnosis-check step cannot be passed until an answer is chosen; the tip
                    // asks whether the user has been examined at a hospital.
                    if (!((RegisterIsCheckView) mCurrentView).isChecked()) {
                        CommonUtility.DialogUtility.tip(activity, "去医院检查过吗？");
                        break;
                    }
                }
                next();
                break;
        }
        setStepButtonStatus();
    }

    void next() {
        // Reports the advance with a parameter picked by the current index, so NEXT must have an
        // entry for each position up to 6.
        ActionInfo mActionInfo = new ActionInfo(39);
        mActionInfo.param1 = PDConstants.ReportAction.NEXT[mCurrentViewPosition];
        WApplication.mReport.saveOnClick(activity, mActionInfo);

        // If onBackAnimation returns true, step 6 ends the wizard and other steps move the index
        // up and animate the next view in; if false, step 5 ends the wizard directly.
        if (mViews.get(mCurrentViewPosition).onBackAnimation()) {
            if (mCurrentViewPosition == 6) {//走到最后一步
                forwardNextPage();
            } else if (++mCurrentViewPosition >= mViews.size()) {
                mEffectBtnPre.setVisibility(View.GONE);
            } else {
                mViews.get(mCurrentViewPosition).onStartAnimation();
            }
        } else {
            if (mCurrentViewPosition == 5) {
                forwardNextPage();
            }
        }
    }

    /**
     * 完成第一步注册 保存身高,体重数据
     */
    void forwardNextPage() {
        // The height-weight record is stored locally first, then the patient through mUserSecret,
        // and only then does either branch start network or navigation work.
        Rcd mHW = saveHWRecord();
        RcdDao rcdDao = mApplication.getDaoSession().getRcdDao();
        rcdDao.insertOrReplace(mHW);

        mUserSecret.saveUserSecret(mPatient);
        if (isJustProfile) {
            HashMap<String, Object> mParams = CommonUtility.Utility.getJSONPostMap();
            mParams.put("name", mPatient.name);
            mParams.put("gender", mPatient.gender);
            mParams.put("currentHeight", mPatient.currentHeight);
            mParams.put("currentWeight", mPatient.currentWeight);
            mParams.put("birthday", mPatient.birthday);
            mParams.put("diabetesType", mPatient.diabetesType);
            mParams.put("isDiagnose", mPatient.isDiagnose);
            mParams.put("BMI", mPatient.BMI);

            // The result arrives in onSuccess under request_1, which completes the flow; the
            // background sync starts without waiting for it.
            mRequestInterceptor.request(activity, "/weitang/patients/update_profile", mParams, this, R.id.request_1);
            syncWH();
        } else {
            // Sets the shared preference flag PREFKEY_ISMERGER_USRESECRET, then opens step two
            // with the patient and isNewUser set.
            CommonUtility.SharedPreferencesUtility.put(activity, "PREFKEY_ISMERGER_USRESECRET", true);
            Register2Activity_.intent(activity).mRegisterPatient(mPatient).isNewUser(true).start();
        }
    }

    @Background
    void syncWH() {
        SyncService_.getInstance_(activity).uploadLocalRecord2Server();
    }

    Rcd saveHWRecord() {
        //创建身高体重记录
        Rcd mHW = new Rcd();
        HWContent mHWContent = new HWContent();
        mHWContent.height = mPatient.currentHeight + "";
        mHWContent.weight = mPatient.currentWeight + "";
        mHW.setContent(CommonUtility.JSONObjectUtility.GSON.toJson(mHWContent));
        // Action time is the current time formatted to the minute and parsed back to milliseconds,
        // so seconds are dropped; create time keeps full milliseconds.
        mHW.setAction_time(CommonUtility.CalendarUtility.getLongTimeMillis(DateTime.now().toString("yyyy-MM-dd HH:mm")) + "");
        mHW.setCreate_time(System.currentTimeMillis() + "");
        mHW.setUser_id(mPatient.getUserIdStr());
        mHW.setDeleted("1");
        mHW.setState("2");
        mHW.setType(RecordType.WH.intVal() + "");
        mHW.setUser_id(mPatient.getUserIdStr());
        mHW.setLast_modify_time(CommonUtility.CalendarUtility.getCurrentWithoutMill());
        mHW.setUuid(UUID.randomUUID().toString());
        return mHW;
    }

    @Override
    public void onSuccess(EventTypeRequest mEvent) {
        super.onSuccess(mEvent);
        switch (mEvent.getTag()) {
            case R.id.request_1:
                EventTypeLoginOrLogout eventTypeLoginOrLogout = new EventTypeLoginOrLogout();
                eventTypeLoginOrLogout.setLoginStatus(1);
                EventBus.getDefault().post(eventTypeLoginOrLogout);
                WelcomeAlneDexActivity_.intent(activity).start();
                finish();
                break;
        }
    }

    void setStepButtonStatus() {
        if (mCurrentViewPosition <= 0) {
            mEffectBtnPre.setVisibility(View.GONE);
        } else {
            mEffectBtnPre.setVisibility(View.VISIBLE);
        }
    }

    public Patient getUserEntity() {
        return mPatient;
    }

    @Override
    public void onBackPressed() {
        if (mCurrentViewPosition <= 0) {
            if (isJustProfile) {
                CommonUtility.DialogUtility.tip(activity, "亲，给点你的资料呀，这样我们才能更好为您服务呀～～填完还有大礼包哦～");
            } else {
                super.onBackPressed();
            }
        } else {
            mEffectBtnPre.performClick();
        }
    }
}
