/*
 * Builds a meal record from a meal slot, a time and a list of foods, then stores it as JSON
 * content on the record before handing off to the base record activity. afterView loads an
 * existing record's foods when updating, or takes a default slot for a new one, then adds any
 * foods passed in the launch intent. Foods are added from the search screen's result, removed
 * through FoodView delete callbacks, re-weighed through the calculation dialog, or changed by the
 * onEvent callbacks. Each of these paths changes mFoodList, and mCustomFoodMeals for user-custom
 * items, then calls showFoodData, which rebuilds the rows and the sugar and heat totals. save
 * splits the custom items back out before serialising.
 */
package com.alnedex.py.record.food.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alnedex.common.utility.CommonUtility;
import com.alnedex.common.utility.CommonUtility.CalendarUtility;
import com.alnedex.common.utility.CommonUtility.DialogUtility;
import com.alnedex.common.utility.CommonUtility.JSONObjectUtility;
import com.alnedex.common.utility.CommonUtility.UIUtility;
import com.alnedex.common.utility.CommonUtility.Utility;
import com.alnedex.common.widget.DialogExt;
import com.alnedex.common.widget.image.ImageLoaderView;
import com.alnedex.common.widget.overscroll.ext.OverScrollView;
import com.alnedex.common.widget.overscroll.ext.ScrollViewListener;
import com.alnedex.common.widget.wheel.bean.WheelEntity;
import com.alnedex.common.widget.wheel.bean.WheelItemEntity;
import com.alnedex.common.widget.wheel.utility.ThreeWheelView;
import com.alnedex.pd.db.entity.Food;
import com.alnedex.pd.db.entity.FoodDao;
import com.alnedex.pd.db.entity.MyFood;
import com.alnedex.pd.db.entity.Rcd;
import com.alnedex.pd.food.activity.FoodSearchActivity_;
import com.alnedex.pd.food.event.EventMyFood;
import com.alnedex.pd.food.event.EventTypeCustomFood;
import com.alnedex.pd.food.fragment.FoodCalculationDialogFragment;
import com.alnedex.pd.food.fragment.FoodCalculationDialogFragment_;
import com.alnedex.pd.record.content.food.FoodContent;
import com.alnedex.pd.record.content.food.FoodMealBean;
import com.alnedex.pd.record.utility.RecordType;
import com.alnedex.pd.record.view.FoodView;
import com.alnedex.pd.record.view.FoodView_;
import com.alnedex.py.R;
import com.alnedex.py.application.PYApplication;
import com.alnedex.py.record.activity.BaseRecordActivity;
import com.alnedex.report.ActionInfo;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.OnActivityResult;
import org.androidannotations.annotations.ViewById;

@EActivity
public class RcdFoodActivity extends BaseRecordActivity implements FoodView.OnFoodDeleteListener, FoodCalculationDialogFragment.FoodCalculationInterface {
    /**
     * Set when foods are added or deleted after loading; the back button reads it to decide
     * whether to ask about saving.
     */
    private boolean isChange;
    public static final String SITUATION_MORNING = "1"; //早餐
    public static final String SITUATION_MORNING_MORE = "2"; //上午加餐
    public static final String SITUATION_NOON = "3"; //午餐
    public static final String SITUATION_NOON_MORE = "4"; //下午加餐
    public static final String SITUATION_NIGHT = "5"; //晚餐
    public static final String SITUATION_NIGHT_MORE = "6"; //晚上加餐

    @ViewById
    View mActionBar, mEffectLayoutAdd;
    @ViewById
    OverScrollView mScrollviewParent;
    @ViewById
    LinearLayout mLayoutFoodsContainer;
    @ViewById
    TextView mTextActionTime, mTextMeasurePoint, mTextSugarValue, mTextHeatValue, mTextEmptyTip;

    // 顶部Nav
    @ViewById
    View mViewNav;
    @ViewById
    ImageLoaderView mImageLeft;
    TextView mTextRight;

