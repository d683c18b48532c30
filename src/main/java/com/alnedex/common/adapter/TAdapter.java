package com.alnedex.common.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.alnedex.common.R;
import com.alnedex.common.application.BaseApplication;

import java.lang.reflect.Constructor;
import java.util.List;

/**
 * List adapter over a List. Each row is built by a fresh instance of the holder class given to the
 * constructor (an inner class of the adapter): createViewAndMapHolder makes the row view and keeps
 * its child views, populateItemView fills them for the row's item. The holder rides on the row
 * view, so recycled rows reuse it.
 */
public abstract class TAdapter<T> extends BaseAdapter {

    protected Context _context;
    protected LayoutInflater mInflater;
    /** The list shown; updateData keeps the caller's list itself, so its later changes show on notify. */
    protected List<T> _dataEntries;
    /** Position of the row being built or filled right now. */
    protected int position;
    protected BaseApplication mApplication;

    private Class<? extends ViewHolderObj> mHolderClass;

    public TAdapter(Context context, Class<? extends TAdapter<T>.ViewHolderObj> holderClass) {
        _context = context;
        mInflater = LayoutInflater.from(context);
        mHolderClass = holderClass;
    }

    public void updateData(List<T> list) {
        _dataEntries = list;
        notifyDataSetChanged();
    }

    /** Position of the row being built or filled right now. */
    public int getPosition() {
        return position;
    }

    @Override
    public int getCount() {
        return _dataEntries == null ? 0 : _dataEntries.size();
    }

    @Override
    public T getItem(int position) {
        return _dataEntries.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    @SuppressWarnings("unchecked")
    public View getView(int position, View convertView, ViewGroup parent) {
        this.position = position;
        ViewHolderObj holder;
        if (convertView == null || !(convertView.getTag(R.id.tag_view_holder) instanceof TAdapter.ViewHolderObj)) {
            holder = newHolder();
            convertView = holder.createViewAndMapHolder();
            convertView.setTag(R.id.tag_view_holder, holder);
        } else {
            holder = (ViewHolderObj) convertView.getTag(R.id.tag_view_holder);
        }
        holder.populateItemView(convertView, getItem(position), position);
        return convertView;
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

    /**
     * One row's views.
     */
    public abstract class ViewHolderObj {

        /** Fills the row's views with obj, the item at position. */
        protected abstract void populateItemView(View convertView, T obj, int position);

        /** Inflates the row view and keeps the child views the row needs. */
        protected abstract View createViewAndMapHolder();
    }
}
