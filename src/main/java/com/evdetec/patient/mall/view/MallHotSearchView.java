/*
 * Single hot-search keyword button for the mall. setData writes the keyword as the button text and
 * the jump protocol as the button tag, and colors the button according to its list position. A tap
 * reads both values back and reports a URL jump or a keyword search to the registered
 * OnHotSearchListener.
 */
package com.evdetec.patient.mall.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.evdetec.patient.R;
import com.evdetec.patient.mall.entity.MallHotSearch;
import com.alnedex.common.utility.CommonUtility;
import com.alnedex.common.widget.effect.button.EffectColorButton;

import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.ViewById;

@SuppressWarnings("deprecation")

@EViewGroup (R.layout.view_mall_hot_search)
public class MallHotSearchView extends LinearLayout {

    public interface OnHotSearchListener{
        void onClickSearch(String keyword, boolean isUrl);
    }

    @ViewById
    EffectColorButton mEffectButtonHotSearch;

    private OnHotSearchListener mOnHotSearchListener;

    public MallHotSearchView(Context context) {
        super(context);
    }

    public MallHotSearchView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    // A null item returns early, so the button keeps the text, tag and colors from any earlier
    // call.
    public void setData(MallHotSearch mallHotSearch, int position){
        if (CommonUtility.Utility.isNull(mallHotSearch)) {
            return;
        }
        mEffectButtonHotSearch.setText(mallHotSearch.getHotName());
        mEffectButtonHotSearch.setTag(mallHotSearch.getJumpProtocol());

        // only the first 8 items are colored; the first 3 get a highlighted background
        if (position < 8) {
            // For example, position 2 gets the highlighted pair, position 5 gets the second pair,
            // and position 9 gets no color call, so it keeps whatever colors the button already
            // has.
            if (position < 3) {
                mEffectButtonHotSearch.setBgColor(new int[]{0XFFE7FFF6, 0XFF00C27E});
                mEffectButtonHotSearch.setCustomTextColor(new int[]{0XFFFFFFFF, 0XFF00C27E});
            } else {
                mEffectButtonHotSearch.setBgColor(new int[]{0XFFFFFFFF, 0XFF00C27E});
                mEffectButtonHotSearch.setCustomTextColor(new int[]{0XFFFFFFFF, 0XFF00C27E});
            }
        }
    }

    @Click (R.id.mEffectButtonHotSearch)
    public void onClick(View view) {
        if (!CommonUtility.Utility.isNull(mOnHotSearchListener)) {
            String url = (String)mEffectButtonHotSearch.getTag();
            String keyword = CommonUtility.UIUtility.getText(mEffectButtonHotSearch);
            if (url.isEmpty()) {
                mOnHotSearchListener.onClickSearch(keyword, false);
            }else{
                mOnHotSearchListener.onClickSearch(url, true);
            }
        }
    }

    public void setOnHotSearchListener(OnHotSearchListener hotSearchListener) {
        mOnHotSearchListener = hotSearchListener;
    }
}
