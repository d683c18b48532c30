/*
 * Edits the data needed for a suggested plan (birthday, height/weight, job type, diabetes type and
 * treatment plan) and submits it. The values are pre-filled from mPatient and kept in fields while
 * editing; chooser and height/weight screens report back through the onEventMainThread handlers,
 * and the wheel reports through onValueSelected. Submitting uploads a height/weight record and a
 * profile update in parallel. Only when both succeed are the values copied into mPatient and saved
 * locally. hasPropertyChange then asks whether the plan must change, and the screen closes.
 */
package com.evdetec.patient.plan.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.evdetec.patient.R;
import com.evdetec.patient.WBaseActivity;
import com.evdetec.patient.application.WApplication;
import com.evdetec.patient.mainpage.i.ViewClickCallback;
import com.evdetec.patient.mainpage.view.PropertyChangeView_;
import com.alnedex.common.net.ServiceManager;
import com.alnedex.common.utility.CommonUtility;
import com.alnedex.common.widget.ItemLayout;
import com.alnedex.common.widget.LoadingView;
import com.alnedex.common.widget.effect.button.EffectColorButton;
import com.alnedex.common.widget.wheel.utility.ThreeWheelView;
import com.alnedex.common.widget.wheel.utility.WheelViewUtility;
import com.alnedex.pd.api.IPatientNetService;
import com.alnedex.pd.api.IPatientRecordsService;
import com.alnedex.pd.db.entity.Rcd;
import com.alnedex.pd.event.EventTypeAddHW;
import com.alnedex.pd.event.EventTypeEditData;
import com.alnedex.pd.patient.activity.ChooseActivity_;
import com.alnedex.pd.record.content.hw.HWContent;
import com.alnedex.pd.record.utility.RecordType;
import com.alnedex.pd.sync.IntentServiceResultReceiver;
import com.alnedex.pd.sync.service.SyncService;
import com.alnedex.pd.user.entity.Patient;
import com.alnedex.pd.utility.DictionaryUtility;
import com.alnedex.pd.utility.DictionaryUtility_;
import com.alnedex.py.record.more.hw.activity.RcdHWActivity_;
import com.alnedex.report.ActionInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;
import org.joda.time.DateTime;
import org.json.JSONObject;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;
import rx.functions.Func2;
import rx.schedulers.Schedulers;

@EActivity(R.layout.activity_plan_basic_data)
public class PlanBasicDataActivity extends WBaseActivity implements ThreeWheelView.OnWheelValueSelectedListener {

    /**
     * Birthday in epoch millis, sent as "birthday"; set from the patient or from the date wheel.
     */
    long            mBirthday;
    float           mHeight;
    float           mWeight;
    int             mDiabetesType;
    /**
     * Sum of the selected treatment ids; only sent when mDiabetesType is 1 to 4.
     */
    int             mTreatPlanIdV2;
    /**
     * Raw "|"-separated treatment selection, passed back to the chooser so the current choices
     * appear preselected.
     */
    String          selectMutexIds;
    /**
     * Which chooser was opened last (0 diabetes type, 1 job type, 2 treatment), so an
     * EventTypeEditData result updates the right field; its default 0 routes any result to
     * diabetes type.
     */
    int             mType;
    /**
     * Job type id; 0 means unset, and initUI then leaves the row blank.
     */
    int             jobType;
    String[]        mutexIds            = {"1", "4"};
    /**
     * Set inside the flatMap of hasPropertyChange on the IO thread, then read in onNext on the
     * main thread to pick how the screen closes.
     */
    private boolean isUpdateProperty    = false;//是否更改属性

    @Bean
    public WheelViewUtility mWheelViewUtility;
    @Bean
    public SyncService mSyncService;

    @ViewById
    ItemLayout      mItemLayoutHW;
    @ViewById
    ItemLayout      mItemLayoutExerciseIntensity;
    @ViewById
    ItemLayout      mItemLayoutDiabetesType;
    @ViewById
    ItemLayout      mItemLayoutBirthday;
    @ViewById
    ItemLayout      mItemLayoutTreatmentPlan;
    @ViewById
    EffectColorButton mEffectBtnGetSuggestPlan;

    @AfterViews
    public void afterView() {
        initActionBar();
        mActionBar.setNavTitle("方案基本资料");
        initUI();
    }

