package com.alnedex.pd.patient.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.alnedex.common.handler.RequestHandler;
import com.alnedex.common.handler.callback.HandlerCallback;
import com.alnedex.common.manager.net.NetUtility;
import com.alnedex.common.manager.net.config.Params;
import com.alnedex.common.utility.CommonUtility;
import com.alnedex.common.widget.ItemLayout;
import com.alnedex.common.widget.wheel.utility.ThreeWheelView;
import com.alnedex.pd.R;
import com.alnedex.pd.activity.PDBaseActivity;
import com.alnedex.pd.db.entity.City;
import com.alnedex.pd.db.entity.CityDao;
import com.alnedex.pd.db.entity.Province;
import com.alnedex.pd.event.EventTypeEditData;
import com.alnedex.pd.patient.event.EventTypeUpdatePatientInfo;
import com.alnedex.pd.user.entity.Patient;
import com.alnedex.pd.utility.DictionaryUtility_;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.annotations.SerializedName;

import de.greenrobot.event.EventBus;

import java.lang.reflect.Field;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.joda.time.DateTime;

/**
 * Base of the screens that change the patient's profile. updateUserInfo saves profile fields of
 * the signed-in patient to the server (~/patients/update_profile, the field names as the profile
 * has them), then into mPatient and the stored user; updatePatientInfo does the same for another
 * patient (a doctor client: patientUserId is sent, only mPatient changes). A screen that saved
 * without closing tells the others (EventTypeUpdatePatientInfo) when it goes away; one that closes
 * on saving tells them at once.
 * <p>
 * The diabetes profile ("控糖档案") rows, those of its ids the layout holds, show and change: the
 * diabetes type, the date it was diagnosed, the birthday, height and weight (BMI follows), the
 * treatment, the work intensity and the area (province and city).
 * <p>
 * The patient may come with the intent (mPatient), otherwise it is the signed-in one.
 */
@EActivity
public abstract class UpdateUserInfoBaseActivity extends PDBaseActivity {

    /** Server path of the profile update. */
    public static final String URL_UPDATE_PROFILE = "/weitang/patients/update_profile";

    /** Dictionaries of the choices (DictionaryUtility): diabetes type (women / men), treatment, work intensity. */
    private static final String DICT_DIABETES_TYPE      = "10";
    private static final String DICT_DIABETES_TYPE_MALE = "11";
    private static final String DICT_TREAT_PLAN         = "36";
    private static final String DICT_JOB_TYPE           = "19";
    /** Treatments that exclude the others (diet and exercise only, none). */
    private static final String[] TREAT_PLAN_MUTEX_IDS  = {"1", "4"};

    /** The profile field a choice screen opened from here is for; null when none is open. */
    private String mChoosingKey;
    /** A field was saved while the screen stays: the others are told when it goes away. */
    private boolean isPatientInfoChanged;

    /** The patient the screen is about, brought by the intent. */
    @Extra
    public void mPatient(Patient mPatient) {
        this.mPatient = mPatient;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A choice screen that was left without choosing leaves nothing pending.
        mChoosingKey = null;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (isPatientInfoChanged) {
            EventBus.getDefault().post(new EventTypeUpdatePatientInfo(mPatient));
        }
    }

    @AfterViews
    public void initProfileItems() {
        showProfile();
    }

    /** Shows mPatient's profile in the rows the screen holds. */
    public void showProfile() {
        if (mPatient != null) {
            showProfile(activity, getWindow().getDecorView(), mPatient);
        }
    }

