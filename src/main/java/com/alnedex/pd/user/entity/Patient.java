/*
 * Holds the signed-in patient's profile as Gson reads it from server JSON, or the signed-out
 * default that init() produces. Most getters return stored fields. The rest derive display values
 * from them: age and birth date come from the millisecond birthday through Joda-Time. Diabetes
 * type and treatment names are looked up in the dictionaries of DictionaryUtility_. The treatment
 * value is split into single bits, and the BMI text is parsed into a rating and a colour.
 * Complications are kept as JSON text, which is parsed on read and rebuilt when the selection
 * changes.
 */
package com.alnedex.pd.user.entity;

import android.content.Context;
import android.text.TextUtils;

import com.alnedex.common.utility.CommonUtility;
import com.alnedex.pd.R;
import com.alnedex.pd.entity.ComplicationInfo;
import com.alnedex.pd.patient.entity.DrugPlan;
import com.alnedex.pd.utility.DictionaryUtility_;
import com.google.gson.annotations.SerializedName;

import org.joda.time.DateTime;
import org.joda.time.Years;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 登录的患者 (/weitang/patients/fetch_profile 的 domain，字段与服务器同名)。未登录时是 init() 后的默认患者，userId 为 -1001。
 * <p>
 * gender：1 男，2 女。diabetesType 是字典 "10" (男为 "11") 的 id，1-4 为已确诊的糖尿病。
 * treatPlanId 是字典 "36" 里治疗方式 id 之和 (每种方式一个二进制位)。
 */
public class Patient implements Serializable {

    /** 未登录的默认患者的 userId */
    public static final long NO_USER_ID = -1001L;

    /** 治疗方式 (字典 "36")：口服药 */
    public static final int TREAT_PLAN_ORAL             = 2;
    /** 治疗方式：胰岛素注射 */
    public static final int TREAT_PLAN_INSULIN_INJECTION = 8;
    /** 治疗方式：胰岛素泵 */
    public static final int TREAT_PLAN_INSULIN_PUMP     = 16;

    /** 昵称最长的字符数 */
    private static final int NAME_MAX_LENGTH = 12;

    /**
     * Dictionary ids handed to stringFromId. The male diabetes dictionary is picked only when
     * gender is 1.
     */
    private static final String DICT_DIABETES_TYPE        = "10";
    private static final String DICT_DIABETES_TYPE_MALE   = "11";
    private static final String DICT_TREAT_PLAN          = "36";

    private long id;
    public long userId;
    public String name;
    public String realName;
    public String avatar;
    public String mobile;
    private String phone;
    public int gender;
    /**
     * Milliseconds since the epoch, where 0 means no birthday is set; getBirthday and getAge both
     * test for 0.
     */
    private long birthday;
    public Integer diabetesType;
    public int isDiagnose;
    private long diagnosedDate;
    public float currentHeight;
    public float currentWeight;
    /**
     * Kept as text and parsed on each use by getBMIValue.
     */
    public String BMI;
    public long createTime;
    private Integer jobType;
    /**
     * Gson reads and writes this field under the JSON key "treatPlanIdV2", so a JSON key named
     * "treatPlanId" leaves it at 0.
     */
    @SerializedName("treatPlanIdV2")
    private int treatPlanId;
    private String complicationInfo;
    public int monitorPlanId;
    public int exerciseFrequency;
    public int exerciseDuration;
    private String exerciseName;
    public List<DrugPlan> drugPlans;
    /** 系统用药方案的 id，用 "|" 连接，"0" 表示没有 */
    @SerializedName("system")
    private String systemDrugPlans;
    private long provinceId;
    private String province;
    private long cityId;
    private String city;
    private String address;
    private Integer medtronicUserPumpType;
    /** 是否绑定了小米运动，1 为已绑定 */
    private int miStatus;
    private String userIdFromMI;
    private String tokenFromMI;
    private boolean defaultAvatar;
    private boolean systemXiaoBang;
    /** 服务器给出的标记：录入血糖后是否提示设置用药提醒 */
    private boolean showTip;

