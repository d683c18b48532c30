/*
 * Adapter that fills a list with one DonutsCategoryView per KnowledgeType item, handing the item
 * to the view each time a row is shown.
 */
package com.evdetec.patient.donuts.adapter;

import android.content.Context;
import android.view.View;

import com.evdetec.patient.donuts.view.DonutsCategoryView;
import com.evdetec.patient.donuts.view.DonutsCategoryView_;
import com.alnedex.common.adapter.TAdapter;
import com.alnedex.pd.entity.KnowledgeType;

public class DonutsCategoryAdapter extends TAdapter<KnowledgeType> {

    public DonutsCategoryAdapter(Context context) {
        super(context, DonutsCategoryViewHolder.class);
    }

    /**
     * Row holder for TAdapter: createViewAndMapHolder supplies the row view, and populateItemView
     * binds data to it; the cast there relies on that view being a DonutsCategoryView.
     */
    class DonutsCategoryViewHolder extends TAdapter<KnowledgeType>.ViewHolderObj {

        @Override
        protected void populateItemView(View convertView, KnowledgeType data, int position) {
            ((DonutsCategoryView) convertView).setKnowledgeType(data);
        }

        @Override
        protected View createViewAndMapHolder() {
            // Rows come from the bound DonutsCategoryView_ build, so their child views are in
            // place before setKnowledgeType runs.
            return DonutsCategoryView_.build(_context);
        }

    }

}
