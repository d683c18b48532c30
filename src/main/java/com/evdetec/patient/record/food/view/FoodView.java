/*
 * One food line in a meal calculation: setData writes a food's name and weight and derives its
 * sugar and calories for that weight from per-100-gram values, which getSugar and getHeat then
 * expose as whole numbers.
 */
package com.evdetec.patient.record.food.view;

import android.content.Context;
import android.widget.TextView;

import com.evdetec.patient.R;
import com.alnedex.common.utility.CommonUtility;
import com.alnedex.common.widget.effect.layout.EffectColorLinearLayout;

import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.ViewById;
import org.json.JSONObject;

@EViewGroup(R.layout.view_calculate_food)
public class FoodView extends EffectColorLinearLayout {
    @ViewById(R.id.text_food_name)
    TextView mTextFoodName;
    @ViewById(R.id.text_food_weight)
    TextView mTextWeight;
    @ViewById(R.id.text_suger_value)
    TextView mTextSugarValue;
    @ViewById(R.id.text_heat_value)
    TextView mTextHeatValue;

    private int mSugar;
    private int mHeat;

    public FoodView(Context context) {
        super(context);
    }

    public void setData(JSONObject data, int index) {
        try {
            // Adds the index to the caller's own JSONObject.
            data.put("_index", index);
            CommonUtility.UIUtility.setObj2View(this, data);
            // A per-100 g value scaled by the weight in grams and truncated toward zero:
            // carbohydrate_per 25.5 with weight 150 gives 25.5 * 150 / 100 = 38.25, stored as 38.
            // A missing key throws here and leaves the earlier totals, 0 at first.
            mSugar = (int) (data.getDouble("carbohydrate_per") * data.getInt("weight") / 100D);
            mHeat = (int) (data.getDouble("energy_kal") * data.getInt("weight") / 100D);
            mTextFoodName.setText(data.getString("name"));
            mTextWeight.setText(data.getString("weight") + "克");
            mTextSugarValue.setText("" + mSugar);
            mTextHeatValue.setText("" + mHeat);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public int getSugar() {
        return mSugar;
    }

    public int getHeat() {
        return mHeat;
    }
}
