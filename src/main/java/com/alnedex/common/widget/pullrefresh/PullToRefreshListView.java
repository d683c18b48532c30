/*
 * Wraps a list for pull-to-refresh. The list reports its scroll events to this view, which starts
 * loading when scrolling settles or starts a fling while the last adapter row is shown, then
 * passes each event on to the caller's listener. Pull-down is allowed when the list is empty or
 * scrolled fully to its top. Turning scroll load on or off adds or removes the footer loading view
 * as an unselectable footer row.
 */
package com.alnedex.common.widget.pullrefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.alnedex.common.widget.sectionlist.PinnedSectionListView;

/**
 * Pull-to-refresh around a list (a PinnedSectionListView, which pins section headers when its
 * adapter has them). Scroll load shows the footer strip as the list's last row.
 */
public class PullToRefreshListView extends PullToRefreshBase<ListView> implements AbsListView.OnScrollListener {

    private AbsListView.OnScrollListener mScrollListener;

    public PullToRefreshListView(Context context) {
        this(context, null);
    }

    public PullToRefreshListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // This view takes the list's own scroll listener slot so it sees every scroll event;
        // callers' listeners go through setOnScrollListener below instead of replacing it.
        mRefreshableView.setOnScrollListener(this);
    }

    @Override
    protected ListView createRefreshableView(Context context, AttributeSet attrs) {
        // The attribute set is not passed on, so the list is built with default attributes only.
        return new PinnedSectionListView(context);
    }

    public void setAdapter(ListAdapter adapter) {
        mRefreshableView.setAdapter(adapter);
    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
        mRefreshableView.setOnItemClickListener(listener);
    }

    public void setOnScrollListener(AbsListView.OnScrollListener listener) {
        // The listener is kept here rather than set on the list, so the load check in
        // onScrollStateChanged keeps running; both callbacks forward to it after their own work.
        mScrollListener = listener;
    }

    @Override
    protected boolean isReadyForPullDown() {
        ListAdapter adapter = mRefreshableView.getAdapter();
        // An empty list, or one with no laid-out rows yet, counts as being at its top, so
        // pull-down works at once.
        if (adapter == null || adapter.isEmpty() || mRefreshableView.getChildCount() == 0) {
            return true;
        }
        View first = mRefreshableView.getChildAt(0);
        // Both conditions must hold: for example, first position 0 with its top at -4 and list
        // padding 0 means partly scrolled, so the answer is false.
        return mRefreshableView.getFirstVisiblePosition() == 0
                && first.getTop() >= mRefreshableView.getListPaddingTop();
    }

    @Override
    protected void onScrollLoadEnabledChanged(boolean enabled) {
        if (enabled) {
            // Added with no data and as unselectable, so the footer is not reported as a clickable
            // item.
            mRefreshableView.addFooterView(getFooterLoadingLayout(), null, false);
        } else {
            mRefreshableView.removeFooterView(getFooterLoadingLayout());
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // The check runs only at these state changes rather than on every scroll frame.
        if (scrollState == SCROLL_STATE_IDLE || scrollState == SCROLL_STATE_FLING) {
            if (isScrollLoadEnabled() && isLastRowVisible()) {
                startLoading();
            }
        }
        if (mScrollListener != null) {
            mScrollListener.onScrollStateChanged(view, scrollState);
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        if (mScrollListener != null) {
            mScrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
        }
    }

    private boolean isLastRowVisible() {
        ListAdapter adapter = mRefreshableView.getAdapter();
        // getLastVisiblePosition also counts the footer row, but the test only needs the last
        // adapter row: with 20 items it passes once position 19 or the footer after it is visible.
        return adapter != null && !adapter.isEmpty()
                && mRefreshableView.getLastVisiblePosition() >= adapter.getCount() - 1;
    }
}
