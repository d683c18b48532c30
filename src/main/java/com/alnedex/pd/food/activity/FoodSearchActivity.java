/*
 * Builds a meal from library foods. The list shows either the patient's usual foods, counted from
 * recent meal records, or a name search of the local Food table. The library screen can also
 * supply a food through onLibraryResult. Each chosen food goes through askWeight; the weight
 * dialog calls back getFoodCalculation and onUpdated, and the beans collect in mSelectedMeals.
 * done either returns the list to the caller, or saveMeal writes a meal Rcd, starts an upload when
 * there is a network and posts an EventTypeRecord.
 */
package com.alnedex.pd.food.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.alnedex.common.utility.CommonUtility;
import com.alnedex.common.widget.LoadingView;
import com.alnedex.common.widget.image.ImageLoaderView;
import com.alnedex.pd.R;
import com.alnedex.pd.activity.PDBaseActivity;
import com.alnedex.pd.bloodsugar.event.EventTypeRecord;
import com.alnedex.pd.db.entity.Food;
import com.alnedex.pd.db.entity.FoodDao;
import com.alnedex.pd.db.entity.Rcd;
import com.alnedex.pd.db.entity.RcdDao;
import com.alnedex.pd.food.fragment.FoodCalculationDialogFragment;
import com.alnedex.pd.food.fragment.FoodCalculationDialogFragment_;
import com.alnedex.pd.record.content.food.FoodContent;
import com.alnedex.pd.record.content.food.FoodMealBean;
import com.alnedex.pd.record.utility.RecordType;
import com.alnedex.pd.sync.IntentServiceResultReceiver;
import com.alnedex.pd.sync.service.SyncService;

import org.androidannotations.annotations.AfterTextChange;
import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.ItemClick;
import org.androidannotations.annotations.OnActivityResult;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

/**
 * Adds foods to a meal. Without a search the patient's usual foods for the kind of meal
 * (mMeasurePoint, as FoodContent.getFoodCommonType: 1 breakfast, 2 lunch or dinner, 3 a snack)
 * are listed; typing searches the food library by name; the library by category is a button away.
 * A chosen food gets its weight in FoodCalculationDialogFragment and joins the meal (its count and
 * heat shown below). Done: a screen that asked for the foods gets them back (result
 * {@link #RESULT_FOODS}, an ArrayList of FoodMealBean under "identity_key"); opened on its own,
 * the meal is saved as a new food record of now and uploaded.
 */
@EActivity(R.layout.activity_pd_food_search)
public class FoodSearchActivity extends PDBaseActivity implements FoodCalculationDialogFragment.FoodCalculationInterface {

    /** The result code of the foods chosen. */
    public static final int RESULT_FOODS = 74017;
    /**
     * Extra key for both the returned meal list and the Food the library screen hands back.
     */
    public static final String IDENTITY_KEY = "identity_key";
    /**
     * Request code for FoodTabActivity; only its result is handled, in onLibraryResult.
     */
    private static final int REQUEST_LIBRARY = 2;
    /** How many of the latest meals the usual foods come from. */
    private static final int USUAL_MEALS = 100;

    /** The kind of meal: 1 breakfast, 2 lunch or dinner, 3 a snack, 0 any. */
    @Extra
    public int mMeasurePoint;

    @ViewById
    public EditText mEditSearch;
    @ViewById
    public TextView mTextListTitle, mTextEmpty, mTextSelected;
    @ViewById
    public ListView mListFood;

    @Bean
    public SyncService mSyncService;

    /**
     * Set in initSearch; onSearchChanged checks it, so text events before that are ignored.
     */
    private FoodDao mFoodDao;
    private final List<Food> mFoods = new ArrayList<Food>();
    private FoodAdapter mAdapter;
    /** The meal's foods so far. */
    private final ArrayList<FoodMealBean> mSelectedMeals = new ArrayList<FoodMealBean>();

