package com.alnedex.pd.view;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alnedex.common.utility.CommonUtility;
import com.alnedex.pd.R;
import com.alnedex.pd.entity.CommonError;

/**
 * An empty or error page: an icon, a title and a description, and below them the error's own
 * view (e.g. a button leading on), if it has one.
 */
public class CommonErrorView extends LinearLayout {

    private final ImageView mImageError;
    private final TextView mTextErrorTitle;
    private final TextView mTextErrorDesc;
    private final LinearLayout mLayoutErrorExtra;

    public CommonErrorView(Context context) {
        super(context);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER_HORIZONTAL);
        CommonUtility.UIUtility.inflate(R.layout.view_pd_common_error, this);
        mImageError = (ImageView) findViewById(R.id.mImageError);
        mTextErrorTitle = (TextView) findViewById(R.id.mTextErrorTitle);
        mTextErrorDesc = (TextView) findViewById(R.id.mTextErrorDesc);
        mLayoutErrorExtra = (LinearLayout) findViewById(R.id.mLayoutErrorExtra);
    }

    /**
     * Replaces what container shows by a page showing error, and makes container visible.
     */
    public static void addErrorView(Context context, ViewGroup container, CommonError error) {
        CommonErrorView errorView = new CommonErrorView(context);
        errorView.setError(error);
        container.removeAllViews();
        container.addView(errorView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        container.setVisibility(VISIBLE);
    }

    /** Shows error: centred in the page, or from the top when it is not to be centred. */
    public void setError(CommonError error) {
        setGravity(error.isCenterVertical() ? Gravity.CENTER : Gravity.CENTER_HORIZONTAL);
        mImageError.setImageResource(error.getIconRes());
        mTextErrorTitle.setText(error.getTitle());
        mTextErrorDesc.setText(error.getDescription());
        mLayoutErrorExtra.removeAllViews();
        View extra = error.getView();
        if (extra != null) {
            if (extra.getParent() != null) {
                ((ViewGroup) extra.getParent()).removeView(extra);
            }
            mLayoutErrorExtra.addView(extra);
        }
    }
}
