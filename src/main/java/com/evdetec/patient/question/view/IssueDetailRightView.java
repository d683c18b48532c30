/*
 * Chat row for messages not sent by the patient, inflated from view_issue_detail_right.
 * IssueDetailAdapter builds it through IssueDetailRightView_ whenever isPatient is false.
 */
package com.evdetec.patient.question.view;

import android.content.Context;
import android.util.AttributeSet;

import com.evdetec.patient.R;

import org.androidannotations.annotations.EViewGroup;

/**
 * No layout id is given, since IssueDetailBaseView inflates the layout returned by
 * initContentView.
 */
@EViewGroup
public class IssueDetailRightView extends IssueDetailBaseView {
    public IssueDetailRightView(Context context) {
        super(context);
    }

    public IssueDetailRightView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public int initContentView() {
        return R.layout.view_issue_detail_right;
    }
}
