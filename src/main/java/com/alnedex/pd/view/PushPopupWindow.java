package com.alnedex.pd.view;

import android.content.Context;
import android.content.Intent;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alnedex.common.utility.CommonUtility;
import com.alnedex.pd.R;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.ViewById;

/**
 * A notice laid over the top of the current screen: a line of text that opens the screen named by
 * its class name when tapped, and a close button. Either one takes the notice away.
 */
@EViewGroup(R.layout.view_pd_push_popup)
public class PushPopupWindow extends LinearLayout {

    @ViewById
    TextView mTextPushContent;

    private final String mActivityClassName;
    private final String mContent;

    /**
     * activityClassName is the full name of the activity to open (e.g. a generated "Foo_"); content
     * is the text shown.
     */
    public PushPopupWindow(Context context, String activityClassName, String content) {
        super(context);
        setGravity(Gravity.CENTER_VERTICAL);
        setBackgroundResource(R.color.pd_view_theme);
        mActivityClassName = activityClassName;
        mContent = content;
    }

    @AfterViews
    void afterViews() {
        mTextPushContent.setText(mContent);
    }

    /** Lays the notice over the top of the context's activity. */
    public void show() {
        setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP));
        CommonUtility.UIUtility.addView(getContext(), this, R.anim.push_up_in);
    }

    @Click(R.id.mTextPushContent)
    void onContentClick() {
        Intent intent = new Intent();
        intent.setClassName(getContext(), mActivityClassName);
        getContext().startActivity(intent);
        CommonUtility.UIUtility.removeView(getContext(), this);
    }

    @Click(R.id.mImagePushClose)
    void onCloseClick() {
        CommonUtility.UIUtility.removeView(getContext(), this);
    }
}
