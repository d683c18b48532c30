/*
 * Holds one exercise or step-count record. The two factories build step records that differ only
 * in where the count comes from and which device_type they set. getStepsCnt reads the count back
 * as an int.
 */
package com.alnedex.pd.record.content.sport;

import android.content.Context;

import com.alnedex.pd.entity.StepData;

/**
 * 运动记录的内容：运动项目、时长 (分钟) 或计步的步数。device_type 0 为手机计步器，1 为小米手环。
 */
public class SportContent {

    public static final int DEVICE_PHONE  = 0;
    public static final int DEVICE_XIAOMI = 1;

    public String exercise_name;
    public String exercise_type;
    public String exercise_level;
    public String type_name;
    /** 时长，分钟 */
    public String exercise_duration;
    public String steps_cnt;
    public int    device_type;

    /**
     * 手机计步器某天的计步内容
     */
    public static SportContent getSportContent(Context context, int steps, long actionTime) {
        // On step records, exercise_type, exercise_level, type_name and exercise_duration stay
        // null; only the name, the count and the device are set.
        SportContent content = new SportContent();
        content.exercise_name = "计步";
        content.steps_cnt = String.valueOf(steps);
        content.device_type = DEVICE_PHONE;
        return content;
    }

    /**
     * 小米手环某天的计步内容
     */
    public static SportContent getSportContent(StepData.DataBean dataBean) {
        SportContent content = new SportContent();
        content.exercise_name = "计步";
        content.steps_cnt = String.valueOf(dataBean.getSteps());
        content.device_type = DEVICE_XIAOMI;
        return content;
    }

    public int getStepsCnt() {
        try {
            // The text is parsed as an integer, so null, a decimal such as "12.5" or any
            // non-numeric text yields 0.
            return Integer.parseInt(steps_cnt);
        } catch (Exception e) {
            return 0;
        }
    }
}
