package com.alnedex.common.widget;

import android.content.Context;
import android.os.CountDownTimer;
import android.util.AttributeSet;

import com.alnedex.common.R;
import com.alnedex.common.widget.effect.button.EffectColorButton;

/**
 * The "get SMS code" button: {@link #startCount()} disables it for 60 seconds while it shows the
 * seconds left, then it gets its text back, is usable again and tells the
 * {@link CountdownCallback}.
 */
public class CountdownTextView extends EffectColorButton {

    private static final int SECONDS = 60;

    /**
     * Told when a countdown has run out.
     */
    public interface CountdownCallback {
        void callback();
    }

    private CountDownTimer mTimer;
    private CharSequence mOriginalText;
    private CountdownCallback mCountdownCallback;

    public CountdownTextView(Context context) {
        super(context);
    }

    public CountdownTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CountdownTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setCountdownCallback(CountdownCallback callback) {
        mCountdownCallback = callback;
    }

    /** Starts (or restarts) the 60-second countdown. */
    public void startCount() {
        if (mTimer != null) {
            mTimer.cancel();
        } else {
            mOriginalText = getText();
        }
        setEnabled(false);
        setText(getResources().getString(R.string.common_countdown_seconds, SECONDS));
        mTimer = new CountDownTimer(SECONDS * 1000L, 1000L) {
            @Override
            public void onTick(long millisUntilFinished) {
                int seconds = (int) Math.ceil(millisUntilFinished / 1000.0);
                setText(getResources().getString(R.string.common_countdown_seconds, seconds));
            }

            @Override
            public void onFinish() {
                reset();
                if (mCountdownCallback != null) {
                    mCountdownCallback.callback();
                }
            }
        };
        mTimer.start();
    }

    /** Stops a countdown: the button gets its text back and is usable again. */
    public void reset() {
        if (mTimer != null) {
            mTimer.cancel();
            mTimer = null;
            setText(mOriginalText);
        }
        setEnabled(true);
    }

}