    /**
     * 恢复为未登录的默认患者，返回自身
     */
    public Patient init() {
        // Every field is reset so nothing from a previous patient survives sign-out. A field added
        // to the class needs its own line here.
        id = 0;
        userId = NO_USER_ID;
        name = null;
        realName = null;
        avatar = null;
        mobile = null;
        phone = null;
        gender = 0;
        birthday = 0;
        diabetesType = null;
        isDiagnose = 0;
        diagnosedDate = 0;
        currentHeight = 0;
        currentWeight = 0;
        BMI = null;
        createTime = 0;
        jobType = null;
        treatPlanId = 0;
        complicationInfo = null;
        monitorPlanId = 0;
        exerciseFrequency = 0;
        exerciseDuration = 0;
        exerciseName = null;
        drugPlans = null;
        systemDrugPlans = null;
        provinceId = 0;
        province = null;
        cityId = 0;
        city = null;
        address = null;
        medtronicUserPumpType = null;
        miStatus = 0;
        userIdFromMI = null;
        tokenFromMI = null;
        defaultAvatar = false;
        systemXiaoBang = false;
        showTip = false;
        return this;
    }

    public long getId() {
        return id;
    }

    public long getUserId() {
        return userId;
    }

    public String getUserIdStr() {
        return String.valueOf(userId);
    }