    /**
     * Shows the patient's profile in the profile rows root holds (ids mItemLayoutDiabetesType,
     * mItemLayoutDiagnosedDate, mItemLayoutBirthday, mItemLayoutHeight, mItemLayoutWeight,
     * mItemLayoutTreatmentPlan, mItemLayoutJobType, mItemLayoutArea): each row's title and value.
     */
    public static void showProfile(Context context, View root, Patient patient) {
        long diagnosedDate = patient.getDiabetesDateByLong();
        int jobType = patient.getJobType();
        String province = getProfileString(patient, "province");
        String city = getProfileString(patient, "city");
        setItem(context, root, R.id.mItemLayoutDiabetesType, R.string.pd_patient_diabetes_type, patient.getDiabetesType(context));
        setItem(context, root, R.id.mItemLayoutDiagnosedDate, R.string.pd_patient_diagnosed_date,
                diagnosedDate > 0 ? new DateTime(diagnosedDate).toString("yyyy-MM-dd") : null);
        setItem(context, root, R.id.mItemLayoutBirthday, R.string.pd_patient_birthday, patient.getBirthday());
        setItem(context, root, R.id.mItemLayoutHeight, R.string.pd_patient_height,
                patient.getCurrentHeight() > 0 ? formatNumber(patient.getCurrentHeight()) + "cm" : null);
        setItem(context, root, R.id.mItemLayoutWeight, R.string.pd_patient_weight,
                patient.getCurrentWeight() > 0 ? formatNumber(patient.getCurrentWeight()) + "kg" : null);
        setItem(context, root, R.id.mItemLayoutTreatmentPlan, R.string.pd_patient_treat_plan, patient.getManagementStyle(context));
        setItem(context, root, R.id.mItemLayoutJobType, R.string.pd_patient_job_type,
                jobType > 0 ? DictionaryUtility_.getInstance_(context).stringFromId(DICT_JOB_TYPE, jobType) : null);
        setItem(context, root, R.id.mItemLayoutArea, R.string.pd_patient_area,
                TextUtils.isEmpty(province) ? null : province + (TextUtils.isEmpty(city) ? "" : " " + city));
    }

    /** The row's title and value ("请选择" when there is none), when root holds the row. */
    private static void setItem(Context context, View root, int id, int title, String text) {
        View view = root.findViewById(id);
        if (view instanceof ItemLayout) {
            ((ItemLayout) view).getTextLeft1().setText(title);
            ((ItemLayout) view).getTextRight2().setText(TextUtils.isEmpty(text) ? context.getString(R.string.pd_patient_please_choose) : text);
        }
    }

    private static String formatNumber(float value) {
        return value == (int) value ? String.valueOf((int) value) : String.valueOf(value);
    }

    @Click({R.id.mItemLayoutDiabetesType, R.id.mItemLayoutDiagnosedDate, R.id.mItemLayoutBirthday, R.id.mItemLayoutHeight,
            R.id.mItemLayoutWeight, R.id.mItemLayoutTreatmentPlan, R.id.mItemLayoutJobType, R.id.mItemLayoutArea})
    public void onProfileItemClick(View view) {
        int viewId = view.getId();
        if (viewId == R.id.mItemLayoutDiabetesType) {
            mChoosingKey = "diabetesType";
            ChooseActivity_.intent(activity).mDataId(mPatient.gender == 1 ? DICT_DIABETES_TYPE_MALE : DICT_DIABETES_TYPE)
                    .mTitle(getString(R.string.pd_patient_diabetes_type)).isNeedUpload(false).changeKey(mChoosingKey)
                    .mSelectorId(String.valueOf(mPatient.getDiabetesTypeByInt())).mPatient(mPatient).start();
        } else if (viewId == R.id.mItemLayoutTreatmentPlan) {
            mChoosingKey = "treatPlanId";
            ChooseActivity_.intent(activity).mDataId(DICT_TREAT_PLAN).mutexIds(TREAT_PLAN_MUTEX_IDS).isSingle(false)
                    .mTitle(getString(R.string.pd_patient_treat_plan)).isNeedUpload(false).changeKey(mChoosingKey)
                    .mSelectorId(mPatient.getManagementStyleStr()).mPatient(mPatient).start();
        } else if (viewId == R.id.mItemLayoutJobType) {
            mChoosingKey = "jobType";
            ChooseActivity_.intent(activity).mDataId(DICT_JOB_TYPE).mTitle(getString(R.string.pd_patient_job_type))
                    .isNeedUpload(false).changeKey(mChoosingKey).mSelectorId(String.valueOf(mPatient.getJobType()))
                    .mPatient(mPatient).start();
        } else if (viewId == R.id.mItemLayoutDiagnosedDate) {
            showDate(getString(R.string.pd_patient_diagnosed_date), ((ItemLayout) view).getTextRight2(), "diagnosedDate", false);
        } else if (viewId == R.id.mItemLayoutBirthday) {
            showDate(getString(R.string.pd_patient_birthday), ((ItemLayout) view).getTextRight2(), "birthday", true);
        } else if (viewId == R.id.mItemLayoutHeight) {
            inputNumber(getString(R.string.pd_patient_height), mPatient.getCurrentHeight(), true);
        } else if (viewId == R.id.mItemLayoutWeight) {
            inputNumber(getString(R.string.pd_patient_weight), mPatient.getCurrentWeight(), false);
        } else if (viewId == R.id.mItemLayoutArea) {
            chooseProvince();
        }
    }

