package com.alnedex.common.gifview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Movie;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;

import java.io.IOException;
import java.io.InputStream;

/**
 * Plays an animated GIF from the app's resources, over and over until it is paused.
 */
public class GifView extends View {

    private Movie mMovie;
    /** Uptime at which the current loop of the movie began. */
    private long mMovieStart;
    /** Position in the movie at which it was paused. */
    private int mPausedTime;
    private boolean mPaused;

    public GifView(Context context) {
        super(context);
    }

    public GifView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public GifView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /** Plays the GIF file of this resource (a drawable or raw resource holding a .gif). */
    public void setMovieResource(int resId) {
        InputStream stream = getResources().openRawResource(resId);
        try {
            mMovie = Movie.decodeStream(stream);
        } finally {
            try {
                stream.close();
            } catch (IOException ignored) {
            }
        }
        mMovieStart = 0;
        mPausedTime = 0;
        requestLayout();
        invalidate();
    }

    /** Pausing holds the frame shown; unpausing goes on from it. */
    public void setPaused(boolean paused) {
        if (mPaused == paused) {
            return;
        }
        mPaused = paused;
        if (!paused) {
            mMovieStart = SystemClock.uptimeMillis() - mPausedTime;
        }
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (mMovie == null) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            return;
        }
        setMeasuredDimension(resolveSize(mMovie.width() + getPaddingLeft() + getPaddingRight(), widthMeasureSpec),
                resolveSize(mMovie.height() + getPaddingTop() + getPaddingBottom(), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (mMovie == null) {
            return;
        }
        if (!mPaused) {
            long now = SystemClock.uptimeMillis();
            if (mMovieStart == 0) {
                mMovieStart = now;
            }
            int duration = mMovie.duration() > 0 ? mMovie.duration() : 1000;
            mPausedTime = (int) ((now - mMovieStart) % duration);
        }
        mMovie.setTime(mPausedTime);
        float scale = Math.min((getWidth() - getPaddingLeft() - getPaddingRight()) / (float) Math.max(1, mMovie.width()),
                (getHeight() - getPaddingTop() - getPaddingBottom()) / (float) Math.max(1, mMovie.height()));
        canvas.save();
        canvas.translate(getPaddingLeft(), getPaddingTop());
        canvas.scale(scale, scale);
        mMovie.draw(canvas, 0, 0);
        canvas.restore();
        if (!mPaused) {
            postInvalidateOnAnimation();
        }
    }
}
