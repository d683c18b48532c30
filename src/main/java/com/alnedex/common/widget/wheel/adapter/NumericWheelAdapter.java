package com.alnedex.common.widget.wheel.adapter;

import android.content.Context;

import com.alnedex.common.widget.wheel.bean.WheelEntity;

import java.util.Locale;

/**
 * The whole numbers minValue..maxValue. Each item's text and alias are the number as written,
 * optionally through a format such as "%02d".
 */
public class NumericWheelAdapter extends ArrayWheelAdapter {

    public NumericWheelAdapter(Context context, int minValue, int maxValue) {
        this(context, minValue, maxValue, null);
    }

    public NumericWheelAdapter(Context context, int minValue, int maxValue, String format) {
        super(context, buildItems(minValue, maxValue, format));
    }

    private static WheelEntity[] buildItems(int minValue, int maxValue, String format) {
        WheelEntity[] items = new WheelEntity[Math.max(0, maxValue - minValue + 1)];
        for (int i = 0; i < items.length; i++) {
            int value = minValue + i;
            String text = format == null ? Integer.toString(value) : String.format(Locale.US, format, value);
            items[i] = new WheelEntity(text, text);
        }
        return items;
    }
}
