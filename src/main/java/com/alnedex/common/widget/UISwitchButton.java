/*
 * Draws an on/off switch in place of the platform's button drawable: onDraw fits a rounded track
 * into the padded area, coloured by isChecked(), and sets the white knob at the matching end,
 * while CompoundButton's own click handling flips the checked state and redraws.
 */
package com.alnedex.common.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.CompoundButton;

/**
 * An on/off switch: a rounded track, green when on and grey when off, with a white knob at the
 * right or left end. A tap toggles it and tells the OnCheckedChangeListener.
 */
public class UISwitchButton extends CompoundButton {

    private static final int COLOR_ON = 0xFF00C27E;
    private static final int COLOR_OFF = 0xFFDDDDDD;
    private static final int COLOR_KNOB = 0xFFFFFFFF;

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mTrack = new RectF();

    public UISwitchButton(Context context) {
        this(context, null);
    }

    public UISwitchButton(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public UISwitchButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Clearing the button drawable and background leaves onDraw as the only thing painted.
        setButtonDrawable(null);
        setBackground(null);
        setClickable(true);
    }

    private int dp(float value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Asks for 50 x 30 dp; resolveSize takes the parent's size under an exact spec and the
        // smaller of the two under an at-most spec.
        setMeasuredDimension(resolveSize(dp(50), widthMeasureSpec), resolveSize(dp(30), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float width = getWidth() - getPaddingLeft() - getPaddingRight();
        float height = getHeight() - getPaddingTop() - getPaddingBottom();
        // Keeps the track at least 1.6 times as wide as it is high; in a 50 x 30 dp area, 50 / 1.6
        // = 31.25, so the height stays 30.
        float trackHeight = Math.min(height, width / 1.6f);
        float top = getPaddingTop() + (height - trackHeight) / 2;
        mTrack.set(getPaddingLeft(), top, getPaddingLeft() + width, top + trackHeight);
        float radius = trackHeight / 2;
        mPaint.setColor(isChecked() ? COLOR_ON : COLOR_OFF);
        canvas.drawRoundRect(mTrack, radius, radius, mPaint);
        // The knob centre sits one track radius in from the end, so the knob fits inside the
        // rounded end with a 2 dp rim of track colour around it.
        float knobRadius = radius - dp(2);
        float knobX = isChecked() ? mTrack.right - radius : mTrack.left + radius;
        mPaint.setColor(COLOR_KNOB);
        canvas.drawCircle(knobX, mTrack.centerY(), knobRadius, mPaint);
    }
}
