/*
 * Shows how to eat one library Food from its content JSON. It shows the recommendation text for
 * recommend_type and the eat_method text or a placeholder. It also gives a sentence that puts
 * gi_index into a low, middle or high band.
 */
package com.alnedex.pd.food.activity;

import android.text.TextUtils;
import android.widget.TextView;

import com.alnedex.pd.R;
import com.alnedex.pd.activity.PDBaseActivity;
import com.alnedex.pd.db.entity.Food;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.ViewById;
import org.json.JSONObject;

/**
 * How to eat a library food: whether it is recommended, the way of eating it the library gives
 * (eat_method), and its glycaemic index explained.
 */
@EActivity(R.layout.activity_pd_food_how_to_eat)
public class FoodHowToEatActivity extends PDBaseActivity {

    @Extra
    public Food mFood;

    @ViewById
    public TextView mTextFoodName, mTextRecommend, mTextEatMethod, mTextGiTip;

    @AfterViews
    public void initHowToEat() {
        initActionBar();
        mActionBar.setNavTitle("怎么吃");
        JSONObject detail = FoodLibrarySync.getDetail(mFood);
        mTextFoodName.setText(mFood.getName());
        // A missing recommend_type reads as 0, which getRecommendText turns into empty text.
        mTextRecommend.setText(FoodLibrarySync.getRecommendText(detail.optInt("recommend_type")));
        String eatMethod = detail.optString("eat_method");
        // An empty value and the literal text "null" both get the placeholder.
        mTextEatMethod.setText(TextUtils.isEmpty(eatMethod) || "null".equals(eatMethod) ? "暂无推荐吃法" : eatMethod);
        double gi = detail.optDouble("gi_index");
        // A missing gi_index is NaN and clears the tip; otherwise 55 and below is low, up to 70
        // middle, above 70 high, so 62.4 reads as 62 in the middle band.
        if (Double.isNaN(gi)) {
            mTextGiTip.setText("");
        } else if (gi <= 55) {
            mTextGiTip.setText("血糖生成指数 " + Math.round(gi) + "，属于低GI食物，餐后血糖升高较慢。");
        } else if (gi <= 70) {
            mTextGiTip.setText("血糖生成指数 " + Math.round(gi) + "，属于中GI食物，注意控制份量。");
        } else {
            mTextGiTip.setText("血糖生成指数 " + Math.round(gi) + "，属于高GI食物，餐后血糖升高较快，宜少吃并搭配蔬菜、蛋白质。");
        }
    }
}