    @AfterViews
    public void initSearch() {
        initActionBar();
        mActionBar.setNavTitle("添加食物");
        mActionBar.setTextNavRight("完成");
        mFoodDao = mApplication.getDaoSession().getFoodDao();
        mAdapter = new FoodAdapter();
        mListFood.setAdapter(mAdapter);
        // Shows the empty summary, 0 foods and 0.0, before anything is chosen.
        showSelected();
        // A stale library is fetched off the main thread first, and the list is built afterwards
        // in onLibraryFetched.
        if (FoodLibrarySync.isStale(activity)) {
            LoadingView.show(activity);
            fetchLibrary();
        } else {
            showFoods("");
        }
    }

    @Background
    public void fetchLibrary() {
        FoodLibrarySync.fetch(activity, mRequestInterceptor);
        onLibraryFetched();
    }

    @UiThread
    public void onLibraryFetched() {
        LoadingView.hide(activity);
        // Uses the current search text rather than "", since the user may have typed while the
        // fetch ran.
        showFoods(CommonUtility.UIUtility.getText(mEditSearch).trim());
    }

    @AfterTextChange(R.id.mEditSearch)
    public void onSearchChanged(Editable text) {
        if (mFoodDao != null) {
            showFoods(text.toString().trim());
        }
    }

    /** The foods whose name holds keyword, or the usual foods for "". */
    private void showFoods(String keyword) {
        mFoods.clear();
        // Callers pass trimmed text, so blank input shows the usual foods; other text matches
        // names containing it, capped at 100 rows.
        if (TextUtils.isEmpty(keyword)) {
            mTextListTitle.setText("常用食物");
            mFoods.addAll(getUsualFoods());
            mTextEmpty.setText("还没有常用食物，搜索或到食物库中选择");
        } else {
            mTextListTitle.setText("搜索结果");
            mFoods.addAll(mFoodDao.queryBuilder().where(FoodDao.Properties.Name.like("%" + keyword + "%")).limit(100).list());
            mTextEmpty.setText("没有找到这种食物");
        }
        mAdapter.notifyDataSetChanged();
        // The hint text was set above to suit the mode, so it fits whichever list came out empty.
        mTextEmpty.setVisibility(mFoods.isEmpty() ? View.VISIBLE : View.GONE);
    }

    /**
     * The library foods of the patient's latest meals of this kind, most eaten first.
     */
    private List<Food> getUsualFoods() {
        // The 100 newest meal records of this patient whose Deleted is not "0", newest first, so
        // the counts reflect recent eating.
        List<Rcd> meals = mApplication.getDaoSession().getRcdDao().queryBuilder()
                .where(RcdDao.Properties.Type.eq(RecordType.MEAL.intVal()), RcdDao.Properties.Deleted.notEq("0"),
                        RcdDao.Properties.UserId.eq(mPatientId))
                .orderDesc(RcdDao.Properties.ActionTime).limit(USUAL_MEALS).list();
        // Insertion-ordered, so among equal counts the foods first met in newer meals stay ahead.
        final Map<Long, Integer> counts = new LinkedHashMap<Long, Integer>();
        for (Rcd meal : meals) {
            FoodContent content = meal.getContent(FoodContent.class);
            // Meals with no food list are skipped, and so are meals of another kind unless
            // mMeasurePoint is 0.
            if (content.meals == null || (mMeasurePoint != 0 && FoodContent.getFoodCommonType(content.meal_situation) != mMeasurePoint)) {
                continue;
            }
            for (FoodMealBean bean : content.meals) {
                // Only library foods are counted, keyed by Food id; a food listed twice in one
                // meal counts twice.
                if (bean.isFromSystemFoodLibrary()) {
                    Integer count = counts.get(bean.getId());
                    counts.put(bean.getId(), count == null ? 1 : count + 1);
                }
            }
        }
        List<Long> ids = new ArrayList<Long>(counts.keySet());
        // Highest count first: with A seen 3 times and B 5 times, B comes first; the sort is
        // stable, so ties keep the map's order.
        java.util.Collections.sort(ids, new java.util.Comparator<Long>() {
            @Override
            public int compare(Long lhs, Long rhs) {
                return counts.get(rhs) - counts.get(lhs);
            }
        });
        List<Food> foods = new ArrayList<Food>();
        for (Long id : ids) {
            // Ids no longer in the local Food table load as null and are dropped.
            Food food = mFoodDao.load(id);
            if (food != null) {
                foods.add(food);
            }
        }
        return foods;
    }

