package com.alnedex.common.widget.image;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The picture row of the newer screens; the same view as
 * {@link com.alnedex.common.widget.ImageLayout}, which holds all of its work.
 */
public class ImageLayout extends com.alnedex.common.widget.ImageLayout {

    public ImageLayout(Context context) {
        super(context);
    }

    public ImageLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ImageLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
