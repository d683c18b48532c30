package com.weltenia.charts.data;

/**
 * One bar of a bar chart: the bar at x rises to y. The optional object is kept for the caller
 * (the step chart marks its padding days with it).
 */
public class BarEntry extends Entry {

    public BarEntry(float x, float y) {
        super(x, y);
    }

    public BarEntry(float x, float y, Object data) {
        super(x, y, null, data);
    }
}
