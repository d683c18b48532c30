package com.alnedex.pd.record.view;

import android.content.Context;
import android.text.Html;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alnedex.common.utility.CommonUtility;
import com.alnedex.common.widget.DialogExt;
import com.alnedex.common.widget.image.ImageLoaderView;
import com.alnedex.pd.R;
import com.alnedex.pd.record.content.food.FoodMealBean;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.ViewById;

/**
 * One food of a meal record: its picture, its name with the edible weight, and the energy and
 * sugar it brings. A long press asks whether to delete it and tells the delete listener.
 */
@EViewGroup(R.layout.view_pd_food_item)
public class FoodView extends LinearLayout implements View.OnLongClickListener {

    /**
     * Told which food the user chose to delete.
     */
    public interface OnFoodDeleteListener {
        void onDeleted(FoodMealBean foodMeal);
    }

    @ViewById
    ImageLoaderView mImgFoodIcon;

    @ViewById
    TextView mTextFoodName;

    @ViewById
    TextView mTextFoodSubContent;

    private float mSugar;
    private float mHeat;
    private FoodMealBean mFoodMealBean;
    private OnFoodDeleteListener mListener;

    public FoodView(Context context) {
        super(context);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
    }

    @AfterViews
    void afterViews() {
        setOnLongClickListener(this);
    }

    /** Shows the food: the weight (grams, whole) when there is one, its energy (kcal) and sugar (g). */
    public void setData(FoodMealBean foodMealBean) {
        mFoodMealBean = foodMealBean;
        int weight = 0;
        if (!TextUtils.isEmpty(foodMealBean.getWeight())) {
            weight = (int) Float.parseFloat(foodMealBean.getWeight());
        }
        mSugar = CommonUtility.Utility.formatStr2Float(foodMealBean.getCarbohydratePer(), 1);
        mHeat = CommonUtility.Utility.formatStr2Float(foodMealBean.getEnergyKal(), 1);

        if (weight > 0) {
            mTextFoodName.setText(Html.fromHtml(CommonUtility.formatString(TextUtils.htmlEncode(foodMealBean.getName()),
                    "&nbsp;&nbsp;<small><font color='#fc522e'>", weight, "</font>克</small>")));
        } else {
            mTextFoodName.setText(foodMealBean.getName());
        }
        mTextFoodSubContent.setText(Html.fromHtml(CommonUtility.formatString("<font color='#fc522e'>", (int) mHeat,
                "</font>大卡，<font color='#fc522e'>", (int) mSugar, "</font>克糖")));
        mImgFoodIcon.loadImage(foodMealBean.getPicture());
    }

    /** The food's sugar, in grams. */
    public float getSugar() {
        return mSugar;
    }

    /** The food's energy, in kcal. */
    public float getHeat() {
        return mHeat;
    }

    public void setOnFoodDeleteListener(OnFoodDeleteListener listener) {
        mListener = listener;
    }

    @Override
    public boolean onLongClick(View v) {
        final DialogExt dialog = CommonUtility.DialogUtility.confirm(getContext(), getResources().getString(R.string.pd_view_food_delete));
        dialog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    mListener.onDeleted(mFoodMealBean);
                }
                dialog.dismiss();
            }
        });
        return true;
    }
}
