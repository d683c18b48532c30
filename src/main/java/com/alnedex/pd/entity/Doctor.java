/*
 * Holds a doctor-like account with many public fields and a few derived views. The role checks
 * compare role with the ROLE_* codes, and isSystem compares userId with the two system ids.
 * Display helpers shorten the hospital name, abbreviate a four-character grade and turn a zero
 * praise rate into "100%". The String constructor turns an unparsable id into 0 instead of
 * throwing.
 */
package com.alnedex.pd.entity;

import android.content.Context;
import android.text.TextUtils;

import com.alnedex.common.utility.CommonUtility;
import com.alnedex.pd.utility.DictionaryUtility_;

import java.io.Serializable;

/**
 * 医生 (也是护士、营养师与系统账号)：服务器 doctor 对象的字段。role 是字典 "1" 的 id：1 医生，2 护士，3 营养师。
 * 小帮 (101) 与泵小帮 (99) 是系统账号。
 */
public class Doctor implements Serializable {

    /**
     * Role codes compared against role by isDoctor, isNurse and isDietician; any other value
     * matches none of them.
     */
    public static final int ROLE_DOCTOR    = 1;
    public static final int ROLE_NURSE     = 2;
    public static final int ROLE_DIETICIAN = 3;

    /** 系统账号：小帮 */
    public static final long SYSTEM_XIAOBANG     = 101L;
    /** 系统账号：泵小帮 */
    public static final long SYSTEM_PUMP_XIAOBANG = 99L;

    /** 医院名显示的最长字数 */
    private static final int HOSPITAL_NAME_MAX_LENGTH = 12;

    /**
     * Public mutable fields; code outside this class can write them directly, bypassing the
     * setters.
     */
    public long     userId;
    public String   name;
    public String   avatar;
    public int      role;
    public String   title;
    public String   hospitalName;
    public String   description;
    public String   expertise;
    public String   researchArea;
    public String   resume;
    public String   doctorWishes;
    public String[] tags;
    public boolean  isRecommend;
    public boolean  isStaff;
    public boolean  isFull;
    public boolean  hasEffectiveDaysService;
    public DoctorComment commentSummary;
    public Service  service;
    /** 出诊时间 (JSON) */
    public String   serviceSchedules;
    private String  hospitalGrade;
    private long    provinceId;
    private String  provinceName;
    /** 好评率，百分数 */
    private int     praiseRate;

    public Doctor() {
    }

    /**
     * Long.parseLong throws NumberFormatException for null, empty or non-numeric text, so each of
     * those leaves userId at 0.
     */
    public Doctor(String userId, String name) {
        try {
            this.userId = Long.parseLong(userId);
        } catch (NumberFormatException e) {
            this.userId = 0;
        }
        this.name = name;
    }

    public long getUserId() {
        return userId;
    }

    public String getHospitalName() {
        return hospitalName;
    }

    public void setHospitalName(String hospitalName) {
        this.hospitalName = hospitalName;
    }

    /**
     * 医院名，超过 12 个字时截断并加 "…"
     */
    public String getSpecLengthHospitalName(Context context) {
        // A null name, or one of at most 12 characters, is returned unchanged. A 15-character name
        // becomes its first 12 characters plus "…", 13 characters in all.
        if (hospitalName == null || hospitalName.length() <= HOSPITAL_NAME_MAX_LENGTH) return hospitalName;
        return hospitalName.substring(0, HOSPITAL_NAME_MAX_LENGTH) + "…";
    }

    /**
     * 医院等级，例如 "三级甲等"
     */
    public String getHospitalGrade(Context context) {
        // Returns the raw grade text unchanged; context is not used here.
        return hospitalGrade;
    }

    /**
     * 医院等级的简称，例如 "三级甲等" 为 "三甲"
     */
    public String getHospitalSimpleGradle(Context context) {
        // A null or empty grade is returned as it is, so null stays null.
        if (TextUtils.isEmpty(hospitalGrade)) return hospitalGrade;
        // Only a four-character grade whose second character is '级' is shortened: "三级甲等" keeps
        // characters 0 and 2, giving "三甲". Any other grade, such as "二级", is returned unchanged.
        if (hospitalGrade.length() == 4 && hospitalGrade.charAt(1) == '级') {
            return new StringBuilder().append(hospitalGrade.charAt(0)).append(hospitalGrade.charAt(2)).toString();
        }
        return hospitalGrade;
    }

    public long getProvinceId() {
        return provinceId;
    }

    public String getProvinceName() {
        return provinceName;
    }

    /**
     * 好评率，没有评价时为 "100%"
     */
    public String getPraiseRate() {
        // A rate of 0 shows as "100%"; any other value is passed with "%" to
        // CommonUtility.formatString.
        return praiseRate == 0 ? "100%" : CommonUtility.formatString(praiseRate, "%");
    }

    public String getRoleName(Context context) {
        return getRoleName(context, role);
    }

    /**
     * 角色的名称 (字典 "1")
     */
    public static String getRoleName(Context context, int role) {
        // Looks the role code up in dictionary "1", so the name comes from the dictionary data,
        // not from the constants here.
        return DictionaryUtility_.getInstance_(context).stringFromId("1", role);
    }

    public boolean isDoctor() {
        return role == ROLE_DOCTOR;
    }

    public boolean isNurse() {
        return role == ROLE_NURSE;
    }

    public boolean isDietician() {
        return role == ROLE_DIETICIAN;
    }

    public boolean isSystem() {
        return isSystem(userId);
    }

    /**
     * Static so code holding only an id can check it without building a Doctor; UserEntity relies
     * on this.
     */
    public static boolean isSystem(long userId) {
        return userId == SYSTEM_XIAOBANG || userId == SYSTEM_PUMP_XIAOBANG;
    }
}
