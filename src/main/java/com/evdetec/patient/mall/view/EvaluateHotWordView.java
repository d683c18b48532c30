/*
 * Single label chip: a line of text inside a coloured, bordered layout, with a way to switch it to
 * a greyed look.
 */
package com.evdetec.patient.mall.view;

import android.content.Context;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evdetec.patient.R;
import com.alnedex.common.widget.effect.layout.EffectColorLinearLayout;

import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.ViewById;

@EViewGroup(R.layout.view_evaluate_hot_word)
public class EvaluateHotWordView extends LinearLayout {
    @ViewById
    TextView mTextHotWord;

    @ViewById
    EffectColorLinearLayout mLinearBorder;

    public EvaluateHotWordView(Context context) {
        super(context);
    }

    /**
     * Only false changes anything, switching to grey text and white and light grey colours; true
     * leaves the current look untouched, so it cannot undo an earlier false.
     */
    public void setState(boolean hotWordState){
        if (!hotWordState){
            mTextHotWord.setTextColor(getResources().getColor(R.color.c_999));
            mLinearBorder.setBgColor(new int[]{getResources().getColor(R.color.white), getResources().getColor(R.color.c_cfcfcf)});
        }
    }
    public void setContent(String content) {
        // The empty-string concatenation turns a null content into the text null instead of
        // passing null to setText.
        mTextHotWord.setText("" + content);
    }
}
