/*
 * Binds knowledge items into item_medtronic_recycle_list rows for a RecyclerView, showing a title,
 * an image and a publish date. Views are looked up once when a holder is created and reused for
 * every item bound to it.
 */
package com.evdetec.patient.medtronic.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evdetec.patient.R;
import com.alnedex.common.adapter.TRecyclerAdapter;
import com.alnedex.common.widget.image.ImageLoaderView;
import com.alnedex.pd.entity.KnowledgeInfo;

public class MedtronicRecycleListAdapter extends TRecyclerAdapter<KnowledgeInfo> {

    public MedtronicRecycleListAdapter(Context context) {
        super(context, ViewHolder.class);
    }

    public class ViewHolder extends ViewHolderObj {
        private TextView mTextTags;
        private TextView mTextTitle;
        private ImageLoaderView mImageLoaderTypePic;

        @Override
        protected void populateItemView(RecyclerView.ViewHolder viewHolder, KnowledgeInfo item, int position) {
            mTextTitle.setText(item.title);
            mImageLoaderTypePic.loadImage(item.picUrl);
            // The date is formatted as four-digit year, month and day separated by dots. When the
            // method returns the string "0", the tag is hidden. The other branch restores
            // visibility because holders are reused.
            if (item.getPublishTime("yyyy.MM.dd").equals("0")) {
                mTextTags.setVisibility(View.GONE);
            } else {
                mTextTags.setVisibility(View.VISIBLE);
                mTextTags.setText(item.getPublishTime("yyyy.MM.dd"));
            }
        }

        @Override
        protected View createViewAndMapHolder(ViewGroup parent, int viewType) {
            View convertView = mInflater.inflate(R.layout.item_medtronic_recycle_list, null);
            mTextTags = (TextView) convertView.findViewById(R.id.text_tags);
            mTextTitle = (TextView) convertView.findViewById(R.id.text_title);
            mImageLoaderTypePic = (ImageLoaderView) convertView.findViewById(R.id.imageLoader_type_pic);
            return convertView;
        }
    }
}
