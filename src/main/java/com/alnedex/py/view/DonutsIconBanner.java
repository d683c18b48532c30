/*
 * A tile that shows an icon and a theme label for either a Banner or a KnowledgeType, and opens
 * that item when tapped. The layout is inflated by inject() while the subclass is being built, and
 * the child view fields are filled only afterwards, so setData must run after that binding. Each
 * setData overload stores its source object, which onClick later passes to
 * DonutsHeaderView.bannerClick. The Banner is checked first.
 */
package com.alnedex.py.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.alnedex.common.utility.CommonUtility;
import com.alnedex.common.widget.effect.layout.EffectColorLinearLayout;
import com.alnedex.common.widget.image.ImageLoaderView;
import com.alnedex.pd.entity.Banner;
import com.alnedex.pd.entity.KnowledgeType;
import com.alnedex.py.R;

import org.androidannotations.annotations.AfterInject;
import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.ViewById;

/**
 * 甜甜圈模块中的header部分 <br/>
 * icon以及其推荐主题
 */

@EViewGroup
public class DonutsIconBanner extends EffectColorLinearLayout implements View.OnClickListener {
    /**
     * The four view fields stay null until DonutsIconBanner_.onViewChanged looks them up by the
     * ids of the same names.
     */
    @ViewById
    ImageLoaderView mImageLoaderIconBanner;
    @ViewById
    TextView mTextIconBanner;
    @ViewById
    View     mViewFillerTop;
    @ViewById
    View     mViewFillerBottom;

    /**
     * onClick checks this field before mKnowledgeType, so if both were set, the Banner is what
     * opens.
     */
    private Banner mDonutsBanner;
    private KnowledgeType mKnowledgeType;

    public DonutsIconBanner(Context context) {
        super(context);
    }

    public DonutsIconBanner(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Called from the subclass constructor, so the child ids exist before onViewChanged searches
     * for them.
     */
    @AfterInject
    void inject() {
        CommonUtility.UIUtility.inflate(R.layout.view_knowledge_icon_banner, this);
    }

    /**
     * postition values 0, 1 and 2 turn the bottom filler on, and 3 or more turn the top filler on.
     * The method only ever makes a filler visible, so the other filler keeps whatever visibility
     * it already had.
     */
    public void setData(Banner donutsBanner, int postition) {
        this.mDonutsBanner = donutsBanner;
        this.setVisibility(View.VISIBLE);
        mImageLoaderIconBanner.loadImage(mDonutsBanner.getIcon());
        mTextIconBanner.setText(mDonutsBanner.getTheme());
        if (postition < 3) {
            mViewFillerBottom.setVisibility(View.VISIBLE);
        } else {
            mViewFillerTop.setVisibility(View.VISIBLE);
        }
        setBgColor();
        // The whole tile is its own click target, so a tap anywhere on it reaches onClick.
        setOnClickListener(this);
    }

    /**
     * Fills the tile like the Banner overload, but reads picUrl and name from the KnowledgeType.
     */
    public void setData(KnowledgeType mKnowledgeType, int postition) {
        this.mKnowledgeType = mKnowledgeType;
        this.setVisibility(View.VISIBLE);
        mImageLoaderIconBanner.loadImage(mKnowledgeType.picUrl);
        mTextIconBanner.setText(mKnowledgeType.name);
        if (postition < 3) {
            mViewFillerBottom.setVisibility(View.VISIBLE);
        } else {
            mViewFillerTop.setVisibility(View.VISIBLE);
        }
        setBgColor();
        setOnClickListener(this);
    }

    /**
     * header点击
     */
    @Override
    public void onClick(View view) {
        // If neither setData overload has run, a tap does nothing.
        if (!CommonUtility.Utility.isNull(mDonutsBanner)) {
            DonutsHeaderView.bannerClick(getContext(), mDonutsBanner);
        } else if (!CommonUtility.Utility.isNull(mKnowledgeType)) {
            DonutsHeaderView.bannerClick(getContext(), mKnowledgeType);
        }
    }
}
