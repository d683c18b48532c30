package com.alnedex.pd.constants;

import java.util.HashMap;
import java.util.LinkedHashMap;

/**
 * Constants of the data layer: units shown after values, the report names of the registration
 * steps, request header names, and the fixed dictionaries and id -> text tables.
 */
public class PDConstants {

    /** Units shown after values. */
    public static class Units {
        /** 血糖 */
        public static final String BLOOD_UNITS    = "mmol/L";
        /** 运动频率 */
        public static final String EXERCISE_UNITS = "次/周";
        /** 运动时长 */
        public static final String TIME_UNITS     = "分钟";
    }

    /** The param1 of usage reports. */
    public static class ReportAction {
        /** "Next" on each step of the registration (name, gender, birthday, height, weight, diabetes type, diagnosis). */
        public static final String[] NEXT = {"next_name", "next_gender", "next_birthday", "next_height", "next_weight",
                "next_diabetes_type", "next_diagnose"};
    }

    /** The id -> text tables that subclasses register in their static blocks, by table name. */
    public static HashMap<String, HashMap<Object, String>> theIDsMap = new HashMap<String, HashMap<Object, String>>();
    /** The table a subclass's static block is filling. */
    public static HashMap<Object, String> id2txt;

    /** Header names of requests sent as JSON (putInfo2Header / removeInfoFromHeader). */
    public static final String HEAD_CONTENT_TYPE = "Content-Type";
    public static final String HEAD_ACCEPT       = "Accept";

    /** A doctor's role (Doctor.role) -> the title shown with the name (as dictionary "1"). */
    public static final HashMap<Integer, String> DOCTOR_TITLE = new HashMap<Integer, String>();

    /** Key of the diabetes-type table in theIDsMap: type id -> name (as dictionary "10"). */
    public static final String ID_DIABETES_TYPE = "ID_DIABETES_TYPE";

    static {
        DOCTOR_TITLE.put(1, "医生");
        DOCTOR_TITLE.put(2, "护士");
        DOCTOR_TITLE.put(3, "营养师");

        LinkedHashMap<Object, String> diabetesTypes = new LinkedHashMap<Object, String>();
        diabetesTypes.put(1, "1型糖尿病");
        diabetesTypes.put(2, "2型糖尿病");
        diabetesTypes.put(3, "妊娠糖尿病");
        diabetesTypes.put(4, "其他类型糖尿病");
        diabetesTypes.put(5, "糖尿病前期");
        diabetesTypes.put(0, "不确定");
        theIDsMap.put(ID_DIABETES_TYPE, diabetesTypes);
    }

    /** The id -> text table registered under the name; null for an unknown one. */
    public static HashMap<Object, String> getHashTableForKey(String tableName) {
        return theIDsMap.get(tableName);
    }

    /** Dictionary of the management styles (the patient's treatPlanId -> name). */
    public static final String ID_MANAGEMENT_STYLE = "ID_MANAGEMENT_STYLE";

    /** A fixed dictionary, id -> name in display order; empty for an unknown one. */
    public static LinkedHashMap<Integer, String> getDict(String dictName) {
        LinkedHashMap<Integer, String> dict = new LinkedHashMap<Integer, String>();
        if (ID_MANAGEMENT_STYLE.equals(dictName)) {
            dict.put(1, "饮食运动控制");
            dict.put(2, "口服药");
            dict.put(4, "未治疗");
            dict.put(8, "胰岛素注射");
            dict.put(16, "胰岛素泵");
        }
        return dict;
    }
}