    /**
     * Running totals that showFoodData sums again from the food rows on every rebuild; save writes
     * them into the content as strings.
     */
    private float mSugarCount, mHeatCount;
    private ArrayList<FoodMealBean> mFoodList = new ArrayList<>();
    /**
     * Holds the same instances as the user-custom entries in mFoodList, so removing an object
     * works on both lists.
     */
    private ArrayList<FoodMealBean> mCustomFoodMeals = new ArrayList<>();
    private FoodDao mFoodDao ;
    /**
     * mCurrentOperateFoodBean is the system-library item whose weight dialog is open and is
     * cleared in onUpdated; mCustomFoodMealBean is the custom item whose detail screen was opened,
     * and the type 3 custom-food event consumes it.
     */
    private FoodMealBean mCurrentOperateFoodBean,mCustomFoodMealBean;


    /**
     * Indexed by slot value minus one, so slot "3" maps to index 2, the label for SITUATION_NOON.
     */
    String[] mSituationTextArray = { "早餐", "上午加餐", "午餐", "下午加餐", "晚餐", "晚上加餐"};
    /**
     * True while the nav bar is in its visible state, so the icon and text colour switch only when
     * the scroll crosses the 30dp mark.
     */
    private boolean isAlpha1 = false;

    @Override
    public int getRecordType() {
        return RecordType.MEAL.intVal();
    }

