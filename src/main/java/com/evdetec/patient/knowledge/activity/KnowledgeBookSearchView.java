/*
 * Row view inflated from item_food that shows either a food or a medicine. For a food it sets the
 * name and picture and builds a red-highlighted HTML line of energy and carbohydrate per 100 g.
 * For a medicine it loads a local icon for its category, using the stored context. It then fills
 * the name and subtitle only from non-empty values.
 */
package com.evdetec.patient.knowledge.activity;

import android.content.Context;
import android.text.Html;
import android.util.AttributeSet;
import android.widget.TextView;

import com.evdetec.patient.R;
import com.alnedex.common.utility.CommonUtility;
import com.alnedex.common.widget.effect.layout.EffectColorLinearLayout;
import com.alnedex.common.widget.image.ImageLoaderView;
import com.alnedex.pd.db.entity.Food;
import com.alnedex.pd.db.entity.Medicine;
import com.alnedex.pd.db.entity.MedicineType;

import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.ViewById;

@EViewGroup(R.layout.item_food)
public class KnowledgeBookSearchView extends EffectColorLinearLayout {

    @ViewById ImageLoaderView mImgFoodIcon;
    @ViewById TextView mTextFoodName, mTextFoodSubContent;
    Context mContext;

    public KnowledgeBookSearchView(Context context) {
        super(context);
        this.mContext = context;
    }

    public KnowledgeBookSearchView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.mContext = context;
    }

    public void setContent(Food food) {
        mTextFoodName.setText(food.getName());
        mImgFoodIcon.loadImage(food.getPicture());
        // Example: energy 52 and carbohydrate 13.5 give "52大卡,13.5克糖/100克(可食用)", with the three
        // numbers in #fc522e.
        String head = "<font color='#fc522e'>" + 100 + "</font>" + "克(可食用)";
        mTextFoodSubContent.setText(Html.fromHtml(CommonUtility.formatString("<font color='#fc522e'>", food.getEnergyKal(), "</font>大卡,<font color='#fc522e'>", food.getCarbohydratePer(), "</font>克糖/", head)));
    }

    public void setContent(Medicine medicine) {
        this.mImgFoodIcon.loadLocalDrawable(MedicineType.getCategoryIcon(medicine.getCategory(), mContext));
        // An empty name leaves that TextView's earlier text unchanged, so a reused row can keep
        // old text.
        if (!CommonUtility.Utility.isNull(medicine.getBusinessName())) {
            mTextFoodSubContent.setText(medicine.getBusinessName());
        }
        if (!CommonUtility.Utility.isNull(medicine.getGeneralName())) {
            mTextFoodName.setText(medicine.getGeneralName());
        }
    }
}
