/*
 * A panel inflated from view_new_feature. Tapping tv_is hides the panel and stores true under
 * PREFKEY_IS_SHOW_NEW_FEATURE_MAIN in shared preferences.
 */
package com.evdetec.patient.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.evdetec.patient.R;
import com.alnedex.common.utility.CommonUtility;

import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EViewGroup;

@EViewGroup(R.layout.view_new_feature)
public class NewFeatureView extends LinearLayout {

    public NewFeatureView(Context context) {
        super(context);
        // Only the code-built constructor forces a transparent background. The attribute
        // constructor leaves the background to the XML.
        setBackgroundColor(Color.TRANSPARENT);
    }

    public NewFeatureView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Click(R.id.tv_is)
    void onClick(View view) {
        setVisibility(View.GONE);
        CommonUtility.SharedPreferencesUtility.put(getContext(), "PREFKEY_IS_SHOW_NEW_FEATURE_MAIN", true);
    }
}