    @ItemClick(R.id.mListFood)
    public void onFoodClick(Food food) {
        askWeight(food);
    }

    /** The food library by category, to choose a food from. */
    @Click
    public void mTextLibrary(View view) {
        // Started for a result so the chosen Food comes back to onLibraryResult.
        FoodTabActivity_.intent(activity).startForResult(REQUEST_LIBRARY);
    }

    @OnActivityResult(REQUEST_LIBRARY)
    public void onLibraryResult(int resultCode, Intent data) {
        // Only RESULT_FOOD with data carries a Food; any other result, such as backing out, is
        // ignored.
        if (resultCode == FoodTabActivity.RESULT_FOOD && data != null) {
            Food food = (Food) data.getSerializableExtra(IDENTITY_KEY);
            if (food != null) {
                askWeight(food);
            }
        }
    }

    private void askWeight(Food food) {
        // The Food goes to the dialog as an argument; it answers through this activity's
        // FoodCalculationInterface methods.
        FoodCalculationDialogFragment dialog = FoodCalculationDialogFragment_.builder().arg(FoodCalculationDialogFragment.EXTRA_FOOD, food).build();
        dialog.show(getSupportFragmentManager(), "FoodCalculationDialog");
    }

    /** A food was weighed: it joins the meal, with its sugar and heat for that weight. */
    @Override
    public void getFoodCalculation(Food food, float weight) {
        FoodMealBean bean = new FoodMealBean();
        // The library Food id, which getUsualFoods later counts.
        bean.id = food.getId();
        bean.setMealSource(FoodMealBean.SOURCE_SYSTEM_LIBRARY);
        bean.refreshData(weight);
        bean.setName(food.getName());
        // Values per 100 g are scaled by weight/100 and kept as strings: 150 g of a food with 20 g
        // carbohydrate and 110 kcal per 100 g gives 30.0 and 165.0; a null value counts as 0. This
        // only adds the bean, and the summary is redrawn in onUpdated.
        float carbohydrate = food.getCarbohydratePer() == null ? 0 : food.getCarbohydratePer();
        float energy = food.getEnergyKal() == null ? 0 : food.getEnergyKal().floatValue();
        bean.setCarbohydratePer("" + CommonUtility.Utility.formatFloat(carbohydrate * weight / 100f, 1));
        bean.setEnergyKal("" + CommonUtility.Utility.formatFloat(energy * weight / 100f, 1));
        bean.setPicture(food.getPicture());
        mSelectedMeals.add(bean);
    }

    @Override
    public void onUpdated(float weight) {
        showSelected();
    }

