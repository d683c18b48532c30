package com.evdetec.patient.doctor.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.evdetec.patient.R;
import com.evdetec.patient.doctor.util.OnAdapterClickListener;
import com.alnedex.pd.entity.Banner;

import java.util.List;

/**
 * A one-line news ticker: the banners' titles, one at a time, each pushed up by the next every
 * few seconds. A tap on a title tells the click listener which banner it is.
 */
public class ScrollTopView extends ViewFlipper {

    /** How long each title stays, in milliseconds. */
    private static final int FLIP_INTERVAL = 3000;

    private OnAdapterClickListener<Banner> mClickListener;

    public ScrollTopView(Context context) {
        this(context, null);
    }

    public ScrollTopView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setFlipInterval(FLIP_INTERVAL);
        setInAnimation(context, R.anim.push_up_in);
        setOutAnimation(context, R.anim.push_up_out);
    }

    public void setClickListener(OnAdapterClickListener<Banner> clickListener) {
        mClickListener = clickListener;
    }

    /**
     * Shows these banners' titles in turn, from the first; one banner stays still.
     */
    public void setData(List<Banner> banners) {
        stopFlipping();
        removeAllViews();
        for (final Banner banner : banners) {
            TextView textView = new TextView(getContext());
            textView.setText(banner.getTheme());
            textView.setSingleLine(true);
            textView.setEllipsize(TextUtils.TruncateAt.END);
            textView.setGravity(Gravity.CENTER_VERTICAL);
            textView.setTextColor(0xFF333333);
            textView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mClickListener != null) {
                        mClickListener.onAdapterClick(v, banner);
                    }
                }
            });
            addView(textView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        }
        if (banners.size() > 1) {
            startFlipping();
        }
    }
}
