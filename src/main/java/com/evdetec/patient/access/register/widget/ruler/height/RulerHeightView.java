/*
 * Draws a vertical ruler of ticks and integer labels inside the vertical RulerScrollView, and
 * converts between that view's scroll offset and a ruler value. onMeasure must run before onDraw.
 * It takes the parent, which must be a RulerScrollView, and registers a listener. That listener's
 * onScrollChanged turns scroll Y into a value for OnSmoothValueListener, and its smooth turns a
 * value back into a scroll Y. The first onDraw that sees a nonzero parent height stretches the
 * view to the full ruler length plus that height and centres the first tick in it.
 */
package com.evdetec.patient.access.register.widget.ruler.height;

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

/**
 * 直板尺View
 */
public class RulerHeightView extends View {

    private final int COLOR_TEXT  = 0xffAAAAAA;
    private final int COLOR_SCALE = 0xffAAAAAA;
    /**
     * These fields start as dimension resource ids; init replaces them with pixel sizes, so both
     * constructors call it before anything reads them.
     */
    private int SCALE_WIDTH = R.dimen.size_dp_1;// 尺子宽度
    private int SCALE_GAP   = R.dimen.size_dp_8;// 尺子间隔
    private int SCALE_WIDTH_SHORT  = R.dimen.size_dp_13;// 短刻度
    private int SCALE_WIDTH_MIDDLE = R.dimen.size_dp_17;// 中刻度
    private int SCALE_WIDTH_LONG   = R.dimen.size_dp_20;// 长刻度
    private int TEXT_SIZE = R.dimen.size_sp_18;// 数值大小

    private int  minValue         = 30;
    private float mMaxNum         = 250;
    private float mParentHeight;

    private float mStartY;
    private Paint mScalePaint = new Paint();
    private Paint mTextPaint  = new Paint();
    private Rect mTextRect = new Rect();

    /**
     * Value per tick: with 30 and 250 the ruler has 2201 ticks, indexes 300 to 2500.
     */
    private float mRate = 0.1f;// 精度

    private OnSmoothValueListener onSmoothValueListener;

    public interface OnSmoothValueListener {
        void notifyValue(float d);
    }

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
        // Middle and long ticks are 5dp and 10dp longer than the short one.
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

        if (mParentHeight <= 0) {
            mParentHeight = mScrollView.getHeight();

            if (mParentHeight > 0) {
                ViewGroup.LayoutParams layoutParams = getLayoutParams();
                // One gap per tick step plus the parent height, so the first and last tick can
                // both reach the centre; with a 16px gap and a 600px parent that is 16 * 2200 +
                // 600 = 35800px.
                layoutParams.height = (int) (SCALE_GAP * (mMaxNum - minValue) / mRate + mParentHeight);
                setLayoutParams(layoutParams);
                // Puts the first tick at the middle of the visible area when scroll Y is 0.
                mStartY = (mParentHeight - SCALE_WIDTH) / 2;
            }
        }

        mScalePaint.setColor(COLOR_SCALE);

        int tempHeight;

        float start = minValue / mRate;
        float end   = mMaxNum / mRate;

        // Loops over tick indexes, so i * mRate is the value; every tenth index is a labelled long
        // tick, every fifth a middle one, and the rest are short and translucent.
        for (float i = start; i <= end; i++) {
            float y = mStartY + (i - start) * SCALE_GAP + 2;
            if (i % 10 == 0) {
                tempHeight = SCALE_WIDTH_LONG;
                String text = "" + (int) (i * mRate);
                mTextPaint.getTextBounds(text, 0, text.length(), mTextRect);
                // The label sits 20px from the left, with its baseline lowered by half its height
                // to centre it on the tick.
                canvas.drawText(text, 20, y + mTextRect.height() / 2, mTextPaint);
                mScalePaint.setColor(0xff7c7c7c);
            } else if (i % 5 == 0) {
                tempHeight = SCALE_WIDTH_MIDDLE;
                mScalePaint.setColor(0xff7c7c7c);
            } else {
                tempHeight = SCALE_WIDTH_SHORT;
                mScalePaint.setColor(0x307c7c7c);
            }
            // Ticks grow leftward from the right edge.
            canvas.drawLine(getWidth() - tempHeight, y, getWidth(), y, mScalePaint);
        }
    }

    public void setOnSmoothValueListener(OnSmoothValueListener valueListener) {
        this.onSmoothValueListener = valueListener;
    }

    /**
     * 父ScrollView
     */
    private RulerScrollView         mScrollView;
    private RulerScrollView.ScrollViewListener listener         = new RulerScrollView.ScrollViewListener() {
        @Override
        public void onScrollChanged(RulerScrollView scrollView, int x, int y, int oldx, int oldy) {
            // Maps scroll Y to the value at the centre line; with a 16px gap, y = 160 gives 30 +
            // 160 * 0.1 / 16 = 31.
            float value = minValue + (y * mRate) * 1.0f / SCALE_GAP;

            if (!CommonUtility.Utility.isNull(onSmoothValueListener)) {
                onSmoothValueListener.notifyValue(value);
            }
        }

        @Override
        public void smooth(float distance, RulerView.OnSmoothValueComputeListener listener) {
            // Inverse of onScrollChanged: 31 gives (31 - 30) / 0.1 * 16 = 160px.
            listener.notifyValue((distance - minValue) / mRate * SCALE_GAP);
        }
    };

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (CommonUtility.Utility.isNull(mScrollView)) {
            mScrollView = (RulerScrollView) getParent();
            mScrollView.setScrollViewListener(listener);
        }
        // mParentHeight is 0 until onDraw reads it, so the first measure yields only the tick
        // span; setLayoutParams in onDraw requests a new layout, which then includes the parent
        // height.
        setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), (int) (SCALE_GAP * (mMaxNum - minValue) / mRate + mParentHeight));
    }
}
