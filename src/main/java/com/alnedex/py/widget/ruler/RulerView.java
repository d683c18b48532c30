/*
 * Draws a horizontal ruler of ticks and labels and turns the scroll offset of its
 * RulerHorizontalScrollView into a value. The range (minValue to mMaxNum), the step (mValueRate),
 * the tick spacing (SCALE_GAP) and the label format come from defaults or from the rule attributes
 * read in init. On its first measure the view finds the scroll view two parents up and registers a
 * listener. That listener maps scroll x to minValue + x/SCALE_GAP*mValueRate and maps a smooth
 * distance back to pixels. The width is the tick span plus the scroll view's inner width, set in
 * onDraw once that width is known; the setters clear mParentWidth so the width is worked out
 * again.
 */
package com.alnedex.py.widget.ruler;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.alnedex.common.utility.CommonUtility;
import com.alnedex.py.R;

public class RulerView extends View {

    public float                             mMaxNum       = 50.0f;
    public float                             mValueRate    = 0.1f;
    private Paint                   mScalePaint   = new Paint();
    private Paint                   mTextPaint    = new Paint();
    /**
     * Starts as a dimension resource id; init swaps it for a pixel size, as it does for the other
     * dimension fields here.
     */
    private int                     SCALE_WIDTH   = R.dimen.size_dp_1;

    private int                     SCALE_HEIGHT_SHORT  = R.dimen.size_dp_13;
    private int                     SCALE_HEIGHT_LONG   = R.dimen.size_dp_20;

    private int                     SCALE_HEIGHT_MIDDLE = R.dimen.size_dp_17;
    private final int               COLOR_TEXT    = 0xffaaaaaa;

    private final int               COLOR_SCALE   = 0xffaaaaaa;
    private int                     TEXT_SIZE     = R.dimen.size_dp_18;

    private int                     SCALE_GAP     = R.dimen.size_dp_5;           // 刻度间距
    private OnSmoothValueListener   onSmoothValueListener;
    private Rect                    mTextRect     = new Rect();
    private float                   mParentWidth;

    /**
     * Set to the middle of the visible width, so the first tick, at minValue, sits under the
     * centre when scroll x is 0.
     */
    private float                   mStartX       = 0;
    public float                    minValue;
    private int                     TEXTPADDING   = R.dimen.size_dp_28;

    private RulerHorizontalScrollView scrollView;

    private String                  mFormat       = "%.1f";

    private RulerHorizontalScrollView.HorizontalsScrollViewListener listener      = new RulerHorizontalScrollView.HorizontalsScrollViewListener() {

        @Override
        public void onScrollChanged(RulerHorizontalScrollView scrollView, int x, int y, int oldx, int oldy) {
            // Example: minValue 0, gap 10 px, rate 0.1, x 250 gives 0 + 25*0.1 = 2.5.
            float temp = minValue + (x * 1.0f / SCALE_GAP) * mValueRate;
            String tempValueStr = String.format(mFormat, temp);
            if (!CommonUtility.Utility.isNull(onSmoothValueListener)) {
                // Formatting then parsing rounds the value to the format's precision. Commas
                // become dots because some locales format with a decimal comma, which parseFloat
                // does not accept.
                onSmoothValueListener.notifyValue(Float.parseFloat(tempValueStr.replaceAll(",", ".")));
            }
        }

        @Override
        public void smooth(float distance, OnSmoothValueComputeListener mSmoothListener) {
            // Undoes RulerLayout's double division: SCALE_GAP*(value-minValue)/mValueRate pixels,
            // for example 10*500*0.1 = 500 px.
            mSmoothListener.notifyValue(SCALE_GAP * distance * mValueRate);
        }
    };

    public void setMaxNum(float maxNum) {
        this.mMaxNum = maxNum;
        // Setting mParentWidth to 0 makes the next onDraw work out the width again for the new
        // range.
        this.mParentWidth = 0;
        invalidate();
    }

    public void setMinNum(float minNum) {
        this.minValue = minNum;
        this.mParentWidth = 0;
        invalidate();
    }

    public void setValueRate(int valueRate) {
        this.mValueRate = valueRate;
        // Goes through setMaxNum to reset the width and redraw.
        setMaxNum(mMaxNum);
    }