    @Override
    protected void onResume() {
        super.onResume();
        PYApplication.mReport.saveOnClick(activity, new ActionInfo("10083", "1000", 88));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rcd_food_new);
    }

    @AfterViews
    public void afterView() {
        // Reset before loading, so that loading stored content does not count as a change.
        isChange = false;
        mFoodDao = mApplication.getDaoSession().getFoodDao();
        // The base setup is called before mDateTime and mRcd are read below.
        super.initData();
        mTextActionTime.setText(mDateTime.toString("yyyy-MM-dd HH:mm"));

        try {
            // The whole load shares one try block, so an exception such as a non-numeric
            // meal_sugar prints and leaves the remaining fields unloaded.
            FoodContent content = mRcd.getContent(FoodContent.class);
            if (isUpdate && !Utility.isNull(content)) {
                mSituation = content.meal_situation;
                // These stored totals are shown only until showFoodData, called further down,
                // resets them and sums them again from the rows.
                mSugarCount = Float.parseFloat(content.meal_sugar);
                mHeatCount = Float.parseFloat(content.meal_cal);
                calculateHeatAndSugar();
                if(!Utility.isNull(content.meals)) {
                    mFoodList = content.getMeals();
                }
                if(!Utility.isNull(content.customMeals)) {
                    // Custom meals are appended after the library meals; with 3 meals and 2
                    // custom, customStart is 3 and subList(3, 5) copies exactly the 2 custom
                    // entries into mCustomFoodMeals.
                    int customStart = mFoodList.size();
                    mFoodList.addAll(content.getCustomMeals());
                    mCustomFoodMeals.addAll(mFoodList.subList(customStart, mFoodList.size()));
                }
            } else {
                mSituation = FoodContent.getRcdFoodSituation();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            // Slot strings "1" to "6" map to label indexes 0 to 5; a null or out-of-range slot
            // throws here and the label is left as it was.
            mTextMeasurePoint.setText(mSituationTextArray[Integer.parseInt(mSituation) - 1]);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The result handler is reused on the launch intent, so foods passed in at start are added
        // the same way as foods returned from search; the result code argument is never read.
        onResultFoodCounter(74017, getIntent());
        showFoodData();

        mScrollviewParent.setScrollViewListener(new ScrollViewListener() {
            @Override
            public void onScrollChanged(FrameLayout scrollView, int x, int currentY, int oldx, int oldy) {
                // Below 30dp the bar turns transparent again with white icon and text, but only
                // once, when leaving the visible state.
                if (isAlpha1 && currentY < getResources().getDimensionPixelSize(R.dimen.size_dp_30)) {
                    mViewNav.setAlpha(0);
                    mImageLeft.loadSVGDrawable(R.raw.icon_arrow_white_left);
                    mTextRight.setTextColor(getResources().getColor(R.color.white));
                    isAlpha1 = false;
                } else if (currentY <= getResources().getDimensionPixelSize(R.dimen.size_dp_100) && currentY >= getResources().getDimensionPixelSize(R.dimen.size_dp_30)){
                    if (!isAlpha1) {
                        mImageLeft.loadSVGDrawable(R.raw.icon_back);
                        mTextRight.setTextColor(getResources().getColor(R.color.black));
                    }
                    //滑动距离在30dp到100dp之间时按滑动比例设置透明度，超出后透明度恒定
                    mViewNav.setAlpha(currentY * 1.0f / getResources().getDimensionPixelSize(R.dimen.size_dp_100) * 0.9f);
                    isAlpha1 = true;
                } else if(isAlpha1) {
                    mViewNav.setAlpha(0.9f);
                }
            }
        });

    }

    @Override
    public void initHeadView() {
        // mTextRight has no @ViewById and is only assigned here; the scroll listener changes its
        // colour.
        findViewById(R.id.ll_nav_left).setOnClickListener(this);
        findViewById(R.id.ll_nav_right).setVisibility(View.VISIBLE);
        findViewById(R.id.ll_nav_right).setOnClickListener(this);
        mTextRight = (TextView) findViewById(R.id.text_nav_right);
        mTextRight.setVisibility(View.VISIBLE);
        mTextRight.setTextColor(getResources().getColor(R.color.white));
        mTextRight.setText("保存");
        mViewNav.setAlpha(0);
    }

    @Click
    public void mEffectLayoutAdd(View view) {
        // Passes the meal type derived from the current slot; the chosen foods come back to
        // onResultFoodCounter under request code 1.
        FoodSearchActivity_.intent(activity).mMeasurePoint(FoodContent.getFoodCommonType(mSituation)).startForResult(1);
    }

    @Click
    public void mTextActionTime(View view) {
        // This activity is the listener, so its onValueSelected at the end writes the chosen time
        // into the label.
        mWheelViewUtility.showDateNotAllowFuture(activity, "选择记录时间", mTextActionTime, ":", mDateTime, this);
    }

    public ThreeWheelView.OnWheelValueSelectedListener mOnMeasurePointSelectedListener = new ThreeWheelView.OnWheelValueSelectedListener() {
        @Override
        public void onValueSelected(TextView targetTextView, Object... value) {
            // The alias of the picked WheelEntity is the slot string "1" to "6" built in
            // mTextMeasurePoint.
            if (value[0] instanceof WheelEntity) {
                mSituation = ((WheelEntity) value[0]).getAlias();
                try {
                    mTextMeasurePoint.setText(mSituationTextArray[Integer.parseInt(mSituation) - 1]);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    };

    @Click
    public void mTextMeasurePoint(View view) {
        WheelItemEntity wheelItemEntity = new WheelItemEntity();
        wheelItemEntity.setItemType(3);
        String[] items = {"早餐(0:01-9:00)", "上午加餐(9:01-11:00)", "午餐(11:01-14:00)", "下午加餐(14:01-17:00)", "晚餐(17:01-20:00)", "晚上加餐(20:01-24:00)"};
        WheelEntity[] wheelEntities = new WheelEntity[items.length];
        for (int i = 0; i < items.length; i++) {
            // Each entry's alias is i + 1, so a picked alias matches the SITUATION_ constants and,
            // minus one, indexes mSituationTextArray.
            wheelEntities[i] = new WheelEntity("" + (i + 1), items[i]);
        }
        wheelItemEntity.setWheelEntities(wheelEntities);
        mWheelViewUtility.showWheelView(activity, "请选择餐食类型", mTextMeasurePoint, "", mOnMeasurePointSelectedListener, wheelItemEntity);
    }

    @OnActivityResult(1)
    void onResultFoodCounter(int resultCode, Intent intent) {
        if (intent != null) {
            try {
                Serializable serializable = intent.getSerializableExtra("identity_key");
                if(serializable != null) {
                    ArrayList<FoodMealBean> foodMealBeans = (ArrayList<FoodMealBean>) serializable;
                    if(!Utility.isNull(foodMealBeans)) {
                        isChange = true;
                        mFoodList.addAll(foodMealBeans);
                        for(FoodMealBean foodMealBean : foodMealBeans){
                            if(foodMealBean.isFromUserCustom()){
                                mCustomFoodMeals.add(foodMealBean);
                            }
                        }
                        showFoodData();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void showFoodData() {
        // Reset on each rebuild because the totals are summed from the rows; without it they would
        // grow with every call.
        mSugarCount = 0f;
        mHeatCount = 0f;
        // An empty list only hides the container, so the old rows stay inside it; the totals stay
        // 0 and show as "--".
        if (Utility.isNull(mFoodList) || mFoodList.isEmpty()) {
            mLayoutFoodsContainer.setVisibility(View.GONE);
            mTextEmptyTip.setVisibility(View.VISIBLE);
        } else {
            mLayoutFoodsContainer.removeAllViews();
            for (int i = 0; i < mFoodList.size(); i++) {
                try {
                    FoodView mFoodView = FoodView_.build(activity);
                    FoodMealBean foodBean = mFoodList.get(i);
                    // Only system-library items without a picture are filled from the database;
                    // once filled they carry a picture, so later rebuilds skip the lookup and keep
                    // the computed values.
                    if (foodBean.isFromSystemFoodLibrary() && TextUtils.isEmpty(foodBean.getPicture())) {
                        Food food = getFood(foodBean.id);
                        foodBean.setName(food.getName());
                        // An item with no weight gets zero sugar and zero energy.
                        if(!TextUtils.isEmpty(foodBean.getWeight())) {
                            float weight = Float.parseFloat(foodBean.getWeight());
                            // Library values are per 100 g. For example, 20 g of carbohydrate per
                            // 100 g at a weight of 150 gives 30.0.
                            float sugar = Utility.formatFloat((float) food.getCarbohydratePer() * weight / 100f, 1);
                            float heat = Utility.formatFloat(food.getEnergyKal() * weight / 100f, 1);
                            foodBean.setEnergyKal("" + heat);
                            foodBean.setCarbohydratePer("" + sugar);
                        } else {
                            foodBean.setEnergyKal("0");
                            foodBean.setCarbohydratePer("0");
                        }
                        foodBean.setPicture(food.getPicture());
                    }
                    mFoodView.setData(foodBean);
                    mFoodView.setOnFoodDeleteListener(this);
                    mLayoutFoodsContainer.addView(mFoodView);
                    // All rows share one id, so onClick sends any row to the same branch, and the
                    // bean attached by setObj2View tells which food was tapped.
                    mFoodView.setId(R.id.view_temp_id);
                    UIUtility.setObj2View(mFoodView, foodBean);
                    mFoodView.setOnClickListener(this);
                    // The totals come from each view's values, not from the bean strings.
                    mSugarCount += mFoodView.getSugar();
                    mHeatCount += mFoodView.getHeat();
                } catch (Exception e) {
                    // An exception skips only this row; the loop goes on with the rest.
                    e.printStackTrace();
                }
            }
            mLayoutFoodsContainer.setVisibility(View.VISIBLE);
            mTextEmptyTip.setVisibility(View.GONE);
        }
        // Runs in the empty case as well, so both totals show "--".
        calculateHeatAndSugar();
    }

    private Food getFood(long id) {
        // Returns the first row with this id, or null if none is found.
        List<Food> foodList = mFoodDao.queryBuilder().where(FoodDao.Properties.Id.eq(id)).list();
        if (!Utility.isNull(foodList) && !foodList.isEmpty()) {
            return foodList.get(0);
        } else {
            return null;
        }
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.ll_nav_left) {
            // If there are changes and foods remain, the user is asked whether to save; if changes
            // emptied the list, an update goes to the base delete handling through mBtnDelete and
            // a new record takes the normal back path.
            if (isChange) {
                int foodSize = mFoodList.size();
                if (foodSize > 0) {
                    final DialogExt dialogExt = CommonUtility.DialogUtility.confirm(activity, "是否保存已添加的食物记录?");
                    dialogExt.getOKBtn().setText("保存");
                    dialogExt.getCancelBtn().setText("放弃");
                    dialogExt.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Passes the nav-right view so the base click handling treats it like
                            // the save button.
                            save(findViewById(R.id.ll_nav_right));
                            dialogExt.dismiss();
                            finish();
                        }
                    }, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialogExt.dismiss();
                            finish();
                        }
                    });
                } else {
                    if (isUpdate) {
                        super.onClick(mBtnDelete);
                    } else {
                        super.onClick(view);
                    }
                }
            } else {
                super.onClick(view);
            }
        } else if (view.getId() == R.id.ll_nav_right) {
            save(view);
        } else if (view.getId() == R.id.view_temp_id) {
            // A system-library item opens the weight dialog, whose result arrives in onUpdated; a
            // custom item opens its detail screen, and the type 3 custom-food event handles it.
            FoodMealBean foodMealBean = (FoodMealBean) UIUtility.getObjFromView(view);
            if(foodMealBean.isFromSystemFoodLibrary()) {
                Food food = getFood(foodMealBean.id);
                mCurrentOperateFoodBean = foodMealBean;
                FoodCalculationDialogFragment mDialogFragment = FoodCalculationDialogFragment_.builder().arg("EXTRA_FOOD", food).build();
                mDialogFragment.show(getSupportFragmentManager(), "FoodCalculationDialog");
            } else if(foodMealBean.isFromUserCustom()) {
                mCustomFoodMealBean = foodMealBean;
                FoodPhotoRecordDetailActivity_.intent(activity).mFoodMealBean(foodMealBean).start();
            }
        } else {
            super.onClick(view);
        }
    }

    private void save(View view) {
        // Checks the slot first, then that at least one food is listed; either failure shows a tip
        // and saves nothing.
        if (Utility.isNull(mSituation)) {
            DialogUtility.tip(activity, "请选择测量点");
        } else if (mFoodList.isEmpty()) {
            DialogUtility.tip(activity, "请先记录您吃了什么");
        } else {
            if(!isUpdate) {
                // A new entry gets a fresh record, while an update rewrites the content of the
                // loaded one.
                mRcd = new Rcd();
            }
            FoodContent content = mRcd.getContent(FoodContent.class);
            if(Utility.isNull(content)) {
                content = new FoodContent();
            }
            content.setMeal_name("");
            content.setMeal_cal("" + mHeatCount);
            content.setMeal_sugar("" + mSugarCount);
            content.setMeal_situation(mSituation);
            if(!Utility.isNull(mFoodList)) {
                // Custom items are taken out so they are stored only under customMeals, and
                // afterView joins them back on load; mFoodList itself changes here, so the custom
                // rows are gone from it after saving.
                mFoodList.removeAll(mCustomFoodMeals);
                content.setMeals(mFoodList);
            }
            if(!Utility.isNull(mCustomFoodMeals)) {
                content.setCustomMeals(mCustomFoodMeals);
            }
            mRcd.setContent(JSONObjectUtility.GSON.toJson(content));
            // The time is parsed back from the label text, which either the load step or the time
            // wheel callback wrote.
            mRcd.setActionTime("" + CalendarUtility.getLongTimeMillis(mTextActionTime.getText().toString()));
            // Hands off to the base click handling with the nav-right view.
            super.onClick(view);
        }
    }

    private void calculateHeatAndSugar() {
        // A zero total shows "--" instead of a sized number.
        if (mSugarCount == 0) {
            mTextSugarValue.setText("--");
        } else {
            setTextValue(mTextSugarValue, mSugarCount);
        }
        if (mHeatCount == 0) {
            mTextHeatValue.setText("--");
        } else {
            setTextValue(mTextHeatValue, mHeatCount);
        }
        // Both values are then set to the smaller of the two font sizes, so the numbers always
        // match in size.
        float textSugarSize = mTextSugarValue.getTextSize();
        float textHeatSize = mTextHeatValue.getTextSize();
        if (textSugarSize > textHeatSize) {
            mTextSugarValue.setTextSize(TypedValue.COMPLEX_UNIT_PX, textHeatSize);
        } else if (textHeatSize > textSugarSize) {
            mTextHeatValue.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSugarSize);
        }
    }

    // 逐步缩小字号，直到文字宽度不超过半个屏幕宽度
    private void setTextValue(TextView textView, float count) {
        String countStr = getFormatStr(count);
        // Starts at 56sp and shrinks by 1sp until the text fits half of the screen width minus
        // 50dp; at 3× density on a 1080px screen the limit is (1080 − 150) / 2 = 465px.
        int textSize = getResources().getDimensionPixelSize(R.dimen.size_sp_56);
        int textWidth = (UIUtility.getScreenWidth(activity) - getResources().getDimensionPixelSize(R.dimen.size_dp_50)) / 2;
        float measureWidth = UIUtility.getTextWidth(countStr, textSize);
        while (measureWidth > textWidth) {
            textSize -= getResources().getDimensionPixelSize(R.dimen.size_sp_1);
            measureWidth = UIUtility.getTextWidth(countStr, textSize);
        }
        // A further 3sp is taken off after the text fits.
        textSize -= getResources().getDimensionPixelSize(R.dimen.size_sp_3);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        textView.setText(countStr);
    }

    private String getFormatStr(float count) {
        // Rounds to a whole number; 10000 and above keep the first four digits, so 123456 becomes
        // "1234...".
        int newCount = (int)Utility.formatFloat(count, 0);
        String countStr = "" + newCount;
        if (newCount >= 10000) {
            countStr = countStr.substring(0, 4) + "...";
        }
        return countStr;
    }

    @Override
    public void onDeleted(FoodMealBean foodMealBean) {
        // The bean is removed from both lists, the change is marked, and the list is rebuilt.
        if (Utility.isNull(mFoodList)) {
            return;
        } else {
            isChange = true;
            mFoodList.remove(foodMealBean);
            if(foodMealBean.isFromUserCustom() && mCustomFoodMeals.size() > 0) {
                mCustomFoodMeals.remove(foodMealBean);
            }
            showFoodData();
        }
    }

    @Override
    public void getFoodCalculation(Food food, float weight) {
    }

    @Override
    public void onUpdated(float weight) {
        // Matches by id rather than by instance and stops at the first system-library match.
        if(!Utility.isNull(mCurrentOperateFoodBean) && mFoodList != null && mFoodList.size() > 0) {
            for(FoodMealBean foodMealBean : mFoodList) {
                if(foodMealBean.isFromSystemFoodLibrary() && foodMealBean.getId() == mCurrentOperateFoodBean.getId()) {
                    foodMealBean.refreshData(weight);
                    break;
                }
            }
        }
        showFoodData();
        // Cleared so that a later update cannot act on this bean.
        mCurrentOperateFoodBean = null;
    }

    public void onEvent(EventTypeCustomFood event){
        // Type 3 removes the remembered custom bean from both lists and clears it; every event
        // type then rebuilds the list.
        switch (event.getType()) {
            case 3:
                if(mCustomFoodMealBean != null) {
                    mFoodList.remove(mCustomFoodMealBean);
                    mCustomFoodMeals.remove(mCustomFoodMealBean);
                    mCustomFoodMealBean = null;
                }
                break;
        }
        showFoodData();
    }
    public void onEvent(EventMyFood event) {
        MyFood myFood = event.getMyFood();
        switch (event.getType()) {
            // Type 2 copies the changed name, picture, sugar and heat onto the first matching
            // my-food entry.
            case 2:
                if(mFoodList != null && mFoodList.size() > 0){
                    for(FoodMealBean foodMealBean : mFoodList) {
                        if(foodMealBean.isFromMyFoodLibrary() && foodMealBean.getId() == myFood.getId()) {
                            foodMealBean.setCarbohydratePer(""+myFood.getSugar());
                            foodMealBean.setEnergyKal(""+myFood.getHeat());
                            foodMealBean.setName(myFood.getName());
                            foodMealBean.setPicture(myFood.getPic());
                            break;
                        }
                    }
                }
                break;
            case 3:
                if(mFoodList != null && mFoodList.size() > 0){
                    // Counts entries until the first match; with 3 entries and the match at index
                    // 1 it removes index 1, and with no match i equals the size and nothing is
                    // removed.
                    int i = 0;
                    for (FoodMealBean foodMealBean : mFoodList) {
                        if(foodMealBean.isFromMyFoodLibrary() && foodMealBean.getId() == myFood.getId()){
                            break;
                        }
                        i ++;
                    }
                    if (i < mFoodList.size()) {
                        mFoodList.remove(i);
                    }
                }
                break;
        }
        showFoodData();
    }

    @Override
    public void onValueSelected(TextView targetTextView, Object... value) {
        // Joins the three wheel values as first value, space, second value, colon, third value;
        // save later parses this label into milliseconds.
        mTextActionTime.setText(CommonUtility.formatString(value[0], " ", value[1], ":", value[2]));
    }

}
