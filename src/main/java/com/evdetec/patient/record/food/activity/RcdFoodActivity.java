/*
 * Creates or edits a meal record holding a description, sugar and heat totals, up to four pictures
 * and an action time. Totals and the meals JSON come from FoodUtilityActivity, which is opened
 * with the stored meals string and answers through request 1. Picture paths come back through
 * request 0. On save, the fields are copied into a FoodContent, which is serialized with Gson into
 * the Rcd with the pictures and action time. The base class's onClick runs after that.
 */
package com.evdetec.patient.record.food.activity;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.evdetec.patient.R;
import com.evdetec.patient.calendar.CalendarView;
import com.evdetec.patient.record.BaseRecordActivity;
import com.alnedex.common.utility.CommonUtility;
import com.alnedex.common.widget.ImageLayout;
import com.alnedex.common.widget.InnerScrollEditText;
import com.alnedex.filechoose.activity.PhotoToolActivity;
import com.alnedex.pd.db.entity.Rcd;
import com.alnedex.pd.record.content.food.FoodContent;
import com.alnedex.pd.record.utility.RecordType;

import java.util.HashMap;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.OnActivityResult;
import org.androidannotations.annotations.ViewById;
import org.joda.time.DateTime;
import org.json.JSONObject;

@EActivity(R.layout.activity_rcd_food)
public class RcdFoodActivity extends BaseRecordActivity implements CalendarView.OnDateSelectedListener, ImageLayout.DeleteItemOnClickListener {
    @ViewById(R.id.innerEditText)
    InnerScrollEditText mEditDescription;

    @ViewById(R.id.text_suger_value)
    TextView mTextSugarValue;

    @ViewById(R.id.text_heat_value)
    TextView mTextHeatValue;

    @ViewById(R.id.imageLayout)
    ImageLayout mImageLayout;

    @Extra
    String mSituation;

    /**
     * Limit passed to the image layout, also used in the upload check and its toast.
     */
    private final int MAX_PIC_NUM = 4;

    /**
     * JSON array string of food entries; it is sent to the calculator and stored as
     * FoodContent.meals.
     */
    private String mSugarHeatData;

