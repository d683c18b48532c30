package com.alnedex.common.widget.effect.button;

import android.content.Context;
import android.graphics.Typeface;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;

/**
 * The app's text view, the base of its text buttons. Its face is picked by type: the light face
 * the record cards show figures in, or the plain face for words.
 */
public class BaseTextView extends AppCompatTextView {

    /** The light face for figures. */
    public static final int TYPEFACE_NUMBER = 0;
    /** The plain face for words. */
    public static final int TYPEFACE_NORMAL = 1;

    public BaseTextView(Context context) {
        super(context);
    }

    public BaseTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BaseTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /** {@link #TYPEFACE_NUMBER} or {@link #TYPEFACE_NORMAL}. */
    public void setTypefaceByType(int type) {
        setTypeface(type == TYPEFACE_NORMAL ? Typeface.DEFAULT : Typeface.create("sans-serif-light", Typeface.NORMAL));
    }
}
