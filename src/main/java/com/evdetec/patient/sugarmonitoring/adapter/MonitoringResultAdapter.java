package com.evdetec.patient.sugarmonitoring.adapter;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.evdetec.patient.R;
import com.evdetec.patient.sugarmonitoring.entity.Monitor;
import com.alnedex.common.adapter.TAdapter;

import java.util.ArrayList;

public class MonitoringResultAdapter extends TAdapter<Monitor> {


    ArrayList<Monitor> mData = new ArrayList<>();

    /**
     * The holder class for the view obj
     * Make the row view appear
     */
    class ResultViewHolder extends ViewHolderObj {
        TextView mTextEvaluationTitle;
        TextView mTextEvaluationPersonal;

        public ResultViewHolder() {
            super();
        }

        /**
         * Called when an item view is to be populated with data.
         *
         * @param convertView {@link View} which should be populated
         * @param position    between 0 and {@link #getCount()}-1 which is passed into {@link #populateItemView}
         */
        @Override
        protected void populateItemView(View convertView, final Monitor data,
                                        final int position) {
            mTextEvaluationTitle.setText("title");
            mTextEvaluationPersonal.setText("self");
        }

        /**
         * Create a brand new view and map its child views into this holder.
         *
         * @return the newly created view
         */
        @Override
        protected View createViewAndMapHolder() {
            View convertView = null;
            convertView = mInflater.inflate(R.layout.item_sugargoal_evaluation_result, null);
            mTextEvaluationTitle = (TextView) convertView.findViewById(R.id.text_evaluation_title);
            mTextEvaluationPersonal = (TextView) convertView.findViewById(R.id.text_evaluation_personal);
            return convertView;
        }
    }


    public MonitoringResultAdapter(Context context, ArrayList<Monitor> data) {
        super(context, ResultViewHolder.class);
        mData = data;
    }

    public void updateData(){
        if (mData.size() > 0) {
            _dataEntries = mData;
            notifyDataSetChanged();
        }
    }
}