    public String getMobile() {
        return mobile;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    /**
     * 昵称是否超过长度 (超过时提示用户)
     */
    public static boolean isNameTooLong(Context context, String name) {
        // A null name is never too long. length() counts UTF-16 units, so 12 Chinese characters
        // pass and 13 fail.
        boolean tooLong = name != null && name.length() > NAME_MAX_LENGTH;
        if (tooLong) {
            CommonUtility.UIUtility.toast(context, "昵称不能超过" + NAME_MAX_LENGTH + "个字");
        }
        return tooLong;
    }

    public boolean isDefaultAvatar() {
        return defaultAvatar;
    }

    /**
     * 没有头像时显示的本地图片 (按性别)
     */
    public int getDefaultAvatar() {
        return getDefaultAvatar(gender);
    }

    public static int getDefaultAvatar(int gender) {
        // Only gender 2 gets the female picture; 0 (after init) and 1 both get the default one.
        return gender == 2 ? R.drawable.icon_default_avatar_female : R.drawable.icon_default_avatar;
    }

    /**
     * 生日 yyyy-MM-dd，没有时为 ""
     */
    public String getBirthday() {
        // DateTime uses the device's default time zone, so the printed day follows that zone.
        return birthday == 0 ? "" : new DateTime(birthday).toString("yyyy-MM-dd");
    }

    public long getBirthdayByLong() {
        return birthday;
    }

    public void setBirthday(long birthday) {
        this.birthday = birthday;
    }

    /**
     * 周岁，没有生日时为 0
     */
    public int getAge() {
        if (birthday == 0) return 0;
        // yearsBetween counts only whole years, so one day before the 30th birthday this returns
        // 29.
        return Years.yearsBetween(new DateTime(birthday), DateTime.now()).getYears();
    }

    public Integer getDiabetesTypeObject() {
        return diabetesType;
    }

    public int getDiabetesTypeByInt() {
        // Unboxes with 0 for null so callers never get a NullPointerException.
        return diabetesType == null ? 0 : diabetesType;
    }

    public void setDiabetesType(int diabetesType) {
        this.diabetesType = diabetesType;
    }

    /**
     * 糖尿病类型的名称，没有时为 ""
     */
    public String getDiabetesType(Context context) {
        // Both null and 0 mean no type was chosen.
        if (diabetesType == null || diabetesType == 0) return "";
        // Gender 1 uses dictionary "11"; any other value, including 0, uses "10".
        String dict = gender == 1 ? DICT_DIABETES_TYPE_MALE : DICT_DIABETES_TYPE;
        String value = DictionaryUtility_.getInstance_(context).stringFromId(dict, diabetesType);
        // A null from the lookup is also turned into "" so callers can show the result directly.
        return value == null ? "" : value;
    }

    /**
     * 糖尿病类型为 1-4 时是已确诊
     */
    public boolean isDiagnoseByDiabetesType() {
        int type = getDiabetesTypeByInt();
        // Null (read as 0), 0 and anything above 4 all count as not diagnosed.
        return type >= 1 && type <= 4;
    }

    public long getDiabetesDateByLong() {
        return diagnosedDate;
    }

    public void setDiagnosedDate(long diagnosedDate) {
        this.diagnosedDate = diagnosedDate;
    }

    public float getCurrentHeight() {
        return currentHeight;
    }

    public float getCurrentWeight() {
        return currentWeight;
    }

    public void setHeight(float height) {
        this.currentHeight = height;
    }

    public void setWeight(float weight) {
        this.currentWeight = weight;
    }

    private float getBMIValue() {
        try {
            // Float.parseFloat throws on null as well as on malformed text, and both are caught.
            // So a missing or non-numeric BMI becomes 0 and is rated 偏瘦.
            return Float.parseFloat(BMI);
        } catch (Exception e) {
            return 0f;
        }
    }

    /**
     * BMI 的评价：偏瘦 (&lt;18.5)、正常 (&lt;24)、超重 (&lt;28)、肥胖
     */
    public String getBMIStr() {
        float bmi = getBMIValue();
        // Each bound belongs to the band above it: 18.5 is 正常, 24 is 超重 and 28 is 肥胖. A BMI of
        // "23.9" gives 正常.
        if (bmi < 18.5f) return "偏瘦";
        if (bmi < 24f) return "正常";
        if (bmi < 28f) return "超重";
        return "肥胖";
    }

    /**
     * BMI 评价的颜色：正常为绿，偏瘦为蓝，超重为橙，肥胖为红
     */
    public int getBMIColor() {
        float bmi = getBMIValue();
        // These bounds must stay in step with getBMIStr so the text and its colour agree.
        if (bmi < 18.5f) return 0xff4fa5ef;
        if (bmi < 24f) return 0xff43c15c;
        if (bmi < 28f) return 0xfff5a623;
        return 0xffe94e4e;
    }

    public Integer getJobType() {
        // A null job type reads as 0, boxed back into an Integer.
        return jobType == null ? 0 : jobType;
    }

    public void setJobType(int jobType) {
        this.jobType = jobType;
    }

    public int getTreatPlanId() {
        return treatPlanId;
    }

    public void setTreatPlanId(int treatPlanId) {
        this.treatPlanId = treatPlanId;
    }

    /**
     * treatPlanId 里包含的治疗方式 id (从小到大)
     */
    private List<Integer> getTreatPlanIds() {
        List<Integer> ids = new ArrayList<>();
        // Walks the powers of two 1, 2, 4… up to treatPlanId and keeps each bit that is set. For
        // example, 10 gives [2, 8]. bit > 0 stops the loop once the shift overflows into the sign
        // bit. A value of 0 or a negative value gives an empty list because 1 is already larger.
        for (int bit = 1; bit > 0 && bit <= treatPlanId; bit <<= 1) {
            if ((treatPlanId & bit) != 0) ids.add(bit);
        }
        return ids;
    }

    /**
     * 治疗方式的名称，多个用 "," 连接；没有时为 ""
     */
    public String getManagementStyle(Context context) {
        StringBuilder sb = new StringBuilder();
        for (Integer id : getTreatPlanIds()) {
            String value = DictionaryUtility_.getInstance_(context).stringFromId(DICT_TREAT_PLAN, id);
            // Ids with no name in the dictionary are skipped before any separator is written, so
            // no empty entries or doubled commas appear.
            if (TextUtils.isEmpty(value)) continue;
            if (sb.length() > 0) sb.append(",");
            sb.append(value);
        }
        return sb.toString();
    }

    /**
     * 治疗方式的 id，每个后面跟 "|"，例如 "2|8|" (选择页预选用)
     */
    public String getManagementStyleStr() {
        StringBuilder sb = new StringBuilder();
        for (Integer id : getTreatPlanIds()) {
            // Every id, including the last, is followed by "|". No treatment bits gives "".
            sb.append(id).append("|");
        }
        return sb.toString();
    }

    /**
     * 治疗方式里有用药 (口服药或胰岛素)
     */
    public boolean isTreatPlanDrug() {
        // The mask is 2|8|16 = 26. treatPlanId 4 gives false, while 6 gives true because bit 2 is
        // set.
        return (treatPlanId & (TREAT_PLAN_ORAL | TREAT_PLAN_INSULIN_INJECTION | TREAT_PLAN_INSULIN_PUMP)) != 0;
    }

    /**
     * 并发症，没有时为 null
     */
    public ComplicationInfo getComplicationInfo() {
        // Empty or missing text and JSON that Gson cannot parse both give null.
        if (TextUtils.isEmpty(complicationInfo)) return null;
        try {
            return CommonUtility.JSONObjectUtility.GSON.fromJson(complicationInfo, ComplicationInfo.class);
        } catch (Exception e) {
            return null;
        }
    }

    public void setComplicationInfo(String complicationInfo) {
        this.complicationInfo = complicationInfo;
    }

    /**
     * 新选的并发症 (JSON)：保留已有并发症里仍被选中的项的内容，新加的项内容为空
     */
    public String getNewComplicationInfos(ComplicationInfo selected) {
        ComplicationInfo old = getComplicationInfo();
        // Null when nothing is stored or the stored JSON has no complications. In that case the
        // loop below is skipped.
        Map<String, String> oldKeys = old == null || old.getComplications() == null ? null : old.getComplications().getKeys();
        List<String> ids = new ArrayList<>();
        // A null selection or empty key map leaves ids empty, and the result is built with no
        // complications.
        if (selected != null && selected.getComplications() != null && selected.getComplications().getKeys() != null) {
            ids.addAll(selected.getComplications().getKeys().keySet());
        }
        // Only the selected ids go into the result, so stored complications that are no longer
        // selected are dropped. The loop below then brings back the stored content of ids that are
        // still selected.
        ComplicationInfo result = ComplicationInfo.createNewComplicationInfo(ids.toArray(new String[ids.size()]));
        if (oldKeys != null) {
            // Values are written through each map entry, so the result's own map is updated in
            // place before it is turned into JSON.
            for (Map.Entry<String, String> entry : result.getComplications().getKeys().entrySet()) {
                String value = oldKeys.get(entry.getKey());
                // A stored null content cannot be told apart from a missing id, so that entry
                // keeps the value it was created with.
                if (value != null) entry.setValue(value);
            }
        }
        return CommonUtility.JSONObjectUtility.GSON.toJson(result);
    }

    public int getMonitorPlanId() {
        return monitorPlanId;
    }

    public String getExerciseName() {
        return exerciseName;
    }

    public void setSystemDrugPlans(String systemDrugPlans) {
        this.systemDrugPlans = systemDrugPlans;
    }

    /**
     * 系统用药方案的 id 列表 ("0" 或空时为空列表)
     */
    public List<Long> getSystemDrugPlanList() {
        List<Long> list = new ArrayList<>();
        if (TextUtils.isEmpty(systemDrugPlans)) return list;
        // The pipe is escaped because split takes a regex. "3|0|7" gives [3, 7], and " 5 " is
        // trimmed to 5.
        for (String id : systemDrugPlans.split("\\|")) {
            try {
                long value = Long.parseLong(id.trim());
                // 0 marks "no plan" and is left out, so a stored "0" yields an empty list.
                if (value != 0) list.add(value);
            } catch (NumberFormatException e) {
                // 不是 id 的部分不算
            }
        }
        return list;
    }

    public long getProvinceId() {
        return provinceId;
    }

    public void setProvinceId(long provinceId) {
        this.provinceId = provinceId;
    }

    public void setProvince(String province) {
        this.province = province;
    }

    public void setCityId(long cityId) {
        this.cityId = cityId;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public Integer getMedtronicUserPumpType() {
        return medtronicUserPumpType;
    }

    public void setMedtronicUserPumpType(int medtronicUserPumpType) {
        this.medtronicUserPumpType = medtronicUserPumpType;
    }

    public int getMiStatus() {
        return miStatus;
    }

    public void setMiStatus(int miStatus) {
        this.miStatus = miStatus;
    }

    public String getUserIdFromMI() {
        return userIdFromMI;
    }

    public void setUserIdFromMI(String userIdFromMI) {
        this.userIdFromMI = userIdFromMI;
    }

    public String getTokenFromMI() {
        return tokenFromMI;
    }

    public void setTokenFromMI(String tokenFromMI) {
        this.tokenFromMI = tokenFromMI;
    }

    public boolean isSystemXiaoBang() {
        return systemXiaoBang;
    }

    public boolean isShowTip() {
        return showTip;
    }
}
