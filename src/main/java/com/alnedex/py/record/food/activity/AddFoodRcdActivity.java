/*
 * Lets the user set a portion weight for one food and save it as a meal record, or delete a record
 * passed in. A meal passed as a JSON string is parsed into mMeal in afterViews. The save and
 * delete branches of onClick both write into mMeal, and postData then sends it as an EventTypeFood
 * on the default EventBus. The portion is edited on InputActivity, and its answer comes back
 * through onActivityResult with request code 0.
 */
package com.alnedex.py.record.food.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import java.math.BigInteger;

import com.alnedex.common.activity.InputActivity;
import com.alnedex.common.utility.CommonUtility;
import com.alnedex.common.widget.ItemLayout;
import com.alnedex.common.widget.image.ImageLoaderView;
import com.alnedex.pd.db.entity.Food;
import com.alnedex.pd.food.activity.FoodDetailActivity_;
import com.alnedex.pd.food.activity.FoodHowToEatActivity_;
import com.alnedex.pd.food.activity.FoodSearchActivity_;
import com.alnedex.pd.food.activity.FoodTabActivity_;
import com.alnedex.py.PYBaseActivity;
import com.alnedex.py.R;
import com.alnedex.py.record.food.event.EventTypeFood;

import de.greenrobot.event.EventBus;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.OnActivityResult;
import org.androidannotations.annotations.ViewById;
import org.json.JSONException;
import org.json.JSONObject;

@EActivity
public class AddFoodRcdActivity extends PYBaseActivity {

    @Extra
    Food mFood;
    @Extra
    String mMealJSONStr;

    @ViewById
    ImageLoaderView mImgFoodIcon;
    @ViewById
    TextView mTextFoodName;
    @ViewById
    ItemLayout mItemLayoutFengLiang;
    @ViewById
    Button mBtnDelete;


    /**
     * Parsed from mMealJSONStr when an existing record is opened, and stays null for a new one
     * until save creates it. The save and delete branches both change this same object, and
     * postData sends it unchanged.
     */
    JSONObject mMeal;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_food_rcd);
	}

	@AfterViews
	void afterViews() {
        initActionBar();
        mActionBar.setNavTitle("添加食物记录");
        mActionBar.setTextNavRight("保存");
        mTextFoodName.setText(mFood.getName());
        mImgFoodIcon.loadImage(mFood.getPicture());
        // Malformed JSON only logs the stack trace and leaves mMeal null, so the screen then
        // behaves as for a new record.
        if (!CommonUtility.Utility.isNull(mMealJSONStr)){
            try {
                mMeal = new JSONObject(mMealJSONStr);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        try {
            if(!CommonUtility.Utility.isNull(mMeal)){
                // Having a "weight" key is what marks an existing record: the delete button
                // appears even when the weight is 0, but the portion text is filled only for a
                // positive weight. A non-numeric weight throws inside this try, so the delete
                // button then stays hidden.
                if(mMeal.has("weight")){
                    if(Integer.parseInt(mMeal.getString("weight"))>0){
                        mItemLayoutFengLiang.getTextRight2().setText(mFood.getWeight());
                    }
                    mBtnDelete.setVisibility(View.VISIBLE);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        mItemLayoutFengLiang.setOnClickListener(this);
        findViewById(R.id.effectBtn_food_detail).setOnClickListener(this);
        findViewById(R.id.rl_food_detail).setOnClickListener(this);
        mBtnDelete.setOnClickListener(this);
    }

	@Override
	public void onClick(View v) {
		super.onClick(v);
		int vId = v.getId();
		if(vId == R.id.effectBtn_food_detail || vId == R.id.rl_food_detail){
		    // getIntent() is this screen's own intent, so its extras (mFood, mMealJSONStr) travel
		    // on to the detail screen.
		    Intent intent = getIntent().setClass(activity, FoodDetailActivity_.class);
		    startActivity(intent);
		} else if (vId == R.id.mItemLayoutFengLiang){
		    InputActivity.InputParam inputParam = new InputActivity.InputParam();
		    inputParam.setTitle("编辑份量");
		    inputParam.setTextHint("请输入食物分量");
		    inputParam.setDefaultValue(CommonUtility.UIUtility.getText(mItemLayoutFengLiang.getTextRight2()));
		    inputParam.setInputType(InputType.TYPE_CLASS_NUMBER);
		    // The typed value returns through onActivityResult under the "identity_key" extra.
		    InputActivity.gotoInputAndReturn(activity, inputParam);
		} else if (vId == R.id.ll_nav_right){
		    String fenliang = CommonUtility.UIUtility.getText(mItemLayoutFengLiang.getTextRight2());
		    if(CommonUtility.Utility.isNull(fenliang)){
		        CommonUtility.DialogUtility.tip(activity, "请输入食品份量");
		    } else if (new BigInteger(fenliang).compareTo(BigInteger.valueOf(2500)) > 0){
		        CommonUtility.DialogUtility.tip(activity, "请输入2500以内的数字");
		    } else {
		        if (CommonUtility.Utility.isNull(mMeal)){
		            mMeal = new JSONObject();
		        }
		        try {// 输入的重量
		            // Keys are put onto the existing JSON object, so any other keys from the meal
		            // passed in are kept and sent along.
		            mMeal.put("carbohydrate_per", mFood.getCarbohydratePer());
		            mMeal.put("energy_kal", mFood.getEnergyKal());
		            mMeal.put("id", mFood.getId());
		            mMeal.put("name", mFood.getName());
		            mMeal.put("weight", fenliang);
		            //0添加 2删除
		            mMeal.put("operateType", 0);
		        } catch (Exception e) {
		            e.printStackTrace();
		        }
		        postData();
		    }
		}else if(vId == R.id.mBtnDelete){
		    try {
                // Deleting resends the meal as it was received, with only operateType changed to
                // 2, so the receiver still gets its id and weight.
                mMeal.put("operateType", 2);
            } catch (JSONException e) {
                e.printStackTrace();
            }
	        postData();
	    }
	}

    /**
     * Hands mMeal to EventTypeFood subscribers. It then closes the food category, search, tab and
     * how-to-eat screens that led here and finishes itself, so the user lands on the screen behind
     * them.
     */
    void postData() {
        EventTypeFood eventTypeFood = new EventTypeFood();
        eventTypeFood.setData(mMeal);
        EventBus.getDefault().post(eventTypeFood);
        mApplication.finishActivity(FoodCategoryLibraryActivity_.class);
        mApplication.finishActivity(FoodSearchActivity_.class);
        mApplication.finishActivity(FoodTabActivity_.class);
        mApplication.finishActivity(FoodHowToEatActivity_.class);
        finish();

	}


	@OnActivityResult(0)
	protected void onActivityResult(@OnActivityResult.Extra("identity_key") String identity) {
	    // An empty result, such as backing out of the input screen, keeps the previous portion
	    // text.
	    boolean isEmpty = CommonUtility.Utility.isNull(identity);
        if (!isEmpty) {
            mItemLayoutFengLiang.getTextRight2().setText(identity);
        }
	}
}
