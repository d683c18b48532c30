/*
 * Draws a tick ruler from minValue to mMaxNum in steps of mValueRate and maps the scroll position
 * of its RulerHorizontalScrollView back to a value. On first measure it finds that scroll view two
 * parents up and installs its listener. On the first draw with a known viewport width it widens
 * itself to the tick span plus one viewport width, so the first and last ticks can each be
 * scrolled to the same offset. Scroll x becomes a value, rounded through mFormat, for
 * OnSmoothValueListener, and the reverse mapping serves programmatic scrolls. The setters reset
 * the cached viewport width, so the next draw sizes the view again.
 */
package com.evdetec.patient.widget.ruler;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.evdetec.patient.R;
import com.alnedex.common.utility.CommonUtility;

import java.util.Locale;

/**
 * 公用的 RulerView;当 RulerView 在可以滑动的容器中时,可以滑动. 必须放在 RulerHorizontalScrollView 中
 * <p/>
 */
public class RulerView extends View {

    /**
     * Scroll view width minus its padding; 0 means it is read again at the next draw.
     */
    private float mParentWidth;
    /**
     * SCALE_WIDTH 刻度宽度
     */
    private int SCALE_WIDTH = R.dimen.size_dp_2;
    /**
     * SCALE_GAP 刻度间距
     */
    private int SCALE_GAP = R.dimen.size_dp_5;

    /**
     * SCALE_HEIGHT_SHORT 普通（短）刻度的高度 SCALE_HEIGHT_MIDDLE 每 5 个刻度（中刻度）的高度 SCALE_HEIGHT_LONG 每 10 个刻度（长刻度）的高度、同时在其下方显示文字
     */
    private int SCALE_HEIGHT_SHORT = R.dimen.size_dp_20, SCALE_HEIGHT_MIDDLE = R.dimen
            .size_dp_25, SCALE_HEIGHT_LONG = R.dimen.size_dp_30;
    private int TEXT_SIZE = R.dimen.size_dp_20;
    private final int COLOR_TEXT = 0xffaaaaaa, COLOR_SCALE = 0xffaaaaaa;
    private OnSmoothValueListener onSmoothValueListener;

    private RulerHorizontalScrollView scrollView;

    public interface OnSmoothValueListener {
        void notifyValue(float value);
    }

    public interface OnSmoothValueComputeListener {
        void notifyValue(float value);
    }

    /**
     * Value per tick, e.g. 0.1 gives ten ticks per whole unit.
     */
    public float mValueRate = 0.1f;
    public float minValue;

    public float mMaxNum = 50;

    private Paint mScalePaint = new Paint(), mTextPaint = new Paint();
    private Rect mTextRect = new Rect();
    private float mStartX = 0;
    private int TEXTPADDING = R.dimen.size_dp_28;
    private String mFormat = "%.1f";

    public RulerView(Context context) {
        super(context);
        init(context, null);
    }

    public RulerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public void setMaxNum(float maxNum) {
        mMaxNum = maxNum;
        mParentWidth = 0;
        invalidate();
    }

    public void setMinNum(float minNum) {
        minValue = minNum;
        mParentWidth = 0;
        invalidate();
    }

    public void setValueRate(int rate) {
        // The int becomes the float rate, and setMaxNum then resets mParentWidth and redraws.
        mValueRate = rate;
        setMaxNum(mMaxNum);
    }

    private void init(Context context, AttributeSet attrs) {
        setWillNotDraw(false);
        SCALE_WIDTH = getResources().getDimensionPixelSize(SCALE_WIDTH);
        TEXT_SIZE = getResources().getDimensionPixelSize(TEXT_SIZE);
        TEXTPADDING = getResources().getDimensionPixelSize(TEXTPADDING);
        SCALE_GAP = getResources().getDimensionPixelSize(SCALE_GAP);
        mScalePaint.setStrokeWidth(SCALE_WIDTH);
        mTextPaint.setTextSize(TEXT_SIZE);
        mTextPaint.setColor(COLOR_TEXT);
        mTextPaint.setAntiAlias(true);
        mScalePaint.setAntiAlias(true);
        SCALE_HEIGHT_SHORT = getResources().getDimensionPixelSize(SCALE_HEIGHT_SHORT);
        SCALE_HEIGHT_MIDDLE = SCALE_HEIGHT_SHORT + getResources().getDimensionPixelSize(R.dimen.size_dp_5);//中刻度比短刻度长 5dp

        // The long tick is another 5dp longer than the middle one, so it replaces the size_dp_30
        // id set at declaration.
        SCALE_HEIGHT_LONG = SCALE_HEIGHT_MIDDLE + getResources().getDimensionPixelSize(R.dimen.size_dp_5);
        if (!CommonUtility.Utility.isNull(attrs)) {
            final TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.rule);
            // Indices 0, 2, 3, 5 and 6 are positions in the rule styleable. Each falls back to the
            // field's current value, and a missing format falls back to "%.1f".
            mMaxNum = array.getFloat(0, mMaxNum);
            minValue = array.getFloat(2, minValue);
            SCALE_GAP = array.getDimensionPixelSize(3, SCALE_GAP);
            mValueRate = array.getFloat(5, mValueRate);
            mFormat = array.getString(6);
            if (CommonUtility.Utility.isNull(mFormat)) {
                mFormat = "%.1f";
            }
            array.recycle();
        }

    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Tried on every draw until the scroll view reports a nonzero width, after which sizing
        // happens once.
        if (mParentWidth <= 0) {
            mParentWidth =
                    scrollView.getWidth() - scrollView.getPaddingLeft() - scrollView.getPaddingRight();
            if (mParentWidth > 0) {
                ViewGroup.LayoutParams params = getLayoutParams();
                // With a 10px gap, range 0 to 50 and rate 0.1, 10 * 500 = 5000px of ticks, plus
                // one viewport width.
                params.width = (int) (SCALE_GAP * (mMaxNum - minValue) / mValueRate + mParentWidth);
                setLayoutParams(params);
                // Sets the first tick half a viewport in from the left, adjusted for tick width,
                // so at scroll 0 it sits mid-viewport when the ruler starts at the scroll
                // content's left edge.
                mStartX = (mParentWidth - SCALE_WIDTH) / 2;
            }
        }

