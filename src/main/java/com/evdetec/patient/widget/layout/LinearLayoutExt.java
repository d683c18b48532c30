/*
 * Sizes a LinearLayout as a fraction of the screen rather than by its measure spec. Constructors
 * that receive attributes read a width rate, a height rate and an offset, and onMeasure turns them
 * into pixel sizes. When a rate is zero or unset, that side keeps the size from the parent's
 * measure spec.
 */
package com.evdetec.patient.widget.layout;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.evdetec.patient.R;
import com.alnedex.common.utility.CommonUtility;

/**
 * Description： 可以设宽百分比
 * <p/>
 */
@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class LinearLayoutExt extends LinearLayout {

    /**
     * Fraction of the screen width; only values above zero take effect.
     */
    private float mWidthRate;
    private float mHeightRate;
    /**
     * Pixel offset subtracted from both the rate-based width and the rate-based height.
     */
    private float mOffset;
    private Context mContext;

    /**
     * Instantiates a new LinearLayoutExt.
     *
     * @param context the context
     * @param attrs   the attrs
     */
    public LinearLayoutExt(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    /**
     * Skips init, so both rates stay 0 and mContext stays null, and onMeasure never reaches the
     * screen-size branches.
     */
    public LinearLayoutExt(Context context){
        super(context);
    }

    /*
     * (non-Javadoc)
     *
     * @see android.widget.LinearLayout#onMeasure(int, int)
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);

        if (mWidthRate > 0) {
            // Screen width times rate is cut to an int before the offset is subtracted, e.g. 1080
            // * 0.5 = 540, minus a 20px offset gives 520.
            width = (int) (Float.valueOf(CommonUtility.UIUtility.getScreenWidth(mContext) * mWidthRate).intValue() - mOffset);
        }

        if (mHeightRate > 0) {
            height = (int) (Float.valueOf(CommonUtility.UIUtility.getScreenHeight(mContext) * mHeightRate).intValue() - mOffset);
        }

        // Replaces the size super.onMeasure recorded; children were measured by super and are not
        // measured again for this size.
        setMeasuredDimension(width, height);
    }

    public LinearLayoutExt(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs);
    }

    public void init(Context context, AttributeSet attrs) {
        mContext = context;
        if (!CommonUtility.Utility.isNull(attrs)) {
            // 取得自定义参数
            TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.linearlayoutExt, 0, 0);
            // Indices 0, 1 and 2 are positions in the linearlayoutExt styleable, and a missing
            // attribute reads as 0.
            mWidthRate = a.getFloat(0, 0);
            mHeightRate = a.getFloat(1, 0);
            mOffset = a.getDimension(2, 0);
            // 回收
            a.recycle();
        }
    }
}
