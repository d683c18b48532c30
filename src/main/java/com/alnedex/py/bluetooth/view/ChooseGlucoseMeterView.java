/*
 * Shows one glucose meter as a selectable tile. initViews inflates the item layout and makes the
 * tile clickable, and initData loads the meter's picture and stores the meter in the tile's tag.
 * Each click flips the selection, recolors the tile and shows or hides the check image. If a
 * listener is set, the click also reports either the stored meter or a placeholder meter with id
 * -1.
 */
package com.alnedex.py.bluetooth.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.alnedex.common.utility.CommonUtility;
import com.alnedex.common.widget.effect.layout.EffectColorRelativeLayout;
import com.alnedex.common.widget.image.ImageLoaderView;
import com.alnedex.pd.db.entity.GlucoseMeter;
import com.alnedex.py.R;

public class ChooseGlucoseMeterView extends LinearLayout implements View.OnClickListener {
    public interface OnResultListener {
        void onResultData(GlucoseMeter result);
    }

    ImageLoaderView   mImageItem;
    ImageLoaderView   mImageSure;
    Context           mContext;

    EffectColorRelativeLayout mRelativeItem;

    /**
     * Optional. While it is null, selection still changes visually but nothing is reported.
     */
    OnResultListener               mOnResultListener;

    public ChooseGlucoseMeterView(Context context) {
        super(context);
        mContext = context;
        initViews();
    }

    public ChooseGlucoseMeterView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        initViews();
    }

    private void initViews() {
        LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.view_choose_glucose_meter, this);

        mRelativeItem = (EffectColorRelativeLayout) findViewById(R.id.relative_item);
        mRelativeItem.setOnClickListener(this);

        mImageItem = (ImageLoaderView) findViewById(R.id.image_item);
        mImageSure = (ImageLoaderView) findViewById(R.id.image_sure);
    }

    public void initData(GlucoseMeter glucoseMeter) {
        CommonUtility.DebugLog.log("glucoseMeter.pic>" + glucoseMeter.getPic());
        mImageItem.loadImage(glucoseMeter.getPic());
        // Stored under tag_obj so that setSelect can return this same meter object to the listener
        // later.
        mRelativeItem.setTag(R.id.tag_obj, glucoseMeter);
    }

    /**
     * Passing false for isBackData changes only the tile's look and leaves the listener
     * uninformed.
     */
    public void setSelect(boolean isSelect, boolean isBackData) {
        if (isSelect) {
            mRelativeItem.setBgColor(new int[] { getResources().getColor(R.color.theme_color), Color.WHITE });
            mImageSure.setVisibility(VISIBLE);
            if (mOnResultListener != null && isBackData) {
                GlucoseMeter glucoseMeter = (GlucoseMeter) mRelativeItem.getTag(R.id.tag_obj);
                if (!CommonUtility.Utility.isNull(glucoseMeter))
                    mOnResultListener.onResultData(glucoseMeter);
            }
        } else {
            mImageSure.setVisibility(GONE);
            mRelativeItem.setBgColor(new int[] { getResources().getColor(R.color.c_999), Color.WHITE });
            if (mOnResultListener != null && isBackData) {
                // an id of -1 reports that nothing is selected
                GlucoseMeter glucoseMeter = new GlucoseMeter();
                glucoseMeter.setId(-1);
                mOnResultListener.onResultData(glucoseMeter);
            }
        }
    }

    public void setSelect(boolean isSelect) {
        setSelect(isSelect, true);
    }

    private boolean getIsSelect() {
        // Selection is not kept in a separate field: the check image's visibility is the state, so
        // anything that changes mImageSure's visibility also changes what the next click does.
        return mImageSure.getVisibility() == VISIBLE;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.relative_item) {
            // A click toggles the tile. A selected tile becomes unselected and reports id -1. An
            // unselected tile becomes selected and reports the tagged meter. Both go through the
            // one-argument overload, which always notifies.
            if (getIsSelect())
                setSelect(false);
            else
                setSelect(true);
        }
    }

    public void setListener(OnResultListener listener) {
        mOnResultListener = listener;
    }
}