    /** How many foods the meal has and their heat. */
    private void showSelected() {
        float heat = 0;
        for (FoodMealBean bean : mSelectedMeals) {
            // Heat strings that do not parse add 0.
            heat += parse(bean.getEnergyKal());
        }
        mTextSelected.setText(String.format(Locale.getDefault(), "已选 %d 种食物，共 %.1f 千卡", mSelectedMeals.size(), heat));
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.ll_nav_right) {
            done();
        } else {
            super.onClick(v);
        }
    }

    private void done() {
        // An empty meal is refused with a tip, and the screen stays open.
        if (mSelectedMeals.isEmpty()) {
            CommonUtility.DialogUtility.tip(activity, "请先选择食物");
            return;
        }
        // There is a caller only when this screen was started for a result; the foods are then
        // returned and nothing is written.
        if (getCallingActivity() != null) {
            setResult(RESULT_FOODS, new Intent().putExtra(IDENTITY_KEY, mSelectedMeals));
            finish();
            return;
        }
        saveMeal();
    }

    /** Saves the meal as a new food record of now, then uploads it. */
    private void saveMeal() {
        float heat = 0;
        float sugar = 0;
        for (FoodMealBean bean : mSelectedMeals) {
            heat += parse(bean.getEnergyKal());
            sugar += parse(bean.getCarbohydratePer());
        }
        FoodContent content = new FoodContent();
        content.setMeal_name("");
        content.setMeal_cal("" + CommonUtility.Utility.formatFloat(heat, 1));
        content.setMeal_sugar("" + CommonUtility.Utility.formatFloat(sugar, 1));
        // The situation comes from FoodContent.getRcdFoodSituation, not from mMeasurePoint.
        content.setMeal_situation(FoodContent.getRcdFoodSituation());
        // A copy, so the stored content does not share the selection list.
        content.setMeals(new ArrayList<FoodMealBean>(mSelectedMeals));

        // The same millisecond string serves as the action and the creation time.
        String now = String.valueOf(System.currentTimeMillis());
        final Rcd rcd = new Rcd();
        rcd.setUuid(UUID.randomUUID().toString());
        rcd.setType(String.valueOf(RecordType.MEAL.intVal()));
        rcd.setContent(CommonUtility.JSONObjectUtility.GSON.toJson(content));
        rcd.setActionTime(now);
        rcd.setCreateTime(now);
        rcd.setUserId(mPatient.getUserIdStr());
        rcd.setLastModifyTime(CommonUtility.CalendarUtility.getCurrentWithoutMill());
        // Deleted "1" keeps the record in the usual-foods and plan queries, which skip "0".
        rcd.setDeleted("1");
        rcd.setState("2");
        final RcdDao rcdDao = mApplication.getDaoSession().getRcdDao();
        // A returned row id of 0 or less counts as failure; the screen then stays open with a tip.
        if (rcdDao.insertOrReplace(rcd) <= 0) {
            CommonUtility.DialogUtility.tip(activity, "保存失败");
            return;
        }
        CommonUtility.UIUtility.toast(activity, "保存成功");
        // With a network, the event is posted when the upload answers, carrying the row read back
        // by uuid; offline, the local record is posted at once. finish runs right away in both
        // cases.
        if (mNetManager.checkNetwork()) {
            mSyncService.uploadLocalRecord2Server(new IntentServiceResultReceiver.Receiver() {
                @Override
                public void onReceiveResult(int resultCode, Bundle resultData) {
                    postRecord(rcdDao.queryBuilder().where(RcdDao.Properties.Uuid.eq(rcd.getUuid())).unique());
                }
            });
        } else {
            postRecord(rcd);
        }
        finish();
    }

    private static void postRecord(Rcd rcd) {
        // Posted on the default EventBus as an ADD of a MEAL record; FoodPlanActivity has an
        // onEventMainThread for this event type that redraws its plan.
        EventTypeRecord event = new EventTypeRecord();
        event.setTag(RecordType.MEAL.intVal());
        event.setOperateType(EventTypeRecord.OperateType.ADD);
        event.setObject(rcd);
        de.greenrobot.event.EventBus.getDefault().post(event);
    }

    private static float parse(String value) {
        // Null, empty or non-numeric text counts as 0.
        try {
            return Float.parseFloat(value);
        } catch (Exception e) {
            return 0;
        }
    }

    private class FoodAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return mFoods.size();
        }

        @Override
        public Food getItem(int position) {
            return mFoods.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = getLayoutInflater().inflate(R.layout.item_pd_name_row, parent, false);
            }
            bindFood(convertView, getItem(position));
            return convertView;
        }
    }

    /** Shows a food in a library row: picture, name, heat per 100 g. */
    static void bindFood(View row, Food food) {
        // Views are found by id on each bind; heat is rounded to a whole number, so 116.6 shows as
        // 117千卡/100克, and a null energy leaves the text empty.
        ImageLoaderView image = (ImageLoaderView) row.findViewById(R.id.mImageIcon);
        image.setVisibility(View.VISIBLE);
        image.loadImage(food.getPicture());
        ((TextView) row.findViewById(R.id.mTextName)).setText(food.getName());
        ((TextView) row.findViewById(R.id.mTextInfo)).setText(food.getEnergyKal() == null ? ""
                : String.format(Locale.getDefault(), "%.0f千卡/100克", food.getEnergyKal()));
    }
}
