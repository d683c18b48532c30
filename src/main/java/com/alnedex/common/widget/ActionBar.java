package com.alnedex.common.widget;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alnedex.common.R;
import com.alnedex.common.widget.image.ImageLoaderView;

/**
 * The title bar of a screen: on the left a back button (arrow and an optional text, id
 * R.id.ll_nav_left), the title in the middle (with an optional image beside it, id
 * R.id.ll_nav_center) and on the right an optional text or image button (id R.id.ll_nav_right,
 * hidden until it is given a text or an image). A line runs along the bottom.
 * <p>
 * Until a screen sets its own listeners, the back button goes back and the right button reports
 * to the host activity's onClick when the activity is a View.OnClickListener.
 */
public class ActionBar extends RelativeLayout {

    private LinearLayout mLayoutNavLeft;
    private ImageLoaderView mImageNavLeft;
    private TextView mTextNavLeft;
    private LinearLayout mLayoutNavCenter;
    private TextView mTextNavCenter;
    private ImageLoaderView mImageNavCenter;
    private LinearLayout mLayoutNavRight;
    private TextView mTextNavRight;
    private ImageLoaderView mImageNavRight;
    private View mViewBottomLine;

    public ActionBar(Context context) {
        this(context, null);
    }

    public ActionBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ActionBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        LayoutInflater.from(context).inflate(R.layout.view_common_action_bar, this, true);
        if (getBackground() == null) {
            setBackgroundColor(Color.WHITE);
        }
        mLayoutNavLeft = (LinearLayout) findViewById(R.id.ll_nav_left);
        mImageNavLeft = (ImageLoaderView) findViewById(R.id.img_nav_left);
        mTextNavLeft = (TextView) findViewById(R.id.text_nav_left);
        mLayoutNavCenter = (LinearLayout) findViewById(R.id.ll_nav_center);
        mTextNavCenter = (TextView) findViewById(R.id.text_nav_center);
        mImageNavCenter = (ImageLoaderView) findViewById(R.id.img_nav_center);
        mLayoutNavRight = (LinearLayout) findViewById(R.id.ll_nav_right);
        mTextNavRight = (TextView) findViewById(R.id.text_nav_right);
        mImageNavRight = (ImageLoaderView) findViewById(R.id.img_nav_right);
        mViewBottomLine = findViewById(R.id.view_nav_bottom_line);

        final Activity activity = findActivity(context);
        if (activity != null) {
            mLayoutNavLeft.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    activity.onBackPressed();
                }
            });
            if (activity instanceof OnClickListener) {
                mLayoutNavRight.setOnClickListener((OnClickListener) activity);
            }
        }
    }

    private static Activity findActivity(Context context) {
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) {
                return (Activity) context;
            }
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }

    /** The title in the middle. */
    public void setNavTitle(CharSequence title) {
        mTextNavCenter.setText(title);
    }

    /** A text beside the back arrow, e.g. the day a record screen is about. */
    public void setNavBackTitle(CharSequence title) {
        mTextNavLeft.setText(title);
        mTextNavLeft.setVisibility(TextUtils.isEmpty(title) ? GONE : VISIBLE);
    }

    /** A text on the left button (used with {@link #hideNavLeftImage()} for a text-only button). */
    public void setTextNavLeft(CharSequence text) {
        mLayoutNavLeft.setVisibility(VISIBLE);
        mTextNavLeft.setText(text);
        mTextNavLeft.setVisibility(VISIBLE);
    }

    /** Shows the right button with this text. */
    public void setTextNavRight(CharSequence text) {
        mLayoutNavRight.setVisibility(VISIBLE);
        mTextNavRight.setText(text);
        mTextNavRight.setVisibility(VISIBLE);
    }

    /** Shows the right button with this image. */
    public void setImageNavRightResource(int resId) {
        mLayoutNavRight.setVisibility(VISIBLE);
        mImageNavRight.loadLocalDrawable(resId);
        mImageNavRight.setVisibility(VISIBLE);
    }

    /** An image beside the title, e.g. an arrow telling the title opens a choice. */
    public void setImageNavCenterResource(int resId) {
        mImageNavCenter.loadLocalDrawable(resId);
        mImageNavCenter.setVisibility(VISIBLE);
    }

    /** Replaces the back arrow by an SVG picture from res/raw. */
    public void setImageNavLeftSVG(int rawResId) {
        mImageNavLeft.loadSVGDrawable(rawResId);
        mImageNavLeft.setVisibility(VISIBLE);
    }

    public void hideNavLeft() {
        mLayoutNavLeft.setVisibility(INVISIBLE);
    }

    public void showNavLeft() {
        mLayoutNavLeft.setVisibility(VISIBLE);
    }

    /** Hides the back arrow, keeping the left text. */
    public void hideNavLeftImage() {
        mImageNavLeft.setVisibility(GONE);
    }

    public void hideNavRight() {
        mLayoutNavRight.setVisibility(GONE);
    }

    public void hideBottomLine() {
        mViewBottomLine.setVisibility(GONE);
    }

    public LinearLayout getNavLeftLayout() {
        return mLayoutNavLeft;
    }

    public LinearLayout getNavCenterLayout() {
        return mLayoutNavCenter;
    }

    public LinearLayout getNavRightLayout() {
        return mLayoutNavRight;
    }

    public ImageLoaderView getImageNavLeft() {
        return mImageNavLeft;
    }

    public ImageLoaderView getImageNavCenter() {
        return mImageNavCenter;
    }

    public TextView getNavTextCenter() {
        return mTextNavCenter;
    }

    public TextView getNavTextRight() {
        return mTextNavRight;
    }
}
