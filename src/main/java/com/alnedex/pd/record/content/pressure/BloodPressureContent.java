/*
 * Holds a blood pressure reading and reads its two texts back as whole mmHg values.
 */
package com.alnedex.pd.record.content.pressure;

/**
 * 血压记录的内容：收缩压 (bldpressure_h_value) 与舒张压 (bldpressure_l_value)，单位 mmHg，以文字保存
 */
public class BloodPressureContent {

    public String bldpressure_h_value;
    public String bldpressure_l_value;

    /** 收缩压 */
    public int getHBp() {
        return parse(bldpressure_h_value);
    }

    /** 舒张压 */
    public int getLBp() {
        return parse(bldpressure_l_value);
    }

    private static int parse(String value) {
        try {
            // Math.round rounds half up, so "120.5" gives 121. Null or unparsable text gives 0.
            return Math.round(Float.parseFloat(value));
        } catch (Exception e) {
            return 0;
        }
    }
}
