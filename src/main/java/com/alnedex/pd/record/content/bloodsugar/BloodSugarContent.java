/*
 * Holds a blood-sugar record's content and the tables that turn measurement situations into names,
 * codes and default times. The static block fills both maps from three parallel arrays.
 * getRcdBloodSugarSituation picks a code from the current hour. getRandomSituation chooses which
 * situation the value is judged by, and getValueColor passes that situation and the parsed value
 * to a goal entity.
 */
package com.alnedex.pd.record.content.bloodsugar;

import android.content.Context;

import com.alnedex.pd.goal.entity.ManageGoalEntity;
import com.alnedex.pd.goal.utility.ManageGoalUtility_;

import org.joda.time.DateTime;

import java.util.LinkedHashMap;

/**
 * 血糖记录的内容 (Rcd.content 里的 JSON)：血糖值、测量时段、来源设备。
 * <p>
 * 测量时段的编码：1 早餐前，2 早餐后，3 午餐前，4 午餐后，5 晚餐前，6 晚餐后，7 睡前，8 随机，9 凌晨。
 * 来源设备 device_type：空为手动录入，1 蓝牙血糖仪，2 蜜友盒子，3 第三方血糖仪，4 连续血糖 (瞬感)，5 智能测量。
 */
public class BloodSugarContent {

    public static final String SITUATION_RANDOM = "8";

    /**
     * 时段名称 -> 编码，其后是 编码 -> 时段名称 (按一天的先后顺序，先列出全部名称，再列出全部编码，编码从 "9" 开始)
     */
    public static final LinkedHashMap<String, String> BLOOD_SUGAR_SITUATION = new LinkedHashMap<>();
    /**
     * 时段名称或编码 -> 该时段默认的测量时间 (HH:mm)；随机没有默认时间
     */
    public static final LinkedHashMap<String, String> BLOOD_SUGAR_AUTO_TIME = new LinkedHashMap<>();

    static {
        // The three arrays are read by the same index, so entry i of each must describe the same
        // situation.
        String[] titles = {"凌晨", "空腹", "早餐后", "午餐前", "午餐后", "晚餐前", "晚餐后", "睡前", "随机"};
        String[] codes = {"9", "1", "2", "3", "4", "5", "6", "7", "8"};
        String[] times = {"03:00", "07:00", "09:00", "11:00", "13:00", "17:00", "19:00", "22:00", null};
        for (int i = 0; i < titles.length; i++) {
            // Names and codes never collide as keys, so one map serves both lookups: "早餐后" gives
            // "2" and "2" gives "早餐后".
            BLOOD_SUGAR_SITUATION.put(titles[i], codes[i]);
        }
        for (int i = 0; i < titles.length; i++) {
            BLOOD_SUGAR_SITUATION.put(codes[i], titles[i]);
        }
        for (int i = 0; i < titles.length; i++) {
            // Random has no default time, so neither "随机" nor "8" is a key in the time map.
            if (times[i] == null) continue;
            BLOOD_SUGAR_AUTO_TIME.put(titles[i], times[i]);
            BLOOD_SUGAR_AUTO_TIME.put(codes[i], times[i]);
        }
    }

    public String bldsugar_value;
    public String bldsugar_situation;
    /** 随机测量时用户选的实际时段 (例如餐前或餐后)，决定按哪个目标判断 */
    public String random_situation;
    /** 测量方式：手动 "0"，蓝牙血糖仪 "1"，血糖盒子 "2"，其它血糖仪 "3" */
    public String device_type = "0";

    /**
     * 按当前时刻推算的测量时段编码：2-4 点凌晨，5-9 点空腹，9-11 点早餐后，11-13 点午餐前，13-15 点午餐后，
     * 17-19 点晚餐前，19-21 点晚餐后，21-24 点睡前，其余时间随机
     */
    public static String getRcdBloodSugarSituation() {
        // Hours outside the listed ranges fall to random. Hour 14 gives "午餐后" and code "4", while
        // hours 0, 1, 4, 15 and 16 give "随机" and code "8".
        int hour = DateTime.now().getHourOfDay();
        String title;
        if (2 <= hour && hour < 4) {
            title = "凌晨";
        } else if (5 <= hour && hour < 9) {
            title = "空腹";
        } else if (9 <= hour && hour < 11) {
            title = "早餐后";
        } else if (11 <= hour && hour < 13) {
            title = "午餐前";
        } else if (13 <= hour && hour < 15) {
            title = "午餐后";
        } else if (17 <= hour && hour < 19) {
            title = "晚餐前";
        } else if (19 <= hour && hour < 21) {
            title = "晚餐后";
        } else if (21 <= hour) {
            title = "睡前";
        } else {
            title = "随机";
        }
        return BLOOD_SUGAR_SITUATION.get(title);
    }

    public String getBldsugarValue() {
        return bldsugar_value;
    }

    public float getBloodSugarValue() {
        try {
            // Null, empty or non-numeric text gives 0 instead of throwing, and "6.8" gives 6.8.
            return Float.parseFloat(bldsugar_value);
        } catch (Exception e) {
            return 0f;
        }
    }

    /**
     * 判断目标时用的时段：随机测量且选了实际时段时是该时段，否则是记录的时段
     */
    public String getRandomSituation() {
        // Situation "8" with random_situation "3" gives "3". Situation "8" with an empty choice,
        // or any other situation, gives the recorded code.
        if (SITUATION_RANDOM.equals(bldsugar_situation) && random_situation != null && random_situation.length() > 0) {
            return random_situation;
        }
        return bldsugar_situation;
    }

    public void setRandomSituation(String randomSituation) {
        this.random_situation = randomSituation;
    }

    /**
     * 按当前控糖目标得出的血糖值颜色
     */
    public int getValueColor(Context context) {
        return ManageGoalUtility_.getInstance_(context).getManageGoalEntity().getBloodSugarValueColor(getRandomSituation(), getBloodSugarValue());
    }

    /**
     * 按给定的控糖目标得出的血糖值颜色；没有给目标 (null) 时用当前的控糖目标
     */
    public int getValueColor(Context context, ManageGoalEntity goal) {
        if (goal == null) return getValueColor(context);
        return goal.getBloodSugarValueColor(getRandomSituation(), getBloodSugarValue());
    }

    public boolean isBluetoothData() {
        // Each source check compares device_type as text, so the default "0" matches none of them.
        return "1".equals(device_type);
    }

    public boolean isConfidantBoxData() {
        return "2".equals(device_type);
    }

    public boolean isThreeGlucoseMeter() {
        return "3".equals(device_type);
    }

    public boolean isContinuousBlood() {
        return "4".equals(device_type);
    }

    public boolean isSmartData() {
        return "5".equals(device_type);
    }
}
