/*
 * Draws a horizontal ruler over four coloured bands inside the horizontal RulerScrollView, labels
 * the three band boundaries, and converts between that view's scroll X and a ruler value.
 * onMeasure must run before onDraw. It takes the parent, which must be a RulerScrollView from the
 * same package, and registers the listener that maps scroll X to a value for OnSmoothValueListener
 * and a value back to a scroll X. The first onDraw that sees a nonzero parent width widens the
 * view to one gap per tick plus that width.
 */
package com.evdetec.patient.access.register.widget.ruler.weight;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.evdetec.patient.R;
import com.evdetec.patient.widget.ruler.RulerView;
import com.alnedex.common.utility.CommonUtility;

public class RulerBMIView extends View {

    private final int COLOR_TEXT = 0xffffffff;
    private final int COLOR_SCALE = 0xffffffff;
    /**
     * These hold dimension resource ids until init swaps in pixel sizes.
     */
    private int SCALE_WIDTH = R.dimen.size_dp_1;// 尺子宽度
    private int SCALE_GAP = R.dimen.size_dp_8;// 尺子间隔
    private int SCALE_WIDTH_SHORT = R.dimen.size_dp_6;// 刻度长度
    private int TEXT_SIZE = R.dimen.size_sp_15;// 数值大小

    private int minValue = 0;
    private float mMaxNum = 80;// 最大数据
    private float mParentWidth;

    private float mStartX;
    private Paint mScalePaint = new Paint();
    private Paint mTextPaint = new Paint();
    private Rect mTextRect = new Rect();

    /**
     * Value per tick: indexes 0 to 80 cover values 0 to 40 in halves.
     */
    private float mRate = 0.5f;// 精度

    private OnSmoothValueListener onSmoothValueListener;

    public interface OnSmoothValueListener {
        void notifyValue(float d);
    }

    public RulerBMIView(Context context) {
        super(context);
        init();
    }

    public RulerBMIView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        setWillNotDraw(false);
        SCALE_WIDTH = getResources().getDimensionPixelSize(SCALE_WIDTH);
        TEXT_SIZE = getResources().getDimensionPixelSize(TEXT_SIZE);
        SCALE_GAP = getResources().getDimensionPixelSize(SCALE_GAP);
        mScalePaint.setStrokeWidth(SCALE_WIDTH);
        SCALE_WIDTH_SHORT = getResources().getDimensionPixelSize(SCALE_WIDTH_SHORT);
        mTextPaint.setTextSize(TEXT_SIZE);
        mTextPaint.setColor(COLOR_TEXT);
        mTextPaint.setAntiAlias(true);
        mScalePaint.setAntiAlias(true);

        mScalePaint.setColor(COLOR_SCALE);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if (mParentWidth <= 0) {
            mParentWidth = mScrollView.getWidth();

            if (mParentWidth > 0) {
                ViewGroup.LayoutParams layoutParams = getLayoutParams();
                // Unlike the height ruler, this does not divide by mRate, because the loop steps
                // the index by 1; with a 16px gap and a 400px parent the width is 16 * 80 + 400 =
                // 1680px.
                layoutParams.width = (int) (SCALE_GAP * (mMaxNum - minValue) + mParentWidth);
                setLayoutParams(layoutParams);
                mStartX = (mParentWidth - SCALE_WIDTH) / 2;
            }
        }

        mScalePaint.setColor(0xff5d8bdf);
        // Band edges sit at tick indexes 37, 48 and 56, measured from the view's left edge without
        // the mStartX offset that the ticks use.
        canvas.drawRect(0, 0, SCALE_GAP * 37, getHeight(), mScalePaint);
        mScalePaint.setColor(0xff5ddf7e);
        canvas.drawRect(SCALE_GAP * 37, 0, SCALE_GAP * 48, getHeight(), mScalePaint);
        mScalePaint.setColor(0xffffd75e);
        canvas.drawRect(SCALE_GAP * 48, 0, SCALE_GAP * 56, getHeight(), mScalePaint);
        mScalePaint.setColor(0xffff5e5e);
        canvas.drawRect(SCALE_GAP * 56, 0, getWidth(), getHeight(), mScalePaint);

        mScalePaint.setColor(COLOR_SCALE);

        for (float i = minValue; i <= mMaxNum; i += 1) {
            float x = mStartX + (i - minValue) * SCALE_GAP;
            // Only boundary ticks are labelled: 37, 48 and 56 give 18.5, 24.0 and 28.0, and
            // cutting the trailing ".0" makes the last two read 24 and 28.
            if (i == 37 || i == 48 || i == 56) {
                String text = "" + (i * mRate);
                if (text.endsWith("0")) {
                    text = text.substring(0, text.length() - 2);
                }
                mTextPaint.getTextBounds(text, 0, text.length(), mTextRect);
                int w = mTextRect.width();
                // Subtracting mStartX centres the label on the band edge rather than on the tick.
                canvas.drawText(text, x - mStartX - w / 2,
                        SCALE_WIDTH_SHORT + mTextRect.height() + getResources().getDimensionPixelSize(R.dimen.size_dp_10), mTextPaint);
            }
            canvas.drawLine(x, 3, x, SCALE_WIDTH_SHORT, mScalePaint);
        }
    }

    public void setOnSmoothValueListener(OnSmoothValueListener valueListener) {
        this.onSmoothValueListener = valueListener;
    }


    /**
     * 父ScrollView
     */
    private RulerScrollView mScrollView;

    private RulerScrollView.ScrollViewListener listener = new RulerScrollView.ScrollViewListener() {
        @Override
        public void onScrollChanged(RulerScrollView scrollView, int x, int y, int oldx, int oldy) {
            // Scroll X to value: with a 16px gap, x = 592 gives 592 / 16 * 0.5 = 18.5.
            float value = minValue + (float) x / SCALE_GAP * mRate;

            if (!CommonUtility.Utility.isNull(onSmoothValueListener)) {
                onSmoothValueListener.notifyValue(value);
            }
        }

        @Override
        public void smooth(float distance, RulerView.OnSmoothValueComputeListener listener) {
            // Value to scroll X, minus half the parent width: 18.5 with a 16px gap and a 400px
            // parent gives 18.5 * 16 / 0.5 - 200 = 392.
            listener.notifyValue((distance - minValue) * SCALE_GAP / mRate - mParentWidth / 2);
        }
    };

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (CommonUtility.Utility.isNull(mScrollView)) {
            mScrollView = (RulerScrollView) getParent();
            mScrollView.setScrollViewListener(listener);
        }
        // mParentWidth is 0 until onDraw reads it, so the first measure gives only the tick span;
        // the layout request from onDraw re-measures with the parent width.
        setMeasuredDimension((int) (SCALE_GAP * (mMaxNum - minValue) + mParentWidth), MeasureSpec.getSize(heightMeasureSpec));

    }


}
