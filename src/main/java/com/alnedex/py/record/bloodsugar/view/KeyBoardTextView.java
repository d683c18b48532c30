/*
 * Key view that tracks whether it is pressed and, while pressed, paints a ring behind its text.
 */
package com.alnedex.py.record.bloodsugar.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.alnedex.common.widget.effect.button.BaseTextView;
import com.alnedex.py.R;

/**
 * Keyboard key that draws a ringed circle behind its text while touched.
 */
public class KeyBoardTextView extends BaseTextView {
    /**
     * True from ACTION_DOWN until ACTION_UP or ACTION_CANCEL, and read by onDraw.
     */
    private boolean isTouching;
    Paint mPaint = new Paint() {
        {
            this.setAntiAlias(true);
            this.setStrokeWidth(1);
        }
    };

    public KeyBoardTextView(Context context) {
        super(context);
    }

    public KeyBoardTextView(Context context,
            AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                isTouching = true;
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                isTouching = false;
        }
        // Redraws on every event, including moves, so the ring appears and disappears at once; the
        // touch result still comes from the superclass.
        invalidate();
        return super.onTouchEvent(event);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (isTouching) {
            // Both center coordinates come from the width: for a width of 120 the circles are
            // centered at (60, 60) with an outer radius of 60.
            float radius1 = getWidth() / 2;
            float radius2 = getWidth() / 2;
            mPaint.setColor(0xff21d18d);
            canvas.drawCircle(radius1, radius2, radius1, mPaint);
            mPaint.setColor(0xfff4fcf9);
            // The inner circle is smaller by size_dp_1, so the first color shows only as a ring of
            // that width around the second.
            canvas.drawCircle(radius1, radius2, radius1 - getResources().getDimensionPixelSize(R.dimen.size_dp_1), mPaint);
        }
        // Called last so the text is drawn over the circles.
        super.onDraw(canvas);
    }

}
