package com.alnedex.pd.view;

import android.content.Context;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alnedex.common.utility.CommonUtility;
import com.alnedex.pd.R;

import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.ViewById;

/**
 * One hot search word as a rounded tag. The word is kept on the view (getObjFromView) for the
 * click handler; the tag's colour follows its place in the list.
 */
@EViewGroup(R.layout.view_pd_hot_keyword)
public class HotKeywordView extends LinearLayout {

    /** Tag backgrounds, taken in turn by list position. */
    private static final int[] BACKGROUNDS = {R.drawable.pd_view_keyword_bg_1, R.drawable.pd_view_keyword_bg_2, R.drawable.pd_view_keyword_bg_3};

    @ViewById
    TextView mTextKeyword;

    public HotKeywordView(Context context) {
        super(context);
    }

    /** Shows keyword; index is its place in the hot word list. */
    public void setData(String keyword, int index) {
        mTextKeyword.setText(keyword);
        mTextKeyword.setBackgroundResource(BACKGROUNDS[index % BACKGROUNDS.length]);
        CommonUtility.UIUtility.setObj2View(this, keyword);
    }
}
