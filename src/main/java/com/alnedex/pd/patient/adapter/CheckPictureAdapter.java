/*
 * Shows each exam record (Rcd) as a list row: its action time, its notes and a row of picture
 * thumbnails, with an edit button that carries the record. TAdapter is handed the
 * CheckPictureHolder class; createViewAndMapHolder builds and caches a row's views once, and
 * populateItemView refills them for whichever record the row shows. The holder is an inner class,
 * so it reads the adapter's context and listener directly.
 */
package com.alnedex.pd.patient.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alnedex.common.adapter.TAdapter;
import com.alnedex.common.utility.CommonUtility;
import com.alnedex.common.widget.ImageLoaderView;
import com.alnedex.pd.R;
import com.alnedex.pd.db.entity.Rcd;

import org.joda.time.DateTime;

/**
 * The exam records (检查单) with their pictures: the day and time of each, its notes and its
 * pictures in a row. The edit button (imageLoader_edit) carries the record (getObjFromView) and
 * goes to the listener given with setOnClickListener.
 */
public class CheckPictureAdapter extends TAdapter<Rcd> {

    /**
     * Read at the moment of each tap, not when a row is built, so a listener set after rows exist
     * still gets their taps; while null, taps do nothing.
     */
    private View.OnClickListener mOnClickListener;

    public CheckPictureAdapter(Context context) {
        super(context, CheckPictureHolder.class);
    }

    public void setOnClickListener(View.OnClickListener onClickListener) {
        mOnClickListener = onClickListener;
    }

    class CheckPictureHolder extends TAdapter<Rcd>.ViewHolderObj {

        private TextView mTextCheckTime;
        private TextView mTextCheckNotes;
        private LinearLayout mLayoutCheckPictures;
        private View mImageEdit;

        @Override
        protected void populateItemView(View convertView, Rcd obj, int position) {
            // The Joda pattern gives a 24-hour clock with minutes and no seconds.
            mTextCheckTime.setText(new DateTime(obj.getActionTime()).toString("yyyy-MM-dd HH:mm"));
            mTextCheckNotes.setText(obj.getNotes());
            // Notes that are null or empty are hidden, so no blank line is left in the row.
            mTextCheckNotes.setVisibility(TextUtils.isEmpty(obj.getNotes()) ? View.GONE : View.VISIBLE);
            // Rows are reused, so the earlier record's thumbnails must be cleared first or the new
            // ones would be appended after them.
            mLayoutCheckPictures.removeAllViews();
            String[] pictures = obj.getPictures();
            // A record with no pictures array keeps the cleared, empty strip.
            if (pictures != null) {
                // Converted from dp to pixels once per bind: 72 dp square thumbnails, each
                // followed by a 6 dp gap.
                int size = CommonUtility.UIUtility.dip2px(_context, 72);
                int margin = CommonUtility.UIUtility.dip2px(_context, 6);
                for (String picture : pictures) {
                    ImageLoaderView imageView = new ImageLoaderView(_context);
                    imageView.setScaleType(ImageLoaderView.ScaleType.CENTER_CROP);
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(size, size);
                    params.rightMargin = margin;
                    mLayoutCheckPictures.addView(imageView, params);
                    // The stored picture string goes through formatUrl before loading, and loading
                    // starts only once the view is in the strip.
                    imageView.loadImage(CommonUtility.ImageUtility.formatUrl(picture));
                }
            }
            // Rebinds the record to the edit button on every bind, because a reused row now shows
            // a different record; the listener reads it back from the view it is given.
            CommonUtility.UIUtility.setObj2View(mImageEdit, obj);
        }

        @Override
        protected View createViewAndMapHolder() {
            // Inflated without a parent, so any layout_ attributes on the item layout's root are
            // not applied.
            View convertView = mInflater.inflate(R.layout.item_pd_check_picture, null);
            mTextCheckTime = (TextView) convertView.findViewById(R.id.mTextCheckTime);
            mTextCheckNotes = (TextView) convertView.findViewById(R.id.mTextCheckNotes);
            mLayoutCheckPictures = (LinearLayout) convertView.findViewById(R.id.mLayoutCheckPictures);
            mImageEdit = convertView.findViewById(R.id.imageLoader_edit);
            // Set once per built row; it passes the edit button itself on, which is what carries
            // the record.
            mImageEdit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mOnClickListener != null) {
                        mOnClickListener.onClick(v);
                    }
                }
            });
            return convertView;
        }
    }
}
