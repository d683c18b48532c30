package com.alnedex.pd.patient.adapter;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.alnedex.common.adapter.TAdapter;
import com.alnedex.common.utility.CommonUtility;
import com.alnedex.pd.R;
import com.alnedex.pd.patient.entity.SpecialityAndCity;

/**
 * The rows of a doctor filter list: one province (or city) or one speciality each, by its name.
 * The row carries its entry (getObjFromView, and the tag_obj tag) and a tap on it goes to the
 * listener given, if any.
 */
public class LocationDataAdapter extends TAdapter<SpecialityAndCity> {

    private final View.OnClickListener mOnClickListener;

    /** Rows without a tap listener: the list's item click reads the row's entry (tag_obj). */
    public LocationDataAdapter(Context context) {
        this(context, null);
    }

    public LocationDataAdapter(Context context, View.OnClickListener onClickListener) {
        super(context, LocationHolder.class);
        mOnClickListener = onClickListener;
    }

    class LocationHolder extends TAdapter<SpecialityAndCity>.ViewHolderObj {

        private TextView mTextLocationName;

        @Override
        protected void populateItemView(View convertView, SpecialityAndCity obj, int position) {
            CommonUtility.UIUtility.setObj2View(convertView, obj);
            convertView.setTag(R.id.tag_obj, obj);
            mTextLocationName.setText(obj.name);
        }

        @Override
        protected View createViewAndMapHolder() {
            View convertView = mInflater.inflate(R.layout.item_pd_location_data, null);
            mTextLocationName = (TextView) convertView.findViewById(R.id.mTextLocationName);
            if (mOnClickListener != null) {
                convertView.setOnClickListener(mOnClickListener);
            }
            return convertView;
        }
    }
}