    @Override
    @AfterViews
    public void initData() {
        // Must run first, because the inherited action bar, date, record and update flag used
        // below come from the base class.
        super.initData();
        mImageLayout.setMaxPicNum(MAX_PIC_NUM);
        mImageLayout.setDeleteItemOnClickListener(this);
        mRecordType = RecordType.MEAL.intVal();
        mActionBar.setNavBackTitle(mDateTime.toString("yyyy-MM-dd"));
        mItemLayoutActionTime.getTextRight2().setText(mDateTime.toString("HH:mm"));
        mItemLayoutActionTime.getTextRight1().setText(mDateTime.toString("yyyy-MM-dd"));
        try {
            if (isUpdate) {
                FoodContent content = mRcd.getContent(FoodContent.class);
                mSituation = content.meal_situation;
                // The content is read twice: typed for the situation, and as raw JSON for the
                // other keys.
                JSONObject jsonObject = new JSONObject(mRcd.getContent());
                // A missing "meal_name" throws, and the catch skips the totals, pictures and meals
                // below.
                mEditDescription.setContent(jsonObject.getString("meal_name"));
                if (jsonObject.has("meal_sugar")) {
                    mTextSugarValue.setText(jsonObject.getString("meal_sugar"));
                }
                if (jsonObject.has("meal_cal")) {
                    mTextHeatValue.setText(jsonObject.getString("meal_cal"));
                }
                String[] pictures = mRcd.getPictures();
                if (!CommonUtility.Utility.isNull(pictures)) {
                    mImageLayout.showPictures(pictures);
                }
                if (jsonObject.has("meals")) {
                    mSugarHeatData = jsonObject.getString("meals");
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    @Click({R.id.rl_food_counter, R.id.effectBtn_upload_pic})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.rl_food_counter:
                FoodUtilityActivity_.intent(activity).mData(mSugarHeatData).startForResult(1);
                break;
            case R.id.ll_nav_right:
                // An empty description shows a tip and returns before super.onClick, so nothing
                // further happens for this click.
                String foodDes = CommonUtility.UIUtility.getText(mEditDescription.getmEditText());
                if (CommonUtility.Utility.isNull(foodDes)) {
                    CommonUtility.DialogUtility.tip(activity, "请输入食物描述");
                    return;
                }
                // When editing, the loaded record is changed in place; otherwise a fresh Rcd is
                // filled.
                if (!isUpdate) {
                    mRcd = new Rcd();
                }
                FoodContent foodContent = mRcd.getContent(FoodContent.class);
                foodContent.meal_name = foodDes;
                foodContent.meal_cal = CommonUtility.UIUtility.getText(mTextHeatValue);
                foodContent.meal_sugar = CommonUtility.UIUtility.getText(mTextSugarValue);
                // Situation stays as passed in, or as read from the stored content when editing.
                foodContent.meal_situation = mSituation;
                // A null meals string keeps whatever meals value the content already had.
                if (!CommonUtility.Utility.isNull(mSugarHeatData)) {
                    foodContent.meals = mSugarHeatData;
                }

                HashMap<View, String> map = mImageLayout.getImageViewMap();
                if (!CommonUtility.Utility.isNull(map) && map.size() > 0) {
                    String[] pictures = new String[map.size()];
                    int i = 0;
                    // Paths come from a HashMap, so their order follows its iteration order, not
                    // screen order.
                    for (String value : map.values()) {
                        pictures[i] = value;
                        ++i;
                    }
                    mRcd.setPictures(pictures);
                } else {
                    mRcd.setPics(null);
                }

                mRcd.setContent(CommonUtility.JSONObjectUtility.GSON.toJson(foodContent));
                // Joins the date and time labels into "yyyy-MM-dd HH:mm" text, converts it to
                // milliseconds and stores it as a string.
                mRcd.setAction_time(CommonUtility.CalendarUtility.getLongTimeMillis(new StringBuilder(CommonUtility.UIUtility.getText(mItemLayoutActionTime.getTextRight1())).append(" ").append(CommonUtility.UIUtility.getText(mItemLayoutActionTime.getTextRight2())).toString()) + "");
                break;
            case R.id.effectBtn_upload_pic:
                // With a limit of 4, a count of 5 shows the toast; a count of 3 asks the picker
                // for 4 - (3 - 1) = 2 more.
                if (mImageLayout.getImageCount() == MAX_PIC_NUM + 1) {
                    CommonUtility.UIUtility.toast(activity, CommonUtility.formatString("最多只能上传", MAX_PIC_NUM, "张图片！"));
                } else {
                    PhotoToolActivity.go2PhotoToolActivity(activity, false, MAX_PIC_NUM - (mImageLayout.getImageCount() - 1));
                }
                break;
            default:
                break;
        }
        // Runs after the switch, so for the save button the base class sees the record already
        // filled.
        super.onClick(view);
    }

    @Override
    public void onDataSelected(DateTime dateTime) {
        mItemLayoutActionTime.getTextRight1().setText(dateTime.toString("yyyy-MM-dd"));
        mItemLayoutActionTime.getTextRight2().setText(dateTime.toString("HH:mm"));
    }

    /**
     * 图片浏览返回
     *
     * @param RESULT_CODE
     * @param filePath
     */
    @OnActivityResult(0)
    void onResultFileManager(int RESULT_CODE, @OnActivityResult.Extra("identity_filepath") String filePath) {
        if (!CommonUtility.Utility.isNull(filePath)) {
            // One result can carry several paths joined by "@@".
            String[] urls = filePath.split("@@");
            mImageLayout.showPictures(urls);
        }
    }

    /**
     * The result code is not checked; any non-null intent updates both total labels.
     */
    @OnActivityResult(1)
    void onResultFoodCounter(int RESULT_CODE, Intent data) {
        try {
            if (!CommonUtility.Utility.isNull(data)) {
                String foodData = data.getStringExtra("identity_key");
                mTextSugarValue.setText(data.getStringExtra("identity_yinshi_sugar_value"));
                mTextHeatValue.setText(data.getStringExtra("identity_yinshi_heat_value"));
                // A result without "identity_key" (the calculator sends none when its list is
                // empty) keeps the previous meals string while the totals change.
                if (!CommonUtility.Utility.isNull(foodData)) {
                    mSugarHeatData = foodData;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void getDeleteItemOnClickListener() {
        // Deleting an image resets the time label to the time of mDateTime.
        mItemLayoutActionTime.getTextRight2().setText(mDateTime.toString("HH:mm"));
    }
}
