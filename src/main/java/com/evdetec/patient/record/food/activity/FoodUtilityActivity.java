/*
 * Lets the user build a list of food entries and shows running sugar and heat totals for them. The
 * list arrives as a JSON array string in mData, is parsed once after the views are bound, and is
 * redrawn as one FoodView per entry whenever it changes. Tapping an entry loads its Food row from
 * the database and opens the edit screen. Edits come back as EventTypeFood events that replace,
 * remove or append entries. The right nav button returns the list and both totals to the caller.
 */
package com.evdetec.patient.record.food.activity;

import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evdetec.patient.R;
import com.evdetec.patient.WBaseActivity;
import com.evdetec.patient.record.food.event.EventTypeFood;
import com.evdetec.patient.record.food.view.FoodView;
import com.evdetec.patient.record.food.view.FoodView_;
import com.alnedex.common.utility.CommonUtility;
import com.alnedex.pd.db.entity.Food;
import com.alnedex.pd.db.entity.FoodDao;

import de.greenrobot.dao.query.QueryBuilder;

import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.ViewById;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@EActivity(R.layout.activity_food_utility)
public class FoodUtilityActivity extends WBaseActivity {
    /**
     * Totals recomputed from zero on every redraw; the right nav button reads them as they were
     * after the last redraw.
     */
    int sugarCount = 0, heatCount = 0;
    @Extra
    String mData;
    /**
     * Holds the entries in display order; it stays null if mData is empty or fails to parse, and
     * is created on the first incoming event.
     */
    List<JSONObject> mFoodList;
    FoodDao mFoodDao;
    @ViewById(R.id.text_suger_value)
    TextView mTextSugerValue;

    @ViewById(R.id.ll_foods_container)
    LinearLayout mLayoutFoodsContainer;

    @ViewById(R.id.text_heat_value)
    TextView mTextHeatValue;

    @AfterViews
    void initData() {
        initActionBar();
        mActionBar.setNavTitle("食物计算器");
        mActionBar.setTextNavRight("确定");
        mFoodDao = mApplication.getDaoSession().getFoodDao();
        if (!CommonUtility.Utility.isNull(mData)) {
            try {
                // The ArrayList is only created after the string parses, so a parse error leaves
                // mFoodList null and the screen shows totals of 0.
                JSONArray array = new JSONArray(mData);
                mFoodList = new ArrayList<>();
                CommonUtility.Utility.putAll(mFoodList, array);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        initDataView();
        showFoodData();
    }

    /**
     * Clears the container and adds a view per entry, summing each view's sugar and heat; for
     * entries worth 10 and 5 sugar the label reads 15.
     */
    void initDataView() {
        sugarCount = 0;
        heatCount = 0;

        // When the list counts as empty, the container is not cleared, but both labels are still
        // reset to 0.
        if (!CommonUtility.Utility.isNull(mFoodList)) {
            mLayoutFoodsContainer.removeAllViews();
            for (int i = 0; i < mFoodList.size(); i++) {
                FoodView foodView = FoodView_.build(activity);
                JSONObject joMeal = mFoodList.get(i);
                // Each view gets its entry together with its list position.
                foodView.setData(joMeal, i);
                mLayoutFoodsContainer.addView(foodView);
                sugarCount += foodView.getSugar();
                heatCount += foodView.getHeat();
                foodView.setOnClickListener(mFoodItemClickListener);
            }
        }
        mTextSugerValue.setText(sugarCount + "");
        mTextHeatValue.setText(heatCount + "");
    }

    void showFoodData() {
        sugarCount = 0;
        heatCount = 0;
        if (!CommonUtility.Utility.isNull(mFoodList)) {
            mLayoutFoodsContainer.removeAllViews();
            for (int i = 0; i < mFoodList.size(); i++) {
                FoodView foodView = FoodView_.build(activity);
                JSONObject joMeal = mFoodList.get(i);
                foodView.setData(joMeal, i);
                mLayoutFoodsContainer.addView(foodView);
                sugarCount += foodView.getSugar();
                heatCount += foodView.getHeat();
                foodView.setOnClickListener(mFoodItemClickListener);
            }
        }
        mTextSugerValue.setText(sugarCount + "");
        mTextHeatValue.setText(heatCount + "");
    }

    /**
     * Opens the edit screen for a tapped entry, using the JSON object read back from the view by
     * getObjFromView.
     */
    private View.OnClickListener mFoodItemClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            try {
                JSONObject object = (JSONObject) CommonUtility.UIUtility.getObjFromView(v);
                QueryBuilder<Food> queryBuilder = mFoodDao.queryBuilder();
                // Matches the entry's "id" against the Food table; if no row matches, a toast is
                // shown and nothing opens.
                List<Food> foodList = queryBuilder.where(FoodDao.Properties.Id.eq(object.optString("id"))).list();
                if (foodList.size() > 0) {
                    Food food = foodList.get(0);
                    // The entry's weight overrides the stored Food weight; a missing "weight" key
                    // throws JSONException, which is caught, so nothing opens.
                    food.setWeight(object.getString("weight"));
                    AddFoodRcdActivity_.intent(activity).mMealJSONStr(object.toString()).mFood(food).start();
                } else {
                    CommonUtility.UIUtility.toast(activity, "数据异常");
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    @Click({R.id.rl_food_counter, R.id.ll_add_food})
    @Override
    public void onClick(View view) {
        super.onClick(view);

        switch (view.getId()) {
            case R.id.rl_food_counter:
                FoodCategoryLibraryActivity_.intent(activity).start();
                break;
            case R.id.ll_add_food:
                FoodCategoryLibraryActivity_.intent(activity).start();
                break;

            // Sends the list back only when it is non-empty; the totals are always sent, as
            // strings.
            case R.id.ll_nav_right:
                Intent intent = new Intent();
                if (!CommonUtility.Utility.isNull(mFoodList)) {
                    JSONArray array = new JSONArray(mFoodList);
                    intent.putExtra("identity_key", array.toString());
                }
                intent.putExtra("identity_yinshi_sugar_value", sugarCount + "");
                intent.putExtra("identity_yinshi_heat_value", heatCount + "");
                // Fixed result code 74017, then the screen closes.
                setResult(74017, intent);
                finish();
                break;
        }
    }


    /**
     * Applies one edited or new food entry, then redraws the list.
     */
    public void onEventMainThread(EventTypeFood eventType) {
        JSONObject object = eventType.getData();
        if (!CommonUtility.Utility.isNull(object)) {
            try {
                if (CommonUtility.Utility.isNull(mFoodList)) {
                    mFoodList = new ArrayList<>();
                }
                if (!CommonUtility.Utility.isNull(object)) {
                    // An "_index" key marks an existing entry; without it the object is appended.
                    int position = -1;
                    if (object.has("_index")) {
                        position = object.getInt("_index");
                    }
                    if (position != -1) {//修改
                        // When "_index" is present, "operateType" is required; if it is missing,
                        // JSONException is thrown before anything is removed, and the redraw is
                        // skipped.
                        int operateType = object.getInt("operateType");
                        // The entry is removed first and, unless operateType is 2, the new object
                        // goes back in the same slot. With three entries and _index 1, operateType
                        // 2 leaves two entries, and any other value replaces the second entry. The
                        // position must be a valid index into the list.
                        mFoodList.remove(position);
                        if (operateType != 2)
                            mFoodList.add(position, object);
                    } else {
                        mFoodList.add(object);
                    }
                }

                showFoodData();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
}
