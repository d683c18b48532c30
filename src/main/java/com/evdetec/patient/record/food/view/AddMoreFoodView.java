/*
 * One snack slot under a meal card, where index 0, 1 or 2 selects morning, noon or evening and so
 * sets both the label and the situation code sent on a tap. The slot starts with an add button;
 * showMore swaps that for a summary of a record's time, first picture, sugar, calories and name,
 * and keeps the record so a tap reopens it in RcdFoodActivity_, while clearData returns to the
 * empty state. isSetData reports which state holds. The views are bound by the AddMoreFoodView_
 * subclass, so instances come from AddMoreFoodView_.build and initData must follow it.
 */
package com.evdetec.patient.record.food.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evdetec.patient.R;
import com.evdetec.patient.record.food.activity.RcdFoodActivity_;
import com.alnedex.common.utility.CommonUtility;
import com.alnedex.common.widget.ImageLoaderView;
import com.alnedex.common.widget.effect.button.EffectImgButton;
import com.alnedex.pd.activity.WebViewHelpActivity;
import com.alnedex.pd.db.entity.Rcd;
import com.alnedex.pd.record.content.food.FoodContent;

import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.ViewById;
import org.joda.time.DateTime;

/**
 * 加餐
 */
@SuppressLint("InflateParams")
@EViewGroup(R.layout.view_add_more_food)
public class AddMoreFoodView extends LinearLayout implements View.OnClickListener {
    Context mContext;
    @ViewById(R.id.text_time_more)
    TextView mTextMoreTime;

    @ViewById(R.id.imageloader_food_more)
    ImageLoaderView mImageLoaderMore;

    @ViewById(R.id.text_yinshi_name_more)
    TextView mTextFoodNameMore;

    @ViewById(R.id.text_heat_value_more)
    TextView mTextHeatValueMore;

    @ViewById(R.id.text_suger_value_more)
    TextView mTextSugarValueMore;

    @ViewById(R.id.text_add_eat)
    TextView mTextAddEat;

    @ViewById(R.id.effectbtn_add_more)
    EffectImgButton mEffctBtnAddEatMore;

    @ViewById(R.id.ll_data_more)
    LinearLayout mLayoutDataMore;

    @ViewById(R.id.effectBtn_why_jiacan)
    EffectImgButton mEffectBtnWhyJiacan;

    /**
     * Record shown in this slot, or null while empty; it is passed to the editor on a tap.
     */
    Rcd mRcdMore;

    private int mIndex;
    //是否被赋值
    private boolean mIsSetData = false;

    public AddMoreFoodView(Context context) {
        super(context);
    }

    /**
     * Reads mTextAddEat, so the views must already be bound. An index outside 0 to 2 leaves the
     * label unchanged; returning this lets the call chain after build.
     */
    public AddMoreFoodView initData(int index) {
        mContext = getContext();
        this.mIndex = index;
        switch (index) {
            case 0:
                mTextAddEat.setText("上午加餐");
                break;
            case 1:
                mTextAddEat.setText("中午加餐");
                break;
            case 2:
                mTextAddEat.setText("晚上加餐");
                break;
        }
        return this;
    }

    @Click({R.id.effectbtn_add_more, R.id.ll_data_more, R.id.effectBtn_why_jiacan})
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.effectbtn_add_more || id == R.id.ll_data_more) {
            // With an index outside 0 to 2 these defaults go out unchanged: an empty title and
            // situation "0".
            String foodType = "";
            String situation = "0";
            switch (mIndex) {
                case 0:
                    foodType = "早餐加餐";
                    situation = NormalFoodView.SITUATION_MORNING_MORE;
                    break;
                case 1:
                    foodType = "午餐加餐";
                    situation = NormalFoodView.SITUATION_NOON_MORE;
                    break;
                case 2:
                    foodType = "晚餐加餐";
                    situation = NormalFoodView.SITUATION_NIGHT_MORE;
                    break;
            }
            RcdFoodActivity_.intent(mContext)
                    .mTitle(foodType)
                    .mRcd(mRcdMore)
                    .mSituation(situation).start();
        } else if (id == R.id.effectBtn_why_jiacan) {
            WebViewHelpActivity.go2Page(mContext, "加餐贴士", "http://www.health-app.example/m/tips.php?id=1");
        }
    }

    /**
     * Acts only while the data row is not shown, so a second record does not overwrite one already
     * displayed. The record and the flag are stored even when showMoreData failed part way.
     */
    public void showMore(Rcd rcd) {
        if (!mLayoutDataMore.isShown()) {
            mEffctBtnAddEatMore.setVisibility(GONE);
            mLayoutDataMore.setVisibility(VISIBLE);
            showMoreData(rcd);
            mRcdMore = rcd;
            mIsSetData = true;
        }
    }

    private void showMoreData(Rcd rcd) {
        try {
            // action_time is read as epoch milliseconds held in a string and shown as 24-hour time
            // in the default zone; a non-numeric value throws and skips every field below.
            mTextMoreTime.setText(new DateTime(Long.parseLong(rcd.getAction_time())).toString("HH:mm"));
            String[] pictures = rcd.getPictures();
            if (!CommonUtility.Utility.isNull(pictures) && pictures.length > 0) {
                String picture = pictures[0];
                mImageLoaderMore.loadImage(CommonUtility.ImageUtility.formatUrl(picture));
            }
            FoodContent foodData = rcd.getContent(FoodContent.class);
            mTextSugarValueMore.setText(foodData.meal_sugar);
            mTextHeatValueMore.setText(foodData.meal_cal);
            mTextFoodNameMore.setText(foodData.meal_name);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Sits outside the try, so the help button is hidden even when filling the fields failed.
        mEffectBtnWhyJiacan.setVisibility(GONE);
    }

    /**
     * Only the time text is cleared; the picture, name, sugar and calorie views keep their old
     * values but stay hidden with the data row until the next showMoreData.
     */
    public void clearData() {
        mRcdMore = null;
        mEffctBtnAddEatMore.setVisibility(VISIBLE);
        mLayoutDataMore.setVisibility(GONE);
        mTextMoreTime.setText(null);
        mIsSetData = false;
        mEffectBtnWhyJiacan.setVisibility(VISIBLE);
    }

    public boolean isSetData() {
        return mIsSetData;
    }
}
