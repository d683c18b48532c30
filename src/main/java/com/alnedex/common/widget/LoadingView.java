package com.alnedex.common.widget;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

/**
 * The "please wait" veil of a screen: a spinner in the middle of the screen that also keeps
 * touches from reaching the screen while a request runs. {@link #show} puts it on the screen of
 * the given context, {@link #hide} takes it away.
 */
public class LoadingView extends FrameLayout {

    public LoadingView(Context context) {
        super(context);
        setClickable(true);
        int box = dp(72);
        FrameLayout frame = new FrameLayout(context);
        GradientDrawable background = new GradientDrawable();
        background.setColor(0x99000000);
        background.setCornerRadius(dp(8));
        frame.setBackground(background);
        ProgressBar progressBar = new ProgressBar(context);
        progressBar.setIndeterminate(true);
        frame.addView(progressBar, new LayoutParams(dp(36), dp(36), Gravity.CENTER));
        addView(frame, new LayoutParams(box, box, Gravity.CENTER));
    }

    private int dp(float value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }

    /** Shows the veil over the screen of context (an activity, or a view's context inside one). */
    public static void show(Context context) {
        ViewGroup content = findContent(context);
        if (content == null || find(content) != null) {
            return;
        }
        content.addView(new LoadingView(content.getContext()),
                new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    /** Takes the veil off the screen of context, if it is there. */
    public static void hide(Context context) {
        ViewGroup content = findContent(context);
        if (content == null) {
            return;
        }
        LoadingView view = find(content);
        if (view != null) {
            content.removeView(view);
        }
    }

    private static ViewGroup findContent(Context context) {
        while (context instanceof ContextWrapper && !(context instanceof Activity)) {
            context = ((ContextWrapper) context).getBaseContext();
        }
        if (!(context instanceof Activity)) {
            return null;
        }
        return (ViewGroup) ((Activity) context).getWindow().getDecorView().findViewById(android.R.id.content);
    }

    private static LoadingView find(ViewGroup content) {
        for (int i = 0; i < content.getChildCount(); i++) {
            if (content.getChildAt(i) instanceof LoadingView) {
                return (LoadingView) content.getChildAt(i);
            }
        }
        return null;
    }
}
