/*
 * Sets up the food library's front page in initLibrary. The category grid is bound to mCategories
 * through CategoryAdapter. The local library is filled first: a background fetch through
 * FoodLibrarySync when it is stale, otherwise a direct read. It then asks the server for the
 * banners and finally calls prepare. The grid is filled from the local FoodCategory table, so it
 * shows whatever the last fetch stored. The banner answer arrives in onSuccess under request_1,
 * and the search button is routed through onClick.
 */
package com.alnedex.pd.food.activity;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.TextView;

import com.alnedex.common.event.EventTypeRequest;
import com.alnedex.common.manager.net.NetUtility;
import com.alnedex.common.utility.CommonUtility;
import com.alnedex.common.widget.LoadingView;
import com.alnedex.common.widget.image.ImageLoaderView;
import com.alnedex.pd.R;
import com.alnedex.pd.activity.PDBaseActivity;
import com.alnedex.pd.db.entity.FoodCategory;
import com.alnedex.pd.entity.Banner;
import com.alnedex.pd.record.content.food.FoodContent;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.UiThread;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The food library's front page: a banner (mImageLoaderBanner, its Banner as the view's object;
 * the app handles its click), the food categories (a tapped one opens FoodTabActivity on it) and
 * the search (the title bar's right button, FoodSearchActivity). The library is fetched when empty
 * or older than a week. prepare is called once the page is set up.
 */
@EActivity
public abstract class BaseFoodCategoryLibraryActivity extends PDBaseActivity {

    /** The banners' tag of the food library. */
    public static final int BANNER_TAG = 18;

    /**
     * Found in initLibrary before the banner request is sent, so onSuccess can use it.
     */
    public ImageLoaderView mImageLoaderBanner;
    public GridView mGridCategory;

    /**
     * Backing list of the adapter; showCategories refills it in place, so CategoryAdapter keeps
     * reading the same list.
     */
    private final List<FoodCategory> mCategories = new ArrayList<FoodCategory>();
    private CategoryAdapter mAdapter;

    /** The page is set up. */
    public abstract void prepare();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pd_food_category_library);
    }

    @AfterViews
    public void initLibrary() {
        initActionBar();
        mActionBar.setNavTitle("食物库");
        mActionBar.setTextNavRight("搜索");
        mImageLoaderBanner = (ImageLoaderView) findViewById(R.id.mImageLoaderBanner);
        // The click reaches this activity's onClick, whose else branch hands it to the base class.
        mImageLoaderBanner.setOnClickListener(this);
        mGridCategory = (GridView) findViewById(R.id.mGridCategory);
        // Created before the branch below, because showCategories calls notifyDataSetChanged on
        // it.
        mAdapter = new CategoryAdapter();
        mGridCategory.setAdapter(mAdapter);
        mGridCategory.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The grid position is passed as mIndex; positions follow mCategories, in the
                // order loadAll returned.
                FoodTabActivity_.intent(activity).mIndex(position).start();
            }
        });
        // Stale means no foods, no categories, or a fetch more than a week ago; the fetch then
        // runs off the main thread and the grid is filled when it ends.
        if (FoodLibrarySync.isStale(activity)) {
            LoadingView.show(activity);
            fetchLibrary();
        } else {
            showCategories();
        }
        // Asks for banners with tag 18 and role 2; the answer comes back to onSuccess tagged
        // request_1.
        mRequestInterceptor.request(activity, "/weitang/banners/users",
                NetUtility.getJSONGetMapNoErrorTip().params("tags", BANNER_TAG).params("role", 2), this, R.id.request_1);
        // Called last, after the listeners, the library load and the banner request are in place.
        prepare();
    }

    @Background
    public void fetchLibrary() {
        // Blocks this background thread until both library requests are done, then hands back to
        // the UI thread.
        FoodLibrarySync.fetch(activity, mRequestInterceptor);
        onLibraryFetched();
    }

    @UiThread
    public void onLibraryFetched() {
        // Runs whether or not the fetch stored anything, so the spinner is hidden and the grid
        // shows what the table holds.
        LoadingView.hide(activity);
        showCategories();
    }

    private void showCategories() {
        mCategories.clear();
        mCategories.addAll(mApplication.getDaoSession().getFoodCategoryDao().loadAll());
        mAdapter.notifyDataSetChanged();
    }

    /** The banners came: the first one is shown. */
    @Override
    public void onSuccess(EventTypeRequest event) {
        super.onSuccess(event);
        if (event.getTag() == R.id.request_1) {
            // The banners sit under extendedProperties in an array named tag_ plus the tag, here
            // tag_18; without extendedProperties the list is empty and the banner view is left as
            // it was.
            JSONObject properties = event.getData().optJSONObject("extendedProperties");
            List<Banner> banners = properties == null ? new ArrayList<Banner>()
                    : CommonUtility.JSONObjectUtility.convertJSONArray2Array(properties.optJSONArray("tag_" + BANNER_TAG), Banner.class);
            if (!banners.isEmpty()) {
                Banner banner = banners.get(0);
                // The Banner is attached to the view so click handling can read it back.
                CommonUtility.UIUtility.setObj2View(mImageLoaderBanner, banner);
                mImageLoaderBanner.loadImage(banner.getIcon());
                mImageLoaderBanner.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.ll_nav_right) {
            // The search opens for the kind of meal FoodContent derives from the current meal
            // situation.
            FoodSearchActivity_.intent(activity).mMeasurePoint(FoodContent.getFoodCommonType(FoodContent.getRcdFoodSituation())).start();
        } else {
            super.onClick(v);
        }
    }

    private class CategoryAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return mCategories.size();
        }

        @Override
        public FoodCategory getItem(int position) {
            return mCategories.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                // The item layout's root is cast to TextView, so it must be one.
                convertView = getLayoutInflater().inflate(R.layout.item_pd_food_category, parent, false);
            }
            ((TextView) convertView).setText(getItem(position).getName());
            return convertView;
        }
    }
}
