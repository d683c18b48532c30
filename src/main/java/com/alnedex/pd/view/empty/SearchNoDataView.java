/*
 * Stacks the picture and line of view_pd_search_no_data vertically, centred horizontally; it has
 * no setters, so its content comes only from that layout.
 */
package com.alnedex.pd.view.empty;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;

import com.alnedex.common.utility.CommonUtility;
import com.alnedex.pd.R;

/**
 * Shown when a search found nothing: a picture and a line saying so.
 */
public class SearchNoDataView extends LinearLayout {

    public SearchNoDataView(Context context) {
        // Null attributes route the one-argument form through the same setup.
        this(context, null);
    }

    public SearchNoDataView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER_HORIZONTAL);
        CommonUtility.UIUtility.inflate(R.layout.view_pd_search_no_data, this);
    }
}
