package com.alnedex.pd.constants;

import java.util.HashMap;
import java.util.LinkedHashMap;

/**
 * Constants of the data layer: units shown after values, the report names of the registration
 * steps, and the fixed dictionaries.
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
