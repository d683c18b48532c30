/*
 * Shows the messages of one Issue as a chat list. Each IssueDetail gets a view type from
 * isPatient: patient messages use the left row and all others the right row. The holder builds the
 * matching view class and hands it the shared Issue together with the message.
 */
package com.evdetec.patient.question.adapter;

import android.content.Context;
import android.view.View;

import com.evdetec.patient.question.entity.Issue;
import com.evdetec.patient.question.entity.IssueDetail;
import com.evdetec.patient.question.view.IssueDetailBaseView;
import com.evdetec.patient.question.view.IssueDetailLeftView_;
import com.evdetec.patient.question.view.IssueDetailRightView_;
import com.alnedex.common.adapter.TAdapter;

public class IssueDetailAdapter extends TAdapter<IssueDetail> {

    public IssueDetailAdapter(Context context, Issue issue) {
        super(context, ViewHolderIssueDetail.class);
        // The Issue is kept for the whole list because each row takes its patient or doctor avatar
        // from it, not from the message.
        this.mIssue = issue;
    }

    private Issue mIssue;

    public static final int ITEM_LEFT = 0;
    public static final int ITEM_RIGHT = 1;

    @Override
    public int getItemViewType(int position) {
        IssueDetail issueDetail = getItem(position);

        if (issueDetail.isPatient()) {
            return ITEM_LEFT;
        } else {
            return ITEM_RIGHT;
        }
    }

    @Override
    public int getViewTypeCount() {
        // Must equal the number of distinct values getItemViewType returns, which are 0 and 1, so
        // rows are recycled only within their own type.
        return 2;
    }

    public class ViewHolderIssueDetail extends TAdapter<IssueDetail>.ViewHolderObj {

        @Override
        protected void populateItemView(View v, IssueDetail obj, int position) {
            // Both built classes extend IssueDetailBaseView, so this cast holds for either view
            // type.
            IssueDetailBaseView issueDetailBaseView = (IssueDetailBaseView) v;
            issueDetailBaseView.setData(mIssue, obj);
        }

        @Override
        protected View createViewAndMapHolder() {
            // The type is read at creation time, so a row reused for another item of the same type
            // already has the right class.
            int viewType = getItemViewType(getPosition());

            View v = null;
            // Only 0 or 1 can arrive here, so v is never left null.
            switch (viewType) {
                case ITEM_LEFT:
                    v = IssueDetailLeftView_.build(_context);
                    break;
                case ITEM_RIGHT:
                    v = IssueDetailRightView_.build(_context);
                    break;
            }

            return v;
        }
    }
}
