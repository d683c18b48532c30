package com.alnedex.pd.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.alnedex.common.widget.CleanableEditText;
import com.alnedex.pd.R;

/**
 * The sign-in screens' input field: a clearable field over a line in the theme colour. Hint,
 * input type and length come from the layout (android:hint, android:inputType,
 * android:maxLength). Its {@link WTextWatcher} hears when the field gets its
 * first character, when later edits leave text in it, and when it is emptied.
 */
public class ThemeInputView extends LinearLayout {

    /**
     * Told how the field's text changed: from empty to some text, from some text to some other
     * text, or to empty.
     */
    public interface WTextWatcher {
        void onTextHasInput();

        void onTextEmpty();

        void onTextFirstInput();
    }

    private final CleanableEditText mEditText;
    private WTextWatcher mTextWatcher;

    public ThemeInputView(Context context) {
        this(context, null);
    }

    public ThemeInputView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        mEditText = new CleanableEditText(context);
        mEditText.setBackgroundColor(0);
        mEditText.setSingleLine(true);
        mEditText.setGravity(Gravity.CENTER_VERTICAL);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ThemeInputView);
        mEditText.setHint(a.getString(R.styleable.ThemeInputView_android_hint));
        mEditText.setInputType(a.getInt(R.styleable.ThemeInputView_android_inputType, InputType.TYPE_CLASS_TEXT));
        int maxLength = a.getInt(R.styleable.ThemeInputView_android_maxLength, 0);
        if (maxLength > 0) {
            mEditText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(maxLength)});
        }
        a.recycle();
        addView(mEditText, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        View line = new View(context);
        line.setBackgroundColor(getResources().getColor(R.color.pd_view_theme));
        addView(line, new LayoutParams(LayoutParams.MATCH_PARENT, getResources().getDimensionPixelSize(R.dimen.pd_view_line_height)));

        mEditText.addTextChangedListener(new TextWatcher() {
            private boolean mWasEmpty = true;

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                mWasEmpty = s.length() == 0;
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (mTextWatcher == null) {
                    return;
                }
                if (s.length() == 0) {
                    mTextWatcher.onTextEmpty();
                } else if (mWasEmpty) {
                    mTextWatcher.onTextFirstInput();
                } else {
                    mTextWatcher.onTextHasInput();
                }
            }
        });
    }

    public void setTextWatcher(WTextWatcher textWatcher) {
        mTextWatcher = textWatcher;
    }

    public EditText getEditTextView() {
        return mEditText;
    }
}
