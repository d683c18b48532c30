package com.alnedex.common.activity;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.alnedex.common.R;
import com.alnedex.common.adapter.TRecyclerAdapter;
import com.alnedex.common.event.EventTypeRequest;
import com.alnedex.common.utility.CommonUtility;
import com.alnedex.common.widget.pullrecyclerview.PtrClassicFrameLayout;
import com.alnedex.common.widget.pullrecyclerview.recyclerview.RecyclerAdapterWithHF;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.json.JSONObject;

/**
 * A screen that lists what a server path answers, page after page, in a RecyclerView (id
 * mRecyclerView) inside a pull-to-refresh frame (id mLayoutContainer); its layout is
 * R.layout.activity_common_pull_recyclerview (with a title bar) unless the subclass's
 * setContentView picks another. The subclass names the path (initUrl), its parameters
 * (initParams), the adapter (initAdapter) and what a tap on a row does (onListViewItemClick);
 * initData, once the views are there, sets the list up and, when isAutoLoading, loads the first
 * page. Pulling down (or doRefresh) reloads from the first page; reaching the last row loads the
 * next page while the last page came back full. Each page is asked for with "start" and "limit"
 * (initPageSize, 0: everything at once), tagged R.id.request_5; its rows are read from the
 * answer's initRespKey() array (parseData). isBackHome: leaving by the back button opens the
 * main page.
 */
