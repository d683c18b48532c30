/*
 * Base for one chat bubble row. Each constructor asks the subclass for a layout id through
 * initContentView, inflates that layout into this view and finds the avatar and message views.
 * setData then picks the patient or doctor icon from the Issue according to who sent the message,
 * and shows the content as HTML only when the type is 1.
 */
package com.evdetec.patient.question.view;

import android.content.Context;
import android.text.Html;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evdetec.patient.R;
import com.evdetec.patient.question.entity.Issue;
import com.evdetec.patient.question.entity.IssueDetail;
import com.alnedex.common.utility.CommonUtility;
import com.alnedex.common.widget.image.ImageLoaderView;

public abstract class IssueDetailBaseView extends LinearLayout {
    public ImageLoaderView mUserAvatar;
    public TextView mTextMsg;

    public IssueDetailBaseView(Context context) {
        super(context);
        // Because this runs in the superclass constructor, a subclass's initContentView runs
        // before that subclass's own fields are set, so it may only return a constant.
        initView();
    }

    public IssueDetailBaseView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public void initView() {
        int id = initContentView();
        CommonUtility.UIUtility.inflate(id, this);

        // Both ids must exist in every subclass layout, or setData will hit a null view.
        mUserAvatar = (ImageLoaderView) findViewById(R.id.imageLoader_user_head);
        mTextMsg = (TextView) findViewById(R.id.chat_text);
    }

    public void setData(Issue mIssue, IssueDetail issueDetail) {

        if (issueDetail.isPatient()) {
            mUserAvatar.loadImage(mIssue.getPatientIcon());
        } else {
            mUserAvatar.loadImage(mIssue.getDoctorIcon());
        }

        // Type 1 is the only type whose content is rendered; any other value shows the fixed
        // fallback text instead.
        if (issueDetail.getType() == 1) {
            mTextMsg.setText(Html.fromHtml(issueDetail.getContent()));
        } else {
            mTextMsg.setText("当前版本不支持此消息类型");
        }
    }

    /**
     * Returns the layout to inflate, which must contain imageLoader_user_head and chat_text.
     */
    public abstract int initContentView();
}
