package com.alnedex.pd.sns.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alnedex.pd.R;
import com.alnedex.pd.chat.entity.UserTags;

import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.ViewById;

/**
 * A user's label beside their name: the label's text in its colour, framed in the same colour.
 */
@EViewGroup(R.layout.view_pd_sns_comment_label)
public class SNSCommentLabelView extends LinearLayout {

    @ViewById
    TextView mTextLabel;

    public SNSCommentLabelView(Context context) {
        super(context);
    }

    /** Shows the tag: its name, in its colour (RRGGBB). */
    public void setLabel(UserTags userTags) {
        int color = Color.parseColor("#" + userTags.color);
        mTextLabel.setText(userTags.name);
        mTextLabel.setTextColor(color);
        GradientDrawable frame = new GradientDrawable();
        frame.setCornerRadius(getResources().getDisplayMetrics().density * 3);
        frame.setStroke(Math.max(1, (int) getResources().getDisplayMetrics().density), color);
        mTextLabel.setBackground(frame);
    }
}
