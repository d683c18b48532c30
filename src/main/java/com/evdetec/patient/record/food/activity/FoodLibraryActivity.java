/*
 * Lists the foods of one category from the local food table, twenty rows per page. A tap opens
 * either the food detail screen or the add-record screen, depending on the isPreview extra.
 * initData wires up the pull-to-refresh list and loads page zero. Scrolling to the end increments
 * mPage and appends the next page, while pulling down clears the list and restarts at page zero.
 * mFoods accumulates every loaded page and is passed whole to the adapter each time. Preview taps
 * and search clicks are reported through mActionInfo before navigating.
 */
package com.evdetec.patient.record.food.activity;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.evdetec.patient.R;
import com.evdetec.patient.WBaseActivity;
import com.evdetec.patient.application.WApplication;
import com.evdetec.patient.record.food.adapter.FoodAdapter;
import com.alnedex.common.widget.pullrefresh.PullToRefreshBase;
import com.alnedex.common.widget.pullrefresh.PullToRefreshListView;
import com.alnedex.pd.db.entity.Food;
import com.alnedex.pd.db.entity.FoodCategory;
import com.alnedex.pd.db.entity.FoodDao;
import com.alnedex.report.ActionInfo;

import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.ItemClick;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_food_category_library)
public class FoodLibraryActivity extends WBaseActivity implements PullToRefreshBase.OnRefreshListener<ListView> {
    @Extra
    FoodCategory mFoodCategory;
    @ViewById(R.id.img_empty_tip)
    ImageView mImgEmptyTip;
    @ViewById(R.id.listview_food_category_library)
    PullToRefreshListView mListViewFoodLibrary;
    /**
     * This is one shared report record; param1 and param2 are rewritten before every saveOnClick.
     */
    ActionInfo mActionInfo = new ActionInfo(16);
    List<Food> mFoods = new ArrayList<Food>();
    @Extra
    boolean isPreview;
    private FoodAdapter mAdapter;
    private int mPage;
    private FoodDao mFoodDao;

    @AfterViews
    void initData() {
        initActionBar();
        mActionBar.setNavTitle(mFoodCategory.getName());
        mAdapter = new FoodAdapter(activity);
        mListViewFoodLibrary.setAdapter(mAdapter);
        mListViewFoodLibrary.setOnRefreshListener(this);
        // Only scroll-to-end loading is enabled; loading by the pull-up gesture is turned off.
        mListViewFoodLibrary.setPullLoadEnabled(false);
        mListViewFoodLibrary.setScrollLoadEnabled(true);
        mFoodDao = mApplication.getDaoSession().getFoodDao();
        getData();
    }

    @UiThread
    void getData() {
        // Any running refresh or load indicator is ended before the query, which itself runs
        // synchronously on the UI thread.
        mListViewFoodLibrary.doComplete();
        // The offset is mPage times 20 with a fixed limit of 20, e.g. mPage 2 reads rows 40 to 59
        // of this category.
        List<Food> mList = mFoodDao.queryRaw("where type_id = ? limit ?,20", mFoodCategory.getId(), "" + mPage * 20);
        // Any non-empty page keeps loading enabled. Only an empty page turns it off, so a final
        // short page needs one more empty query before the no-more hint appears.
        if (mList.size() > 0) {
            mListViewFoodLibrary.setHasMoreData(true);
            mFoods.addAll(mList);
            mAdapter.updateData(mFoods);
        } else {
            mListViewFoodLibrary.setHasMoreData(false);
            mListViewFoodLibrary.getFooterLoadingLayout().setHintText("没有更多数据");
        }
        // The empty-state image appears only when no food has been loaded at all.
        if (mFoods.size() <= 0) {
            mImgEmptyTip.setVisibility(View.VISIBLE);
        }
    }

    @ItemClick(R.id.listview_food_category_library)
    void onItemClick(Food food) {
        if (isPreview) {
            mActionInfo.param1 = "list";
            mActionInfo.param2 = food.getId() + "/" + food.getType_id();
            WApplication.mReport.saveOnClick(activity, mActionInfo);
            FoodDetailActivity_.intent(activity).mFood(food).start();
        } else {
            AddFoodRcdActivity_.intent(activity).mFood(food).start();
        }
    }

    @Click(R.id.effectLayout_search)
    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.effectLayout_search:
                mActionInfo.param1 = "search";
                mActionInfo.param2 = "";
                WApplication.mReport.saveOnClick(activity, mActionInfo);
                // The current intent is reused, so its extras, including isPreview and the
                // category, carry over to the search screen.
                Intent intent = getIntent().setClass(activity, FoodSearchActivity_.class);
                startActivity(intent);
                break;
        }
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
        // Clearing before the page resets keeps pull-down from appending a second copy of page
        // zero.
        mFoods.clear();
        mPage = 0;
        getData();
    }

    @Override
    public void onPullUpToLoadMore(PullToRefreshBase<ListView> refreshView) {
        mPage++;
        getData();
    }
}
