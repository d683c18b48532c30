package com.alnedex.pd.record.view.record;

import android.content.Context;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;

/**
 * A mood record's mood as text. The mood codes of a record ("1" to "5", MoodContent.mood) index
 * {@link #MOODSTRINGS}.
 */
public class MoodRecordItemView extends AppCompatTextView {

    /** The mood names by code; code 0 is no mood. */
    public static final String[] MOODSTRINGS = {"", "高兴", "生气", "悲伤", "忧郁", "一般"};

    public MoodRecordItemView(Context context) {
        super(context);
    }

    public MoodRecordItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
