/*
 * Joins header views, the subclass's items and footer views into one run of adapter positions, and
 * removes the header count before passing a position to the *HF methods. Every header and footer
 * is shown through a plain FrameLayout holder, and binding moves the stored view into that frame.
 * Adding or removing a header or footer redraws the whole list. Click listeners are attached at
 * bind time and work out the item position only when the tap happens.
 */
package com.alnedex.common.widget.pullrecyclerview.recyclerview;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * RecyclerView adapter with header and footer views: the headers come first, then the items of
 * the subclass (the *HF methods, counted from 0), then the footers. Taps on items (not on headers
 * or footers) go to the item click listener with the item's own position.
 */
public abstract class RecyclerAdapterWithHF extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * A subclass view type equal to either value would be given a header/footer frame instead of
     * its own holder, so getItemViewTypeHF must avoid both.
     */
    public static final int TYPE_HEADER = 7898;
    public static final int TYPE_FOOTER = 7899;

    /**
     * Each view appears at most once because addHeader and addFooter check contains first, and a
     * header's index here equals its adapter position.
     */
    private final List<View> mHeaders = new ArrayList<View>();
    private final List<View> mFooters = new ArrayList<View>();

    private OnItemClickListener mOnItemClickListener;
    private OnItemLongClickListener mOnItemLongClickListener;

    public interface OnItemClickListener {
        void onItemClick(RecyclerAdapterWithHF adapter, RecyclerView.ViewHolder vh, int position);
    }

    public interface OnItemLongClickListener {
        void onItemLongClick(RecyclerAdapterWithHF adapter, RecyclerView.ViewHolder vh, int position);
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        mOnItemClickListener = listener;
    }

    public void setOnItemLongClickListener(OnItemLongClickListener listener) {
        mOnItemLongClickListener = listener;
    }

    public void addHeader(View view) {
        // Adding a view that is already present does nothing and sends no notify.
        if (!mHeaders.contains(view)) {
            mHeaders.add(view);
            notifyDataSetChanged();
        }
    }

    public void removeHeader(View view) {
        if (mHeaders.remove(view)) {
            notifyDataSetChanged();
        }
    }

    public void addFooter(View view) {
        if (!mFooters.contains(view)) {
            mFooters.add(view);
            notifyDataSetChanged();
        }
    }

    public void removeFooter(View view) {
        if (mFooters.remove(view)) {
            notifyDataSetChanged();
        }
    }

    public int getHeadSize() {
        return mHeaders.size();
    }

    public int getFootSize() {
        return mFooters.size();
    }

    public boolean isHeader(int position) {
        return position < mHeaders.size();
    }

    public boolean isFooter(int position) {
        // With 2 headers and 5 items, positions 7 and up are footers.
        return position >= mHeaders.size() + getItemCountHF();
    }

    @Override
    public final int getItemCount() {
        // Final so the total always counts headers and footers, for example 2 + 5 + 1 = 8.
        return mHeaders.size() + getItemCountHF() + mFooters.size();
    }

    @Override
    public int getItemViewType(int position) {
        if (isHeader(position)) {
            return TYPE_HEADER;
        }
        if (isFooter(position)) {
            return TYPE_FOOTER;
        }
        // With 2 headers, adapter position 3 becomes item 1 for the subclass.
        return getItemViewTypeHF(position - mHeaders.size());
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // All headers share one view type and all footers another, so a recycled frame may reach a
        // different header or footer position, and onBindViewHolder swaps its content.
        if (viewType == TYPE_HEADER || viewType == TYPE_FOOTER) {
            // A frame that takes whichever header or footer view is bound into it.
            FrameLayout frame = new FrameLayout(parent.getContext());
            frame.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
            return new HeaderFooterViewHolder(frame);
        }
        return onCreateViewHolderHF(parent, viewType);
    }

    @Override
    public final void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof HeaderFooterViewHolder) {
            // Footer index is the position minus headers and items: with 2 headers and 5 items,
            // position 7 is footer 0.
            View view = isHeader(position) ? mHeaders.get(position)
                    : mFooters.get(position - mHeaders.size() - getItemCountHF());
            FrameLayout frame = (FrameLayout) holder.itemView;
            // If the view is already in this frame nothing changes; otherwise the frame's old
            // content is cleared and the view leaves its old parent, since a View can have only
            // one parent and addView rejects a view that still has one.
            if (view.getParent() != frame) {
                frame.removeAllViews();
                if (view.getParent() instanceof ViewGroup) {
                    ((ViewGroup) view.getParent()).removeView(view);
                }
                frame.addView(view);
            }
            return;
        }
        // The row's own listeners, set while binding, win over the item click.
        if (mOnItemClickListener != null) {
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The position is read from getAdapterPosition when the tap happens rather
                    // than taken from the bound position, and the header count is removed so the
                    // listener gets the item index.
                    mOnItemClickListener.onItemClick(RecyclerAdapterWithHF.this, holder,
                            holder.getAdapterPosition() - mHeaders.size());
                }
            });
        }
        if (mOnItemLongClickListener != null) {
            holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    mOnItemLongClickListener.onItemLongClick(RecyclerAdapterWithHF.this, holder,
                            holder.getAdapterPosition() - mHeaders.size());
                    // Returning true consumes the long press, so the normal click does not also
                    // run.
                    return true;
                }
            });
        }
        // Items get positions counted from 0: with 2 headers, adapter position 2 binds item 0.
        onBindViewHolderHF(holder, position - mHeaders.size());
    }

    /** Number of items, headers and footers left out. */
    public abstract int getItemCountHF();

    /** View type of the item at position (counted among the items only). */
    public int getItemViewTypeHF(int position) {
        // By default every item uses view type 0.
        return 0;
    }

    public abstract RecyclerView.ViewHolder onCreateViewHolderHF(ViewGroup viewGroup, int viewType);

    public abstract void onBindViewHolderHF(RecyclerView.ViewHolder holder, int position);

    static class HeaderFooterViewHolder extends RecyclerView.ViewHolder {
        HeaderFooterViewHolder(View itemView) {
            super(itemView);
        }
    }
}
