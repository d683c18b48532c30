package com.alnedex.common.widget.fancycoverflow;

import android.content.Context;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Transformation;
import android.widget.Gallery;

/**
 * A horizontal gallery that shows its items as a cover flow: the item in the middle at full size,
 * the items beside it smaller and paler the further they are from the middle.
 */
@SuppressWarnings("deprecation")
public class FancyCoverFlow extends Gallery {
    /**
     * Size of an item one item-width away from the middle, relative to the middle one.
     */
    private static final float UNSELECTED_SCALE = 0.8f;
    private static final float UNSELECTED_ALPHA = 0.6f;

    public FancyCoverFlow(Context context) {
        super(context);
        init();
    }

    public FancyCoverFlow(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public FancyCoverFlow(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        setStaticTransformationsEnabled(true);
    }

    @Override
    protected boolean getChildStaticTransformation(View child, Transformation t) {
        int childWidth = child.getWidth();
        if (childWidth == 0) return false;
        float center = getWidth() / 2f;
        float childCenter = child.getLeft() + childWidth / 2f;
        // 0 in the middle, 1 one item-width away and beyond.
        float distance = Math.min(1f, Math.abs(childCenter - center) / childWidth);
        float scale = 1f - (1f - UNSELECTED_SCALE) * distance;

        t.clear();
        t.setTransformationType(Transformation.TYPE_BOTH);
        t.setAlpha(1f - (1f - UNSELECTED_ALPHA) * distance);
        Matrix matrix = t.getMatrix();
        matrix.setScale(scale, scale, childWidth / 2f, child.getHeight() / 2f);
        return true;
    }
}
