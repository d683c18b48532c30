package com.alnedex.common.widget.roundedimageview;

import android.content.Context;
import android.util.AttributeSet;

/**
 * An image view with rounded corners (and an optional border, or an oval shape), set with the
 * riv_* attributes of com.makeramen:roundedimageview, on which it stands.
 */
public class RoundedImageView extends com.makeramen.roundedimageview.RoundedImageView {

    public RoundedImageView(Context context) {
        super(context);
    }

    public RoundedImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RoundedImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