    public RulerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public RulerView(Context context) {
        super(context);
        init(context, null);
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
        // Middle ticks are the short height plus 5 dp, and long ticks 5 dp more again; these
        // replace the resource ids the fields started with.
        SCALE_HEIGHT_MIDDLE = SCALE_HEIGHT_SHORT + +getResources().getDimensionPixelSize(R.dimen.size_dp_5);
        SCALE_HEIGHT_LONG = SCALE_HEIGHT_MIDDLE + +getResources().getDimensionPixelSize(R.dimen.size_dp_5);
        // 获取属性集合

        if (!CommonUtility.Utility.isNull(attrs)) {

            TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.rule);

            // array是从attrs中获取的属性值
            mMaxNum = array.getFloat(R.styleable.rule_rule_maxnum, mMaxNum);

            minValue = array.getFloat(R.styleable.rule_rule_minnum, minValue);

            SCALE_GAP = array.getDimensionPixelSize(R.styleable.rule_rule_scale_gap, SCALE_GAP);

            mValueRate = array.getFloat(R.styleable.rule_rule_value_rate, mValueRate);

            // getString gives null when the attribute is absent, and then the "%.1f" default is
            // used again.
            mFormat = array.getString(R.styleable.rule_rule_value_format);
            if (CommonUtility.Utility.isNull(mFormat)) {
                mFormat = "%.1f";
            }
            array.recycle();
        }

    }

    @Override
    protected void onDraw(Canvas canvas) {

        // The scroll view has width 0 until it is laid out, so this check repeats on each draw
        // until a positive width appears.
        if (mParentWidth <= 0) {
            mParentWidth = scrollView.getWidth() - scrollView.getPaddingLeft() - scrollView.getPaddingRight();
            if (mParentWidth > 0) {
                ViewGroup.LayoutParams p = getLayoutParams();
                // Example: gap 10, range 0 to 50, rate 0.1 gives 10*500 px of ticks plus the
                // visible width. The extra half-width at each end lets both the first and the last
                // tick scroll to the centre.
                p.width = (int) (SCALE_GAP * (mMaxNum - minValue) / mValueRate + mParentWidth);
                setLayoutParams(p);
                mStartX = (mParentWidth - SCALE_WIDTH) / 2;
            }
        }
        canvas.save();

        mScalePaint.setColor(COLOR_SCALE);

        int drawNum = (int) (mMaxNum / mValueRate);
        // Tick indices are absolute steps, for example 0 to 500 at the defaults, so labels and
        // long ticks fall on multiples of 10 steps from zero, not from minValue.
        int startNum = (int) (minValue / mValueRate);
        for (int i = startNum; i <= drawNum; i++) {
            // 刻度的左位置要加上2
            float startX = mStartX + (i - startNum) * SCALE_GAP + 2;
            float endY;
            // Every 10th step gets a long tick with a label, every 5th a middle tick, and the rest
            // a short tick.
            if (i % 10 == 0) {
                endY = SCALE_HEIGHT_LONG;
                // 这里必须要重新设置下参数 否则由于值改变了 将无法正确获取文本的长度和高度
                String str = String.format(mMaxNum > 100 ? "%.0f" : "%.1f", i * mValueRate);
                mTextPaint.getTextBounds(str, 0, str.length(), mTextRect);
                mScalePaint.setColor(0xFF7C7C7C);
                int w = mTextRect.width();

                // Centres the label under the tick, with the text baseline TEXTPADDING below the
                // end of the long tick.
                canvas.drawText(str, startX - w / 2, TEXTPADDING + endY, mTextPaint);
            } else if (i % 5 == 0) {
                endY = SCALE_HEIGHT_MIDDLE;
                mScalePaint.setColor(0x307C7C7C);
            } else {
                endY = SCALE_HEIGHT_SHORT;
                mScalePaint.setColor(0x307C7C7C);
            }
            canvas.drawLine(startX, 0, startX, endY, mScalePaint);

        }
        /* Restore the canvas' original orientations. */
        canvas.restore();
    }

    /**
     * 对外开放的监听接口
     * 
     * @param onSmoothValueListener
     */
    public void setOnSmoothValueListener(OnSmoothValueListener onSmoothValueListener) {
        this.onSmoothValueListener = onSmoothValueListener;
    }

    public interface OnSmoothValueListener {
        void notifyValue(float value);
    }

    public interface OnSmoothValueComputeListener {
        void notifyValue(float value);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        if (CommonUtility.Utility.isNull(scrollView)) {
            // Expects the nesting scroll view, then a container, then this view; the cast fails
            // for any other nesting. scrollView is null only here, so the listener is registered
            // once.
            scrollView = (RulerHorizontalScrollView) ((ViewGroup) (getParent().getParent()));
            scrollView.setScrollViewListener(listener, this);
        }

        // Same formula as onDraw. Before the first successful draw mParentWidth is 0, so the
        // measured width is just the tick span.
        int mWidth = (int) (SCALE_GAP * (mMaxNum - minValue) / mValueRate + mParentWidth);
        int mHeight = MeasureSpec.getSize(heightMeasureSpec);
        setMeasuredDimension(mWidth, mHeight);
    }

}