    /**
     * The choice made on the choice screen opened from a row: saved as that row's field (the
     * treatments as the sum of their ids).
     */
    public void onEventMainThread(EventTypeEditData event) {
        if (mChoosingKey == null || event.value == null) {
            return;
        }
        String key = mChoosingKey;
        mChoosingKey = null;
        int value = 0;
        for (String id : event.value.split("\\|")) {
            if (!TextUtils.isEmpty(id)) {
                value += Integer.parseInt(id.trim());
            }
        }
        saveProfile(key, value);
    }

    /** Shows a day on the wheels (none after today) and saves it (epoch milliseconds) as key. */
    private void showDate(String title, TextView targetView, final String key, boolean isBirthday) {
        DateTime now = DateTime.now();
        mWheelViewUtility.setYear(now.getYear() - 120, now.getYear());
        mWheelViewUtility.getWheelView().isAllowFutureDate(false);
        ThreeWheelView.OnWheelValueSelectedListener listener = new ThreeWheelView.OnWheelValueSelectedListener() {
            @Override
            public void onValueSelected(TextView targetTextView, Object... value) {
                DateTime date = new DateTime(Integer.parseInt(String.valueOf(value[0])), Integer.parseInt(String.valueOf(value[1])),
                        Integer.parseInt(String.valueOf(value[2])), 0, 0);
                saveProfile(key, date.getMillis());
            }
        };
        if (isBirthday) {
            mWheelViewUtility.showWheelViewYMDBirthday(activity, title, targetView, "-", listener, true,
                    mWheelViewUtility.itemEntityYear, mWheelViewUtility.itemEntityMonth, mWheelViewUtility.itemEntityDay);
        } else {
            mWheelViewUtility.showWheelViewYMD(activity, title, targetView, "-", listener,
                    mWheelViewUtility.itemEntityYear, mWheelViewUtility.itemEntityMonth, mWheelViewUtility.itemEntityDay);
        }
    }

