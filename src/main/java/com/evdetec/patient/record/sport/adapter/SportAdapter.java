/*
 * List adapter that shows each Sport's name and its energy use per half hour. The base TAdapter
 * works with SportViewHolder, whose createViewAndMapHolder inflates item_sport and caches two text
 * views, and populateItemView fills them for each item.
 */
package com.evdetec.patient.record.sport.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.evdetec.patient.R;
import com.alnedex.common.adapter.TAdapter;
import com.alnedex.pd.db.entity.Sport;

@SuppressLint("InflateParams")
public class SportAdapter extends TAdapter<Sport> {

    public SportAdapter(Context con) {
        super(con, SportViewHolder.class);
    }

    class SportViewHolder extends ViewHolderObj {

        public SportViewHolder() {
        }

        public TextView mTextName;
        public TextView mTextConsume;

        @Override
        protected void populateItemView(View convertView, Sport item, int position) {
            try {
                mTextName.setText(item.getName());
                //每30分钟消耗的千卡 = kal_rate乘以1800
                int ja = (int)(Double.parseDouble(item.getKal_rate()) * 1800.0);
                mTextConsume.setText(ja + "千卡/30分钟");
            } catch (Exception e) {
                // A null or non-numeric kal_rate ends up here; the name stays set and the
                // consumption text is blanked instead of keeping an earlier value.
                mTextConsume.setText("");
                e.printStackTrace();
            }

        }

        @Override
        protected View createViewAndMapHolder() {
            View inflate = mInflater.inflate(R.layout.item_sport, null);
            mTextName = (TextView) inflate.findViewById(R.id.text_sport_name);
            mTextConsume = (TextView) inflate.findViewById(R.id.text_sport_consume);
            return inflate;
        }

    }
}
