package com.alnedex.common.widget.pullrefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.alnedex.common.R;

/**
 * The strip shown above a list while it is pulled down (header) or below it while more rows load
 * (footer): a spinner and a line of text that follows the state.
 */
public class LoadingLayout extends LinearLayout {

    public enum State {
        /** Nothing going on. */
        RESET,
        /** Pulled, not far enough to refresh on release. */
        PULL_TO_REFRESH,
        /** Pulled far enough: releasing refreshes. */
        RELEASE_TO_REFRESH,
        /** Refreshing or loading. */
        REFRESHING,
        /** Everything is loaded. */
        NO_MORE_DATA
    }

    private final boolean mFooter;
    private final ProgressBar mProgressBar;
    private final TextView mHintView;
    private State mState = State.RESET;
    /** Text for NO_MORE_DATA given by setHintText, instead of the default one. */
    private CharSequence mHintText;

    public LoadingLayout(Context context) {
        this(context, null, false);
    }

    public LoadingLayout(Context context, AttributeSet attrs) {
        this(context, attrs, false);
    }

    public LoadingLayout(Context context, AttributeSet attrs, boolean footer) {
        super(context, attrs);
        mFooter = footer;
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER);
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12,
                getResources().getDisplayMetrics());
        setPadding(0, padding, 0, padding);
        int size = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20,
                getResources().getDisplayMetrics());
        mProgressBar = new ProgressBar(context);
        mProgressBar.setIndeterminate(true);
        LayoutParams progressParams = new LayoutParams(size, size);
        progressParams.rightMargin = padding / 2;
        addView(mProgressBar, progressParams);
        mHintView = new TextView(context);
        mHintView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        mHintView.setTextColor(0xff999999);
        addView(mHintView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        setState(State.RESET);
    }

    public State getState() {
        return mState;
    }

    public void setState(State state) {
        mState = state;
        mProgressBar.setVisibility(state == State.REFRESHING ? View.VISIBLE : View.GONE);
        switch (state) {
            case PULL_TO_REFRESH:
                mHintView.setText(R.string.ptr_pull_to_refresh);
                break;
            case RELEASE_TO_REFRESH:
                mHintView.setText(R.string.ptr_release_to_refresh);
                break;
            case REFRESHING:
                mHintView.setText(mFooter ? R.string.ptr_loading_more : R.string.ptr_refreshing);
                break;
            case NO_MORE_DATA:
                if (mHintText != null) {
                    mHintView.setText(mHintText);
                } else {
                    mHintView.setText(R.string.ptr_no_more_data);
                }
                break;
            default:
                mHintView.setText(mFooter ? R.string.ptr_pull_up_to_load : R.string.ptr_pull_to_refresh);
                break;
        }
    }

    /**
     * Shows text now, and keeps it as the text shown once everything is loaded.
     */
    public void setHintText(CharSequence text) {
        mHintText = text;
        mHintView.setText(text);
    }

    /** Height of the strip as laid out (0 before the first layout). */
    public int getContentSize() {
        return getHeight();
    }
}
