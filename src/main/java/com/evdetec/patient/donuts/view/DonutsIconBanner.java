/*
 * One cell of the header's icon grid: setData shows a banner's icon and theme, styles the cell
 * from its grid position and makes it clickable, and a click passes the stored banner to
 * DonutsHeaderView.bannerClick.
 */
package com.evdetec.patient.donuts.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.evdetec.patient.R;
import com.evdetec.patient.donuts.entity.DonutsBanner;
import com.alnedex.common.widget.ImageLoaderView;
import com.alnedex.common.widget.effect.layout.EffectColorLinearLayout;

import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.ViewById;

@EViewGroup(R.layout.view_donuts_icon_banner)
public class DonutsIconBanner extends EffectColorLinearLayout implements View.OnClickListener {

    @ViewById(R.id.imageLoader_icon_banner)
    ImageLoaderView mImageLoaderIconBanner;

    @ViewById(R.id.text_icon_banner)
    TextView mTextIconBanner;

    @ViewById(R.id.view_filler_top)
    View mViewFillerTop;

    @ViewById(R.id.view_filler_bottom)
    View mViewFillerBottom;

    private DonutsBanner mDonutsBanner;

    /**
     * Showing the cell here undoes the hide done in getData; until setData runs, mDonutsBanner is
     * null and a click reports nothing.
     */
    public void setData(DonutsBanner donutsBanner, int index) {
        this.mDonutsBanner = donutsBanner;
        setVisibility(VISIBLE);
        mImageLoaderIconBanner.loadImage(mDonutsBanner.icon);
        mTextIconBanner.setText(mDonutsBanner.theme);
        // Cells form rows of three: positions 0 to 2 are the first row with a bottom filler, and 3
        // to 5 are the second with a top filler.
        if (index < 3) {
            mViewFillerBottom.setVisibility(VISIBLE);
        } else {
            mViewFillerTop.setVisibility(VISIBLE);
        }
        // Every cell gets a right border except the last in each row, e.g. 4 gives (4+1)%3 = 2 and
        // gets one, while 5 gives 6%3 = 0 and gets none.
        if(index == 0||(index + 1)%3 != 0){
            setBorderRight();
        }
        // Only second-row cells, positions 3 and up, get a top border.
        if(index > 2){
            setBorderTop();
        }
        setBgColor();
        setOnClickListener(this);
    }

    public DonutsIconBanner(Context context) {
        super(context);
    }

    public DonutsIconBanner(Context context,AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void onClick(View v) {
        DonutsHeaderView.bannerClick(getContext(),mDonutsBanner);
    }
}
