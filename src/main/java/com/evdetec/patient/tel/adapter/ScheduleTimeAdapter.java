/*
 * Shows ScheduleTime slots as grid cells, where each cell shows the slot's start time, grey when
 * the slot is taken and blank for padding entries whose id is -1. The constructor hands the holder
 * class to TAdapter, and the holder inflates each cell and fills it from one entity.
 */
package com.evdetec.patient.tel.adapter;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.evdetec.patient.R;
import com.evdetec.patient.tel.entity.ScheduleTime;
import com.alnedex.common.adapter.TAdapter;

public class ScheduleTimeAdapter extends TAdapter<ScheduleTime> {

    public ScheduleTimeAdapter(Context con) {
        super(con, ViewHolderScheduleTime.class);
    }

    public class ViewHolderScheduleTime extends ViewHolderObj {

        TextView mTextDate;

        @Override
        protected void populateItemView(View convertView, ScheduleTime entity,
                                        int position) {
            // isOrdered is true only for ordered codes 1 and 3, and those cells get the c_999
            // colour; every other code gets c_333333.
            if(entity.isOrdered()){
                mTextDate.setTextColor(_context.getResources().getColor(R.color.c_999));
            }else{
                mTextDate.setTextColor(_context.getResources().getColor(R.color.c_333333));
            }

            // An id of -1 marks the padding entries YuYueTimeDialogFragment appends to fill the
            // grid, so their text is set to null and the cell stays empty.
            if(entity.getId()!= -1){
                mTextDate.setText(entity.getStartTime());
            }else{
                mTextDate.setText(null);
            }
        }

        @Override
        protected View createViewAndMapHolder() {
            View convertView = mInflater.inflate(R.layout.item_schedule_time,
                    null);
            // populateItemView writes to mTextDate, so it depends on this lookup in the same
            // holder having run first.
            mTextDate = (TextView) convertView.findViewById(R.id.text_date);
            return convertView;
        }

    }


}
