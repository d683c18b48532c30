package com.alnedex.common.widget.image;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The image view of the newer screens; the same view as
 * {@link com.alnedex.common.widget.ImageLoaderView}, which holds all of its work.
 */
public class ImageLoaderView extends com.alnedex.common.widget.ImageLoaderView {

    public ImageLoaderView(Context context) {
        super(context);
    }

    public ImageLoaderView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ImageLoaderView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
