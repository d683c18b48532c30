package com.alnedex.common.widget.effect.button;

import android.content.Context;
import android.support.v7.widget.AppCompatEditText;
import android.text.TextWatcher;
import android.util.AttributeSet;

/**
 * The app's edit text: besides the usual text watchers it takes the screens' own
 * {@link CustomTextWatcher}s.
 */
public class BaseEditText extends AppCompatEditText {

    /**
     * A watcher a screen adds through {@link #addCustomTextChangedListener}.
     */
    public interface CustomTextWatcher extends TextWatcher {
    }

    public BaseEditText(Context context) {
        super(context);
    }

    public BaseEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BaseEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /** The watcher hears every change of the text from now on. */
    public void addCustomTextChangedListener(CustomTextWatcher watcher) {
        addTextChangedListener(watcher);
    }
}
