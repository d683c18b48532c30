/*
 * Shows header views above a GridView's items by wrapping the given adapter: each header gets one
 * row of cells, with the header in the first cell and invisible placeholders in the rest, and
 * every later position maps to the wrapped adapter by subtracting the header cell count. The
 * header list lives in the grid and the wrapper reads it on each call, so a header added after
 * setAdapter appears after the change notice. Placeholders copy the header's measured height so
 * the whole row is as tall as the header.
 */
package com.alnedex.common.widget.gridview;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ListAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * A GridView with header views above the items, each header a full-width row of its own.
 * <p>
 * Each header takes one grid row: its first cell holds the header, measured to the grid's width,
 * and the other cells are empty and as tall as the header. The items follow from the next row.
 */
public class HeaderGridView extends GridView {
    /**
     * Shared with the adapter, which reads it on each call; its order is the order of the header
     * rows.
     */
    private final List<View> mHeaderViews = new ArrayList<>();
    private HeaderViewGridAdapter mAdapter;

    public HeaderGridView(Context context) {
        super(context);
    }

    public HeaderGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public HeaderGridView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void addHeaderView(View view) {
        mHeaderViews.add(view);
        // Added before setAdapter, the header is picked up when the adapter is wrapped; added
        // after, the grid refreshes at once.
        if (mAdapter != null) mAdapter.notifyDataSetChanged();
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        // The old wrapper stops observing its adapter, so a replaced adapter no longer triggers
        // refreshes here.
        if (mAdapter != null) mAdapter.release();
        // A null adapter clears the grid with no wrapper, so headers show nothing until another
        // adapter is set.
        mAdapter = adapter == null ? null : new HeaderViewGridAdapter(adapter);
        super.setAdapter(mAdapter);
    }

    private int getColumnCount() {
        // A column count below 1 is taken as 1, which keeps position / columns and position %
        // columns in getView from dividing by zero.
        return Math.max(1, getNumColumns());
    }

    /**
     * Holds one header and measures it to the full width of the grid.
     */
    private class FullWidthLayout extends FrameLayout {
        FullWidthLayout(Context context) {
            super(context);
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            // The grid's inner width from its last measure, clamped to 0 so the EXACTLY spec is
            // never negative.
            int width = HeaderGridView.this.getMeasuredWidth() - HeaderGridView.this.getPaddingLeft() - HeaderGridView.this.getPaddingRight();
            super.onMeasure(MeasureSpec.makeMeasureSpec(Math.max(0, width), MeasureSpec.EXACTLY), heightMeasureSpec);
        }
    }

    /**
     * The empty cells beside a header, as tall as the header's row.
     */
    private static class PlaceholderView extends View {
        private final View mHeaderLayout;

        PlaceholderView(Context context, View headerLayout) {
            super(context);
            mHeaderLayout = headerLayout;
            setVisibility(INVISIBLE);
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            // Width is whatever the grid offers the cell; height is the header layout's last
            // measured height, which keeps the row as tall as its header.
            setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), mHeaderLayout.getMeasuredHeight());
        }
    }

    /**
     * Puts the header rows before the wrapped adapter's items.
     */
    private class HeaderViewGridAdapter extends BaseAdapter {
        private final ListAdapter mWrapped;
        private final List<FullWidthLayout> mHeaderLayouts = new ArrayList<>();
        private final DataSetObserver mObserver = new DataSetObserver() {
            @Override
            public void onChanged() {
                notifyDataSetChanged();
            }

            @Override
            public void onInvalidated() {
                notifyDataSetInvalidated();
            }
        };

        HeaderViewGridAdapter(ListAdapter wrapped) {
            mWrapped = wrapped;
            mWrapped.registerDataSetObserver(mObserver);
        }

        void release() {
            mWrapped.unregisterDataSetObserver(mObserver);
        }

        private int getHeaderCellCount() {
            // Example: 2 headers and 3 columns give 6 header cells, so item 0 of the wrapped
            // adapter sits at position 6.
            return mHeaderViews.size() * getColumnCount();
        }

        private FullWidthLayout getHeaderLayout(int index) {
            // One container per header index, created on first use and kept, so a header keeps the
            // same container across getView calls.
            while (mHeaderLayouts.size() <= index) {
                mHeaderLayouts.add(new FullWidthLayout(getContext()));
            }
            FullWidthLayout layout = mHeaderLayouts.get(index);
            View header = mHeaderViews.get(index);
            // A view can have only one parent: the header is taken out of any other parent before
            // being moved in, and left alone when it is already here.
            if (header.getParent() != layout) {
                if (header.getParent() != null) ((ViewGroup) header.getParent()).removeView(header);
                layout.removeAllViews();
                layout.addView(header);
            }
            return layout;
        }

        @Override
        public int getCount() {
            return getHeaderCellCount() + mWrapped.getCount();
        }

        @Override
        public Object getItem(int position) {
            int headerCells = getHeaderCellCount();
            // Header cells have no item behind them: null here and -1 as their id.
            return position < headerCells ? null : mWrapped.getItem(position - headerCells);
        }

        @Override
        public long getItemId(int position) {
            int headerCells = getHeaderCellCount();
            return position < headerCells ? -1 : mWrapped.getItemId(position - headerCells);
        }

        @Override
        public boolean hasStableIds() {
            return mWrapped.hasStableIds();
        }

        @Override
        public int getViewTypeCount() {
            return mWrapped.getViewTypeCount();
        }

        @Override
        public int getItemViewType(int position) {
            int headerCells = getHeaderCellCount();
            // Header cells are never recycled as item views.
            return position < headerCells ? AdapterView.ITEM_VIEW_TYPE_IGNORE : mWrapped.getItemViewType(position - headerCells);
        }

        @Override
        public boolean areAllItemsEnabled() {
            return mHeaderViews.isEmpty() && mWrapped.areAllItemsEnabled();
        }

        @Override
        public boolean isEnabled(int position) {
            int headerCells = getHeaderCellCount();
            // Header cells and placeholders are never enabled, so the grid does not treat them as
            // selectable or clickable.
            return position >= headerCells && mWrapped.isEnabled(position - headerCells);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            int headerCells = getHeaderCellCount();
            if (position < headerCells) {
                int columns = getColumnCount();
                FullWidthLayout headerLayout = getHeaderLayout(position / columns);
                // Example with 3 columns: position 4 is header 1 (4 / 3) in column 1 (4 % 3) and
                // gets a new placeholder; position 3 gets that header's container itself.
                return position % columns == 0 ? headerLayout : new PlaceholderView(getContext(), headerLayout);
            }
            return mWrapped.getView(position - headerCells, convertView, parent);
        }
    }
}
