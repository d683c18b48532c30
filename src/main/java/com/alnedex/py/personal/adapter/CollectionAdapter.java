/*
 * Lists Collection items with one CollectionView per row. The holder builds each view through
 * CollectionView_.build and later hands each bound item to that view's setData, which does all the
 * rendering.
 */
package com.alnedex.py.personal.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.alnedex.common.adapter.TRecyclerAdapter;
import com.alnedex.pd.entity.Collection;
import com.alnedex.py.view.CollectionView;
import com.alnedex.py.view.CollectionView_;

public class CollectionAdapter extends TRecyclerAdapter<Collection> {

    public CollectionAdapter(Context context) {
        super(context, ViewHolderDrugSearch.class);
    }

    public class ViewHolderDrugSearch extends ViewHolderObj {

        /**
         * Relies on holder.itemView being the CollectionView built in createViewAndMapHolder; a
         * different view type there would make this cast fail.
         */
        @Override
        protected void populateItemView(RecyclerView.ViewHolder holder, Collection collection, int position) {
            ((CollectionView) holder.itemView).setData(collection);
        }

        @Override
        protected View createViewAndMapHolder(ViewGroup parent, int viewType) {
            return CollectionView_.build(_context);
        }

    }
}
