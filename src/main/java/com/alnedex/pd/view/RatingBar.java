package com.alnedex.pd.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.alnedex.pd.R;

/**
 * Five stars, the first N of them filled (a half star for a .5 rating). Touching or dragging
 * over the stars sets the count to the star under the finger and tells the rating listener,
 * unless the layout makes the bar an indicator only (android:isIndicator="true").
 */
public class RatingBar extends View {

    public static final int STAR_COUNT = 5;

    private static final int COLOR_FILLED = 0xFFFFB400;
    private static final int COLOR_EMPTY = 0xFFDDDDDD;

    /**
     * Told the new whole star count after a touch has changed it.
     */
    public interface OnRatingChangeListener {
        void onRatingChange(int RatingCount);
    }

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path mStarPath = new Path();
    private final int mStarGap;
    private final boolean mIsIndicator;
    private float mStar;
    private OnRatingChangeListener mOnRatingChangeListener;

    public RatingBar(Context context) {
        this(context, null);
    }

    public RatingBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RatingBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mPaint.setStyle(Paint.Style.FILL);
        mStarGap = dp(4);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.PdRatingBar);
        mIsIndicator = a.getBoolean(R.styleable.PdRatingBar_android_isIndicator, false);
        a.recycle();
    }

    public void setOnRatingChangeListener(OnRatingChangeListener listener) {
        mOnRatingChangeListener = listener;
    }

    /** Shows star filled stars, from 0 to 5; a fraction of .5 or more shows half a star. */
    public void setStar(float star) {
        mStar = Math.max(0, Math.min(STAR_COUNT, star));
        invalidate();
    }

    /** The number of whole stars filled. */
    public int getStartCount() {
        return (int) mStar;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int starSize = dp(16);
        int width = resolveSize(getPaddingLeft() + getPaddingRight() + STAR_COUNT * starSize + (STAR_COUNT - 1) * mStarGap, widthMeasureSpec);
        int height = resolveSize(getPaddingTop() + getPaddingBottom() + starSize, heightMeasureSpec);
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float size = getStarSize();
        float top = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom() - size) / 2;
        for (int i = 0; i < STAR_COUNT; i++) {
            float left = getPaddingLeft() + i * (size + mStarGap);
            buildStar(left, top, size);
            mPaint.setColor(COLOR_EMPTY);
            canvas.drawPath(mStarPath, mPaint);
            float fill = Math.min(1f, mStar - i);
            if (fill >= 0.5f) {
                mPaint.setColor(COLOR_FILLED);
                canvas.save();
                canvas.clipRect(left, top, left + (fill >= 1f ? size : size / 2), top + size);
                canvas.drawPath(mStarPath, mPaint);
                canvas.restore();
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (mIsIndicator || !isEnabled()) {
            return false;
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
            case MotionEvent.ACTION_UP:
                float size = getStarSize();
                int count = (int) Math.ceil((event.getX() - getPaddingLeft()) / (size + mStarGap));
                count = Math.max(0, Math.min(STAR_COUNT, count));
                if (mStar != count) {
                    setStar(count);
                    if (mOnRatingChangeListener != null) {
                        mOnRatingChangeListener.onRatingChange(count);
                    }
                }
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    /** The side of one star: the height, or less when five stars don't fit in the width. */
    private float getStarSize() {
        float byHeight = getHeight() - getPaddingTop() - getPaddingBottom();
        float byWidth = (getWidth() - getPaddingLeft() - getPaddingRight() - (STAR_COUNT - 1) * mStarGap) / (float) STAR_COUNT;
        return Math.max(0, Math.min(byHeight, byWidth));
    }

    /** A five-pointed star in the square at (left, top) of the given side. */
    private void buildStar(float left, float top, float size) {
        mStarPath.reset();
        float cx = left + size / 2;
        float cy = top + size / 2;
        float outer = size / 2;
        float inner = outer * 0.4f;
        for (int i = 0; i < 10; i++) {
            double angle = Math.PI / 5 * i - Math.PI / 2;
            float radius = i % 2 == 0 ? outer : inner;
            float x = cx + (float) (radius * Math.cos(angle));
            float y = cy + (float) (radius * Math.sin(angle));
            if (i == 0) {
                mStarPath.moveTo(x, y);
            } else {
                mStarPath.lineTo(x, y);
            }
        }
        mStarPath.close();
    }

    private int dp(float dp) {
        return (int) (dp * getResources().getDisplayMetrics().density + 0.5f);
    }
}
