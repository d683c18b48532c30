/*
 * Binds each Issue in a list to a row inflated from item_issue. The holder inflates the row and
 * caches its ItemLayout, then for each item fills the left image with the doctor icon, the first
 * text with the title and the third text with the info rendered as HTML.
 */
package com.evdetec.patient.question.adapter;

import android.content.Context;
import android.text.Html;
import android.view.View;

import com.evdetec.patient.R;
import com.evdetec.patient.question.entity.Issue;
import com.alnedex.common.adapter.TAdapter;
import com.alnedex.common.utility.CommonUtility;
import com.alnedex.common.widget.ItemLayout;

public class IssueAdapter extends TAdapter<Issue> {

    public IssueAdapter(Context context) {
        super(context, ViewHolderIssue.class);
    }

    public class ViewHolderIssue extends TAdapter<Issue>.ViewHolderObj {

        ItemLayout mItemLayout;

        @Override
        protected void populateItemView(View v, Issue obj, int type) {

            // Stores the Issue on the row view, the same mechanism that getObjFromView reads back
            // elsewhere in this package.
            CommonUtility.UIUtility.setObj2View(v, obj);

            mItemLayout.getImageLeft().loadImage(obj.getDoctorIcon());

            mItemLayout.getTextLeft1().setText(obj.getTitle());

            mItemLayout.getTextLeft3().setText(Html.fromHtml(obj.getInfo()));

        }

        @Override
        protected View createViewAndMapHolder() {
            View v = mInflater.inflate(R.layout.item_issue, null);

            // populateItemView dereferences mItemLayout, so it must be found here when the row is
            // created.
            mItemLayout = (ItemLayout) v.findViewById(R.id.item_layout);

            return v;
        }
    }
}
