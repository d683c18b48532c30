/*
 * A meal card for breakfast, lunch or dinner, picked by index, holding one main record and a stack
 * of snack slots. initData labels the card and inserts a first AddMoreFoodView; setData sends each
 * record to the main summary or to a snack slot by its meal_situation, ignoring records of other
 * meals. Taps open RcdFoodActivity_ either on the main record or for a snack, and clearData
 * empties the main summary, clears the first snack and removes each extra one. AddMoreFoodView
 * uses the same situation codes.
 */
package com.evdetec.patient.record.food.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evdetec.patient.R;
import com.evdetec.patient.record.food.activity.RcdFoodActivity_;
import com.alnedex.common.utility.CommonUtility;
import com.alnedex.common.widget.ImageLoaderView;
import com.alnedex.common.widget.effect.button.EffectImgButton;
import com.alnedex.common.widget.effect.layout.EffectColorRelativeLayout;
import com.alnedex.pd.db.entity.Rcd;
import com.alnedex.pd.record.content.food.FoodContent;

import java.util.ArrayList;
import java.util.HashMap;

import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.ViewById;
import org.joda.time.DateTime;

@SuppressLint("InflateParams")
@EViewGroup(R.layout.view_pager_food)
public class NormalFoodView extends LinearLayout {
    /**
     * Situation codes held in a record's meal_situation: odd values are the three main meals, even
     * values the snack after each.
     */
    public final static String SITUATION_MORNING = "1";
    public final static String SITUATION_MORNING_MORE = "2";
    public final static String SITUATION_NOON = "3";
    public final static String SITUATION_NOON_MORE = "4";
    public final static String SITUATION_NIGHT = "5";
    public final static String SITUATION_NIGHT_MORE = "6";
    /**
     * Maps each situation code to its display label; filled by the static block at the end of the
     * class.
     */
    public static final HashMap<String, String> SITUATION_HASHMAP = new HashMap<>();

    Context mContext;
    @ViewById(R.id.effectbtn_add)
    EffectImgButton mEffectBtnAddEat;

    @ViewById(R.id.ll_data_normal)
    LinearLayout mLayoutDataNormal;

    @ViewById(R.id.text_time)
    TextView mTextNormalTime;

    @ViewById(R.id.imageloader_food)
    ImageLoaderView mImageLoaderNormal;

    @ViewById(R.id.text_yinshi_name)
    TextView mTextFoodName;

    @ViewById(R.id.text_heat_value)
    TextView mTextHeatValueNormal;

    @ViewById(R.id.text_suger_value)
    TextView mTextSugarValueNormal;

    @ViewById(R.id.text_normal_eat)
    TextView mTextNormalEat;

    @ViewById(R.id.effectLayout_add_more_food)
    EffectColorRelativeLayout mEffectLayoutAddMoreFood;

    /**
     * Main record of this meal, or null while none is shown; passed to the editor on a tap.
     */
    private Rcd mRcdNormal;

    private int mIndex;
    private ViewGroup mChildRootView;
    /**
     * Extra snack views beyond mMoreView, tracked so clearData can remove them; the first slot is
     * never in this list.
     */
    private ArrayList<View> mMoreFoodViewList = new ArrayList<View>();

    private AddMoreFoodView mMoreView;

    public NormalFoodView(Context context) {
        super(context);
    }

    public NormalFoodView initData(int index) {
        mContext = getContext();
        this.mIndex = index;
        switch (index) {
            case 0:
                mTextNormalEat.setText("早餐");
                break;
            case 1:
                mTextNormalEat.setText("午餐");
                break;
            case 2:
                mTextNormalEat.setText("晚餐");
                break;
        }
        // Takes the inflated layout's first child as a ViewGroup; snack views go into it, not into
        // this view.
        mChildRootView = (ViewGroup) getChildAt(0);

        mMoreView = AddMoreFoodView_.build(mContext).initData(mIndex);
        // Inserting at childCount - 1 keeps whatever is last in the container below every snack
        // slot, each new slot landing just above it.
        mChildRootView.addView(mMoreView, mChildRootView.getChildCount() - 1);
        return this;
    }

