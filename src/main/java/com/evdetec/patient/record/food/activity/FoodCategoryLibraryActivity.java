/*
 * Shows food categories from the local database and refreshes both the category and food tables
 * from the server when the cached copy is stale. initData turns off the pull gestures, loads
 * categories from the DAO, and then sync decides whether to download. The download runs on a
 * background thread, and hideLoading reloads the list on the UI thread afterwards. The time of the
 * last download is kept in shared preferences under SHARE_GET_FOOD_CATEGORY_DATE. Taps on a
 * category or on search are reported through mReport before the next screen opens.
 */
package com.evdetec.patient.record.food.activity;

import android.content.SharedPreferences;
import android.view.View;

import com.evdetec.patient.R;
import com.evdetec.patient.WBaseActivity;
import com.evdetec.patient.application.WApplication;
import com.evdetec.patient.record.food.adapter.FoodCategoryAdapter;
import com.alnedex.common.utility.CommonUtility;
import com.alnedex.common.widget.LoadingView;
import com.alnedex.common.widget.pullrefresh.PullToRefreshListView;
import com.alnedex.pd.db.entity.Food;
import com.alnedex.pd.db.entity.FoodCategory;
import com.alnedex.pd.db.entity.FoodCategoryDao;
import com.alnedex.pd.db.entity.FoodDao;
import com.alnedex.report.ActionInfo;

import java.util.List;
import java.util.Map;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.ItemClick;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@EActivity(R.layout.activity_food_category_library)
public class FoodCategoryLibraryActivity extends WBaseActivity {

    @ViewById(R.id.listview_food_category_library)
    PullToRefreshListView mListViewFoodCategory;

    public static final String SHARE_GET_FOOD_CATEGORY_DATE = "share_get_food_category_date";
    /**
     * Replaced by a fresh loadAll result on each getData call.
     */
    private List<FoodCategory>  mFoodCategories = null;
    FoodCategoryAdapter mFoodCategoryAdapter;

    ActionInfo mActionInfo = new ActionInfo(16);

    FoodCategoryDao mFoodCategoryDao;
    FoodDao  mFoodDao;

    /**
     * Passed on unchanged to the food library and search screens.
     */
    @Extra
    boolean isPreview;

    @AfterViews
    void initData() {
        initActionBar();
        mActionBar.setNavTitle("食物库");

        mListViewFoodCategory.setScrollLoadEnabled(false);
        mListViewFoodCategory.setPullLoadEnabled(false);
        // All pull and scroll loading is off, so the list changes only through getData.
        mListViewFoodCategory.setPullRefreshEnabled(false);

        mFoodCategoryDao = mApplication.getDaoSession().getFoodCategoryDao();
        mFoodDao = mApplication.getDaoSession().getFoodDao();

        getData();
        sync();
    }

    void getData() {
        mFoodCategories = mFoodCategoryDao.loadAll();
        // The adapter is created once; later calls only hand it the new list.
        if (CommonUtility.Utility.isNull(mFoodCategoryAdapter)) {
            mFoodCategoryAdapter = new FoodCategoryAdapter(activity);
            mListViewFoodCategory.setAdapter(mFoodCategoryAdapter);
            mFoodCategoryAdapter.updateData(mFoodCategories);
        } else {
            mFoodCategoryAdapter.updateData(mFoodCategories);
        }
    }

    void sync() {
        SharedPreferences sharedPreferences = CommonUtility.SharedPreferencesUtility.getSharedPreferences(activity);
        // A default of 0 means no download has ever been recorded.
        long startTimeMillis = sharedPreferences.getLong(SHARE_GET_FOOD_CATEGORY_DATE, 0);

        long millis = System.currentTimeMillis();
        // Integer division by a day's length truncates, e.g. 7 days and 23 hours give 7, which
        // does not exceed 7, so the next download waits for 8 whole days.
        int days = (int) ((millis - startTimeMillis) / 1000 / 60 / 60 / 24);

        // Any of three cases starts a download: more than 7 whole days, no stored time, or an
        // empty category list; a fresh install meets all three.
        if (days > 7 || startTimeMillis == 0 || mFoodCategoryAdapter.getCount() == 0) {
            getFoodCategoryAndFood();
            // The spinner is shown right after the background task is started, and hideLoading
            // removes it.
            LoadingView.show(activity);
        }
    }

    @Background
    void getFoodCategoryAndFood() {
        // Both requests use the same parameter map; only the report URL key changes between them.
        Map<String, Object> map = CommonUtility.Utility.getPostMap();

        String baseUrl = "patient/foods/getFunctionTypes";
        map.put("KEY_REQUEST_PARAMS_REPORT_URL", baseUrl);
        String content = mRequestInterceptor.requestInvokeDependOnCurrentThread(baseUrl, map, false);

        if (!CommonUtility.Utility.isNull(content)) {
            try {
                JSONObject json = new JSONObject(content);
                // The table is cleared once the response parses as JSON, so the old rows are
                // already gone if the "domain" array then fails to parse.
                mFoodCategoryDao.deleteAll();
                List<FoodCategory> list = CommonUtility.JSONObjectUtility.convertJSONArray2Array(new JSONArray(json.optString("domain")), FoodCategory.class);
                mFoodCategoryDao.insertInTx(list);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        // The food table is refreshed on its own, so one request can succeed while the other
        // fails.
        baseUrl = "patient/foods/getAllFoodsDB";
        map.put("KEY_REQUEST_PARAMS_REPORT_URL", baseUrl);
        content = mRequestInterceptor.requestInvokeDependOnCurrentThread(baseUrl, map, false);
        if (!CommonUtility.Utility.isNull(content)) {
            try {
                JSONObject json = new JSONObject(content);
                mFoodDao.deleteAll();
                List<Food> list = CommonUtility.JSONObjectUtility.convertJSONArray2ArrayReflect(json.optJSONArray("itemList"), Food.class);
                mFoodDao.insertInTx(list);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        SharedPreferences sharedPreferences = CommonUtility.SharedPreferencesUtility.getSharedPreferences(activity);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        // The timestamp is written whatever the two responses were, so after a failed download the
        // next attempt waits a week unless the category list is empty.
        editor.putLong(SHARE_GET_FOOD_CATEGORY_DATE, System.currentTimeMillis()).commit();
        hideLoading();
    }

    @UiThread
    void hideLoading() {
        getData();
        LoadingView.hide(activity);
    }

    @ItemClick(R.id.listview_food_category_library)
    void onItemClick(FoodCategory foodCategory) {
        // param1 tells list taps apart from search taps in the click report; param2 carries the
        // category id, or is empty for search.
        mActionInfo.param1 = "list";
        mActionInfo.param2 = foodCategory.getId();
        WApplication.mReport.saveOnClick(activity, mActionInfo);

        FoodLibraryActivity_.intent(activity).mFoodCategory(foodCategory).isPreview(isPreview).start();
    }

    @Click(R.id.effectBtn_search)
    void click(View view) {
        mActionInfo.param1 = "search";
        mActionInfo.param2 = "";
        WApplication.mReport.saveOnClick(activity, mActionInfo);
        // Reuses this screen's intent, so its extras, isPreview among them, reach the search
        // screen.
        startActivity(getIntent().setClass(activity, FoodSearchActivity_.class));
    }
}
