/*
 * Binds score-history records to the rows of a RecyclerView through the shared TRecyclerAdapter
 * base. Each row is one ItemLayout that shows a logo, a description, an optional dotted date and a
 * signed amount. The record itself is stored as the row's tag.
 */
package com.evdetec.patient.integral.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.evdetec.patient.R;
import com.alnedex.common.adapter.TRecyclerAdapter;
import com.alnedex.common.utility.CommonUtility;
import com.alnedex.common.widget.ItemLayout;
import com.alnedex.pd.entity.ScoreRecord;

import org.joda.time.DateTime;

/**
 * 积分历史记录
 */
public class IntegralHistoryAdapter extends TRecyclerAdapter<ScoreRecord> {

    public IntegralHistoryAdapter(Context con) {
        // The holder's itemIntegralHistory field is assigned in createViewAndMapHolder and read in
        // populateItemView, so a row's view must be created before it is populated.
        super(con, HistoryHolder.class);
    }

    public class HistoryHolder extends ViewHolderObj {
        ItemLayout itemIntegralHistory;

        @Override
        protected void populateItemView(RecyclerView.ViewHolder holder, ScoreRecord integralHistory, int position) {
            // A null record sets nothing, so a recycled row keeps whatever an earlier record put
            // there.
            if (!CommonUtility.Utility.isNull(integralHistory)) {
                itemIntegralHistory.getImageLeft().setVisibility(View.VISIBLE);
                itemIntegralHistory.getImageLeft().loadImage(integralHistory.getCreditLogo(), R.drawable.icon_grey_logo);
                itemIntegralHistory.getTextLeft1().setText(integralHistory.getDescription());
                // With no create time, the date row is hidden.
                if (!CommonUtility.Utility.isNull(integralHistory.getCreateTime())) {
                    itemIntegralHistory.getTextLeft3().setVisibility(View.VISIBLE);
                    // The create time is wrapped in a Joda DateTime and printed as a four-digit
                    // year, two-digit month and two-digit day, separated by dots.
                    itemIntegralHistory.getTextLeft3().setText(new DateTime(integralHistory.getCreateTime()).toString("yyyy.MM.dd"));
                } else {
                    itemIntegralHistory.getTextLeft3().setVisibility(View.GONE);
                }
                // Only positive amounts get a prefix, because negative ints already print their
                // minus sign. For example, -20 shows "-20", 15 shows "+15", and 0 clears the text.
                if (integralHistory.getAmount() < 0) itemIntegralHistory.getTextRight2().setText("" + integralHistory.getAmount());
                else if (integralHistory.getAmount() > 0) itemIntegralHistory.getTextRight2().setText("+" + integralHistory.getAmount());
                else itemIntegralHistory.getTextRight2().setText(null);
                // Stores the bound record under tag_obj so that code holding the row view can read
                // back which record it shows.
                holder.itemView.setTag(R.id.tag_obj, integralHistory);
            }
        }

        @Override
        protected View createViewAndMapHolder(ViewGroup parent, int viewType) {
            // With a null parent, the row view gets no layout params from the RecyclerView. The
            // returned view becomes the row, and the ItemLayout inside it is kept for binding.
            View mConvertView = mInflater.inflate(R.layout.item_integral_history, null);
            itemIntegralHistory = (ItemLayout) mConvertView.findViewById(R.id.item_integral_history);
            return mConvertView;
        }

    }

}
