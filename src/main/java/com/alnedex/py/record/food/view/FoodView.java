/*
 * Shows one logged food as a list row, with its name, edible weight, calories, sugar and icon, and
 * asks for confirmation on long press before reporting a deletion to a listener. The FoodView_
 * subclass inflates the layout in its constructor, binds the three views, then runs afterViews.
 * setData must come after that binding because it writes into those views. Sugar and heat from the
 * last setData are cached so callers can read or total them.
 */
package com.alnedex.py.record.food.view;

import android.content.Context;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.alnedex.common.utility.CommonUtility;
import com.alnedex.common.widget.DialogExt;
import com.alnedex.common.widget.effect.layout.EffectColorLinearLayout;
import com.alnedex.common.widget.image.ImageLoaderView;
import com.alnedex.pd.record.content.food.FoodMealBean;
import com.alnedex.py.R;

import org.androidannotations.annotations.AfterInject;
import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.ViewById;

@EViewGroup
public class FoodView extends EffectColorLinearLayout implements View.OnLongClickListener {

    @ViewById
    ImageLoaderView mImgFoodIcon;

    @ViewById
    TextView        mTextFoodName;

    @ViewById
    TextView        mTextFoodSubContent;

    /**
     * Cached carbohydrate value from the last setData; stays 0 until a setData call gets past
     * parsing.
     */
    private float   mSugar;

    private float   mHeat;

    /**
     * Receives the bound food when deletion is confirmed; may be null, in which case confirming
     * only closes the dialog.
     */
    private OnFoodDeleteListener mListener;

    private FoodMealBean mFoodMealBean;

    public interface OnFoodDeleteListener {
        void onDeleted(FoodMealBean foodMeal);
    }

    public FoodView(Context context) {
        super(context);
    }

    @AfterInject
    void inject() {
        // Runs from the FoodView_ constructor, before any view is bound, so the child views exist
        // when binding looks them up.
        CommonUtility.UIUtility.inflate(R.layout.item_food, this);
    }

    @AfterViews
    void afterViews() {
        // Shows the arrow and hides the recommendation marker that the shared row layout contains.
        findViewById(R.id.include_arrow_right).setVisibility(View.VISIBLE);
        findViewById(R.id.mEffectBtnRecommendPoint).setVisibility(View.GONE);
        setOnLongClickListener(this);
    }

    public void setData(FoodMealBean foodMealBean) {

        // The bean is stored before any parsing, so a later exception still leaves it available
        // for deletion.
        mFoodMealBean = foodMealBean;

        try {
            int mWeight = 0;

            if (!TextUtils.isEmpty(foodMealBean.getWeight())) {
                try {
                    // The weight is truncated to a whole number, so "150.7" becomes 150.
                    mWeight = (int) Float.parseFloat(foodMealBean.getWeight());
                } catch (NumberFormatException e) {
                    mWeight = 0;
                }
            }

            // A weight that fails to parse is treated as zero, so sugar and heat are still read.
            mSugar = CommonUtility.Utility.formatStr2Float(foodMealBean.getCarbohydratePer(), 1);
            mHeat = CommonUtility.Utility.formatStr2Float(foodMealBean.getEnergyKal(), 1);

            String showStr = "";

            // Only a positive weight is shown. For 150, "150克" follows the name and "/150克(可食用)"
            // is added to the sub line; otherwise the name stands alone and showStr stays empty.
            if (mWeight > 0) {
                showStr = CommonUtility.formatString("/", "<font color='#fc522e'>", mWeight, "</font>克(可食用)");
                mTextFoodName.setText(Html.fromHtml(CommonUtility.formatString(foodMealBean.getName(), "&nbsp;&nbsp;&nbsp;&nbsp;<small><font color='#fc522e'>", mWeight, "</font><font color='#c1c1c1'>克</font></small>")));
            } else {
                mTextFoodName.setText(Html.fromHtml(CommonUtility.formatString(foodMealBean.getName())));
            }

            // Heat and sugar are truncated for display, so 95.8 kcal shows as 95.
            mTextFoodSubContent.setText(Html.fromHtml(CommonUtility.formatString("<font color='#fc522e'>", (int) mHeat, "</font>大卡,<font color='#fc522e'>", (int) mSugar, "</font>克糖", showStr)));

            mImgFoodIcon.loadImage(foodMealBean.getPicture());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public float getSugar() {
        return mSugar;
    }

    public float getHeat() {
        return mHeat;
    }

    public void setOnFoodDeleteListener(OnFoodDeleteListener listener) {
        this.mListener = listener;
    }

    @Override
    public boolean onLongClick(View v) {
        final DialogExt dialogExt = CommonUtility.DialogUtility.confirm(getContext(), "确定删除吗?");
        dialogExt.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (!CommonUtility.Utility.isNull(mListener) && !CommonUtility.Utility.isNull(mFoodMealBean)) {
                    mListener.onDeleted(mFoodMealBean);
                }
                dialogExt.dismiss();
            }
        });
        // Returning false leaves the long press unconsumed, so other long-press handling can still
        // run.
        return false;
    }
}
