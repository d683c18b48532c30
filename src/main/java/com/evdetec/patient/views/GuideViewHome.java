/*
 * Two-step guide overlay for the home screen, advanced by a tap anywhere on it. mCurrentPos picks
 * the step. The first tap swaps the first guide image for the record guide image. The second tap
 * hides the whole overlay and stores PREF_SHOW_GUIDE_HOME_1 as false through the shared
 * preferences helper.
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

@EViewGroup(R.layout.view_guide)
public class GuideViewHome extends RelativeLayout implements View.OnClickListener {

    @ViewById
    ImageView mImageGuide1;

    @ViewById
    ImageView mImageGuideRecordMain;

    int mCurrentPos = 0;

    public GuideViewHome(Context context) {
        super(context);
    }

    public GuideViewHome(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @AfterViews
    public void initView() {
        setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // After the second tap the overlay is gone; any later tap matches no case and only
        // increments mCurrentPos.
        switch (mCurrentPos) {
            case 0:
                mImageGuide1.setVisibility(GONE);
                mImageGuideRecordMain.setVisibility(VISIBLE);
                break;
            case 1:
                mImageGuideRecordMain.setVisibility(GONE);
                this.setVisibility(GONE);
                CommonUtility.SharedPreferencesUtility.put(getContext(), "PREF_SHOW_GUIDE_HOME_1", false);
                break;

        }
        mCurrentPos++;


    }
}
