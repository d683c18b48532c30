package com.evdetec.patient.access.register.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

/**
 * A row of step marks joined by lines, for a wizard: the steps before the current one show the
 * complete icon, the current one the attention icon, the later ones the default icon. The line
 * up to the current step has the completed colour, the rest the uncompleted colour. The setters
 * return the view, so they chain.
 */
public class UserInfoCompleteStepView extends View {

    private int mStepNum;
    private int mComplectingPosition;
    private int mCompletedLineColor = 0xFFCCCCCC;
    private int mUnCompletedLineColor = 0xFFCCCCCC;
    private Drawable mCompleteIcon;
    private Drawable mDefaultIcon;
    private Drawable mAttentionIcon;

    private final Paint mLinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /** Size of the step marks. */
    private final int mIconSize;
    /** Size of the current step's mark. */
    private final int mAttentionIconSize;

    public UserInfoCompleteStepView(Context context) {
        this(context, null);
    }

    public UserInfoCompleteStepView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        mIconSize = (int) (10 * density);
        mAttentionIconSize = (int) (16 * density);
        mLinePaint.setStrokeWidth(Math.max(1, density));
    }

    public UserInfoCompleteStepView setStepNum(int stepNum) {
        mStepNum = stepNum;
        invalidate();
        return this;
    }

    /** The current step, counted from 0. */
    public UserInfoCompleteStepView setComplectingPosition(int complectingPosition) {
        mComplectingPosition = complectingPosition;
        invalidate();
        return this;
    }

    public UserInfoCompleteStepView setCompletedLineColor(int completedLineColor) {
        mCompletedLineColor = completedLineColor;
        invalidate();
        return this;
    }

    public UserInfoCompleteStepView setUnCompletedLineColor(int unCompletedLineColor) {
        mUnCompletedLineColor = unCompletedLineColor;
        invalidate();
        return this;
    }

    public UserInfoCompleteStepView setCompleteIcon(Drawable completeIcon) {
        mCompleteIcon = completeIcon;
        invalidate();
        return this;
    }

    public UserInfoCompleteStepView setDefaultIcon(Drawable defaultIcon) {
        mDefaultIcon = defaultIcon;
        invalidate();
        return this;
    }

    public UserInfoCompleteStepView setAttentionIcon(Drawable attentionIcon) {
        mAttentionIcon = attentionIcon;
        invalidate();
        return this;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec);
        int wanted = mAttentionIconSize + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(width, resolveSize(wanted, heightMeasureSpec));
    }

    /** Centre x of step i: the steps share the width, each in the middle of its part. */
    private float centerX(int i) {
        float part = (getWidth() - getPaddingLeft() - getPaddingRight()) / (float) mStepNum;
        return getPaddingLeft() + part * (i + 0.5f);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mStepNum <= 0) {
            return;
        }
        float centerY = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;

        for (int i = 0; i + 1 < mStepNum; i++) {
            mLinePaint.setColor(i < mComplectingPosition ? mCompletedLineColor : mUnCompletedLineColor);
            canvas.drawLine(centerX(i), centerY, centerX(i + 1), centerY, mLinePaint);
        }

        for (int i = 0; i < mStepNum; i++) {
            Drawable icon;
            int size;
            if (i < mComplectingPosition) {
                icon = mCompleteIcon;
                size = mIconSize;
            } else if (i == mComplectingPosition) {
                icon = mAttentionIcon;
                size = mAttentionIconSize;
            } else {
                icon = mDefaultIcon;
                size = mIconSize;
            }
            if (icon == null) {
                continue;
            }
            int left = (int) (centerX(i) - size / 2f);
            int top = (int) (centerY - size / 2f);
            icon.setBounds(left, top, left + size, top + size);
            icon.draw(canvas);
        }
    }
}
