package com.alnedex.common.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.alnedex.common.R;
import com.alnedex.common.widget.pullrecyclerview.recyclerview.RecyclerAdapterWithHF;

import java.lang.reflect.Constructor;
import java.util.List;

/**
 * RecyclerView adapter over a List, with header and footer views (RecyclerAdapterWithHF). Each row
 * is built by a fresh instance of the holder class given to the constructor (an inner class of the
 * adapter): createViewAndMapHolder makes the row view and keeps its child views, populateItemView
 * fills them for the row's item.
 */
public class TRecyclerAdapter<T> extends RecyclerAdapterWithHF {

    protected Context _context;
    protected LayoutInflater mInflater;
    /** The list shown; updateData keeps the caller's list itself, so its later changes show on notify. */
    protected List<T> _dataEntries;
    /** Position (among the items) of the row being filled right now. */
    protected int position;

    private Class<? extends ViewHolderObj> mHolderClass;

    public TRecyclerAdapter() {
    }

    public TRecyclerAdapter(Context context, Class<? extends TRecyclerAdapter<T>.ViewHolderObj> holderClass) {
        _context = context;
        mInflater = LayoutInflater.from(context);
        mHolderClass = holderClass;
    }

    public void updateData(List<T> list) {
        _dataEntries = list;
        notifyDataSetChanged();
    }

    public T getItem(int position) {
        return _dataEntries.get(position);
    }

    @Override
    public int getItemCountHF() {
        return _dataEntries == null ? 0 : _dataEntries.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolderHF(ViewGroup viewGroup, int viewType) {
        ViewHolderObj holder = newHolder();
        View view = holder.createViewAndMapHolder(viewGroup, viewType);
        view.setTag(R.id.tag_view_holder, holder);
        return getRecyclerViewViewHolder(viewGroup, viewType, view);
    }

    /**
     * The RecyclerView holder for a new row view; a subclass may give its own per view type.
     */
    public RecyclerView.ViewHolder getRecyclerViewViewHolder(ViewGroup viewGroup, int viewType, View view) {
        return new RowViewHolder(view);
    }

    @Override
    @SuppressWarnings("unchecked")
    public void onBindViewHolderHF(RecyclerView.ViewHolder holder, int position) {
        this.position = position;
        ViewHolderObj holderObj = (ViewHolderObj) holder.itemView.getTag(R.id.tag_view_holder);
        holderObj.populateItemView(holder, getItem(position), position);
    }

    /**
     * Makes one holder: an inner holder class gets this adapter as its enclosing instance.
     */
    private ViewHolderObj newHolder() {
        try {
            Constructor<?> constructor = mHolderClass.getDeclaredConstructors()[0];
            constructor.setAccessible(true);
            Object holder = constructor.getParameterTypes().length == 0
                    ? constructor.newInstance() : constructor.newInstance(this);
            return (ViewHolderObj) holder;
        } catch (Exception e) {
            throw new IllegalStateException("cannot create " + mHolderClass.getName(), e);
        }
    }

    static class RowViewHolder extends RecyclerView.ViewHolder {
        RowViewHolder(View itemView) {
            super(itemView);
        }
    }

    /**
     * One row's views.
     */
    public abstract class ViewHolderObj {

        /** Fills the row's views with obj, the item at position. */
        protected abstract void populateItemView(RecyclerView.ViewHolder holder, T obj, int position);

        /** Inflates the row view for viewType and keeps the child views the row needs. */
        protected abstract View createViewAndMapHolder(ViewGroup parent, int viewType);
    }
}
