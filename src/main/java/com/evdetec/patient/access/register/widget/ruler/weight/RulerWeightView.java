/*
 * Draws a horizontal ruler of tick marks for a value from minValue up to mMaxNum, and converts
 * between that value and the scroll offset of the RulerScrollView that must be its direct parent.
 * onMeasure takes that parent and registers the scroll listener. onDraw then reads the parent's
 * width, widens itself and centers the first tick. The listener maps scroll pixels to values, and
 * values back to pixels, for a caller that subscribes through setOnSmoothValueListener. Ticks are
 * SCALE_GAP pixels apart and each step stands for mRate.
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

public class RulerWeightView extends View {

    /**
     * Value covered by one tick step. With minValue 2 and mMaxNum 250 this gives about 2480 steps.
     */
    private float             mRate           = .1f;
    private       float           mMaxNum         = 250;
    private       float           mParentWidth;
    private       float           mStartX;
    private final int             COLOR_TEXT      = 0xffaaaaaa;
    private final int             COLOR_SCALE     = 0xffaaaaaa;
    /**
     * These dimension fields start out holding resource ids, and init overwrites them with pixel
     * sizes, so they hold pixels only after construction.
     */
    private       int             SCALE_WIDTH     = R.dimen.size_dp_1;
    private       int             SCALE_GAP       = R.dimen.size_dp_8;

    private int SCALE_WIDTH_SHORT  = R.dimen.size_dp_13;
    private int SCALE_WIDTH_MIDDLE = R.dimen.size_dp_17;
    private int SCALE_WIDTH_LONG   = R.dimen.size_dp_20;

    private int TEXT_SIZE = R.dimen.size_sp_18;

    private int  minValue = 2;

    private Paint mScalePaint = new Paint();
    private Paint mTextPaint  = new Paint();

    private Rect mTextRect = new Rect();

    private RulerScrollView mScrollView;
    private OnSmoothValueListener onSmoothValueListener;

    public RulerWeightView(Context context) {
        super(context);
        init();
    }

    public RulerWeightView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        // Needed so that onDraw is called for this view.
        this.setWillNotDraw(false);
        SCALE_WIDTH = getResources().getDimensionPixelSize(SCALE_WIDTH);
        TEXT_SIZE = getResources().getDimensionPixelSize(TEXT_SIZE);
        SCALE_GAP = getResources().getDimensionPixelSize(SCALE_GAP);
        mScalePaint.setStrokeWidth(SCALE_WIDTH);

        SCALE_WIDTH_SHORT = getResources().getDimensionPixelSize(SCALE_WIDTH_SHORT);
        // Middle ticks are 5dp taller than short ones and long ticks 5dp taller again, so the
        // three heights stay ordered short < middle < long.
        SCALE_WIDTH_MIDDLE = SCALE_WIDTH_SHORT + getResources().getDimensionPixelSize(R.dimen
                .size_dp_5);
        SCALE_WIDTH_LONG = SCALE_WIDTH_MIDDLE + getResources().getDimensionPixelSize(R.dimen
                .size_dp_5);

        mTextPaint.setTextSize(TEXT_SIZE);
        mTextPaint.setColor(COLOR_TEXT);
        mTextPaint.setAntiAlias(true);
        mScalePaint.setAntiAlias(true);

    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mParentWidth <= 0) {
            mParentWidth = mScrollView.getWidth();
            // 需要绘制的时候getview的时候默认没有长度 所以绘制的时候更新长度信息
            if (mParentWidth > 0) {
                ViewGroup.LayoutParams params = this.getLayoutParams();
                // The width is the parent width plus one SCALE_GAP per step. With the defaults
                // that is (250 - 2) / .1, about 2480 gaps, which leaves roughly half a parent
                // width of padding past each end of the ticks.
                params.width = (int) (mParentWidth + (mMaxNum - minValue) * SCALE_GAP / mRate);
                this.setLayoutParams(params);
                // Centering the first tick in the parent means scroll offset 0 puts minValue under
                // the middle, which the listener's conversions assume.
                mStartX = (mParentWidth - SCALE_WIDTH) / 2;
            }
        }

        mScalePaint.setColor(COLOR_SCALE);
        float scaleHeight;
        String num;

        // The loop counts tick indexes, not values. With minValue 2 and mRate .1 it runs from
        // about 20 to 2500, and a tick's value is its index times mRate.
        float start = minValue / mRate;
        float end = mMaxNum / mRate;

        for (float i = start; i <= end; i++) {
            float x = mStartX + (i - start) * SCALE_GAP + 2;
            // Every tenth index gets a long tick and a label of its whole value. For example,
            // index 30 draws "3", centered by subtracting half the measured text width. Every
            // fifth index gets a middle tick, and all others get short, faint ticks.
            if (i % 10 == 0) {
                scaleHeight = SCALE_WIDTH_LONG;
                num = (int) (i * mRate) + "";
                mTextPaint.getTextBounds(num, 0, num.length(), mTextRect);
                int textWidth = mTextRect.width();
                canvas.drawText(num, x - (textWidth / 2), this.getHeight() - scaleHeight - 20,
                        mTextPaint);
                mScalePaint.setColor(0xff7c7c7c);
            } else if (i % 5 == 0) {
                scaleHeight = SCALE_WIDTH_MIDDLE;
                mScalePaint.setColor(0xff7c7c7c);
            } else {
                scaleHeight = SCALE_WIDTH_SHORT;
                mScalePaint.setColor(0x307c7c7c);
            }
            canvas.drawLine(x, this.getHeight(), x, this.getHeight() - scaleHeight,
                    mScalePaint);
        }

    }

    public void setOnSmoothValueListener(OnSmoothValueListener l){
      this.onSmoothValueListener = l;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // The parent is fetched and the listener set only once. The cast requires the direct
        // parent to be a RulerScrollView, and onDraw relies on this having run first.
        if (CommonUtility.Utility.isNull(mScrollView)) {
            mScrollView = (RulerScrollView) this.getParent();
            mScrollView.setScrollViewListener(listener);
        }
        // Until onDraw learns the parent width, mParentWidth is 0, so the measured width covers
        // only the tick span.
        setMeasuredDimension((int) (mParentWidth + (mMaxNum - minValue) * SCALE_GAP / mRate),
                MeasureSpec.getSize(heightMeasureSpec));

    }

    private RulerScrollView.ScrollViewListener listener = new RulerScrollView.ScrollViewListener() {

        @Override
        public void onScrollChanged(RulerScrollView scrollView, int x, int y,
                                    int oldx, int oldy) {
            // Maps a scroll offset to a value. With SCALE_GAP 16 px, x = 160 gives 2 + 160 * .1 /
            // 16 = 3.0. Subscribers get the raw float, not snapped to a tick.
            final float value = minValue + x * mRate *1.0f / SCALE_GAP;
            if(!CommonUtility.Utility.isNull(onSmoothValueListener)){
              onSmoothValueListener.notifyValue((value));
            }
        }

        @Override
        public void smooth(float value, RulerView.OnSmoothValueComputeListener mSmoothListener) {
            // Inverse of onScrollChanged: value 3.0 becomes (3 - 2) / .1 * 16 = 160 px, which is
            // handed back as a pixel offset.
            mSmoothListener.notifyValue((value - minValue) / mRate * SCALE_GAP);
        }
    };

    public interface OnSmoothValueListener {
      void notifyValue(float value);
    }
}
