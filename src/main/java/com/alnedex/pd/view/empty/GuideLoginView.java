/*
 * Builds a vertical layout from view_pd_guide_login, keeps its description text and login button,
 * and sends every button tap to the sign-in screen through IntentUtility.go2Login. Callers may
 * change the wording with setTextDesc and setBtnLoginText after construction.
 */
package com.alnedex.pd.view.empty;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alnedex.common.utility.CommonUtility;
import com.alnedex.pd.R;
import com.alnedex.pd.utility.IntentUtility;

/**
 * Stands where a signed-out user would see their own content: a line saying what signing in
 * gives, and a button that opens the sign-in screen.
 */
public class GuideLoginView extends LinearLayout implements View.OnClickListener {

    private final TextView mTextGuideDesc;
    private final Button mBtnGuideLogin;

    public GuideLoginView(Context context) {
        // Passes null attributes, so the two-argument constructor does all the setup.
        this(context, null);
    }

    public GuideLoginView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        // The layout must be inflated into this view before findViewById, or both fields would be
        // null and setting the listener would throw.
        CommonUtility.UIUtility.inflate(R.layout.view_pd_guide_login, this);
        mTextGuideDesc = (TextView) findViewById(R.id.mTextGuideDesc);
        mBtnGuideLogin = (Button) findViewById(R.id.mBtnGuideLogin);
        mBtnGuideLogin.setOnClickListener(this);
    }

    public void setTextDesc(String desc) {
        mTextGuideDesc.setText(desc);
    }

    public void setBtnLoginText(String text) {
        mBtnGuideLogin.setText(text);
    }

    @Override
    public void onClick(View v) {
        IntentUtility.go2Login(getContext());
    }
}
