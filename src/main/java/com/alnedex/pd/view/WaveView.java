package com.alnedex.pd.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.View;

/**
 * A body of water filling the view, its surface a moving wave, coloured with a vertical gradient
 * (top colour to bottom colour). The wave moves while the view is shown.
 */
public class WaveView extends View {

    /** One wave length crosses the screen in this many milliseconds. */
    private static final long WAVE_PERIOD = 2000;

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path mPath = new Path();
    private int[] mColors = {0xFF00C27E, 0xFF00C27E};
    private long mStartTime = -1;

    public WaveView(Context context) {
        this(context, null);
    }

    public WaveView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public WaveView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mPaint.setStyle(Paint.Style.FILL);
    }

    /** colors: {top colour, bottom colour} of the water. */
    public void setColor(int[] colors) {
        mColors = colors;
        updateShader();
        invalidate();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        updateShader();
    }

    private void updateShader() {
        mPaint.setShader(new LinearGradient(0, 0, 0, Math.max(1, getHeight()), mColors[0], mColors[mColors.length - 1], Shader.TileMode.CLAMP));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int width = getWidth();
        int height = getHeight();
        if (mStartTime < 0) {
            mStartTime = getDrawingTime();
        }
        float phase = (float) ((getDrawingTime() - mStartTime) % WAVE_PERIOD) / WAVE_PERIOD * 2 * (float) Math.PI;
        float amplitude = Math.min(height / 10f, getResources().getDisplayMetrics().density * 8);
        float waveLength = Math.max(1, width);

        mPath.reset();
        mPath.moveTo(0, height);
        for (int x = 0; x <= width; x += 4) {
            float y = amplitude + amplitude * (float) Math.sin(2 * Math.PI * x / waveLength + phase);
            mPath.lineTo(x, y);
        }
        mPath.lineTo(width, height);
        mPath.close();
        canvas.drawPath(mPath, mPaint);

        if (isShown()) {
            postInvalidateOnAnimation();
        }
    }
}
