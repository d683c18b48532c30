package com.alnedex.common.activity;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.alnedex.common.R;
import com.alnedex.common.adapter.TAdapter;
import com.alnedex.common.event.EventTypeRequest;
import com.alnedex.common.utility.CommonUtility;
import com.alnedex.common.widget.pullrefresh.PullToRefreshBase;
import com.alnedex.common.widget.pullrefresh.PullToRefreshListView;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.androidannotations.annotations.EActivity;
import org.json.JSONObject;

/**
 * A screen that lists what a server path answers, page after page, in a pull-to-refresh list
 * (id mPullRefreshListView, e.g. R.layout.activity_common_pull_listview, with a title bar). The
 * subclass names the path (initUrl), its parameters (initParams), the adapter (initAdapter) and
 * what a tap on a row does (onListViewItemClick); initData, once the views are there, sets the
 * list up and loads the first page. Pulling down reloads from the first page; scrolling to the end
 * loads the next page while the last page came back full. Each page is asked for with
 * "start" (rows before it) and "limit" (initPageSize, 0: everything at once), tagged
 * R.id.request_5; its rows are read from the answer's initRespKey() array (parseData).
 */
@EActivity
public abstract class BasePullRefreshListViewActivity<T> extends BaseActivity
        implements PullToRefreshBase.OnRefreshListener<ListView>, AdapterView.OnItemClickListener {

    public PullToRefreshListView mPullRefreshListView;
    public TAdapter<T> mAdapter;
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
    /** Footer text once everything is loaded. */
    public String mFooterTip;

    /** The server path of the list. */
    public abstract String initUrl();

    /** The request parameters; the paging ones are added to them. */
    public abstract HashMap<String, Object> initParams();

    public abstract TAdapter<T> initAdapter();

    /** A view shown above the rows, or null. */
    public View initHeaderView() {
        return null;
    }

    /** A view shown below the rows, or null. */
    public View initFootView() {
        return null;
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

    /**
     * true: the load-more footer is only there while more pages remain (instead of telling that
     * everything is loaded).
     */
    public boolean isHideFooterView() {
        return false;
    }

    /** Last touches on the list once it is set up, before the first page loads. */
    public void initListViewOperate() {
    }

    /** A row was tapped. */
    public void onListViewItemClick(T entity) {
    }

    /**
     * Sets the list up once the views are there and, when isAutoLoading, loads the first page.
     */
    public void initData() {
        mPullRefreshListView = (PullToRefreshListView) findViewById(R.id.mPullRefreshListView);
        mFooterTip = getString(R.string.ptr_no_more_data);
        mUrl = initUrl();
        mParams = initParams();
        mPageSize = initPageSize();
        mRespKey = initRespKey();
        mAdapter = initAdapter();
        mAdapter.updateData(mDataSource);
        ListView listView = mPullRefreshListView.getRefreshableView();
        View headerView = initHeaderView();
        if (headerView != null) {
            listView.addHeaderView(headerView);
        }
        View footView = initFootView();
        if (footView != null) {
            listView.addFooterView(footView);
        }
        mPullRefreshListView.setAdapter(mAdapter);
        mPullRefreshListView.setOnRefreshListener(this);
        mPullRefreshListView.setOnItemClickListener(this);
        mPullRefreshListView.setPullLoadEnabled(false);
        mPullRefreshListView.setScrollLoadEnabled(mPageSize != 0);
        initListViewOperate();
        if (isAutoLoading()) {
            mPullRefreshListView.doPullRefreshing(true);
        }
    }

    /** Reloads from the first page, showing the refresh header. */
    public void doRefresh() {
        mPullRefreshListView.doPullRefreshing(true);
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
    public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
        mCurrentPage = 0;
        requestData();
    }

    @Override
    public void onPullUpToLoadMore(PullToRefreshBase<ListView> refreshView) {
        mCurrentPage++;
        requestData();
    }

    /**
     * The rows of one page: by default the initRespKey() array, read as the list's row type.
     */
    @SuppressWarnings("unchecked")
    public List<T> parseData(JSONObject data) {
        Class<T> entityClass = (Class<T>) entityClassOf(getClass(), BasePullRefreshListViewActivity.class);
        return CommonUtility.JSONObjectUtility.convertJSONArray2Array(data.optJSONArray(mRespKey), entityClass);
    }

    @Override
    public void onSuccess(EventTypeRequest eventTypeRequest) {
        super.onSuccess(eventTypeRequest);
        if (eventTypeRequest.getTag() == R.id.request_5) {
            mPullRefreshListView.doComplete();
            mData = eventTypeRequest.getData();
            List<T> tempList = parseData(mData);
            // More pages remain only while a page comes back full.
            if (mPageSize != 0 && tempList.size() >= mPageSize) {
                if (isHideFooterView()) {
                    mPullRefreshListView.setScrollLoadEnabled(true);
                }
                mPullRefreshListView.setHasMoreData(true);
            } else {
                if (isHideFooterView()) {
                    mPullRefreshListView.setScrollLoadEnabled(false);
                } else {
                    mPullRefreshListView.getFooterLoadingLayout().setHintText(mFooterTip);
                    mPullRefreshListView.setHasMoreData(false);
                }
            }
            if (mCurrentPage == 0) {
                mDataSource.clear();
            }
            mDataSource.addAll(tempList);
            mAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onFail(EventTypeRequest eventTypeRequest) {
        super.onFail(eventTypeRequest);
        if (eventTypeRequest.getTag() == R.id.request_5) {
            mPullRefreshListView.doComplete();
            // The page that failed is asked for again by the next load.
            if (mCurrentPage > 0) {
                mCurrentPage--;
            }
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        int index = position - mPullRefreshListView.getRefreshableView().getHeaderViewsCount();
        if (index >= 0 && index < mDataSource.size()) {
            onListViewItemClick(mDataSource.get(index));
        }
    }

    /**
     * The row type a list screen (or fragment) class was declared with, e.g. Doctor for
     * {@code FooActivity extends BasePullRefreshListViewActivity<Doctor>}.
     *
     * @param screenClass the screen's class (or a generated subclass of it)
     * @param baseClass   the generic base class it extends
     */
    public static Class<?> entityClassOf(Class<?> screenClass, Class<?> baseClass) {
        for (Class<?> c = screenClass; c != null && c != Object.class; c = c.getSuperclass()) {
            Type type = c.getGenericSuperclass();
            if (type instanceof ParameterizedType
                    && ((ParameterizedType) type).getRawType() == baseClass) {
                Type argument = ((ParameterizedType) type).getActualTypeArguments()[0];
                if (argument instanceof Class) {
                    return (Class<?>) argument;
                }
                if (argument instanceof ParameterizedType) {
                    return (Class<?>) ((ParameterizedType) argument).getRawType();
                }
            }
        }
        throw new IllegalStateException(screenClass.getName() + " does not name its row type");
    }
}
