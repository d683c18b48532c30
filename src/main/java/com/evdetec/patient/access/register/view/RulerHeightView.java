/*
 * Draws a vertical scale of ticks from minValue to mMaxNum inside a RulerScrollView, one tick
 * every SCALE_GAP pixels, and converts between scroll offsets and values. On the first measure,
 * onMeasure takes the parent scroll view and gives it a listener. Once the parent's height is
 * positive, onDraw reads it and sets this view's height to the tick span plus that height, so the
 * first and last ticks can each reach mid-window. setMaxNum and setMinNum zero the stored height
 * so the next draw resizes. Values go out through OnSmoothValueListener.
 */
package com.evdetec.patient.access.register.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.annotation.DimenRes;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.evdetec.patient.R;
import com.alnedex.common.utility.CommonUtility;
import com.alnedex.py.widget.ruler.RulerView;

public class RulerHeightView extends View {
    private final int COLOR_TEXT = 0xffaaaaaa;
    private final int COLOR_SCALE = 0xffaaaaaa;
    /**
     * These hold resource ids until init runs, then pixel sizes; init overwrites each with
     * getDimensionPixelSize.
     */
    private
    @DimenRes
    int SCALE_WIDTH = R.dimen.size_dp_1;//刻度线宽度
    private
    @DimenRes
    int SCALE_GAP = R.dimen.size_dp_8;//刻度线间隔
    private
    @DimenRes
    int SCALE_WIDTH_SHORT = R.dimen.size_dp_13;//短线长度
    private
    @DimenRes
    int SCALE_WIDTH_MIDDLE = R.dimen.size_dp_17;//中线长度
    private
    @DimenRes
    int SCALE_WIDTH_LONG = R.dimen.size_dp_20;//长线长度
    private
    @DimenRes
    int TEXT_SIZE = R.dimen.size_sp_18;//文字大小


    /**
     * Value at the top tick; with mMaxNum it sets the tick count and the view's height.
     */
    private int minValue = 30;
    private float mMaxNum = 250;


    private Paint mScalePaint = new Paint();
    private Paint mTextPaint = new Paint();
    private Rect mTextRect = new Rect();
    /**
     * Height of the parent scroll view; zero means it is not read yet and the layout height must
     * be recomputed.
     */
    private float mParentHeight;
    /**
     * Y of the first tick: half the parent height less the line width, so the minValue tick sits
     * mid-window at scroll 0.
     */
    private float mStartY;

    private RulerScrollView mScrollView;
    private OnSmoothValueListener onSmoothValueListener;

    public RulerHeightView(Context context) {
        super(context);
        init();
    }

    public RulerHeightView(Context context, AttributeSet attrs) {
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
        // Middle and long lengths are built from the short one in 5dp steps rather than from their
        // own resources.
        SCALE_WIDTH_MIDDLE = SCALE_WIDTH_SHORT + getResources().getDimensionPixelSize(R.dimen.size_dp_5);
        SCALE_WIDTH_LONG = SCALE_WIDTH_MIDDLE + getResources().getDimensionPixelSize(R.dimen.size_dp_5);

        mTextPaint.setTextSize(TEXT_SIZE);
        mTextPaint.setColor(COLOR_TEXT);
        mTextPaint.setAntiAlias(true);
        mScalePaint.setAntiAlias(true);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // The parent can report 0 before layout, so this is retried on each draw until it is
        // positive.
        if (mParentHeight <= 0f) {
            mParentHeight = mScrollView.getHeight();

            if (mParentHeight > 0) {
                CommonUtility.DebugLog.log(mParentHeight + "===");
                ViewGroup.LayoutParams params = getLayoutParams();
                // Example with an 8px gap and the default range: (250 − 30) × 8 = 1760px of ticks,
                // plus a 400px parent, gives 2160.
                params.height = (int) (SCALE_GAP * (mMaxNum - minValue) + mParentHeight);
                setLayoutParams(params);

                mStartY = (mParentHeight - SCALE_WIDTH) / 2;
            }
        }

        float y;
        float tempHeight;

        mScalePaint.setColor(COLOR_SCALE);
        for (int i = minValue; i <= mMaxNum; i++) {
            // Each value sits one gap below the previous plus a fixed 2px; with an 8px gap, value
            // 40 lands at mStartY + 82.
            y = mStartY + (i - minValue) * SCALE_GAP + 2;
            // Every tenth value gets the long tick and a label, every fifth the middle tick, and
            // the rest a short tick with alpha 0x30.
            if (i % 10 == 0) {
                tempHeight = SCALE_WIDTH_LONG;

                String text = i + "";
                mTextPaint.getTextBounds(text, 0, text.length(), mTextRect);
                // 绘制值
                canvas.drawText(text,
                        20f, mTextRect.height() / 2 + y, mTextPaint);
                mScalePaint.setColor(0xff7c7c7c);
            } else if (i % 5 == 0) {
                tempHeight = SCALE_WIDTH_MIDDLE;
                mScalePaint.setColor(0xff7c7c7c);
            } else {
                tempHeight = SCALE_WIDTH_SHORT;
                mScalePaint.setColor(0x307c7c7c);
            }
            // 划线
            canvas.drawLine(getWidth() - tempHeight, y,
                    getWidth(), y, mScalePaint);
        }

    }

    public interface OnSmoothValueListener {
        void notifyValue(float value);
    }

    public void setOnSmoothValueListener(OnSmoothValueListener smoothValueListener) {
        this.onSmoothValueListener = smoothValueListener;
    }

    private RulerScrollView.ScrollViewListener listener = new RulerScrollView.ScrollViewListener() {
        @Override
        public void onScrollChanged(RulerScrollView scrollView, int x, int y, int oldx, int oldy) {
            // Scroll y back to value: y 80 with an 8px gap gives 30 + 10 = 40, fractional between
            // ticks.
            float value = minValue + y * 1f / SCALE_GAP;
            if (!CommonUtility.Utility.isNull(onSmoothValueListener)) onSmoothValueListener.notifyValue(value);
        }

        @Override
        public void smooth(float value, RulerView.OnSmoothValueComputeListener mSmoothListener) {
            // Value to scroll y: value 40, min 30, gap 8 gives 80, which RulerScrollView then
            // smooth-scrolls to.
            mSmoothListener.notifyValue((value - minValue) * SCALE_GAP);
        }
    };

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // The listener is attached once, on the first measure; the parent must be a
        // RulerScrollView for the cast to hold.
        if (CommonUtility.Utility.isNull(mScrollView)) {
            mScrollView = (RulerScrollView) getParent();
            mScrollView.setScrollViewListener(listener);
        }
        // mParentHeight is 0 until a draw reads it, so early measures return only the tick span.
        setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), (int) (SCALE_GAP * (mMaxNum - minValue) + mParentHeight));
    }

    public void setMaxNum(float maxNum) {
        this.mMaxNum = maxNum;
        // Zeroing mParentHeight makes the next onDraw recompute the layout height for the new
        // range.
        mParentHeight = 0f;
        invalidate();
    }

    public void setMinNum(int minNum) {
        this.minValue = minNum;
        mParentHeight = 0f;
        invalidate();
    }
}
