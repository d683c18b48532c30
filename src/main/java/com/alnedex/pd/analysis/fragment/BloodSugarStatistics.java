package com.alnedex.pd.analysis.fragment;

import com.alnedex.pd.db.entity.Rcd;
import com.alnedex.pd.goal.entity.ManageGoalEntity;
import com.alnedex.pd.record.content.bloodsugar.BloodSugarContent;

import java.util.List;

/**
 * Figures of a set of blood sugar readings judged against the control goal: how many, the
 * average, highest and lowest value (mmol/L), and how many were above, within and below the goal.
 */
public class BloodSugarStatistics {

    public int count;
    public int highCount;
    public int normalCount;
    public int lowCount;
    public float average;
    public float max;
    public float min;

    /**
     * The figures of the blood sugar records rcds; goal null means the default goal.
     */
    public static BloodSugarStatistics ofRcds(List<Rcd> rcds, ManageGoalEntity goal) {
        if (goal == null) {
            goal = new ManageGoalEntity().initManagerGoal();
        }
        BloodSugarStatistics statistics = new BloodSugarStatistics();
        float total = 0;
        for (Rcd rcd : rcds) {
            BloodSugarContent content = rcd.getContent(BloodSugarContent.class);
            float value = content.getBloodSugarValue();
            statistics.add(value, goal.getBloodSugarLevel(content.getRandomSituation(), value));
            total += value;
        }
        if (statistics.count > 0) {
            statistics.average = total / statistics.count;
        }
        return statistics;
    }

    /**
     * The figures of plain values (e.g. a glucose sensor's readings), judged by the non-fasting
     * goal.
     */
    public static BloodSugarStatistics ofValues(List<Float> values, ManageGoalEntity goal) {
        if (goal == null) {
            goal = new ManageGoalEntity().initManagerGoal();
        }
        BloodSugarStatistics statistics = new BloodSugarStatistics();
        float total = 0;
        for (Float value : values) {
            statistics.add(value, goal.getBloodSugarLevel(BloodSugarContent.SITUATION_RANDOM, value));
            total += value;
        }
        if (statistics.count > 0) {
            statistics.average = total / statistics.count;
        }
        return statistics;
    }

    private void add(float value, int level) {
        if (count == 0 || value > max) max = value;
        if (count == 0 || value < min) min = value;
        count++;
        if (level > 0) {
            highCount++;
        } else if (level < 0) {
            lowCount++;
        } else {
            normalCount++;
        }
    }

    /** The share of readings within the goal, in percent (0 without readings). */
    public int getNormalRate() {
        return count == 0 ? 0 : Math.round(normalCount * 100f / count);
    }

    /** value with one decimal, or "--" without readings. */
    public String format(float value) {
        return count == 0 ? "--" : String.format(java.util.Locale.getDefault(), "%.1f", value);
    }
}
