/*
 * Shows pump types with an icon and a description, highlighting the one that matches mType and
 * drawing divider lines by position. mType is shared by all holders. setPatientPumpType sets it
 * and refreshes the list, while each new holder reloads it from the stored user entity, replacing
 * the earlier value. The matching type gets its highlight picture and black text. Other types get
 * the plain picture and grey text, as do all types when mType is null.
 */
package com.evdetec.patient.medtronic.adapter;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.evdetec.patient.R;
import com.evdetec.patient.medtronic.entity.PumpType;
import com.alnedex.common.adapter.TAdapter;
import com.alnedex.common.utility.CommonUtility;
import com.alnedex.common.widget.image.ImageLoaderView;
import com.alnedex.pd.user.utility.UserUtility_;

public class PumpTypeAdapter extends TAdapter<PumpType> {

    /**
     * Null means no type is highlighted.
     */
    private Integer mType;

    public PumpTypeAdapter(Context con) {
        super(con, ViewHolderPumpType.class);
    }

    public void setPatientPumpType(Integer mType) {
        this.mType = mType;
        notifyDataSetChanged();
    }

    public class ViewHolderPumpType extends ViewHolderObj {
        private ImageLoaderView mImageLoaderView;
        View mTopLineView;
        View mLeftLineView;
        View mRightLineView;
        View mBottomLineView;
        private TextView mTextView;

        public ViewHolderPumpType() {
            super();
            // Runs each time a holder is created, so a value set through setPatientPumpType is
            // overwritten whenever a new row view is made.
            mType = UserUtility_.getInstance_(_context).getUserEntity().getMedtronicUserPumpType();
        }

        @Override
        protected void populateItemView(View convertView, PumpType type, int position) {
            mTextView.setText(type.getDescribe());
            // Logs the position and count on every bind.
            CommonUtility.DebugLog.e("mark", "position:" + position + ";count:" + getCount());
            if (mType != null) {
                if (mType == type.getType()) {
                    mImageLoaderView.loadImage(type.getHighlightPic());
                    mTextView.setTextColor(_context.getResources().getColor(R.color.black));
                } else {
                    mImageLoaderView.loadImage(type.getPic());
                    mTextView.setTextColor(_context.getResources().getColor(R.color.c_666));
                }
            } else {
                mImageLoaderView.loadImage(type.getPic());
                mTextView.setTextColor(_context.getResources().getColor(R.color.c_666));
            }
            // Top lines are always hidden. Odd positions hide both side lines and show a bottom
            // line unless they are the last item. Even positions show the right line and hide the
            // bottom line when they are among the last two items. With 5 items, positions 0 to 3
            // show a bottom line and 4 does not. With 6 items, 4 and 5 hide it.
            if (position % 2 != 0) {
                mRightLineView.setVisibility(View.GONE);
                mLeftLineView.setVisibility(View.GONE);
                if (position > getCount() - 2) {
                    mTopLineView.setVisibility(View.GONE);
                    mBottomLineView.setVisibility(View.GONE);
                } else {
                    mTopLineView.setVisibility(View.GONE);
                    mBottomLineView.setVisibility(View.VISIBLE);
                }
            } else {
                mLeftLineView.setVisibility(View.GONE);
                mRightLineView.setVisibility(View.VISIBLE);
                if (position >= getCount() - 2) {
                    mTopLineView.setVisibility(View.GONE);
                    mBottomLineView.setVisibility(View.GONE);
                } else {
                    mTopLineView.setVisibility(View.GONE);
                    mBottomLineView.setVisibility(View.VISIBLE);
                }
            }
        }

        @Override
        protected View createViewAndMapHolder() {
            View convertView = mInflater.inflate(R.layout.item_pump_type, null);
            mImageLoaderView = (ImageLoaderView) convertView.findViewById(R.id.image_icon);
            mTextView = (TextView) convertView.findViewById(R.id.text_title);
            mLeftLineView = convertView.findViewById(R.id.leftLine);
            mTopLineView = convertView.findViewById(R.id.topLine);
            mRightLineView = convertView.findViewById(R.id.rightLine);
            mBottomLineView = convertView.findViewById(R.id.bottomLine);
            return convertView;
        }
    }
}
