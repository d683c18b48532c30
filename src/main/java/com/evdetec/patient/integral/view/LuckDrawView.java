/*
 * Fills a lucky-draw result panel with a picture chosen by how many points were won, a tip line,
 * and the point count shown in red. A close button removes the panel with a scale-and-fade
 * animation. initViews must run after the annotated views are bound, and it returns the view for
 * chaining.
 */
package com.evdetec.patient.integral.view;

import android.content.Context;
import android.text.Html;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evdetec.patient.R;
import com.alnedex.common.utility.CommonUtility;
import com.alnedex.common.widget.ImageLoaderView;

import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.ViewById;

@EViewGroup(R.layout.view_integral_luck_draw)
public class LuckDrawView extends RelativeLayout {


    public static final int EIGHTEENTH = 18;
    public static final int NINETY_NINE = 99;

    @ViewById(R.id.image_smile)
    ImageLoaderView mImageSmile;

    @ViewById(R.id.text_luck_integral)
    TextView mTextLuckIntegral;

    @ViewById(R.id.text_luck_tips)
    TextView mTextLuckTips;

    public LuckDrawView(Context context) {
        super(context);
    }

    public LuckDrawView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LuckDrawView initViews(final int luckNumber, String luckTips) {

        // Picks one of three images by threshold: 99 and above gets the first image, 18 to 98 the
        // second, and anything below 18 the third. For example, 18 matches the middle branch, so
        // the last branch is reached only for values under 18.
        if (luckNumber >= NINETY_NINE) {
            mImageSmile.loadLocalDrawable(R.drawable.icon_integral_luck_draw_ninety_nine);
        } else if (luckNumber < NINETY_NINE && luckNumber >= EIGHTEENTH) {
            mImageSmile.loadLocalDrawable(R.drawable.icon_integral_luck_draw_eighteenth);
        } else if (luckNumber <= EIGHTEENTH) {
            mImageSmile.loadLocalDrawable(R.drawable.icon_integral_luck_draw_one);
        }
        mTextLuckTips.setText(luckTips);
        mTextLuckIntegral.setText(Html.fromHtml("获得 <font size = \"18\" color=\"#db0c38\">" + luckNumber + "</font> 积分"));

        return this;
    }

    @Click({R.id.button_close, R.id.error_dialog})
    public void onClick(View view) {
        switch (view.getId()) {
            // A click on this view is consumed with no action.
            case R.id.error_dialog:
                break;
            case R.id.button_close:
                CommonUtility.UIUtility.removeView(getContext(), this, R.anim.scale_fade_out);
                break;
        }
    }

}
