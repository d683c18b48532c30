/*
 * Header for a goods evaluation list: it fills in the average rating and the review count from a
 * MallComment and lays out label chips in a flexbox. initDate and setHotWord are independent, and
 * each can be called on its own.
 */
package com.evdetec.patient.mall.view;

import android.content.Context;
import android.text.Html;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evdetec.patient.R;
import com.evdetec.patient.mall.entity.MallComment;
import com.alnedex.common.utility.CommonUtility;
import com.alnedex.common.widget.flexlayout.FlexboxLayout;
import com.alnedex.pd.mall.MallGoods;
import com.alnedex.pd.view.RatingBar;

import java.util.List;

import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.ViewById;

@EViewGroup(R.layout.view_mall_evaluate_head)
public class EvaluateHeaderView extends LinearLayout {
    @ViewById
    RatingBar mRatingBarAvgSource;
    @ViewById
    TextView mTextAvgSource;
    @ViewById
    TextView mTextAvgNumber;
    @ViewById
    FlexboxLayout mFlexBoxLayoutGoodsEvaluate;

    public EvaluateHeaderView(Context context) {
        super(context);
    }

    public void initDate(MallComment header) {
        // The same average score drives both the star bar, cast to float, and the text below,
        // which shows it to one decimal place followed by 分.
        mRatingBarAvgSource.setStar((float) header.getExtendedProperties().getAvgSource());
        mTextAvgSource.setText(CommonUtility.formatString(CommonUtility.Utility.formatDouble2String(header.getExtendedProperties().getAvgSource(), 1), "分"));
        // Html.fromHtml renders the count inside a grey font tag after the label, so only the
        // number is recoloured.
        mTextAvgNumber.setText(Html.fromHtml(CommonUtility.formatString("用户评价  <font color='#999999' size='13'>", header.getExtendedProperties().getCount(), "</font>")));
    }

    public void setHotWord(List<MallGoods.GoodsLabels> hotList) {
        // Clearing first makes each call replace the chips; a null or empty list leaves the
        // flexbox empty.
        mFlexBoxLayoutGoodsEvaluate.removeAllViews();
        if (!CommonUtility.Utility.isNull(hotList) && hotList.size() > 0) {
            for (MallGoods.GoodsLabels table : hotList) {
                // Built through the EvaluateHotWordView_ build method so that its layout is
                // inflated and its fields are bound before setContent uses them.
                EvaluateHotWordView evaluateHotWordView = EvaluateHotWordView_.build(getContext());
                evaluateHotWordView.setContent(table.getName());
                mFlexBoxLayoutGoodsEvaluate.addView(evaluateHotWordView);
            }
        }
    }
}
