/*
 * Draws a separate copy of the current section header over the list in dispatchDraw, instead of
 * moving the real row. Every scroll event passes through an internal listener that forwards it to
 * the caller's listener and then runs updatePinnedSection. That method finds the nearest header
 * row at or above the first visible row, builds the copy with the adapter's getView when the
 * section or data has changed, and works out how far the next visible header pushes it up.
 * dispatchTouchEvent takes gestures that start on the drawn copy and turns a release inside it
 * into an item click. The data observer only marks the copy stale for the next scroll pass.
 */
package com.alnedex.common.widget.sectionlist;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * ListView whose section headers stay pinned at the top while their items scroll under them; the
 * next header pushes the pinned one up. Which rows are headers is told by the adapter
 * (PinnedSectionListAdapter, by view type); with any other adapter it is a plain ListView. A tap on
 * the pinned header counts as a click on its row.
 */
public class PinnedSectionListView extends ListView {

    /**
     * Adapter that tells which view types are section headers.
     */
    public interface PinnedSectionListAdapter extends ListAdapter {
        /**
         * Receives a view type as given by getItemViewType; rows whose type returns true are
         * section headers.
         */
        boolean isItemViewTypePinned(int viewType);
    }

    /**
     * The caller's listener; it is stored here because the list's own listener slot stays taken by
     * mOnScrollListener.
     */
    private OnScrollListener mDelegateScrollListener;

    /** The pinned copy of the current section header, or null. */
    private View mPinnedView;
    /**
     * Adapter position of the copied header, or -1 when nothing is pinned.
     */
    private int mPinnedPosition = -1;
    /**
     * View type of the current copy, used to pass that copy back to getView as its convertView.
     */
    private int mPinnedViewType = -1;
    /** How far the next header has pushed the pinned one up (0 or negative). */
    private int mTranslateY;
    /**
     * Forces the copy to be rebuilt on the next update even when the section is unchanged, since
     * the header row's content may have changed.
     */
    private boolean mDataChanged;

    private boolean mShadowVisible = true;
    private GradientDrawable mShadowDrawable;
    /**
     * 8 dp in pixels, e.g. 24 at density 3; the shadow gradient runs from its first colour at the
     * top edge to its second at the bottom.
     */
    private int mShadowHeight;

    /**
     * Where the copy is currently drawn; it is rebuilt on every touch event while a copy exists.
     */
    private final Rect mTouchRect = new Rect();
    /**
     * Whether the current gesture started inside the copy; it decides whether later events of that
     * gesture are kept from the rows.
     */
    private boolean mTouchOnPinned;

