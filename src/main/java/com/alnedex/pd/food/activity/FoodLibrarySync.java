package com.alnedex.pd.food.activity;

import android.content.Context;
import android.text.TextUtils;

import com.alnedex.common.task.net.RequestInterceptor;
import com.alnedex.common.utility.CommonUtility;
import com.alnedex.pd.application.PDApplication;
import com.alnedex.pd.db.entity.Food;
import com.alnedex.pd.db.entity.FoodCategory;
import com.alnedex.pd.db.entity.FoodCategoryDao;
import com.alnedex.pd.db.entity.FoodDao;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.List;
import java.util.Map;

/**
 * The local food library (FoodCategory, Food) and its fetching from the server, for the food
 * screens: it is fetched when empty or older than a week.
 */
public class FoodLibrarySync {

    /** Pref: when the food library was last fetched (ms). */
    public static final String PREF_FOOD_LIBRARY_DATE = "share_get_food_category_date";
    private static final long WEEK = 7 * 24 * 60 * 60 * 1000L;

    private FoodLibrarySync() {
    }

    /** Whether the library should be fetched: empty, or fetched more than a week ago. */
    public static boolean isStale(Context context) {
        PDApplication application = (PDApplication) context.getApplicationContext();
        long fetched = CommonUtility.SharedPreferencesUtility.getLong(context, PREF_FOOD_LIBRARY_DATE, 0L);
        return application.getDaoSession().getFoodDao().count() == 0 || application.getDaoSession().getFoodCategoryDao().count() == 0
                || System.currentTimeMillis() - fetched > WEEK;
    }

    /**
     * Fetches the categories and the foods into the local tables, on the calling (background)
     * thread. A part that does not come keeps the rows there were.
     */
    public static void fetch(Context context, RequestInterceptor requestInterceptor) {
        PDApplication application = (PDApplication) context.getApplicationContext();
        FoodCategoryDao categoryDao = application.getDaoSession().getFoodCategoryDao();
        FoodDao foodDao = application.getDaoSession().getFoodDao();
        boolean fetched = false;

        Map<String, Object> params = CommonUtility.Utility.getPostMap();
        String body = requestInterceptor.requestInvokeDependOnCurrentThread("patient/foods/getFunctionTypes", params, false);
        if (!TextUtils.isEmpty(body)) {
            try {
                JSONArray domain = new JSONObject(body).optJSONArray("domain");
                if (domain != null) {
                    List<FoodCategory> categories = CommonUtility.JSONObjectUtility.convertJSONArray2Array(domain, FoodCategory.class);
                    categoryDao.deleteAll();
                    categoryDao.insertInTx(categories);
                    fetched = true;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        params = CommonUtility.Utility.getPostMap();
        body = requestInterceptor.requestInvokeDependOnCurrentThread("patient/foods/getAllFoodsDB", params, false);
        if (!TextUtils.isEmpty(body)) {
            try {
                JSONArray itemList = new JSONObject(body).optJSONArray("itemList");
                if (itemList != null) {
                    List<Food> foods = CommonUtility.JSONObjectUtility.convertJSONArray2ArrayReflect(itemList, Food.class);
                    foodDao.deleteAll();
                    foodDao.insertInTx(foods);
                    fetched = true;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (fetched) {
            CommonUtility.SharedPreferencesUtility.put(context, PREF_FOOD_LIBRARY_DATE, System.currentTimeMillis());
        }
    }

    /**
     * A food's detail from its content JSON (picture, energy_kal, carbohydrate_per, protein_per,
     * fat_per, dietary_fiber_per, gi_index, gl_load, eat_method, recommend_type); an empty object
     * for none.
     */
    public static JSONObject getDetail(Food food) {
        try {
            return new JSONObject(food.getContent());
        } catch (Exception e) {
            return new JSONObject();
        }
    }

    /** What a food's recommend_type says: 12 eat more, 13 normally, 14 less, 15 not recommended. */
    public static String getRecommendText(int recommendType) {
        switch (recommendType) {
            case 12:
                return "可以多吃";
            case 13:
                return "适量食用";
            case 14:
                return "少吃";
            case 15:
                return "不推荐食用";
            default:
                return "";
        }
    }
}
