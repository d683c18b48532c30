/*
 * Two-step overlay guide driven by taps on the whole view. The first tap swaps the first guide
 * image for the second. The second tap hides the overlay and stores false under the
 * PREF_SHOW_GUIDE_INPUT preference.
 */
package com.alnedex.py.record.bloodsugar.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.alnedex.common.utility.CommonUtility;
import com.alnedex.py.R;

import org.androidannotations.annotations.AfterInject;
import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.ViewById;

/**
 * This is the layout of Guide, some step
 *
 */
@EViewGroup
public class GuideViewInput extends RelativeLayout implements View.OnClickListener {
    @ViewById
    ImageView mImageGuide1;
    @ViewById
    ImageView mImageGuide2;
    /**
     * Number of taps handled so far: 0 while image 1 shows, 1 while image 2 shows.
     */
    int mCurrentPos = 0;

    public GuideViewInput(Context context) {
        super(context);
    }

    public GuideViewInput(Context context,
            AttributeSet attrs) {
        super(context, attrs);
    }

    @AfterInject
    void inject() {
        CommonUtility.UIUtility.inflate(R.layout.view_guide_input, this);
    }

    @AfterViews
    public void afterViews() {
        // The whole overlay is the tap target, so a tap anywhere advances the guide.
        setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // From 2 on no case matches, so further taps only increment the counter.
        switch (mCurrentPos) {
            case 0:
                mImageGuide1.setVisibility(View.GONE);
                mImageGuide2.setVisibility(View.VISIBLE);
                break;
            case 1:
                mImageGuide2.setVisibility(View.GONE);
                setVisibility(View.GONE);
                CommonUtility.SharedPreferencesUtility.put(getContext(), "PREF_SHOW_GUIDE_INPUT", false);
                break;
        }
        mCurrentPos++;
    }
}
