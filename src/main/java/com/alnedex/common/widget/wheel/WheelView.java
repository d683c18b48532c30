/*
 * Keeps its position as mCurrentItem plus mScrollOffset, and every movement (drag, fling or snap)
 * goes through doScroll, which moves the current item each time the offset passes half an item.
 * Touch handling chooses between dragging, flinging and snapping; the animations run on a Scroller
 * that computeScroll steps once per frame, with mMode telling which animation is running. Text
 * size and colour come from the adapter, whose data observer clamps the current item again when
 * the items change. mIsScrollingPerformed pairs each started notification with one finished
 * notification.
 */
package com.alnedex.common.widget.wheel;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewParent;
import android.widget.Scroller;

import com.alnedex.common.widget.wheel.adapter.AbstractWheelTextAdapter;
import com.alnedex.common.widget.wheel.adapter.WheelViewAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * A vertical wheel of text items. The item between the two lines in the middle is the current
 * one. Dragging moves the items, a fling keeps them turning, and the wheel always comes to rest
 * on a whole item, then tells its scrolling listeners.
 */
public class WheelView extends View {
    /**
     * Five items set the measured height; a snap takes 250 ms.
     */
    private static final int VISIBLE_ITEMS = 5;
    private static final int JUSTIFY_DURATION = 250;
    private static final int LINE_COLOR = 0xFFDDDDDD;

    /**
     * NONE covers idle and dragging; FLING and JUSTIFY mark which Scroller animation computeScroll
     * is stepping.
     */
    private static final int MODE_NONE = 0;
    private static final int MODE_FLING = 1;
    private static final int MODE_JUSTIFY = 2;

    private WheelViewAdapter mViewAdapter;
    private int mCurrentItem;
    /**
     * How far the wheel stands past the current item, in pixels; positive towards later items.
     */
    private float mScrollOffset;

    private final TextPaint mTextPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mLinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Scroller mScroller;
    private VelocityTracker mVelocityTracker;
    /**
     * How far a finger must move before a touch counts as a drag.
     */
    private int mTouchSlop;
    private int mMinFlingVelocity;
    private int mMaxFlingVelocity;

    private float mDownY;
    private float mLastTouchY;
    private boolean mIsDragging;
    /**
     * True from onScrollingStarted until the matching onScrollingFinished.
     */
    private boolean mIsScrollingPerformed;
    private int mMode = MODE_NONE;
    /**
     * The Scroller's previous Y, so computeScroll passes only each frame's step to doScroll; set
     * to 0 with each new run, since every run starts at 0.
     */
    private int mLastScrollerY;

    private final List<OnWheelScrollListener> mScrollingListeners = new ArrayList<>();

