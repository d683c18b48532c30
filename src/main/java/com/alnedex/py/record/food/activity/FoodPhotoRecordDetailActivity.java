/*
 * Creates a food record from a photo the user picked earlier, or shows an existing photo record so
 * it can be deleted. A new record takes its photo path from the "identity_filepath" extra and its
 * name, energy and sugar from three text fields. Saving posts an EventTypeCustomFood with code 0,
 * then closes the image picker and this screen. When a FoodMealBean extra is passed, the info
 * fields are hidden and only the delete action posts, with code 3.
 */
package com.alnedex.py.record.food.activity;

import android.os.Bundle;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;

import com.alnedex.common.utility.CommonUtility;
import com.alnedex.common.widget.DialogExt;
import com.alnedex.common.widget.ItemLayoutEditText;
import com.alnedex.common.widget.image.ImageLoaderView;
import com.alnedex.pd.food.event.EventTypeCustomFood;
import com.alnedex.pd.record.content.food.FoodMealBean;
import com.alnedex.py.PYBaseActivity;
import com.alnedex.py.R;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.ViewById;

@EActivity
public class FoodPhotoRecordDetailActivity extends PYBaseActivity {

    @ViewById
    ImageLoaderView mImagePhoto;
    @ViewById
    ItemLayoutEditText mItemLayoutFoodName;
    @ViewById
    ItemLayoutEditText mItemLayoutFoodHeat;
    @ViewById
    ItemLayoutEditText mItemLayoutFoodSugar;

    @ViewById
    View mLayoutDelete;

    @ViewById
    View mLayoutInfo;

    /**
     * Path of the first selected image. It stays null if the extra is missing or empty, and the
     * saved picture is then null.
     */
    String mPath;

    @Extra
    FoodMealBean mFoodMealBean;
    /**
     * Set once in afterView from whether a record was passed in. It decides which layout is shown
     * and what the nav button does.
     */
    boolean isUpdate;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Set before super.onCreate so the window resizes for the keyboard and the keyboard opens
        // when the screen appears.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE | WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_food_photo_record);
    }

    @AfterViews
    public void afterView() {
        initActionBar();
        mActionBar.setNavTitle("拍照记录");

        mItemLayoutFoodHeat.getTextRight1().setInputType(InputType.TYPE_CLASS_NUMBER);
        mItemLayoutFoodSugar.getTextRight1().setInputType(InputType.TYPE_CLASS_NUMBER);

        ArrayList<String> selectedPaths = (ArrayList<String>) getIntent().getSerializableExtra("identity_filepath");
        if (selectedPaths != null && selectedPaths.size() > 0) {
            mPath = selectedPaths.get(0);
            mImagePhoto.loadImage(mPath);
        }
        isUpdate = mFoodMealBean != null;

        // Together with the number input type, these cap energy at four digits (9999) and sugar at
        // three digits (999).
        InputFilter[] codeFilters = new InputFilter[]{new InputFilter.LengthFilter(3)};
        InputFilter[] heatFilters = new InputFilter[]{new InputFilter.LengthFilter(4)};

        mItemLayoutFoodHeat.getTextRight1().setFilters(heatFilters);
        mItemLayoutFoodSugar.getTextRight1().setFilters(codeFilters);
        if (isUpdate) {
            mLayoutInfo.setVisibility(View.GONE);
            // In this mode the picture comes from the stored record, not from the selected path.
            mImagePhoto.loadImage(mFoodMealBean.getPicture());
            mLayoutDelete.setVisibility(View.VISIBLE);
        } else {
            mActionBar.setTextNavRight("完成");
            mLayoutInfo.setVisibility(View.VISIBLE);
            mLayoutDelete.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        int id = v.getId();
        if (id == R.id.ll_nav_right) {
            if (isUpdate) {
                finish();
            }
            String foodName = mItemLayoutFoodName.getTextRight1().getText().toString().trim();
            if (TextUtils.isEmpty(foodName)) {
                // A blank name falls back to a default label, and blank energy and sugar become
                // "0" below, so saving with every field empty still makes a record.
                foodName = "食物拍照";
            }
            if (CommonUtility.Utility.length(foodName) > 64) {
                CommonUtility.UIUtility.toast(activity, "食物名称最多32个字");
                return;
            }

            String heatStr = mItemLayoutFoodHeat.getTextRight1().getText().toString().trim();
            if (TextUtils.isEmpty(heatStr)) {
                heatStr = "0";
            }

            String sugarStr = mItemLayoutFoodSugar.getTextRight1().getText().toString().trim();
            if (TextUtils.isEmpty(sugarStr)) {
                sugarStr = "0";
            }

            CommonUtility.DebugLog.e("mark", "foodName:" + foodName + ";heat:" + heatStr + ";sugar:" + sugarStr);

            // A fresh bean holds the trimmed text exactly as typed; the numbers are not parsed
            // here.
            mFoodMealBean = new FoodMealBean();
            mFoodMealBean.setName(foodName);
            mFoodMealBean.setCarbohydratePer(sugarStr);
            mFoodMealBean.setEnergyKal(heatStr);
            mFoodMealBean.setMealSource(1);
            mFoodMealBean.setPicture(mPath);

            // Code 0 here and code 3 in the delete handler tell subscribers whether to add or
            // remove. The picker screen is closed by name so going back skips past it.
            EventBus.getDefault().post(new EventTypeCustomFood(0, mFoodMealBean));
            mApplication.finishActivity("MultiImageSelectorActivity");
            finish();
        }
    }

    @Click
    public void mLayoutDelete(View view) {
        // The listener set here does the whole deletion: toast, post code 3 with the bean as
        // received, dismiss, then finish.
        final DialogExt dialogExt = CommonUtility.DialogUtility.confirm(activity, "删除这条食物吗？");
        dialogExt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CommonUtility.UIUtility.toast(activity, "删除成功!");
                EventBus.getDefault().post(new EventTypeCustomFood(3, mFoodMealBean));
                dialogExt.dismiss();
                activity.finish();
            }
        });

    }
}
