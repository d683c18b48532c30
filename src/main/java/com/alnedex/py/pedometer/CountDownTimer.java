package com.alnedex.py.pedometer;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

/**
 * Counts down to a time in the future, with onTick every countDownInterval on the main thread and
 * onFinish at the end. It may be cancelled and started again from its own callbacks; a cancelled
 * run delivers no further callback.
 */
public abstract class CountDownTimer {

    private final long mMillisInFuture;
    private final long mCountDownInterval;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    /** Elapsed-realtime at which the current run ends. */
    private long mStopTimeInFuture;
    /** Bumped by every start and cancel, so a step of an older run sees it is stale. */
    private int mGeneration;

    public CountDownTimer(long millisInFuture, long countDownInterval) {
        mMillisInFuture = millisInFuture;
        mCountDownInterval = countDownInterval;
    }

    public synchronized final void cancel() {
        mGeneration++;
        mHandler.removeCallbacksAndMessages(null);
    }

    public synchronized final CountDownTimer start() {
        final int generation = ++mGeneration;
        mHandler.removeCallbacksAndMessages(null);
        if (mMillisInFuture <= 0) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (isCurrent(generation)) {
                        onFinish();
                    }
                }
            });
            return this;
        }
        mStopTimeInFuture = SystemClock.elapsedRealtime() + mMillisInFuture;
        mHandler.post(new Step(generation));
        return this;
    }

    private synchronized boolean isCurrent(int generation) {
        return generation == mGeneration;
    }

    /**
     * Callback fired on regular interval.
     *
     * @param millisUntilFinished The amount of time until finished.
     */
    public abstract void onTick(long millisUntilFinished);

    /**
     * Callback fired when the time is up.
     */
    public abstract void onFinish();

    /** One step of a run: a tick, or the finish once the time is up. */
    private class Step implements Runnable {
        private final int mRunGeneration;

        Step(int generation) {
            mRunGeneration = generation;
        }

        @Override
        public void run() {
            if (!isCurrent(mRunGeneration)) {
                return;
            }
            long millisLeft = mStopTimeInFuture - SystemClock.elapsedRealtime();
            if (millisLeft <= 0) {
                onFinish();
                return;
            }
            long tickStart = SystemClock.elapsedRealtime();
            onTick(millisLeft);
            if (!isCurrent(mRunGeneration)) {
                return;
            }
            // The next step comes one interval after this tick began, minus the time onTick took,
            // and never after the end of the run.
            long delay = millisLeft < mCountDownInterval
                    ? millisLeft
                    : mCountDownInterval - (SystemClock.elapsedRealtime() - tickStart);
            while (delay < 0) {
                delay += mCountDownInterval;
            }
            mHandler.postDelayed(this, delay);
        }
    }
}