    /**
     * A row's text is filled only when the patient has a value, so hasEmpty can treat an empty row
     * as missing input.
     */
    void initUI() {
        if (!TextUtils.isEmpty(mPatient.getBirthday())) {
            mBirthday = mPatient.getBirthdayByLong();
            mItemLayoutBirthday.getTextRight2().setText(mPatient.getBirthday());
        }
        // Both values are copied when either is positive, so a stored height with a zero weight
        // still fills the row.
        if (mPatient.getCurrentHeight() > 0 || mPatient.getCurrentWeight() > 0) {
            mHeight = mPatient.getCurrentHeight();
            mWeight = mPatient.getCurrentWeight();
            mItemLayoutHW.getTextRight2().setText(CommonUtility.formatString(mHeight, "/", mWeight));
        }
        // The stored job type is turned into display text through dictionary id "19", the same id
        // the job type chooser uses.
        if (mPatient.getJobType().intValue() != 0) {
            mItemLayoutExerciseIntensity.getTextRight2().setText(getMuloteValue("19", mPatient.getJobType()+""));
            jobType = mPatient.getJobType();
        }
        mItemLayoutDiabetesType.getTextRight2().setText(mPatient.getDiabetesType(activity));
        mDiabetesType = mPatient.getDiabetesTypeByInt();
        if (!TextUtils.isEmpty(mPatient.getManagementStyle(activity))) {
            mItemLayoutTreatmentPlan.getTextRight2().setText(mPatient.getManagementStyle(activity));
            mTreatPlanIdV2 = mPatient.getTreatPlanId();
        }
        // Read even when the treatment label is empty, so the chooser always gets the stored
        // selection.
        selectMutexIds = mPatient.getManagementStyleStr();

        setDrugPlanVisible();
        setButtonColor();
    }

    /**
     * The treatment row is shown only for diabetes types 1 to 4; hasEmpty, updatePatient and
     * onNext use the same range, so the treatment plan is required and sent only when the row is
     * visible.
     */
    void setDrugPlanVisible(){
        if (mDiabetesType == 1 || mDiabetesType == 2 || mDiabetesType == 3 || mDiabetesType == 4){
            mItemLayoutTreatmentPlan.setVisibility(View.VISIBLE);
        } else {
            mItemLayoutTreatmentPlan.setVisibility(View.GONE);
        }
    }

