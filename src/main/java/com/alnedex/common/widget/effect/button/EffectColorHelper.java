package com.alnedex.common.widget.effect.button;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.StateListDrawable;
import android.support.v4.view.ViewCompat;
import android.util.TypedValue;
import android.view.View;

/**
 * The press effect shared by the effect views: a background of two colours, the normal one and
 * the one shown while the view is pressed. Filled (with a border in the pressed colour if
 * wanted), or (just border) only a border in the normal colour, filled with the pressed colour
 * while pressed. Single edges (top, right) can get a line in the pressed colour too.
 */
public class EffectColorHelper {

    /** Pressed colour used over a transparent normal colour. */
    private static final int DEFAULT_PRESSED_OVERLAY = 0x1A000000;

    private final View mView;
    private int mNormalColor;
    private int mPressedColor;
    private boolean mIsJustBorder;
    private boolean mIsBorder;
    private boolean mIsBorderTop;
    private boolean mIsBorderRight;
    private boolean mPressedStatus = true;
    private final float mRadius;
    private final int mBorderWidth;

    /**
     * The normal colour is the view's own colour background (android:background="#..."), else
     * defaultNormalColor; the pressed colour is a darker shade of it.
     */
    public EffectColorHelper(View view, int defaultNormalColor, float radiusDp) {
        mView = view;
        Drawable background = view.getBackground();
        mNormalColor = background instanceof ColorDrawable ? ((ColorDrawable) background).getColor() : defaultNormalColor;
        mPressedColor = darker(mNormalColor);
        mRadius = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, radiusDp, view.getResources().getDisplayMetrics());
        mBorderWidth = Math.max(1, (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1, view.getResources().getDisplayMetrics()));
    }

    /** A shade darker than the colour; a light grey veil over a transparent one. */
    public static int darker(int color) {
        if (Color.alpha(color) == 0) {
            return DEFAULT_PRESSED_OVERLAY;
        }
        float[] hsv = new float[3];
        Color.colorToHSV(color, hsv);
        hsv[2] *= 0.85f;
        return Color.HSVToColor(Color.alpha(color), hsv);
    }

    public void setNormalColor(int normalColor) {
        mNormalColor = normalColor;
        mPressedColor = darker(normalColor);
    }

    public int getPressedColor() {
        return mPressedColor;
    }

    /** colors[0] is the normal colour, colors[1] (if given) the pressed one. */
    public void setColors(int[] colors) {
        mNormalColor = colors[0];
        mPressedColor = colors.length > 1 ? colors[1] : darker(colors[0]);
    }

    public void setJustBorder(boolean justBorder) {
        mIsJustBorder = justBorder;
    }

    /** True: the normal fill gets a border in the pressed colour. */
    public void setBorder(boolean border) {
        mIsBorder = border;
    }

    /** True: a line in the pressed colour along the top edge of the normal fill. */
    public void setBorderTop(boolean borderTop) {
        mIsBorderTop = borderTop;
    }

    /** True: a line in the pressed colour along the right edge of the normal fill. */
    public void setBorderRight(boolean borderRight) {
        mIsBorderRight = borderRight;
    }

    /** False: pressing leaves the look unchanged. */
    public void setPressedStatus(boolean pressedStatus) {
        mPressedStatus = pressedStatus;
    }

    /** Builds the background from the current colours and puts it on the view. */
    public void apply() {
        StateListDrawable drawable = new StateListDrawable();
        if (mPressedStatus) {
            drawable.addState(new int[]{android.R.attr.state_pressed}, shape(mPressedColor, false));
        }
        GradientDrawable normal = shape(mNormalColor, mIsJustBorder);
        if (mIsBorder && !mIsJustBorder) {
            normal.setStroke(mBorderWidth, mPressedColor);
        }
        Drawable normalDrawable = normal;
        if ((mIsBorderTop || mIsBorderRight) && !mIsJustBorder) {
            // the pressed colour underneath shows as a line where the fill is inset
            LayerDrawable layers = new LayerDrawable(new Drawable[]{shape(mPressedColor, false), normal});
            layers.setLayerInset(1, 0, mIsBorderTop ? mBorderWidth : 0, mIsBorderRight ? mBorderWidth : 0, 0);
            normalDrawable = layers;
        }
        drawable.addState(new int[]{}, normalDrawable);
        ViewCompat.setBackground(mView, drawable);
    }

    private GradientDrawable shape(int color, boolean border) {
        GradientDrawable shape = new GradientDrawable();
        shape.setShape(GradientDrawable.RECTANGLE);
        shape.setCornerRadius(mRadius);
        if (border) {
            shape.setColor(Color.TRANSPARENT);
            shape.setStroke(mBorderWidth, color);
        } else {
            shape.setColor(color);
        }
        return shape;
    }
}
