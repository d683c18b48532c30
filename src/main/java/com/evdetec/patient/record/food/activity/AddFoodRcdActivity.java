/*
 * Lets the user set a portion weight for one food and hands the resulting meal entry back as an
 * EventTypeFood on the event bus. initData shows the food's name and picture from its content
 * JSON. When a meal JSON string is passed in, initData also parses it into mMeal and may show the
 * delete button. Saving or deleting fills or marks mMeal, then postData posts it and closes this
 * screen together with the food-picking screens. The weight text is edited in CommonInputActivity
 * and comes back through onActivityResult.
 */
package com.evdetec.patient.record.food.activity;

import android.content.Intent;
import android.text.InputType;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.evdetec.patient.CommonInputActivity;
import com.evdetec.patient.R;
import com.evdetec.patient.WBaseActivity;
import com.evdetec.patient.record.food.event.EventTypeFood;
import com.alnedex.common.utility.CommonUtility;
import com.alnedex.common.widget.ImageLoaderView;
import com.alnedex.common.widget.ItemLayout;
import com.alnedex.pd.db.entity.Food;

import de.greenrobot.event.EventBus;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.OnActivityResult;
import org.androidannotations.annotations.ViewById;
import org.json.JSONException;
import org.json.JSONObject;

@EActivity(R.layout.activity_add_food_rcd)
public class AddFoodRcdActivity extends WBaseActivity {
    @ViewById(R.id.img_food_icon)
    ImageLoaderView mImgFoodIcon;
    @ViewById(R.id.itemLayout_fenliang)
    ItemLayout      mItemLayoutFengLiang;
    @ViewById(R.id.text_food_name)
    TextView        mTextFoodName;
    @ViewById(R.id.btn_delete)
    Button          mBtnDelete;

    @Extra
    Food            mFood;
    @Extra
    String          mMealJSONStr;

    /**
     * Parsed form of mMealJSONStr, or a new object created on save; it becomes the payload of the
     * posted event.
     */
    JSONObject mMeal;

    @AfterViews
    void initData() {
        initActionBar();
        mActionBar.setNavTitle("添加食物记录");
        mActionBar.setTextNavRight("保存");

        mTextFoodName.setText(mFood.getName());
        try {
            // The food's content is JSON; bad JSON or a missing "picture" key only skips the
            // image.
            JSONObject object = new JSONObject(mFood.getContent());
            mImgFoodIcon.loadImage(object.getString("picture"));
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (!CommonUtility.Utility.isNull(mMealJSONStr)) {
            try {
                mMeal = new JSONObject(mMealJSONStr);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        // E.g. a meal weight of "150" fills the portion text from the food's weight and shows the
        // delete button; "0" shows the button but leaves the text; a non-number throws before the
        // button is shown, so it stays hidden.
        try {
            if (!CommonUtility.Utility.isNull(mMeal) && mMeal.has("weight")) {
                String fengliang = mMeal.getString("weight");
                int num = Integer.parseInt(fengliang);
                if (num > 0) {
                    mItemLayoutFengLiang.getTextRight2().setText(mFood.getWeight());
                }
                mBtnDelete.setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Click(value = {R.id.rl_food_detail, R.id.effectBtn_food_detail, R.id.itemLayout_fenliang, R.id.ll_nav_right, R.id.btn_delete})
    @Override
    public void onClick(View v) {
        super.onClick(v);

        Intent intent;
        switch (v.getId()) {
            case R.id.rl_food_detail:
                // Reuses this screen's own intent, extras included, aimed at the detail screen, so
                // that screen gets the same food and meal extras.
                intent = getIntent().setClass(activity, FoodDetailActivity_.class);
                startActivity(intent);
                break;
            case R.id.effectBtn_food_detail:
                intent = getIntent().setClass(activity, FoodDetailActivity_.class);
                startActivity(intent);
                break;
            case R.id.itemLayout_fenliang:
                // The input screen reports back with request code 0, which onActivityResult below
                // handles; "2500" is passed along with the number input type.
                CommonInputActivity.gotoInputAndReturn(activity, mItemLayoutFengLiang.getTextRight2(), InputType.TYPE_CLASS_NUMBER, "编辑份量", "2500");
                break;
            case R.id.ll_nav_right:
                // Checks run in order: empty text shows one tip, then any value above 2500 shows
                // another, e.g. "3000" is rejected and "2500" accepted.
                String fenliang = CommonUtility.UIUtility.getText(mItemLayoutFengLiang.getTextRight2());
                if (CommonUtility.Utility.isNull(fenliang)) {
                    CommonUtility.DialogUtility.tip(activity, "请输入食品份量");
                    return;
                }
                if (Integer.parseInt(fenliang) > 2500) {
                    CommonUtility.DialogUtility.tip(activity, "请输入2500以内的数字");
                    return;
                }

                if (CommonUtility.Utility.isNull(mMeal)) {
                    mMeal = new JSONObject();
                }
                // operateType 0 marks an add or update; the other fields are copied from the
                // food's content, and a missing key stops the copying at that point, but the entry
                // is still posted.
                try {
                    mMeal.put("weight", fenliang);
                    mMeal.put("operateType", 0);
                    JSONObject object = new JSONObject(mFood.getContent());
                    mMeal.put("carbohydrate_per", object.getString("carbohydrate_per"));
                    mMeal.put("energy_kal", object.getString("energy_kal"));
                    mMeal.put("id", object.getString("id"));
                    mMeal.put("name", object.getString("name"));
                    mMeal.put("carbohydrate_per", object.getString("carbohydrate_per"));
                } catch (Exception e) {
                    e.printStackTrace();
                }

                postData();

                break;
            case R.id.btn_delete:
                try {
                    // operateType 2 marks removal; the button is shown only when a meal with a
                    // weight was passed in.
                    mMeal.put("operateType", 2);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                postData();
                break;
        }
    }

    /**
     * Closes the category, library and search screens as well as this one, so the stack returns
     * past the whole food-picking flow after the entry is posted.
     */
    void postData() {
        EventTypeFood eventTypeFood = new EventTypeFood();
        eventTypeFood.setData(mMeal);
        EventBus.getDefault().post(eventTypeFood);
        mApplication.finishActivity(FoodCategoryLibraryActivity_.class);
        mApplication.finishActivity(FoodLibraryActivity_.class);
        mApplication.finishActivity(FoodSearchActivity_.class);
        finish();
    }

    @OnActivityResult(0)
    protected void onActivityResult(@OnActivityResult.Extra("identity_key") String fenliang) {
        if (!CommonUtility.Utility.isNull(fenliang)) {
            mItemLayoutFengLiang.getTextRight2().setText(fenliang);
        }
    }
}
