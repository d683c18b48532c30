package com.alnedex.common.widget;

import android.content.Context;
import android.support.v7.widget.AppCompatEditText;
import android.text.InputType;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;

/**
 * A several-line input field for use inside a scrolling screen: while a finger drags over a text
 * longer than the field, the field scrolls its text instead of the screen scrolling.
 */
public class InnerScrollEditText extends FrameLayout {

    private static final int LINES = 4;

    private EditText mEditText;

    public InnerScrollEditText(Context context) {
        this(context, null);
    }

    public InnerScrollEditText(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public InnerScrollEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mEditText = new AppCompatEditText(context);
        mEditText.setGravity(Gravity.TOP | Gravity.START);
        mEditText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE);
        mEditText.setMinLines(LINES);
        mEditText.setMaxLines(LINES);
        mEditText.setVerticalScrollBarEnabled(true);
        mEditText.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                boolean canScroll = mEditText.canScrollVertically(1) || mEditText.canScrollVertically(-1);
                if (event.getActionMasked() == MotionEvent.ACTION_DOWN && canScroll) {
                    v.getParent().requestDisallowInterceptTouchEvent(true);
                } else if (event.getActionMasked() == MotionEvent.ACTION_UP
                        || event.getActionMasked() == MotionEvent.ACTION_CANCEL) {
                    v.getParent().requestDisallowInterceptTouchEvent(false);
                }
                return false;
            }
        });
        addView(mEditText, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    /** The field itself. */
    public EditText getmEditText() {
        return mEditText;
    }

    /** The text typed, without leading and trailing blanks. */
    public String getContent() {
        return mEditText.getText().toString().trim();
    }

    /** Puts the text in the field, the cursor after it. */
    public void setContent(String content) {
        mEditText.setText(content);
        mEditText.setSelection(mEditText.getText().length());
    }
}