    private final DataSetObserver mDataSetObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            mDataChanged = true;
        }

        @Override
        public void onInvalidated() {
            mDataChanged = true;
        }
    };

    private final OnScrollListener mOnScrollListener = new OnScrollListener() {
        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            if (mDelegateScrollListener != null) {
                mDelegateScrollListener.onScrollStateChanged(view, scrollState);
            }
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            if (mDelegateScrollListener != null) {
                mDelegateScrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
            }
            // The pinned state is updated on every onScroll, after the caller's listener has run.
            updatePinnedSection(firstVisibleItem, visibleItemCount);
        }
    };

    public PinnedSectionListView(Context context) {
        super(context);
        init();
    }

    public PinnedSectionListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public PinnedSectionListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        // Calls the superclass directly because the override below would only store the listener.
        super.setOnScrollListener(mOnScrollListener);
        mShadowHeight = (int) (8 * getResources().getDisplayMetrics().density);
        mShadowDrawable = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM,
                new int[]{0x40000000, 0x00000000});
    }

    public void setShadowVisible(boolean visible) {
        mShadowVisible = visible;
        invalidate();
    }

    @Override
    public void setOnScrollListener(OnScrollListener l) {
        mDelegateScrollListener = l;
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        ListAdapter old = getAdapter();
        if (old != null) {
            // Moving the observer from the old adapter to the new one keeps stale marks tied to
            // the adapter actually shown.
            old.unregisterDataSetObserver(mDataSetObserver);
        }
        if (adapter != null) {
            adapter.registerDataSetObserver(mDataSetObserver);
        }
        // The old copy came from the old adapter; the next scroll pass builds a new one.
        clearPinned();
        super.setAdapter(adapter);
    }

    private void clearPinned() {
        mPinnedView = null;
        mPinnedPosition = -1;
        mPinnedViewType = -1;
        mTranslateY = 0;
    }

    /**
     * The adapter that knows the header types: the one given to setAdapter (it is wrapped when the
     * list has header or footer views).
     */
    private PinnedSectionListAdapter getPinnedAdapter() {
        ListAdapter adapter = getAdapter();
        if (adapter instanceof android.widget.HeaderViewListAdapter) {
            adapter = ((android.widget.HeaderViewListAdapter) adapter).getWrappedAdapter();
        }
        return adapter instanceof PinnedSectionListAdapter ? (PinnedSectionListAdapter) adapter : null;
    }

    private boolean isPinnedRow(int position) {
        PinnedSectionListAdapter pinnedAdapter = getPinnedAdapter();
        if (pinnedAdapter == null) {
            return false;
        }
        // Positions and view types come from the list's adapter, wrapper included; the wrapped
        // adapter is asked only whether the type is pinned.
        int type = getAdapter().getItemViewType(position);
        // Negative types, which ListView gives its own header and footer rows, are never pinned.
        return type >= 0 && pinnedAdapter.isItemViewTypePinned(type);
    }

    private void updatePinnedSection(int firstVisibleItem, int visibleItemCount) {
        ListAdapter adapter = getAdapter();
        // With no pinnable adapter, no rows or nothing visible, the copy is dropped.
        if (getPinnedAdapter() == null || adapter.getCount() == 0 || visibleItemCount == 0) {
            clearPinned();
            return;
        }
        // The header of the section the first visible row belongs to.
        int sectionPosition = -1;
        // Walks back from the first visible row to the nearest header; e.g. with headers at 0 and
        // 10 and first visible row 14, the section is 10. This costs up to firstVisibleItem + 1
        // type lookups.
        for (int p = Math.min(firstVisibleItem, adapter.getCount() - 1); p >= 0; p--) {
            if (isPinnedRow(p)) {
                sectionPosition = p;
                break;
            }
        }
        View firstChild = getChildAt(0);
        if (sectionPosition < 0
                || (sectionPosition == firstVisibleItem && firstChild != null && firstChild.getTop() >= getListPaddingTop())) {
            // No header above, or the header row itself is fully shown in place.
            mPinnedPosition = -1;
            mPinnedView = null;
            invalidate();
            return;
        }
        // Otherwise the same copy is kept and only its offset changes below.
        if (sectionPosition != mPinnedPosition || mDataChanged || mPinnedView == null) {
            createPinnedView(sectionPosition);
            mDataChanged = false;
        }
        // The next header within the visible rows pushes the pinned one up.
        mTranslateY = 0;
        // The height measured and laid out in createPinnedView.
        int pinnedHeight = mPinnedView.getHeight();
        // Starts at 1 because child 0 is the first visible row; child i shows position
        // firstVisibleItem + i.
        for (int i = 1; i < visibleItemCount; i++) {
            int p = firstVisibleItem + i;
            if (p >= adapter.getCount()) {
                break;
            }
            if (isPinnedRow(p)) {
                View next = getChildAt(i);
                if (next != null) {
                    int gap = next.getTop() - getListPaddingTop();
                    if (gap < pinnedHeight) {
                        // E.g. a 48 px copy with the next header 30 px below the padding gives
                        // -18, so the copy is drawn 18 px higher; a gap of 48 or more leaves it at
                        // 0.
                        mTranslateY = gap - pinnedHeight;
                    }
                }
                break;
            }
        }
        invalidate();
    }

    private void createPinnedView(int position) {
        int type = getAdapter().getItemViewType(position);
        // A copy of the same type is offered as convertView so the adapter can refill it instead
        // of inflating a new view.
        View convertView = type == mPinnedViewType ? mPinnedView : null;
        View view = getAdapter().getView(position, convertView, this);
        // Width is the list's content width; height is the layout param height when that is
        // positive, otherwise the view's natural height.
        int width = getWidth() - getListPaddingLeft() - getListPaddingRight();
        int widthSpec = MeasureSpec.makeMeasureSpec(Math.max(width, 0), MeasureSpec.EXACTLY);
        android.view.ViewGroup.LayoutParams lp = view.getLayoutParams();
        int heightSpec = lp != null && lp.height > 0
                ? MeasureSpec.makeMeasureSpec(lp.height, MeasureSpec.EXACTLY)
                : MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        view.measure(widthSpec, heightSpec);
        // Laid out at the origin, never added as a child; dispatchDraw moves the canvas to its
        // place.
        view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
        mPinnedView = view;
        mPinnedPosition = position;
        mPinnedViewType = type;
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // Rows are drawn first so the copy covers them.
        super.dispatchDraw(canvas);
        if (mPinnedView == null || mPinnedPosition < 0) {
            return;
        }
        int left = getListPaddingLeft();
        int top = getListPaddingTop() + mTranslateY;
        canvas.save();
        // The clip starts at the list padding, so the part pushed up by mTranslateY is cut off
        // instead of drawing over the padding; its bottom leaves room for the shadow.
        canvas.clipRect(left, getListPaddingTop(), left + mPinnedView.getWidth(),
                getListPaddingTop() + mPinnedView.getHeight() + (mShadowVisible ? mShadowHeight : 0));
        // The copy's own coordinates start at 0,0, so the canvas is moved to where it should
        // appear.
        canvas.translate(left, top);
        mPinnedView.draw(canvas);
        if (mShadowVisible) {
            mShadowDrawable.setBounds(0, mPinnedView.getHeight(), mPinnedView.getWidth(),
                    mPinnedView.getHeight() + mShadowHeight);
            mShadowDrawable.draw(canvas);
        }
        canvas.restore();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (mPinnedView != null && mPinnedPosition >= 0) {
            int left = getListPaddingLeft();
            int top = getListPaddingTop() + mTranslateY;
            // Matches the drawn, translated copy; the shadow below is not part of it.
            mTouchRect.set(left, top, left + mPinnedView.getWidth(), top + mPinnedView.getHeight());
            switch (ev.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    mTouchOnPinned = mTouchRect.contains((int) ev.getX(), (int) ev.getY());
                    if (mTouchOnPinned) {
                        // Keeping the down here stops the rows under the copy from getting the
                        // gesture, so a drag that starts on the copy does not scroll the list.
                        return true;
                    }
                    break;
                case MotionEvent.ACTION_MOVE:
                    if (mTouchOnPinned) {
                        return true;
                    }
                    break;
                case MotionEvent.ACTION_UP:
                    if (mTouchOnPinned) {
                        mTouchOnPinned = false;
                        if (mTouchRect.contains((int) ev.getX(), (int) ev.getY())) {
                            // The click fires only if the finger is released still inside the
                            // copy; it passes the copy as the view, with the header row's position
                            // and id, so the item click listener sees a click on that row.
                            performItemClick(mPinnedView, mPinnedPosition, getAdapter().getItemId(mPinnedPosition));
                        }
                        return true;
                    }
                    break;
                case MotionEvent.ACTION_CANCEL:
                    if (mTouchOnPinned) {
                        mTouchOnPinned = false;
                        return true;
                    }
                    break;
                default:
                    break;
            }
        }
        return super.dispatchTouchEvent(ev);
    }
}
