package com.alnedex.common.widget.pullrecyclerview;

import android.animation.ValueAnimator;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

import com.alnedex.common.widget.pullrecyclerview.recyclerview.RecyclerAdapterWithHF;
import com.alnedex.common.widget.pullrefresh.LoadingLayout;

/**
 * Frame around one content view (a RecyclerView, a scroll view ...) with pull-to-refresh: pulling
 * the content down from its top shows a header; released past the header's height it refreshes
 * (the PtrHandler is told) until refreshComplete/doComplete. setEnabled(false) turns the pull off.
 * Load more, for a RecyclerView whose adapter is a RecyclerAdapterWithHF: a footer row shows the
 * loading and, after setNoMoreData, that everything is loaded; reaching the last row tells the
 * OnLoadMoreListener.
 */
public class PtrClassicFrameLayout extends FrameLayout {

    /** Told when a refresh starts. */
    public interface PtrHandler {
        void onRefreshBegin(PtrClassicFrameLayout frame);
    }

    /** Told when the last row is reached and more may be loaded. */
    public interface OnLoadMoreListener {
        void loadMore();
    }

    private static final float OFFSET_RADIO = 2.0f;
    private static final int SCROLL_DURATION = 200;

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private LoadingLayout mHeaderView;
    private LoadingLayout mFooterView;
    private View mContent;
    private PtrHandler mPtrHandler;
    private OnLoadMoreListener mOnLoadMoreListener;

    private boolean mRefreshing;
    /** A refresh was asked for while one was going on: it starts once that one completes. */
    private boolean mRefreshAgain;
    private boolean mLoadMoreEnable;
    private boolean mLoading;
    private boolean mHasMore = true;

    private int mOffset;
    private ValueAnimator mOffsetAnimator;
    private int mTouchSlop;
    private float mDownY;
    private float mLastY;
    private boolean mDragging;

    public PtrClassicFrameLayout(Context context) {
        super(context);
        init(context);
    }

