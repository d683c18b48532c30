package com.alnedex.pd.db.entity;

import java.io.Serializable;
import java.util.List;

import org.joda.time.DateTime;

/**
 * A blood sugar monitoring plan as the server sends it: for each day of the week, Monday first,
 * the points to measure that day (e.g. "空腹、早餐后").
 */
public class Monitor implements Serializable {

    private static final long serialVersionUID = 1L;

    public long id;
    public String name;
    /** Seven entries, Monday first; an empty entry is a day without measuring. */
    public List<String> weekMeasuringPoints;

    /** Today's measuring points, or null when the plan has none for today. */
    public String getTodayMeasuringPoint() {
        int index = DateTime.now().getDayOfWeek() - 1;
        if (weekMeasuringPoints == null || index >= weekMeasuringPoints.size()) {
            return null;
        }
        return weekMeasuringPoints.get(index);
    }
}