        canvas.save();
        mScalePaint.setColor(COLOR_SCALE);
        // Tick indices are values divided by the rate and cut to int.
        int max = (int) (mMaxNum / mValueRate);
        int min = (int) (minValue / mValueRate);
        for (int i = min; i <= max; i++) {
            float x = mStartX + (i - min) * SCALE_GAP + 2;
            float y = 0;
            float tempHeight;
            // The index is absolute, so labelled long ticks fall on multiples of ten ticks (whole
            // units at rate 0.1) whatever min is.
            if (i % 10 == 0) {
                tempHeight = SCALE_HEIGHT_LONG;
                // Labels drop decimals when the maximum exceeds 100. This format uses the default
                // locale, unlike the scroll listener.
                String value = String.format(mMaxNum > 100 ? "%.0f" : "%.1f", i * mValueRate);
                mTextPaint.getTextBounds(value, 0, value.length(), mTextRect);
                int textWidth = mTextRect.width();
                canvas.drawText(value, x - textWidth / 2, TEXTPADDING + tempHeight, mTextPaint);
            } else if (i % 5 == 0) {
                tempHeight = SCALE_HEIGHT_MIDDLE;
            } else {
                tempHeight = SCALE_HEIGHT_SHORT;
            }
            canvas.drawLine(x, y, x, tempHeight, mScalePaint);
        }
        canvas.restore();
    }

    public void setOnSmoothValueListener(OnSmoothValueListener onSmoothValueListener) {
        this.onSmoothValueListener = onSmoothValueListener;
    }

    private RulerHorizontalScrollView.HorizontalsScrollViewListener listener = new RulerHorizontalScrollView
            .HorizontalsScrollViewListener() {
        @Override
        public void onScrollChanged(RulerHorizontalScrollView scrollView, int x, int y, int mLastScrollX,
                                    int mLastScrollY) {
            // Inverse of the draw spacing: x 1000, gap 10, rate 0.1 and min 0 give 0 + 1000 / 10 *
            // 0.1 = 10.0.
            float value = minValue + 1.0f * x / SCALE_GAP * mValueRate;
            // 使用固定 Locale，保证格式化结果能被 Float.parseFloat 解析
            String v = String.format(Locale.US, mFormat, value);
            if (!CommonUtility.Utility.isNull(onSmoothValueListener)) {
                // Formatting then parsing rounds the value to mFormat's precision before the
                // listener sees it.
                onSmoothValueListener.notifyValue(Float.parseFloat(v));
            }
        }

        @Override
        public void smooth(float distanceRate, OnSmoothValueComputeListener mSmoothListener) {
            // Turns the rate-divided distance back into pixels as gap * distanceRate * rate.
            mSmoothListener.notifyValue(SCALE_GAP * distanceRate * mValueRate);
        }
    };

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (CommonUtility.Utility.isNull(scrollView)) {
            // The ruler's parent must sit directly inside a RulerHorizontalScrollView, or the cast
            // throws ClassCastException. Because scrollView stays set afterwards, the listener is
            // registered once.
            scrollView = (RulerHorizontalScrollView) getParent().getParent();
            scrollView.setScrollViewListener(listener, this);
        }
        // mParentWidth is 0 until the first draw, so the first measure covers only the tick span.
        int widthSize = (int) (SCALE_GAP * (mMaxNum - minValue) / mValueRate + mParentWidth);//刻度总长度加上父容器宽度
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);
        setMeasuredDimension(widthSize, heightSize);
    }
}