    @Override
    @Click({R.id.ll_nav_left, R.id.mItemLayoutDiabetesType, R.id.mItemLayoutBirthday, R.id.mItemLayoutExerciseIntensity, R.id.mItemLayoutTreatmentPlan, R.id.mEffectBtnGetSuggestPlan, R.id.mItemLayoutHW})
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_nav_left:
                finish();
                break;
            case R.id.mItemLayoutDiabetesType:
                // mType is set before the chooser starts so that its EventTypeEditData result is
                // handled as a diabetes type.
                mType = 0;
                String dataId = "10";
                // Patients with gender 1 get dictionary id "11" instead of "10".
                if(mPatient.gender == 1){
                    dataId = "11";
                }
                ChooseActivity_.intent(activity).mDataId(dataId).mTitle("糖尿病类型").isNeedUpload(false).changeKey("diabetesType").mSelectorId(CommonUtility.formatString(mDiabetesType)).mPatient(mPatient).start();
                break;
            case R.id.mItemLayoutBirthday:
                DateTime now = DateTime.now();
                // The wheel offers the last 120 years up to the current year and blocks future
                // dates; the choice comes back through onValueSelected.
                mWheelViewUtility.setYear(now.getYear() - 120, now.getYear());
                mWheelViewUtility.getWheelView().isAllowFutureDate(false);
                mWheelViewUtility.showWheelViewYMDBirthday(activity, "选择出生日期", mItemLayoutBirthday.getTextRight2(), "-", this, true,
                        mWheelViewUtility.itemEntityYear, mWheelViewUtility.itemEntityMonth, mWheelViewUtility.itemEntityDay);
                break;
            case R.id.mItemLayoutHW://身高/体重
                // Nothing is uploaded here; the entered height and weight come back as an
                // EventTypeAddHW event.
                RcdHWActivity_.intent(activity).mIsHasUpload(false).start();
                break;
            case R.id.mItemLayoutExerciseIntensity:
                mType = 1;
                String selectId = "" + mPatient.getJobType();
                ChooseActivity_.intent(activity).mDataId("19").isNeedUpload(false).mTitle("劳动强度").changeKey("jobType").mSelectorId(selectId).mPatient(mPatient).start();
                break;
            case R.id.mItemLayoutTreatmentPlan:
                mType = 2;
                // Multi-select chooser with mutexIds passed in and the current selection
                // preselected; its "|"-joined result is summed in the EditData handler.
                ChooseActivity_.intent(activity).mDataId("36").mutexIds(mutexIds).mTitle("治疗方式").isSingle(false).isNeedUpload(false).changeKey("diabetesType").mSelectorId(selectMutexIds).mPatient(mPatient).start();
                break;
            case R.id.mEffectBtnGetSuggestPlan:
                WApplication.mReport.saveOnClick(activity, new ActionInfo("10501", "1001", 513));
                // With tips on, hasEmpty shows a toast naming the first empty field and stops the
                // submit.
                if (!hasEmpty(true)) {
                    updatePatient();
                }
                break;
        }
    }

    /**
     * Checks the rows in a fixed order and stops at the first empty one, so only one toast
     * appears. Returns true if any required row is empty. When all are filled it also paints the
     * button in theme colours, which setButtonColor relies on.
     */
    private boolean hasEmpty(boolean isTips) {
        if (TextUtils.isEmpty(CommonUtility.UIUtility.getText(mItemLayoutBirthday.getTextRight2()))) {
            if (isTips) {
                CommonUtility.UIUtility.toast(activity, "生日不能为空");
            }
        } else if (TextUtils.isEmpty(CommonUtility.UIUtility.getText(mItemLayoutHW.getTextRight2()))) {
            if (isTips) {
                CommonUtility.UIUtility.toast(activity, "身高/体重不能为空");
            }
        } else if (TextUtils.isEmpty(CommonUtility.UIUtility.getText(mItemLayoutExerciseIntensity.getTextRight2()))) {
            if (isTips) {
                CommonUtility.UIUtility.toast(activity, "劳动强度不能为空");
            }
        } else if (TextUtils.isEmpty(CommonUtility.UIUtility.getText(mItemLayoutDiabetesType.getTextRight2()))) {
            if (isTips) {
                CommonUtility.UIUtility.toast(activity, "糖尿病类型不能为空");
            }
        } else if ((mDiabetesType == 1 || mDiabetesType == 2 || mDiabetesType == 3 || mDiabetesType == 4) && TextUtils.isEmpty(CommonUtility.UIUtility.getText(mItemLayoutTreatmentPlan.getTextRight2()))) {
            if (isTips) {
                CommonUtility.UIUtility.toast(activity, "治疗方式不能为空");
            }
        } else {
            // Every required row is filled, so the button gets its active look; the grey look is
            // set only in setButtonColor.
            mEffectBtnGetSuggestPlan.setBgColor(new int[]{activity.getResources().getColor(R.color.theme_color),
                    activity.getResources().getColor(R.color.theme_press_color)});
            mEffectBtnGetSuggestPlan.setTextColor(Color.WHITE);
            return false;
        }
        return true;
    }

    /**
     * Only greys the button; the active colours come from hasEmpty itself, so one call covers both
     * states.
     */
    private void setButtonColor() {
        if (hasEmpty(false)) {
            mEffectBtnGetSuggestPlan.setBgColor(new int[]{Color.LTGRAY, Color.LTGRAY});
            mEffectBtnGetSuggestPlan.setTextColor(0xFF666666);
        }
    }

    /**
     * Sends the profile fields and a new height/weight record at the same time; the loading view
     * stays up until hasPropertyChange finishes or a failure hides it.
     */
    void updatePatient() {
        LoadingView.show(activity);
        Map<String, Object> param = new HashMap<>();
        param.put("birthday", mBirthday);
        param.put("jobType", jobType);
        param.put("diabetesType", mDiabetesType);
        if (mDiabetesType == 1 || mDiabetesType == 2 || mDiabetesType == 3 || mDiabetesType == 4){
            param.put("treatPlanIdV2", mTreatPlanIdV2);
        }

        // A new record is built every submit with a fresh UUID and the current time as action,
        // create and last-modify time, typed as height/weight.
        Rcd rcd = new Rcd();
        HWContent hwContent = rcd.getContent(HWContent.class);
        hwContent.height = mHeight + "";
        hwContent.weight = mWeight + "";
        rcd.setContent(CommonUtility.JSONObjectUtility.GSON.toJson(hwContent));
        rcd.setActionTime(System.currentTimeMillis() + "");
        rcd.setCreateTime(System.currentTimeMillis() + "");
        rcd.setUserId(mPatient.getUserIdStr());
        rcd.setDeleted("1");
        rcd.setState("2");
        rcd.setType(RecordType.WH.stringVal());
        rcd.setLastModifyTime(CommonUtility.CalendarUtility.getCurrentWithoutMill());
        rcd.setUuid(UUID.randomUUID().toString());

        List<Rcd> rcds = new ArrayList<>();
        rcds.add(rcd);
        final Observable<JSONObject> uploadHWObservable = ServiceManager.createService(activity, IPatientRecordsService.class).addOrUpdate(mPatient.getId(), rcds);
        final Observable<JSONObject> uploadPatientObservable = ServiceManager.createService(activity, IPatientNetService.class).updateUserProfile(param);

        // zip emits once, after both uploads have answered, combining them into one Boolean that
        // is true only if both responses count as success; an error from either call goes straight
        // to onError.
        Observable.zip(uploadHWObservable, uploadPatientObservable, new Func2<JSONObject, JSONObject, Object>() {
            @Override
            public Object call(JSONObject integerBaseResultFirst, JSONObject integerBaseResultSecond) {
                return mApplication.isRespSuccess(integerBaseResultFirst) && mApplication.isRespSuccess(integerBaseResultSecond);
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Subscriber<Object>() {

            @Override
            public void onCompleted() {}

            @Override
            public void onError(Throwable e) {
                LoadingView.hide(activity);
                CommonUtility.UIUtility.toast(activity, "提交失败");
            }

            @Override
            public void onNext(Object o) {
                // The local patient is changed only after both uploads succeed, so a failed submit
                // leaves mPatient as it was.
                if ((Boolean) o) {
                    mPatient.setBirthday(mBirthday);
                    mPatient.setHeight(mHeight);
                    mPatient.setWeight(mWeight);
                    mPatient.setJobType(jobType);
                    mPatient.setDiabetesType(mDiabetesType);
                    if (mDiabetesType == 1 || mDiabetesType == 2 || mDiabetesType == 3 || mDiabetesType == 4){
                        mPatient.setTreatPlanId(mTreatPlanIdV2);
                    }
                    mUserUtility.updateLocalUser(mPatient);
                    // The loading view is not hidden here; hasPropertyChange hides it when its own
                    // request finishes.
                    hasPropertyChange();
                } else {
                    // A call that returned but did not report success only hides the loading view,
                    // with no toast, and leaves the screen open.
                    LoadingView.hide(activity);
                }
            }
        });
    }

    /**
     * Two-step query: the first answer's "domain" flag picks which second request runs, and only
     * the second request's result reaches onNext.
     */
    void hasPropertyChange(){
        ServiceManager.createService(activity, IPatientNetService.class).getHasProperty().flatMap(new Func1<JSONObject, Observable<JSONObject>>() {
            @Override
            public Observable<JSONObject> call(JSONObject jsonObject) {
                Observable<JSONObject> observable;
                // A missing "domain" key or any non-true value counts as false.
                if(jsonObject.has("domain") && jsonObject.optBoolean("domain")){
                    isUpdateProperty = true;
                    observable = ServiceManager.createService(activity, IPatientNetService.class).getUpdatePropertyChange();
                } else {
                    isUpdateProperty = false;
                    observable = ServiceManager.createService(activity, IPatientNetService.class).getHasPropertyChange();
                }
                return observable;
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Subscriber<JSONObject>() {
            @Override
            public void onCompleted() {
            }

            @Override
            public void onError(Throwable e) {
                LoadingView.hide(activity);
                CommonUtility.UIUtility.toast(activity, "获取方案失败，请稍后重试");
            }

            @Override
            public void onNext(JSONObject jsonObject) {
                LoadingView.hide(activity);
                // In the update case the recommendation is fetched through the sync service and
                // the screen closes once it reports a result, whatever the result code.
                if(isUpdateProperty){
                    mSyncService.fetchRmd(mPatient, new IntentServiceResultReceiver.Receiver() {
                        @Override
                        public void onReceiveResult(int resultCode, Bundle resultData) {
                            finish();
                        }
                    });
                }else {
                    // A true "domain" in the second answer shows the change overlay, which closes
                    // the screen from its callback; otherwise the user is told the plan did not
                    // change and the screen closes.
                    if (jsonObject.has("domain") && jsonObject.optBoolean("domain")) {
                        View view = PropertyChangeView_.build(activity, new ViewClickCallback() {
                            @Override
                            public void callback(Bundle bundle) {
                                finish();
                            }
                        });
                        CommonUtility.UIUtility.addView(activity, view, R.anim.scale_fade_in, true, false);
                    } else {
                        CommonUtility.UIUtility.toast(activity, "方案无变化");
                        finish();
                    }
                }
            }
        });
    }

    @Override
    public void onValueSelected(TextView targetTextView, Object... value) {
        // Joins the three wheel values as year-month-day, e.g. 1985, 6 and 12 give "1985-6-12",
        // which is then parsed with the "yyyy-MM-dd" pattern into millis.
        String strValue = new StringBuilder(value[0].toString()).append("-").append(value[1].toString()).append("-").append(value[2].toString()).toString();
        mBirthday = CommonUtility.CalendarUtility.getLongMillis(strValue, "yyyy-MM-dd");
        // mBirthday is updated even without a target view, but the row text and button colour only
        // change when one is given.
        if (targetTextView != null) {
            targetTextView.setText(strValue);
            setButtonColor();
        }
    }

    /**
     * Result of the height/weight screen opened from the HW row; both values replace the current
     * ones and the row shows them joined with "/".
     */
    public void onEventMainThread(EventTypeAddHW eventTypeAddHW) {
        mWeight = eventTypeAddHW.getWeight();
        mHeight = eventTypeAddHW.getHeight();
        mItemLayoutHW.getTextRight2().setText(CommonUtility.formatString(mHeight, "/", mWeight));
        setButtonColor();
    }

    /**
     * Result of a chooser; value holds the selected id or ids, and dataHashTable maps an id to its
     * display text.
     */
    public void onEventMainThread(EventTypeEditData eventData) {
        if (mType == 0) {
            mDiabetesType = Integer.parseInt(eventData.value);
            mItemLayoutDiabetesType.getTextRight2().setText(eventData.dataHashTable.get(eventData.value));
            setDrugPlanVisible();
        } else if (mType == 1) {
            jobType = Integer.parseInt(eventData.value);
            mItemLayoutExerciseIntensity.getTextRight2().setText(eventData.dataHashTable.get(eventData.value));
        } else if (mType == 2) {
            selectMutexIds = eventData.value;
            // Reset before summing so a new selection replaces the old one; an empty selection
            // leaves 0.
            mTreatPlanIdV2 = 0;
            if (!TextUtils.isEmpty(eventData.value)){
                // Ids are separated by "|" and added up, e.g. "2|8" gives 10.
                String[] str = eventData.value.split("\\|");
                for (String s : str){
                    mTreatPlanIdV2 += Integer.parseInt(s);
                }
            }

            // A throwaway Patient turns the summed id into its label the same way initUI shows the
            // stored one.
            Patient patient = new Patient();
            patient.setTreatPlanId(mTreatPlanIdV2);
            mItemLayoutTreatmentPlan.getTextRight2().setText(patient.getManagementStyle(activity));
        }
        setButtonColor();
    }

    /**
     * Turns a "|"-separated list of ids into their dictionary texts joined by commas, e.g. "2|3"
     * with two known entries gives "text2,text3". Returns null when CommonUtility judges selectId
     * null. If a lookup or parse throws, the texts built up to that point are returned.
     */
    public String getMuloteValue(String id, String selectId) {
        String value = null;
        if (!CommonUtility.Utility.isNull(selectId)) {
            StringBuffer sb = new StringBuffer();
            try {
                DictionaryUtility dictionaryUtility = DictionaryUtility_.getInstance_(activity);
                String[] strs = selectId.split("\\|");
                for (int i = 0; i < strs.length; i++) {
                    sb.append(dictionaryUtility.stringFromId(id, (Integer.parseInt(strs[i])))).append(",");
                }
                // Removes the comma after the last item; the length check skips the deletion when
                // only one character was written.
                if (sb.length() > 1) {
                    sb.deleteCharAt(sb.length() - 1);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Strips a leading comma, which remains when the only text written was a single ",".
            if (sb.toString().startsWith(",")){
                sb.deleteCharAt(0);
            }
            value = sb.toString();
        }
        return value;
    }
}
