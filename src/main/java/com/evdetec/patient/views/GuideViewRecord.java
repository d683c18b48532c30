/*
 * Single-step guide overlay for the record screen. A tap anywhere on it hides the overlay and its
 * image, then stores PREF_SHOW_GUIDE_RECORD as false through the shared preferences helper. The
 * click listener is set in initView once the views are bound.
 */
package com.evdetec.patient.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.evdetec.patient.R;
import com.alnedex.common.utility.CommonUtility;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.ViewById;

@EViewGroup(R.layout.view_guide_record)
public class GuideViewRecord extends RelativeLayout implements View.OnClickListener {

    @ViewById
    ImageView mImageGuideRecordMain;


    int mCurrentPos = 0;

    public GuideViewRecord(Context context) {
        super(context);
    }

    public GuideViewRecord(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @AfterViews
    public void initView() {
        setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // mCurrentPos is never changed in this class, so every tap takes case 0.
        switch (mCurrentPos) {
            case 0:

                this.setVisibility(GONE);
                mImageGuideRecordMain.setVisibility(GONE);
                CommonUtility.SharedPreferencesUtility.put(getContext(), "PREF_SHOW_GUIDE_RECORD", false);
                break;

        }


    }
}
