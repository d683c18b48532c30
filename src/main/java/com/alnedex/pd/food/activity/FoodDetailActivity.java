/*
 * Shows one library Food. The extra mFood gives the name, and its content JSON, parsed by
 * FoodLibrarySync.getDetail, gives the other values. The Food's own picture, energy and
 * carbohydrate columns are used when the JSON lacks those keys. The how-to-eat button passes the
 * same Food on.
 */
package com.alnedex.pd.food.activity;

import android.view.View;
import android.widget.TextView;

import com.alnedex.common.widget.image.ImageLoaderView;
import com.alnedex.pd.R;
import com.alnedex.pd.activity.PDBaseActivity;
import com.alnedex.pd.db.entity.Food;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.ViewById;
import org.json.JSONObject;

import java.util.Locale;

/**
 * A library food's detail: its picture and name, whether it is recommended, and per 100 g its
 * heat, carbohydrate, protein, fat and fibre, with its glycaemic index and load. "How to eat" opens
 * FoodHowToEatActivity.
 */
@EActivity(R.layout.activity_pd_food_detail)
public class FoodDetailActivity extends PDBaseActivity {

    @Extra
    public Food mFood;

    @ViewById
    public ImageLoaderView mImgFoodIcon;
    @ViewById
    public TextView mTextFoodName, mTextRecommend;
    @ViewById
    public TextView mTextEnergy, mTextCarbohydrate, mTextProtein, mTextFat, mTextFiber, mTextGiIndex, mTextGlLoad;

    @AfterViews
    public void initDetail() {
        initActionBar();
        mActionBar.setNavTitle(mFood.getName());
        mTextFoodName.setText(mFood.getName());
        // Missing or unparsable content yields an empty object, so every value below then falls
        // back or shows "-".
        JSONObject detail = FoodLibrarySync.getDetail(mFood);
        // The Food's picture is used only when the key is absent.
        String picture = detail.optString("picture", mFood.getPicture());
        mImgFoodIcon.loadImage(picture);
        mTextRecommend.setText(FoodLibrarySync.getRecommendText(detail.optInt("recommend_type")));
        // A key present in the JSON wins over the column; a missing key and a null column give
        // NaN, shown as "-".
        double energy = detail.has("energy_kal") ? detail.optDouble("energy_kal")
                : mFood.getEnergyKal() == null ? Double.NaN : mFood.getEnergyKal();
        double carbohydrate = detail.has("carbohydrate_per") ? detail.optDouble("carbohydrate_per")
                : mFood.getCarbohydratePer() == null ? Double.NaN : mFood.getCarbohydratePer();
        setAmount(mTextEnergy, energy, "千卡");
        setAmount(mTextCarbohydrate, carbohydrate, "克");
        // optDouble gives NaN for a missing or non-numeric key, so these show "-" rather than 0.
        setAmount(mTextProtein, detail.optDouble("protein_per"), "克");
        setAmount(mTextFat, detail.optDouble("fat_per"), "克");
        setAmount(mTextFiber, detail.optDouble("dietary_fiber_per"), "克");
        setAmount(mTextGiIndex, detail.optDouble("gi_index"), "");
        setAmount(mTextGlLoad, detail.optDouble("gl_load"), "");
    }

    /** value with one decimal and its unit, "-" for none. */
    private static void setAmount(TextView textView, double value, String unit) {
        // One decimal in the default locale: 52.34 with unit 千卡 becomes 52.3千卡.
        textView.setText(Double.isNaN(value) ? "-" : String.format(Locale.getDefault(), "%.1f%s", value, unit));
    }

    @Click
    public void mTextHowToEat(View view) {
        FoodHowToEatActivity_.intent(activity).mFood(mFood).start();
    }
}