    public PtrClassicFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public PtrClassicFrameLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        mHeaderView = new LoadingLayout(context, null, false);
        mHeaderView.setVisibility(View.INVISIBLE);
        mFooterView = new LoadingLayout(context, null, true);
        mFooterView.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        if (getChildCount() > 0) {
            setContentView(getChildAt(0));
        }
    }

    /**
     * The view that is pulled; the first child when inflated from a layout.
     */
    public void setContentView(View content) {
        if (mContent == null && content.getParent() == null) {
            addView(content);
        }
        mContent = content;
        if (mHeaderView.getParent() == null) {
            addView(mHeaderView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        }
        if (content instanceof RecyclerView) {
            ((RecyclerView) content).addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    checkLoadMore();
                }
            });
        }
    }

    public View getContentView() {
        return mContent;
    }

    public void setPtrHandler(PtrHandler handler) {
        mPtrHandler = handler;
    }

    public void setOnLoadMoreListener(OnLoadMoreListener listener) {
        mOnLoadMoreListener = listener;
    }

    public boolean isRefreshing() {
        return mRefreshing;
    }

    public boolean isLoadingMore() {
        return mLoading;
    }

    /**
     * Starts a refresh as if pulled: shows the header, then tells the PtrHandler. Asked for while a
     * refresh goes on, it starts once that one completes (what that one brings may be older).
     */
    public void autoRefresh() {
        autoRefresh(true);
    }

    /**
     * @param atOnce show the header at once rather than sliding it in
     */
    public void autoRefresh(boolean atOnce) {
        if (mRefreshing) {
            mRefreshAgain = true;
            return;
        }
        mRefreshing = true;
        mHeaderView.setState(LoadingLayout.State.REFRESHING);
        mHeaderView.setVisibility(View.VISIBLE);
        if (atOnce) {
            if (mOffsetAnimator != null) {
                mOffsetAnimator.cancel();
            }
            setOffset(mHeaderView.getHeight());
        } else {
            smoothOffsetTo(mHeaderView.getHeight());
        }
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mPtrHandler != null) {
                    mPtrHandler.onRefreshBegin(PtrClassicFrameLayout.this);
                }
            }
        });
    }

    /** Ends a refresh: the header slides away. */
    public void refreshComplete() {
        if (mRefreshing) {
            mRefreshing = false;
            if (mRefreshAgain) {
                mRefreshAgain = false;
                autoRefresh();
                return;
            }
            mHeaderView.setState(LoadingLayout.State.RESET);
            smoothOffsetTo(0);
        }
    }

    /** Ends whatever refresh or load is going on. */
    public void doComplete() {
        refreshComplete();
        if (mLoading) {
            loadMoreComplete(mHasMore);
        }
    }

    /**
     * Shows (true) or removes (false) the load-more footer row. The content's adapter must be set.
     */
    public void setLoadMoreEnable(boolean enable) {
        mLoadMoreEnable = enable;
        RecyclerAdapterWithHF adapter = getAdapterWithHF();
        if (adapter != null) {
            if (enable) {
                adapter.addFooter(mFooterView);
            } else {
                adapter.removeFooter(mFooterView);
            }
        }
    }

    public boolean isLoadMoreEnable() {
        return mLoadMoreEnable;
    }

    /** Ends a load of more rows; hasMore false shows that everything is loaded. */
    public void loadMoreComplete(boolean hasMore) {
        mLoading = false;
        mHasMore = hasMore;
        mFooterView.setState(hasMore ? LoadingLayout.State.RESET : LoadingLayout.State.NO_MORE_DATA);
    }

    /** Everything is loaded: the footer says so and loading more stops. */
    public void setNoMoreData() {
        mLoading = false;
        mHasMore = false;
        mFooterView.setState(LoadingLayout.State.NO_MORE_DATA);
    }

    /** Everything is loaded, the footer shows text. */
    public void setNoMoreData(String text) {
        mFooterView.setHintText(text);
        setNoMoreData();
    }

    /** Loading more may go on again (after a refresh). */
    public void setHasMore() {
        mHasMore = true;
        if (!mLoading) {
            mFooterView.setState(LoadingLayout.State.RESET);
        }
    }

    public LoadingLayout getFooterView() {
        return mFooterView;
    }

    private RecyclerAdapterWithHF getAdapterWithHF() {
        if (mContent instanceof RecyclerView
                && ((RecyclerView) mContent).getAdapter() instanceof RecyclerAdapterWithHF) {
            return (RecyclerAdapterWithHF) ((RecyclerView) mContent).getAdapter();
        }
        return null;
    }

    private void checkLoadMore() {
        if (!mLoadMoreEnable || mLoading || mRefreshing || !mHasMore || mOnLoadMoreListener == null) {
            return;
        }
        RecyclerView recyclerView = (RecyclerView) mContent;
        RecyclerView.Adapter adapter = recyclerView.getAdapter();
        if (adapter == null || adapter.getItemCount() == 0
                || !(recyclerView.getLayoutManager() instanceof LinearLayoutManager)) {
            return;
        }
        LinearLayoutManager manager = (LinearLayoutManager) recyclerView.getLayoutManager();
        if (manager.findLastVisibleItemPosition() >= adapter.getItemCount() - 1) {
            mLoading = true;
            mFooterView.setState(LoadingLayout.State.REFRESHING);
            mOnLoadMoreListener.loadMore();
        }
    }

    private boolean canContentScrollUp() {
        return mContent != null && mContent.canScrollVertically(-1);
    }

    private void setOffset(int offset) {
        mOffset = Math.max(0, offset);
        if (mContent != null) {
            mContent.setTranslationY(mOffset);
        }
        mHeaderView.setTranslationY(mOffset - mHeaderView.getHeight());
        mHeaderView.setVisibility(mOffset > 0 || mRefreshing ? View.VISIBLE : View.INVISIBLE);
    }

    private void smoothOffsetTo(int target) {
        if (mOffsetAnimator != null) {
            mOffsetAnimator.cancel();
        }
        mOffsetAnimator = ValueAnimator.ofInt(mOffset, target);
        mOffsetAnimator.setDuration(SCROLL_DURATION);
        mOffsetAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                setOffset((Integer) animation.getAnimatedValue());
            }
        });
        mOffsetAnimator.start();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (mRefreshing) {
            // A refresh started before the first layout: show the header now that it has a size.
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (mRefreshing) {
                        setOffset(mHeaderView.getHeight());
                    }
                }
            });
        }
    }

    /** Plain touch dispatch to the children, without the pull handling. */
    public boolean dispatchTouchEventSupper(MotionEvent e) {
        return super.dispatchTouchEvent(e);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent e) {
        if (!isEnabled() || mContent == null) {
            return super.dispatchTouchEvent(e);
        }
        switch (e.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownY = e.getY();
                mLastY = e.getY();
                mDragging = false;
                super.dispatchTouchEvent(e);
                return true;
            case MotionEvent.ACTION_MOVE:
                if (!mDragging) {
                    if (!mRefreshing && e.getY() - mDownY > mTouchSlop && !canContentScrollUp()) {
                        mDragging = true;
                        mLastY = e.getY();
                        // The children lose the gesture: no click or scroll from it.
                        MotionEvent cancel = MotionEvent.obtain(e);
                        cancel.setAction(MotionEvent.ACTION_CANCEL);
                        super.dispatchTouchEvent(cancel);
                        cancel.recycle();
                    } else {
                        return super.dispatchTouchEvent(e);
                    }
                }
                float deltaY = e.getY() - mLastY;
                int step = (int) (deltaY / OFFSET_RADIO);
                mLastY += step * OFFSET_RADIO;
                setOffset(mOffset + step);
                mHeaderView.setState(mOffset > mHeaderView.getHeight()
                        ? LoadingLayout.State.RELEASE_TO_REFRESH : LoadingLayout.State.PULL_TO_REFRESH);
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (mDragging) {
                    mDragging = false;
                    if (mHeaderView.getState() == LoadingLayout.State.RELEASE_TO_REFRESH) {
                        autoRefresh(false);
                    } else {
                        mHeaderView.setState(LoadingLayout.State.RESET);
                        smoothOffsetTo(0);
                    }
                    return true;
                }
                return super.dispatchTouchEvent(e);
            default:
                return super.dispatchTouchEvent(e);
        }
    }
}