    /**
     * Both a change and an invalidation lead to the same refresh.
     */
    private final DataSetObserver mDataObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            onDataChanged();
        }

        @Override
        public void onInvalidated() {
            onDataChanged();
        }
    };

    public WheelView(Context context) {
        super(context);
        init(context);
    }

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public WheelView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        mScroller = new Scroller(context);
        ViewConfiguration configuration = ViewConfiguration.get(context);
        mTouchSlop = configuration.getScaledTouchSlop();
        mMinFlingVelocity = configuration.getScaledMinimumFlingVelocity();
        mMaxFlingVelocity = configuration.getScaledMaximumFlingVelocity();
        mTextPaint.setTextAlign(Paint.Align.CENTER);
        mLinePaint.setColor(LINE_COLOR);
        // At least 1 px, so the lines stay visible on low-density screens.
        mLinePaint.setStrokeWidth(Math.max(1f, getResources().getDisplayMetrics().density));
    }

    public void setViewAdapter(WheelViewAdapter viewAdapter) {
        if (mViewAdapter != null) mViewAdapter.unregisterDataSetObserver(mDataObserver);
        mViewAdapter = viewAdapter;
        // The wheel hears of the new adapter's changes from now on.
        if (mViewAdapter != null) mViewAdapter.registerDataSetObserver(mDataObserver);
        onDataChanged();
    }

    public WheelViewAdapter getViewAdapter() {
        return mViewAdapter;
    }

    public void addScrollingListener(OnWheelScrollListener listener) {
        mScrollingListeners.add(listener);
    }

    public void removeScrollingListener(OnWheelScrollListener listener) {
        mScrollingListeners.remove(listener);
    }

    public int getCurrentItem() {
        return mCurrentItem;
    }

    /**
     * Moves straight to the item at index, kept within the items there are. Listeners are not
     * told: only a user's scroll reports.
     */
    public void setCurrentItem(int index) {
        // Stops any running fling or snap before jumping.
        mScroller.forceFinished(true);
        mMode = MODE_NONE;
        mScrollOffset = 0;
        mCurrentItem = clampIndex(index);
        invalidate();
    }

    /**
     * Moves to the first item whose text is text; with no such item the wheel stays where it is.
     */
    public void setCurrentItemStr(String text) {
        int count = getItemsCount();
        for (int i = 0; i < count; i++) {
            CharSequence itemText = mViewAdapter.getItemText(i);
            // A null text never matches.
            if (itemText != null && itemText.toString().equals(text)) {
                setCurrentItem(i);
                return;
            }
        }
    }

    private int getItemsCount() {
        return mViewAdapter == null ? 0 : mViewAdapter.getItemsCount();
    }

    private int clampIndex(int index) {
        int count = getItemsCount();
        // An empty wheel keeps item 0.
        if (count == 0) return 0;
        return Math.max(0, Math.min(index, count - 1));
    }

    private void onDataChanged() {
        // e.g. item 7 selected and new data with 5 items gives item 4.
        mCurrentItem = clampIndex(mCurrentItem);
        updateTextPaint();
        requestLayout();
        invalidate();
    }

    private void updateTextPaint() {
        int size = mViewAdapter == null ? AbstractWheelTextAdapter.DEFAULT_TEXT_SIZE : mViewAdapter.getTextSize();
        int color = mViewAdapter == null ? AbstractWheelTextAdapter.DEFAULT_TEXT_COLOR : mViewAdapter.getTextColor();
        // The adapter's size is in sp.
        mTextPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, size, getResources().getDisplayMetrics()));
        mTextPaint.setColor(color);
    }

    /**
     * Each item takes a little more than twice its text height.
     */
    private int getItemHeight() {
        // e.g. 32 px text gives 32 × 2.2 = 70.4, so 70 px. The minimum of 1 keeps the divisions
        // and loops that use this height well defined.
        return Math.max(1, (int) (mTextPaint.getTextSize() * 2.2f));
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        updateTextPaint();
        float maxTextWidth = 0;
        int count = getItemsCount();
        for (int i = 0; i < count; i++) {
            CharSequence text = mViewAdapter.getItemText(i);
            if (text != null) maxTextWidth = Math.max(maxTextWidth, mTextPaint.measureText(text.toString()));
        }
        // Room for the widest item plus one text size on each side.
        int desiredWidth = (int) (maxTextWidth + mTextPaint.getTextSize() * 2) + getPaddingLeft() + getPaddingRight();
        // e.g. 70 px items: 350 px plus padding.
        int desiredHeight = getItemHeight() * VISIBLE_ITEMS + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(resolveSize(Math.max(desiredWidth, getSuggestedMinimumWidth()), widthMeasureSpec),
                resolveSize(Math.max(desiredHeight, getSuggestedMinimumHeight()), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int itemHeight = getItemHeight();
        int left = getPaddingLeft();
        int right = getWidth() - getPaddingRight();
        float centerX = (left + right) / 2f;
        float centerY = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;

        int count = getItemsCount();
        if (count > 0) {
            Paint.FontMetrics metrics = mTextPaint.getFontMetrics();
            // Shifts the baseline so the text's vertical middle sits at y.
            float baselineShift = -(metrics.ascent + metrics.descent) / 2f;
            int color = mTextPaint.getColor();
            int baseAlpha = Color.alpha(color);
            // half is 3: one more item than is visible on each side, so items sliding in during a
            // scroll are drawn.
            int half = VISIBLE_ITEMS / 2 + 1;
            float availableWidth = Math.max(0, right - left);
            for (int i = -half; i <= half; i++) {
                int index = mCurrentItem + i;
                if (index < 0 || index >= count) continue;
                float y = centerY + i * itemHeight - mScrollOffset;
                // 0 at the middle, 1 at three items away; e.g. the next item at offset 0 gives
                // 1/3, so 73% of the base alpha, and items at distance 1 or more are skipped.
                float distance = Math.abs(y - centerY) / (itemHeight * half);
                if (distance >= 1f) continue;
                // The middle item is drawn in full, the others fade towards the edges.
                mTextPaint.setAlpha((int) (baseAlpha * (1f - distance * 0.8f)));
                CharSequence text = mViewAdapter.getItemText(index);
                // Long items are cut to the width with an ellipsis.
                CharSequence shown = TextUtils.ellipsize(text == null ? "" : text, mTextPaint, availableWidth, TextUtils.TruncateAt.END);
                canvas.drawText(shown.toString(), centerX, y + baselineShift, mTextPaint);
            }
            // setColor also restores the alpha changed for each item.
            mTextPaint.setColor(color);
        }
        // The two lines enclose the current item's slot, one item high, centred.
        canvas.drawLine(left, centerY - itemHeight / 2f, right, centerY - itemHeight / 2f, mLinePaint);
        canvas.drawLine(left, centerY + itemHeight / 2f, right, centerY + itemHeight / 2f, mLinePaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // A disabled or empty wheel lets touches pass on.
        if (!isEnabled() || getItemsCount() == 0) return false;
        if (mVelocityTracker == null) mVelocityTracker = VelocityTracker.obtain();
        mVelocityTracker.addMovement(event);

        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                ViewParent parent = getParent();
                // Keeps a scrolling parent from taking over the drag.
                if (parent != null) parent.requestDisallowInterceptTouchEvent(true);
                mDownY = mLastTouchY = event.getY();
                // Catching a turning wheel keeps the scroll going under the finger.
                mIsDragging = mMode != MODE_NONE;
                mScroller.forceFinished(true);
                mMode = MODE_NONE;
                break;
            case MotionEvent.ACTION_MOVE:
                float y = event.getY();
                // Passing the slop starts the drag and reports it; mLastTouchY is reset so the
                // slop distance itself does not move the wheel.
                if (!mIsDragging && Math.abs(y - mDownY) > mTouchSlop) {
                    mIsDragging = true;
                    mLastTouchY = y;
                    startScrolling();
                }
                if (mIsDragging) {
                    // A finger moving up gives a positive delta, towards later items.
                    doScroll(mLastTouchY - y);
                    mLastTouchY = y;
                }
                break;
            case MotionEvent.ACTION_UP:
                if (mIsDragging) {
                    // Pixels per second, capped at the platform's maximum.
                    mVelocityTracker.computeCurrentVelocity(1000, mMaxFlingVelocity);
                    int velocity = (int) mVelocityTracker.getYVelocity();
                    if (Math.abs(velocity) > mMinFlingVelocity) {
                        // Negated to the same convention: an upward finger has negative velocity
                        // and flings towards later items.
                        fling(-velocity);
                    } else {
                        // A slow release snaps onto the nearest item.
                        justify();
                    }
                }
                mIsDragging = false;
                releaseVelocityTracker();
                break;
            case MotionEvent.ACTION_CANCEL:
                // A cancelled drag snaps as well, so the wheel never stays between items.
                if (mIsDragging) justify();
                mIsDragging = false;
                releaseVelocityTracker();
                break;
        }
        return true;
    }

    private void releaseVelocityTracker() {
        if (mVelocityTracker != null) {
            mVelocityTracker.recycle();
            mVelocityTracker = null;
        }
    }

    /**
     * Moves the wheel by delta pixels (positive towards later items). The current item follows the
     * middle, and past the first or last item the wheel gives at most half an item.
     */
    private void doScroll(float delta) {
        int itemHeight = getItemHeight();
        int count = getItemsCount();
        mScrollOffset += delta;
        // e.g. 70 px items, offset 0, delta 100: 100 > 35, so the next item becomes current with
        // offset 30.
        while (mScrollOffset > itemHeight / 2f && mCurrentItem < count - 1) {
            mCurrentItem++;
            mScrollOffset -= itemHeight;
        }
        while (mScrollOffset < -itemHeight / 2f && mCurrentItem > 0) {
            mCurrentItem--;
            mScrollOffset += itemHeight;
        }
        float limit = itemHeight / 2f;
        // Within the list the loops already keep the offset within half an item, so this only
        // holds the wheel at the first and last items.
        mScrollOffset = Math.max(-limit, Math.min(limit, mScrollOffset));
        invalidate();
    }

    /**
     * True when the wheel is pressed against the limit at either end.
     */
    private boolean isAtEdge() {
        float limit = getItemHeight() / 2f;
        return (mCurrentItem == 0 && mScrollOffset <= -limit)
                || (mCurrentItem == getItemsCount() - 1 && mScrollOffset >= limit);
    }

    private void fling(int velocity) {
        mMode = MODE_FLING;
        mLastScrollerY = 0;
        // Starts at 0 with very wide bounds; only the change in Y is used.
        mScroller.fling(0, 0, 0, velocity, 0, 0, -Integer.MAX_VALUE / 2, Integer.MAX_VALUE / 2);
        postInvalidateOnAnimation();
    }

    /**
     * Turns the wheel onto the nearest whole item.
     */
    private void justify() {
        mLastScrollerY = 0;
        // Runs back by the rounded offset; e.g. offset 20.4 gives −20, and finishJustify clears
        // the last 0.4 px. Below half a pixel it finishes at once and still reports.
        int distance = Math.round(-mScrollOffset);
        if (distance == 0) {
            finishJustify();
            return;
        }
        mMode = MODE_JUSTIFY;
        mScroller.startScroll(0, 0, 0, distance, JUSTIFY_DURATION);
        postInvalidateOnAnimation();
    }

    private void finishJustify() {
        mMode = MODE_NONE;
        mScrollOffset = 0;
        invalidate();
        // Reports the end of the scroll now that the wheel rests on a whole item.
        finishScrolling();
    }

    @Override
    public void computeScroll() {
        // Called by the framework on each redraw; idle or dragging does nothing.
        if (mMode == MODE_NONE) return;
        if (mScroller.computeScrollOffset()) {
            int y = mScroller.getCurrY();
            doScroll(y - mLastScrollerY);
            mLastScrollerY = y;
            // A fling pushing against an end only presses on the limit, so it is stopped and
            // snapped.
            if (mMode == MODE_FLING && isAtEdge()) {
                mScroller.forceFinished(true);
                justify();
                return;
            }
            postInvalidateOnAnimation();
        } else if (mMode == MODE_FLING) {
            justify();
        } else {
            finishJustify();
        }
    }

    private void startScrolling() {
        if (mIsScrollingPerformed) return;
        mIsScrollingPerformed = true;
        // Works on a copy so a listener may add or remove listeners while being called.
        for (OnWheelScrollListener listener : new ArrayList<>(mScrollingListeners)) {
            listener.onScrollingStarted(this);
        }
    }

    private void finishScrolling() {
        // Reports only a scroll that was reported as started, so a snap after a fling that was
        // caught mid-turn sends one finish.
        if (!mIsScrollingPerformed) return;
        mIsScrollingPerformed = false;
        for (OnWheelScrollListener listener : new ArrayList<>(mScrollingListeners)) {
            listener.onScrollingFinished(this);
        }
    }
}
