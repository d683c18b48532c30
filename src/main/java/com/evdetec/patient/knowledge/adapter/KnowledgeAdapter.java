/*
 * Adapter for the knowledge category list. createViewAndMapHolder inflates one row and keeps its
 * four views in the holder, and populateItemView fills them from a KnowledgeType for each
 * position.
 */
package com.evdetec.patient.knowledge.adapter;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.evdetec.patient.R;
import com.alnedex.common.adapter.TAdapter;
import com.alnedex.common.utility.CommonUtility;
import com.alnedex.common.widget.image.ImageLoaderView;
import com.alnedex.pd.entity.KnowledgeType;

/**
 * Rows of the knowledge category list: picture, name, description, and a "new" mark on a
 * category whose articles the user has not opened yet (opening one stores true under the
 * category's id).
 */
public class KnowledgeAdapter extends TAdapter<KnowledgeType> {

    public KnowledgeAdapter(Context context) {
        super(context, ViewHolderKnowledge.class);
    }

    public class ViewHolderKnowledge extends ViewHolderObj {
        ImageLoaderView mImageIcon;
        TextView mTextName;
        TextView mTextDesc;
        View mViewNew;

        @Override
        protected void populateItemView(View convertView, KnowledgeType knowledgeType, int position) {
            mImageIcon.loadImage(knowledgeType.picUrl);
            mTextName.setText(knowledgeType.name);
            mTextDesc.setText(knowledgeType.description);
            // The mark depends on a boolean kept in shared preferences under the category id. With
            // nothing stored, the default false shows the mark, and only a stored true hides it.
            boolean opened = CommonUtility.SharedPreferencesUtility.getBoolean(_context, knowledgeType.id, false);
            mViewNew.setVisibility(opened ? View.GONE : View.VISIBLE);
        }

        @Override
        protected View createViewAndMapHolder() {
            // The row is inflated with no parent, so the layout root's own layout attributes are
            // not applied, and the list supplies the row's layout params.
            View view = mInflater.inflate(R.layout.item_knowledge_type, null);
            mImageIcon = (ImageLoaderView) view.findViewById(R.id.image_knowledge_icon);
            mTextName = (TextView) view.findViewById(R.id.text_knowledge_name);
            mTextDesc = (TextView) view.findViewById(R.id.text_knowledge_desc);
            mViewNew = view.findViewById(R.id.view_knowledge_new);
            return view;
        }
    }
}