    /** Asks for the height (cm) or the weight (kg); saves it with the BMI they give. */
    private void inputNumber(String title, float current, final boolean isHeight) {
        final EditText editText = new EditText(activity);
        editText.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
        if (current > 0) {
            editText.setText(formatNumber(current));
        }
        new AlertDialog.Builder(activity).setTitle(title).setView(editText)
                .setNegativeButton(R.string.pd_patient_cancel, null)
                .setPositiveButton(R.string.pd_patient_ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        float value;
                        try {
                            value = Float.parseFloat(CommonUtility.UIUtility.getText(editText));
                        } catch (NumberFormatException e) {
                            CommonUtility.UIUtility.toast(activity, R.string.pd_patient_input_number);
                            return;
                        }
                        float height = isHeight ? value : mPatient.getCurrentHeight();
                        float weight = isHeight ? mPatient.getCurrentWeight() : value;
                        Map<String, Object> values = new LinkedHashMap<String, Object>();
                        values.put(isHeight ? "currentHeight" : "currentWeight", value);
                        if (height > 0 && weight > 0) {
                            float meter = height / 100f;
                            values.put("BMI", String.format(Locale.US, "%.1f", weight / (meter * meter)));
                        }
                        saveProfile(values);
                    }
                }).show();
    }

    /** The provinces of the local list, then the cities of the one chosen. */
    private void chooseProvince() {
        final List<Province> provinces = mApplication.getDaoSession().getProvinceDao().loadAll();
        String[] names = new String[provinces.size()];
        for (int i = 0; i < names.length; i++) {
            names[i] = provinces.get(i).getName();
        }
        new AlertDialog.Builder(activity).setTitle(R.string.pd_patient_area).setItems(names, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                chooseCity(provinces.get(which));
            }
        }).show();
    }

    private void chooseCity(final Province province) {
        final List<City> cities = mApplication.getDaoSession().getCityDao().queryBuilder()
                .where(CityDao.Properties.ProvinceId.eq(province.getId())).list();
        final Map<String, Object> values = new LinkedHashMap<String, Object>();
        values.put("provinceId", province.getId());
        values.put("province", province.getName());
        if (cities.isEmpty()) {
            saveProfile(values);
            return;
        }
        String[] names = new String[cities.size()];
        for (int i = 0; i < names.length; i++) {
            names[i] = cities.get(i).getName();
        }
        new AlertDialog.Builder(activity).setTitle(province.getName()).setItems(names, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                values.put("cityId", cities.get(which).getId());
                values.put("city", cities.get(which).getName());
                saveProfile(values);
            }
        }).show();
    }

    private void saveProfile(String key, Object value) {
        Map<String, Object> values = new LinkedHashMap<String, Object>();
        values.put(key, value);
        saveProfile(values);
    }

    private void saveProfile(Map<String, Object> values) {
        if (isPatientClient) {
            updateUserInfo(values, false);
        } else {
            updatePatientInfo(values, false);
        }
    }

    /**
     * Checks a number of the profile before it is shown: true when it is set (above 0); otherwise
     * the text view asks for it.
     */
    public boolean isThanZero(int value, TextView textView) {
        if (value > 0) {
            return true;
        }
        textView.setText(R.string.pd_patient_please_choose);
        return false;
    }

    /**
     * Saves one profile field of the signed-in patient.
     *
     * @param key      the field, as the profile names it (e.g. "name", "exerciseFrequency")
     * @param isFinish close the screen once saved
     */
    public void updateUserInfo(String key, Object value, boolean isFinish) {
        Map<String, Object> values = new LinkedHashMap<String, Object>();
        values.put(key, value);
        updateUserInfo(values, isFinish);
    }

    /** Saves profile fields of the signed-in patient. */
    public void updateUserInfo(Map<String, Object> values, boolean isFinish) {
        update(values, isFinish, false);
    }

    /**
     * Saves one profile field of mPatient, another patient than the signed-in one.
     *
     * @param isFinish close the screen once saved
     */
    public void updatePatientInfo(String key, Object value, boolean isFinish) {
        Map<String, Object> values = new LinkedHashMap<String, Object>();
        values.put(key, value);
        updatePatientInfo(values, isFinish);
    }

    /** Saves profile fields of mPatient, another patient than the signed-in one. */
    public void updatePatientInfo(Map<String, Object> values, boolean isFinish) {
        update(values, isFinish, true);
    }

    private void update(final Map<String, Object> values, final boolean isFinish, final boolean isOtherPatient) {
        final Map<String, Object> fields = new LinkedHashMap<String, Object>();
        for (Map.Entry<String, Object> entry : values.entrySet()) {
            fields.put(getProfileName(entry.getKey()), entry.getValue());
        }
        Params params = NetUtility.getJSONPostMap();
        params.putAll(fields);
        if (isOtherPatient) {
            params.put("patientUserId", mPatient.getUserId());
        }
        mRequestInterceptor.requestByHandler(URL_UPDATE_PROFILE, params, true, new RequestHandler(activity, new HandlerCallback() {
            @Override
            public void onSuccess(Object object) {
                mPatient = applyProfile(mPatient, fields);
                if (!isOtherPatient) {
                    mUserUtility.updateLocalUser(mPatient);
                }
                showProfile();
                onUserInfoUpdated(fields);
                if (isFinish) {
                    finish();
                    EventBus.getDefault().post(new EventTypeUpdatePatientInfo(mPatient));
                } else {
                    isPatientInfoChanged = true;
                }
            }
        }));
    }

    /**
     * The fields (by their profile names) were saved and are in mPatient; before the screen closes
     * when it was asked to.
     */
    public void onUserInfoUpdated(Map<String, Object> fields) {
    }

    /**
     * The name the profile (server and stored user) gives the Patient field key: its serialized
     * name where it has one (treatPlanId is "treatPlanIdV2"), else key itself.
     */
    public static String getProfileName(String key) {
        try {
            Field field = Patient.class.getDeclaredField(key);
            SerializedName serializedName = field.getAnnotation(SerializedName.class);
            if (serializedName != null) {
                return serializedName.value();
            }
        } catch (NoSuchFieldException e) {
            // Not a field name: already the profile's own name.
        }
        return key;
    }

    /** The patient with the profile fields (by their profile names) set to these values. */
    public static Patient applyProfile(Patient patient, Map<String, Object> fields) {
        JsonObject profile = CommonUtility.JSONObjectUtility.GSON.toJsonTree(patient).getAsJsonObject();
        for (Map.Entry<String, Object> entry : fields.entrySet()) {
            profile.add(entry.getKey(), CommonUtility.JSONObjectUtility.GSON.toJsonTree(entry.getValue()));
        }
        return CommonUtility.JSONObjectUtility.GSON.fromJson(profile, Patient.class);
    }

    /** A text field of the patient's profile by its profile name, or null. */
    private static String getProfileString(Patient patient, String name) {
        JsonElement element = CommonUtility.JSONObjectUtility.GSON.toJsonTree(patient).getAsJsonObject().get(name);
        return element == null || element.isJsonNull() ? null : element.getAsString();
    }
}
