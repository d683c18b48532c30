/*
 * Chat row for messages the patient sent, inflated from view_issue_detail_left. IssueDetailAdapter
 * builds it through IssueDetailLeftView_ when isPatient is true.
 */
package com.evdetec.patient.question.view;

import android.content.Context;
import android.util.AttributeSet;

import com.evdetec.patient.R;

import org.androidannotations.annotations.EViewGroup;

/**
 * No layout is named here, because the base constructor already inflates the layout from
 * initContentView.
 */
@EViewGroup
public class IssueDetailLeftView extends IssueDetailBaseView {
    public IssueDetailLeftView(Context context) {
        super(context);
    }

    public IssueDetailLeftView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public int initContentView() {
        return R.layout.view_issue_detail_left;
    }
}
