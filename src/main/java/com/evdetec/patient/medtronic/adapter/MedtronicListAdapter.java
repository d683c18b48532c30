/*
 * Binds knowledge items to rows inflated from item_pump_list, showing an image, title, read count
 * and an optional category label. Each holder inflates its row and caches its views once in
 * createViewAndMapHolder. populateItemView then refills those cached views for whichever item the
 * row currently shows.
 */
package com.evdetec.patient.medtronic.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.evdetec.patient.R;
import com.alnedex.common.adapter.TAdapter;
import com.alnedex.common.widget.image.ImageLoaderView;
import com.alnedex.pd.entity.KnowledgeInfo;

public class MedtronicListAdapter extends TAdapter<KnowledgeInfo> {
    public MedtronicListAdapter(Context con) {
        super(con, ViewHolder.class);
    }

    public class ViewHolder extends ViewHolderObj {
        private ImageLoaderView mImageTypePic;
        private TextView mTextCategory;
        private TextView mTextTitle;
        private TextView mTextCount;
        private View mViewLine;

        @Override
        protected void populateItemView(View convertView, KnowledgeInfo knowledgeInfo, int position) {
            mImageTypePic.loadImage(knowledgeInfo.picUrl);
            mTextTitle.setText(knowledgeInfo.title);
            mTextCount.setText(knowledgeInfo.readCount);
            // Rows are reused, so the label is made visible again explicitly. A null or empty
            // category hides it.
            if (!TextUtils.isEmpty(knowledgeInfo.categoryName)) {
                mTextCategory.setText(knowledgeInfo.categoryName);
                mTextCategory.setVisibility(View.VISIBLE);
            } else {
                mTextCategory.setVisibility(View.GONE);
            }
        }

        @Override
        protected View createViewAndMapHolder() {
            // Inflating with a null parent means the row root's layout parameters from the XML are
            // not applied.
            View convertView = mInflater.inflate(R.layout.item_pump_list, null);
            mImageTypePic = (ImageLoaderView) convertView.findViewById(R.id.imageLoader_type_pic);
            mTextTitle = (TextView) convertView.findViewById(R.id.text_title);
            mTextCategory = (TextView) convertView.findViewById(R.id.text_category);
            mTextCount = (TextView) convertView.findViewById(R.id.tv_count);
            mViewLine = convertView.findViewById(R.id.view_line);
            return convertView;
        }
    }
}
