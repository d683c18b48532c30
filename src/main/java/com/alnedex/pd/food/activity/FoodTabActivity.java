/*
 * Shows the food library as one tab page per food category, each page listing that category's
 * foods from the local database. On start, if FoodLibrarySync reports the library as stale, a
 * loading view covers the screen while the fetch runs on a background thread. onLibraryFetched
 * then hides the loading view on the UI thread and builds the tabs; otherwise the tabs are built
 * at once. showCategories refills mCategories, which the pager adapter reads for its page count
 * and for each page's category id. A tapped food either goes back to a calling activity as the
 * result or opens its detail screen.
 */
package com.alnedex.pd.food.activity;

import android.content.Intent;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.alnedex.common.widget.LoadingView;
import com.alnedex.common.widget.tablayout.SlidingTabLayout;
import com.alnedex.pd.R;
import com.alnedex.pd.activity.PDBaseActivity;
import com.alnedex.pd.db.entity.Food;
import com.alnedex.pd.db.entity.FoodCategory;
import com.alnedex.pd.db.entity.FoodDao;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;

import java.util.ArrayList;
import java.util.List;

/**
 * The food library by category: a tab per category (mIndex the one shown first), its foods in a
 * list. A screen that asked for a food gets the tapped one back (result {@link #RESULT_FOOD}, the
 * Food under "identity_key"); otherwise the food's detail opens.
 */
@EActivity(R.layout.activity_pd_food_tab)
public class FoodTabActivity extends PDBaseActivity {

    /** The result code of a chosen food. */
    public static final int RESULT_FOOD = 74017;
    /**
     * The extra key under which the chosen Food is put in the result intent.
     */
    public static final String IDENTITY_KEY = "identity_key";

    /** The category shown first. */
    @Extra
    public int mIndex;

    @ViewById
    public SlidingTabLayout mTabLayout;
    @ViewById
    public ViewPager mViewPager;
    /**
     * Shown only when the category table is empty.
     */
    @ViewById
    public TextView mTextEmpty;

    /**
     * Categories in the order the DAO loads them. Tab i and page i both show mCategories.get(i),
     * so titles and pages stay aligned.
     */
    private final List<FoodCategory> mCategories = new ArrayList<FoodCategory>();

    @AfterViews
    public void initTabs() {
        initActionBar();
        mActionBar.setNavTitle("食物库");
        // Either branch ends in showCategories, so the tabs are always built from whatever the
        // database holds at that point.
        if (FoodLibrarySync.isStale(activity)) {
            LoadingView.show(activity);
            fetchLibrary();
        } else {
            showCategories();
        }
    }

    @Background
    public void fetchLibrary() {
        // The fetch's outcome is not checked. onLibraryFetched is posted to the UI thread either
        // way, so the tabs show whatever the database then holds.
        FoodLibrarySync.fetch(activity, mRequestInterceptor);
        onLibraryFetched();
    }

    @UiThread
    public void onLibraryFetched() {
        LoadingView.hide(activity);
        showCategories();
    }

    private void showCategories() {
        // Clearing first keeps a second call from adding every category twice.
        mCategories.clear();
        mCategories.addAll(mApplication.getDaoSession().getFoodCategoryDao().loadAll());
        mTextEmpty.setVisibility(mCategories.isEmpty() ? View.VISIBLE : View.GONE);
        List<String> titles = new ArrayList<String>();
        for (FoodCategory category : mCategories) {
            titles.add(category.getName());
        }
        // A fresh adapter makes the pager read getCount again after mCategories has changed.
        mViewPager.setAdapter(new CategoryPagerAdapter());
        mTabLayout.setViewPager(mViewPager, titles);
        // mIndex is 0 when no extra was given, so the first category shows.
        mTabLayout.setCurrentTab(mIndex);
    }

    private void onFoodClick(Food food) {
        // getCallingActivity is non-null only when this screen was started for a result. In that
        // case the food is returned instead of opened.
        if (getCallingActivity() != null) {
            setResult(RESULT_FOOD, new Intent().putExtra(IDENTITY_KEY, food));
            finish();
        } else {
            FoodDetailActivity_.intent(activity).mFood(food).start();
        }
    }

    /** A list of the category's foods per page. */
    private class CategoryPagerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return mCategories.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Each page runs its own query on the UI thread, selecting the foods whose Type_id
            // equals that page's category id.
            final List<Food> foods = mApplication.getDaoSession().getFoodDao().queryBuilder()
                    .where(FoodDao.Properties.Type_id.eq(mCategories.get(position).getId())).list();
            // The ListView is both the page view and the key object that instantiateItem returns.
            // isViewFromObject relies on this by comparing them with ==.
            ListView list = new ListView(activity);
            list.setAdapter(new BaseAdapter() {
                @Override
                public int getCount() {
                    return foods.size();
                }

                @Override
                public Food getItem(int index) {
                    return foods.get(index);
                }

                @Override
                public long getItemId(int index) {
                    // The row position doubles as the item id.
                    return index;
                }

                @Override
                public View getView(int index, View convertView, ViewGroup parent) {
                    // A recycled row is reused as is; bindFood overwrites its contents for the new
                    // food.
                    if (convertView == null) {
                        convertView = getLayoutInflater().inflate(R.layout.item_pd_name_row, parent, false);
                    }
                    FoodSearchActivity.bindFood(convertView, getItem(index));
                    return convertView;
                }
            });
            list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int index, long id) {
                    // The list has no headers, so the click index is the same position used in
                    // getItem.
                    onFoodClick(foods.get(index));
                }
            });
            container.addView(list);
            return list;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // The object is the ListView that instantiateItem added, so it can be removed
            // directly.
            container.removeView((View) object);
        }
    }
}