    @Click({R.id.effectbtn_add, R.id.ll_data_normal, R.id.effectLayout_add_more_food})
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.effectbtn_add || id == R.id.ll_data_normal) {
            String foodType = "";
            String situation = "0";
            switch (mIndex) {
                case 0:
                    foodType = "早餐";
                    situation = SITUATION_MORNING;
                    break;
                case 1:
                    foodType = "午餐";
                    situation = SITUATION_NOON;
                    break;
                case 2:
                    foodType = "晚餐";
                    situation = SITUATION_NIGHT;
                    break;
            }
            RcdFoodActivity_.intent(mContext)
                    .mTitle(foodType)
                    .mRcd(mRcdNormal)
                    .mSituation(situation).start();
        } else if (id == R.id.effectLayout_add_more_food) {
            String title = "";
            String situation = "0";
            switch (mIndex) {
                case 0:
                    title = "早餐加餐";
                    situation = SITUATION_MORNING_MORE;
                    break;
                case 1:
                    title = "午餐加餐";
                    situation = SITUATION_NOON_MORE;
                    break;
                case 2:
                    title = "晚餐加餐";
                    situation = SITUATION_NIGHT_MORE;
                    break;
            }

            // Unlike the branch above, no record is passed, only the snack title and situation.
            RcdFoodActivity_.intent(mContext)
                    .mTitle(title)
                    .mSituation(situation).start();
        }
    }

    /**
     * A record is used only when its situation belongs to this card's meal: situation "4" on the
     * card with index 1 goes to showMore, while "4" on index 0 is ignored. A failure reading the
     * content is printed and nothing changes.
     */
    public void setData(Rcd rcd) {
        try {
            FoodContent foodData = rcd.getContent(FoodContent.class);

            String situation = foodData.meal_situation;
            if (SITUATION_MORNING.equals(situation) && mIndex == 0) {
                showNormal(rcd);
            } else if (SITUATION_NOON.equals(situation) && mIndex == 1) {
                showNormal(rcd);
            } else if (SITUATION_NIGHT.equals(situation) && mIndex == 2) {
                showNormal(rcd);
            } else if (SITUATION_MORNING_MORE.equals(situation) && mIndex == 0) {
                showMore(rcd);
            } else if (SITUATION_NOON_MORE.equals(situation) && mIndex == 1) {
                showMore(rcd);
            } else if (SITUATION_NIGHT_MORE.equals(situation) && mIndex == 2) {
                showMore(rcd);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Unlike the snack slot there is no guard here, so a later main record replaces the one shown.
     */
    private void showNormal(Rcd rcd) {
        mEffectBtnAddEat.setVisibility(GONE);
        mLayoutDataNormal.setVisibility(VISIBLE);
        showNormalData(rcd);
        mRcdNormal = rcd;
    }

    /**
     * The first snack fills the built-in mMoreView; each further one gets a new slot above the
     * container's last child and joins the list.
     */
    private void showMore(Rcd rcd) {
        if (!mMoreView.isSetData())
            mMoreView.showMore(rcd);
        else {
            AddMoreFoodView moreView = AddMoreFoodView_.build(mContext).initData(mIndex);
            mChildRootView.addView(moreView, mChildRootView.getChildCount() - 1);
            moreView.showMore(rcd);
            mMoreFoodViewList.add(moreView);
        }
        // 只要加餐页面不为空，小于9个就显示，否则就隐藏
        if (mMoreView.isSetData()) {
            if (mMoreFoodViewList.size() >= 9) {
                mEffectLayoutAddMoreFood.setVisibility(GONE);
            } else {
                mEffectLayoutAddMoreFood.setVisibility(VISIBLE);
            }
        } else {
            mEffectLayoutAddMoreFood.setVisibility(GONE);
        }
    }

    private void showNormalData(Rcd rcd) {
        try {
            // Same time handling as the snack slot, but the first picture goes to the loader as
            // stored.
            mTextNormalTime.setText(new DateTime(Long.parseLong(rcd.getAction_time())).toString("HH:mm"));
            String[] pictures = rcd.getPictures();
            if (!CommonUtility.Utility.isNull(pictures) && pictures.length > 0) {
                String picture = pictures[0];
                mImageLoaderNormal.loadImage(picture);
            }
            FoodContent foodData = rcd.getContent(FoodContent.class);
            mTextSugarValueNormal.setText(foodData.meal_sugar);
            mTextHeatValueNormal.setText(foodData.meal_cal);
            mTextFoodName.setText(foodData.meal_name);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The first snack slot stays attached and is only cleared, while the extra slots are detached
     * and forgotten; the add-snack entry stays hidden until a snack arrives again.
     */
    public void clearData() {
        mRcdNormal = null;
        mEffectBtnAddEat.setVisibility(VISIBLE);
        mLayoutDataNormal.setVisibility(GONE);
        mTextNormalTime.setText(null);
        mMoreView.clearData();
        mEffectLayoutAddMoreFood.setVisibility(GONE);
        for (View view : mMoreFoodViewList) {
            mChildRootView.removeView(view);
        }
        mMoreFoodViewList.clear();
    }

    static {
        // Runs once when the class loads, before any card exists.
        SITUATION_HASHMAP.put(SITUATION_MORNING, "早餐");
        SITUATION_HASHMAP.put(SITUATION_MORNING_MORE, "早餐加餐");
        SITUATION_HASHMAP.put(SITUATION_NOON, "午餐");
        SITUATION_HASHMAP.put(SITUATION_NOON_MORE, "午餐加餐");
        SITUATION_HASHMAP.put(SITUATION_NIGHT, "晚餐");
        SITUATION_HASHMAP.put(SITUATION_NIGHT_MORE, "晚餐加餐");
    }
}
