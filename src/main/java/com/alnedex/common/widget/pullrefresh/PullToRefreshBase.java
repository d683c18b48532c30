package com.alnedex.common.widget.pullrefresh;

import android.animation.ValueAnimator;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

/**
 * A refreshable view (a list) with pull-to-refresh: pulling it down from its top shows a header;
 * released past the header's height it refreshes, the header stays until doComplete. Scroll load:
 * reaching the end of the rows asks the listener for more, with a footer strip that shows the
 * loading and, after setHasMoreData(false), that everything is loaded.
 *
 * @param <T> the refreshable view
 */
public abstract class PullToRefreshBase<T extends View> extends FrameLayout {

    /**
     * Told when the user (or doPullRefreshing) asks for a refresh, and when scroll load wants the
     * next page.
     */
    public interface OnRefreshListener<V extends View> {
        void onPullDownToRefresh(PullToRefreshBase<V> refreshView);

        void onPullUpToLoadMore(PullToRefreshBase<V> refreshView);
    }

    /** The pull moves the view by the finger's distance divided by this. */
    private static final float OFFSET_RADIO = 2.5f;
    private static final int SCROLL_DURATION = 200;

    protected T mRefreshableView;
    private final LoadingLayout mHeaderLayout;
    private final LoadingLayout mFooterLayout;
    private OnRefreshListener<T> mRefreshListener;
    private final Handler mHandler = new Handler(Looper.getMainLooper());

    private boolean mPullRefreshEnabled = true;
    private boolean mPullLoadEnabled = false;
    private boolean mScrollLoadEnabled = false;
    private boolean mHasMoreData = true;
    private boolean mRefreshing;
    private boolean mLoading;

    /** How far the view is pulled down now, in pixels. */
    private int mOffset;
    private ValueAnimator mOffsetAnimator;
    private final int mTouchSlop;
    private float mLastMotionY;
    private boolean mIsBeingDragged;

    public PullToRefreshBase(Context context) {
        this(context, null);
    }

