package com.alnedex.pd.view;

import android.content.Context;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alnedex.common.utility.CommonUtility;
import com.alnedex.pd.R;

import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.ViewById;

/**
 * A short notice laid over the screen: a picture above a line of text (e.g. "打卡成功"), which
 * can take itself away after a while.
 */
@EViewGroup(R.layout.view_pd_cover_tip)
public class CoverTipView extends LinearLayout {

    @ViewById
    ImageView mImageCoverTip;

    @ViewById
    TextView mTextCoverTip;

    public CoverTipView(Context context) {
        super(context);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);
    }

    public void setImage(int resId) {
        mImageCoverTip.setImageResource(resId);
    }

    public void setText(String text) {
        mTextCoverTip.setText(text);
    }

    /** Takes the notice (and the shade under it) off the screen after millis. */
    public void closeAfterMills(long millis) {
        postDelayed(new Runnable() {
            @Override
            public void run() {
                CommonUtility.UIUtility.removeView(getContext(), CoverTipView.this);
            }
        }, millis);
    }
}