@EActivity
public abstract class BasePullRefreshRecyclerViewActivity<T> extends BaseActivity
        implements PtrClassicFrameLayout.PtrHandler, PtrClassicFrameLayout.OnLoadMoreListener,
        RecyclerAdapterWithHF.OnItemClickListener {

    public PtrClassicFrameLayout mLayoutContainer;
    public RecyclerView mRecyclerView;
    public TRecyclerAdapter<T> mAdapter;
    /** The rows shown; the adapter shows this very list. */
    public List<T> mDataSource = new ArrayList<T>();
    public HashMap<String, Object> mParams;
    public String mUrl;
    public String mRespKey;
    /** Page being loaded or last loaded, 0 for the first. */
    public int mCurrentPage;
    public int mPageSize;
    /** The last page's whole answer. */
    public JSONObject mData;
    /** Leaving this screen by its back button opens the main page (opened from a push message). */
    @Extra
    public boolean isBackHome;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_common_pull_recyclerview);
    }

    /** The server path of the list. */
    public abstract String initUrl();

    /** The request parameters; the paging ones are added to them. */
    public abstract HashMap<String, Object> initParams();

    public abstract TRecyclerAdapter<T> initAdapter();

    /** A view shown above the rows, or null. */
    public View initHeaderView() {
        return null;
    }

    /** A view shown below the rows, or null. */
    public View initFootView() {
        return null;
    }

    public RecyclerView.LayoutManager initLayoutManager() {
        return new LinearLayoutManager(activity);
    }

    /** Rows per page; 0 asks for everything at once. */
    public int initPageSize() {
        return 10;
    }

    /** Name of the answer's array that holds the rows. */
    public String initRespKey() {
        return "itemList";
    }

    /** Whether the first page loads as soon as the list is set up. */
    public boolean isAutoLoading() {
        return true;
    }

    /** Whether further pages load when the last row is reached. */
    public boolean isNeedLoadMore() {
        return true;
    }

    /** true: once everything is loaded the footer is hidden instead of telling so. */
    public boolean isHideNoMore() {
        return false;
    }

    /** Last touches on the list once it is set up, before the first page loads. */
    public void initListViewOperate() {
    }

    /** A row was tapped. */
    public void onListViewItemClick(T entity) {
    }

    /** A row was tapped; position is its index in mDataSource. */
    public void onListViewItemClick(T entity, int position) {
        onListViewItemClick(entity);
    }

    /**
     * Sets the list up once the views are there and, when isAutoLoading, loads the first page.
     */
    public void initData() {
        mLayoutContainer = (PtrClassicFrameLayout) findViewById(R.id.mLayoutContainer);
        mRecyclerView = (RecyclerView) findViewById(R.id.mRecyclerView);
        mUrl = initUrl();
        mParams = initParams();
        mPageSize = initPageSize();
        mRespKey = initRespKey();
        mAdapter = initAdapter();
        mAdapter.updateData(mDataSource);
        View headerView = initHeaderView();
        if (headerView != null) {
            mAdapter.addHeader(headerView);
        }
        View footView = initFootView();
        if (footView != null) {
            mAdapter.addFooter(footView);
        }
        mAdapter.setOnItemClickListener(this);
        mRecyclerView.setLayoutManager(initLayoutManager());
        mRecyclerView.setAdapter(mAdapter);
        mLayoutContainer.setPtrHandler(this);
        mLayoutContainer.setOnLoadMoreListener(this);
        mLayoutContainer.setLoadMoreEnable(isNeedLoadMore() && mPageSize != 0);
        initListViewOperate();
        if (isAutoLoading()) {
            mLayoutContainer.autoRefresh();
        }
    }

    /** Pull to refresh on or off. */
    public void setPullRefreshEnable(boolean enable) {
        mLayoutContainer.setEnabled(enable);
    }

    /** Reloads from the first page, showing the refresh header. */
    public void doRefresh() {
        mLayoutContainer.autoRefresh();
    }

    /** Reloads from the first page without the refresh header. */
    public void getData() {
        mCurrentPage = 0;
        requestData();
    }

    public void notifyAdapterDataChange() {
        mAdapter.notifyDataSetChanged();
    }

    /** Asks for page mCurrentPage. */
    public void requestData() {
        if (mPageSize != 0) {
            mParams.put("start", mCurrentPage * mPageSize);
            mParams.put("limit", mPageSize);
        }
        mRequestInterceptor.request(activity, mUrl, mParams, this, R.id.request_5, false);
    }

    @Override
    public void onRefreshBegin(PtrClassicFrameLayout frame) {
        mCurrentPage = 0;
        requestData();
    }

    @Override
    public void loadMore() {
        mCurrentPage++;
        requestData();
    }

    /**
     * The rows of one page: by default the initRespKey() array, read as the list's row type.
     */
    @SuppressWarnings("unchecked")
    public List<T> parseData(JSONObject data) {
        Class<T> entityClass = (Class<T>) BasePullRefreshListViewActivity.entityClassOf(getClass(),
                BasePullRefreshRecyclerViewActivity.class);
        return CommonUtility.JSONObjectUtility.convertJSONArray2Array(data.optJSONArray(mRespKey), entityClass);
    }

    @Override
    public void onSuccess(EventTypeRequest eventTypeRequest) {
        super.onSuccess(eventTypeRequest);
        if (eventTypeRequest.getTag() == R.id.request_5) {
            mLayoutContainer.doComplete();
            mData = eventTypeRequest.getData();
            List<T> tempList = parseData(mData);
            if (mCurrentPage == 0) {
                mDataSource.clear();
            }
            mDataSource.addAll(tempList);
            mAdapter.notifyDataSetChanged();
            // More pages remain only while a page comes back full.
            boolean hasMore = mPageSize != 0 && tempList.size() >= mPageSize;
            mLayoutContainer.loadMoreComplete(hasMore);
            mLayoutContainer.getFooterView().setVisibility(!hasMore && isHideNoMore() ? View.GONE : View.VISIBLE);
        }
    }

    @Override
    public void onFail(EventTypeRequest eventTypeRequest) {
        super.onFail(eventTypeRequest);
        if (eventTypeRequest.getTag() == R.id.request_5) {
            mLayoutContainer.doComplete();
            // The page that failed is asked for again by the next load.
            if (mCurrentPage > 0) {
                mCurrentPage--;
            }
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.ll_nav_left && isBackHome) {
            mApplication.forwardMainPage(activity);
        }
        super.onClick(v);
    }

    @Override
    public void onItemClick(RecyclerAdapterWithHF adapter, RecyclerView.ViewHolder vh, int position) {
        if (position >= 0 && position < mDataSource.size()) {
            onListViewItemClick(mDataSource.get(position), position);
        }
    }
}