    public PullToRefreshBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        mRefreshableView = createRefreshableView(context, attrs);
        addView(mRefreshableView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        mHeaderLayout = new LoadingLayout(context, null, false);
        mHeaderLayout.setVisibility(View.INVISIBLE);
        addView(mHeaderLayout, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        mFooterLayout = new LoadingLayout(context, null, true);
    }

    /** Makes the view that is pulled and refreshed. */
    protected abstract T createRefreshableView(Context context, AttributeSet attrs);

    /** True when the refreshable view shows its very top, so a pull down means refresh. */
    protected abstract boolean isReadyForPullDown();

    /** Scroll load was switched on or off: show or hide the footer strip. */
    protected abstract void onScrollLoadEnabledChanged(boolean enabled);

    public T getRefreshableView() {
        return mRefreshableView;
    }

    public LoadingLayout getHeaderLoadingLayout() {
        return mHeaderLayout;
    }

    public LoadingLayout getFooterLoadingLayout() {
        return mFooterLayout;
    }

    public void setOnRefreshListener(OnRefreshListener<T> listener) {
        mRefreshListener = listener;
    }

    public void setPullRefreshEnabled(boolean enabled) {
        mPullRefreshEnabled = enabled;
    }

    public boolean isPullRefreshEnabled() {
        return mPullRefreshEnabled;
    }

    /** Pull up past the end to load more; the lists here load on scroll instead. */
    public void setPullLoadEnabled(boolean enabled) {
        mPullLoadEnabled = enabled;
    }

    public boolean isPullLoadEnabled() {
        return mPullLoadEnabled;
    }

    public void setScrollLoadEnabled(boolean enabled) {
        if (mScrollLoadEnabled != enabled) {
            mScrollLoadEnabled = enabled;
            onScrollLoadEnabledChanged(enabled);
        }
    }

    public boolean isScrollLoadEnabled() {
        return mScrollLoadEnabled;
    }

    /**
     * false: the footer says everything is loaded and scroll load stops asking.
     */
    public void setHasMoreData(boolean hasMoreData) {
        mHasMoreData = hasMoreData;
        if (!mLoading) {
            mFooterLayout.setState(hasMoreData ? LoadingLayout.State.RESET : LoadingLayout.State.NO_MORE_DATA);
        }
    }

    public boolean hasMoreData() {
        return mHasMoreData;
    }

    public boolean isPullRefreshing() {
        return mRefreshing;
    }

    public boolean isPullLoading() {
        return mLoading;
    }

    /**
     * Refreshes as if pulled: shows the header, then tells the listener.
     *
     * @param smooth slide the header in rather than show it at once
     */
    public void doPullRefreshing(boolean smooth) {
        if (mRefreshing) {
            return;
        }
        mRefreshing = true;
        mHeaderLayout.setState(LoadingLayout.State.REFRESHING);
        mHeaderLayout.setVisibility(View.VISIBLE);
        if (smooth) {
            smoothOffsetTo(mHeaderLayout.getHeight());
        } else {
            setOffset(mHeaderLayout.getHeight());
        }
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mRefreshListener != null) {
                    mRefreshListener.onPullDownToRefresh(PullToRefreshBase.this);
                }
            }
        });
    }

    /** Ends a refresh: the header slides away. */
    public void onPullDownRefreshComplete() {
        if (mRefreshing) {
            mRefreshing = false;
            mHeaderLayout.setState(LoadingLayout.State.RESET);
            smoothOffsetTo(0);
        }
    }

    /** Ends a load of more rows. */
    public void onPullUpRefreshComplete() {
        if (mLoading) {
            mLoading = false;
            mFooterLayout.setState(mHasMoreData ? LoadingLayout.State.RESET : LoadingLayout.State.NO_MORE_DATA);
        }
    }

    /** Ends whatever refresh or load is going on. */
    public void doComplete() {
        onPullDownRefreshComplete();
        onPullUpRefreshComplete();
    }

    /**
     * The end of the rows was reached: asks the listener for more, unless scroll load is off, a
     * load or refresh is going on, or everything is loaded.
     */
    protected void startLoading() {
        if (!mScrollLoadEnabled || mLoading || mRefreshing || !mHasMoreData) {
            return;
        }
        mLoading = true;
        mFooterLayout.setState(LoadingLayout.State.REFRESHING);
        if (mRefreshListener != null) {
            mRefreshListener.onPullUpToLoadMore(this);
        }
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
                        setOffset(mHeaderLayout.getHeight());
                    }
                }
            });
        }
    }

    private void setOffset(int offset) {
        mOffset = Math.max(0, offset);
        mRefreshableView.setTranslationY(mOffset);
        mHeaderLayout.setTranslationY(mOffset - mHeaderLayout.getHeight());
        mHeaderLayout.setVisibility(mOffset > 0 || mRefreshing ? View.VISIBLE : View.INVISIBLE);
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
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (!mPullRefreshEnabled || mRefreshing) {
            return false;
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mLastMotionY = ev.getY();
                mIsBeingDragged = false;
                break;
            case MotionEvent.ACTION_MOVE:
                float deltaY = ev.getY() - mLastMotionY;
                if (!mIsBeingDragged && deltaY > mTouchSlop && isReadyForPullDown()) {
                    mIsBeingDragged = true;
                    mLastMotionY = ev.getY();
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mIsBeingDragged = false;
                break;
            default:
                break;
        }
        return mIsBeingDragged;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mLastMotionY = ev.getY();
                return mPullRefreshEnabled && !mRefreshing;
            case MotionEvent.ACTION_MOVE:
                if (!mIsBeingDragged) {
                    if (mPullRefreshEnabled && !mRefreshing && ev.getY() - mLastMotionY > mTouchSlop
                            && isReadyForPullDown()) {
                        mIsBeingDragged = true;
                        mLastMotionY = ev.getY();
                    }
                    return mIsBeingDragged;
                }
                float deltaY = ev.getY() - mLastMotionY;
                int step = (int) (deltaY / OFFSET_RADIO);
                mLastMotionY += step * OFFSET_RADIO;
                setOffset(mOffset + step);
                mHeaderLayout.setState(mOffset > mHeaderLayout.getHeight()
                        ? LoadingLayout.State.RELEASE_TO_REFRESH : LoadingLayout.State.PULL_TO_REFRESH);
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (mIsBeingDragged) {
                    mIsBeingDragged = false;
                    if (mHeaderLayout.getState() == LoadingLayout.State.RELEASE_TO_REFRESH) {
                        doPullRefreshing(true);
                    } else {
                        mHeaderLayout.setState(LoadingLayout.State.RESET);
                        smoothOffsetTo(0);
                    }
                    return true;
                }
                return false;
            default:
                return false;
        }
    }
}
