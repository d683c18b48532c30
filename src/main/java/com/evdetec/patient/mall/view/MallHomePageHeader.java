/*
 * Sort bar with three options, combined, popularity and price, that colours the chosen option and
 * reports each choice through OnVieClickListener. mFlagOne and mFlagTwo record whether combined or
 * popularity is already selected, so tapping the active option again sends nothing. Price is
 * reported on every tap and toggles mFlagThree. The new value is sent as the direction and also
 * picks which arrow turns green on the next tap.
 */
package com.evdetec.patient.mall.view;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evdetec.patient.R;
import com.alnedex.common.utility.CommonUtility;
import com.alnedex.common.widget.image.ImageLoaderView;

import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.ViewById;

@EViewGroup(R.layout.view_mall_home_page_header)
public class MallHomePageHeader extends LinearLayout {
    /**
     * mFlagOne starts true because combined is the initial selection. mFlagThree keeps its value
     * while other options are chosen.
     */
    private boolean mFlagOne = true, mFlagTwo, mFlagThree;
    @ViewById
    ImageLoaderView mImageMallPriceUp, mImageMallPriceDown;
    @ViewById
    TextView mTextPrice, mTextPopularity, mTextSynthesize;
    private OnVieClickListener mOnClickListener;

    public MallHomePageHeader(Context context) {
        super(context);
    }

    @Click({R.id.mLinearSynthesize, R.id.mLinearPopularity, R.id.mLinearPrice})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.mLinearSynthesize:
                mImageMallPriceUp.loadLocalDrawable(R.drawable.icon_mall_price_gray_up);
                mImageMallPriceDown.loadLocalDrawable(R.drawable.icon_mall_price_gray_down);
                mTextSynthesize.setTextColor(getContext().getResources().getColor(R.color.theme_color));
                mTextPopularity.setTextColor(getContext().getResources().getColor(R.color.c_666));
                mTextPrice.setTextColor(getContext().getResources().getColor(R.color.c_666));
                // Reports only when the selection moves here from another option.
                if (!CommonUtility.Utility.isNull(mOnClickListener) && !mFlagOne) {
                    mOnClickListener.onClickId(view.getId(), true);
                }
                mFlagOne = true;
                mFlagTwo = false;
                break;
            case R.id.mLinearPopularity:
                mFlagOne = false;
                mImageMallPriceUp.loadLocalDrawable(R.drawable.icon_mall_price_gray_up);
                mImageMallPriceDown.loadLocalDrawable(R.drawable.icon_mall_price_gray_down);
                mTextPopularity.setTextColor(getContext().getResources().getColor(R.color.theme_color));
                mTextSynthesize.setTextColor(getContext().getResources().getColor(R.color.c_666));
                mTextPrice.setTextColor(getContext().getResources().getColor(R.color.c_666));
                if (!CommonUtility.Utility.isNull(mOnClickListener) && !mFlagTwo) {
                    mOnClickListener.onClickId(view.getId(), true);
                }
                mFlagTwo = true;
                break;
            case R.id.mLinearPrice:
                mFlagOne = false;
                mFlagTwo = false;
                // The icon follows the value before the toggle. On the first tap, mFlagThree is
                // false, so the up arrow turns green and true is sent; the next tap greens the
                // down arrow and sends false. After price, popularity, price, the second price tap
                // shows the down arrow and sends false.
                if (mFlagThree) {
                    mImageMallPriceUp.loadLocalDrawable(R.drawable.icon_mall_price_gray_up);
                    mImageMallPriceDown.loadLocalDrawable(R.drawable.icon_mall_price_green_down);
                } else {
                    mImageMallPriceUp.loadLocalDrawable(R.drawable.icon_mall_price_green_up);
                    mImageMallPriceDown.loadLocalDrawable(R.drawable.icon_mall_price_gray_down);
                }
                mTextPrice.setTextColor(getContext().getResources().getColor(R.color.theme_color));
                mTextPopularity.setTextColor(getContext().getResources().getColor(R.color.c_666));
                mTextSynthesize.setTextColor(getContext().getResources().getColor(R.color.c_666));
                // The toggle happens only when a listener is set; without one, the price icon
                // stays on the up arrow.
                if (!CommonUtility.Utility.isNull(mOnClickListener)) {
                    mFlagThree = mFlagThree ? false : true;
                    mOnClickListener.onClickId(view.getId(), mFlagThree);
                }
                break;
        }
    }

    public void setOnViewClickListener(OnVieClickListener onClickListener) {
        mOnClickListener = onClickListener;
    }

    public interface OnVieClickListener {
        void onClickId(int viewId, boolean upOrDowm);
    }
}
