package com.alnedex.py.pedometer;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;

import com.alnedex.common.utility.CommonUtility;

/**
 * Counts steps from accelerometer samples, for devices without a step sensor. The length of the
 * acceleration vector is smoothed; each peak that rises far enough above the valley before it, and
 * is not too close to the step before, is one step. The needed rise follows the user's
 * recent steps, so both a light and a heavy gait are counted. While the pedometer is paused (the
 * "pedometer_pauseCount" preference exists) peaks are not counted.
 */
public class StepDetector implements SensorEventListener {

    /** Steps counted today; StepService reads, seeds and saves it. */
    public static int CURRENT_STEP = 0;

    /** Weight of a new sample in the smoothed value. */
    private static final float SMOOTHING = 0.25f;
    /** Smallest rise from valley to peak that can be a step, in m/s². */
    private static final float MIN_RISE = 1.2f;
    /** Rise needed before any step has been seen. */
    private static final float START_RISE = 2.0f;
    /** Share of the recent average rise that a peak needs. */
    private static final float RISE_SHARE = 0.5f;
    /** Steps closer than this are one step (a run is about 3 steps a second). */
    private static final long MIN_STEP_INTERVAL = 250;

    private Context mContext;
    private OnSensorChangeListener mOnSensorChangeListener;

    private float mSmoothed = -1;
    private float mLast;
    private boolean mRising;
    private float mValley;
    private float mAverageRise = START_RISE / RISE_SHARE;
    private long mLastStepTime;

    public StepDetector(Context context) {
        mContext = context;
    }

    public void setOnSensorChangeListener(OnSensorChangeListener listener) {
        mOnSensorChangeListener = listener;
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        if (event.sensor != null && event.sensor.getType() != Sensor.TYPE_ACCELEROMETER) {
            return;
        }
        float x = event.values[0];
        float y = event.values[1];
        float z = event.values[2];
        float magnitude = (float) Math.sqrt(x * x + y * y + z * z);
        if (mSmoothed < 0) {
            mSmoothed = magnitude;
            mLast = magnitude;
            mValley = magnitude;
            return;
        }
        mSmoothed += SMOOTHING * (magnitude - mSmoothed);

        if (mSmoothed > mLast) {
            if (!mRising) {
                // The value turned upwards: the sample before was a valley.
                mValley = mLast;
                mRising = true;
            }
        } else if (mSmoothed < mLast && mRising) {
            // The value turned downwards: the sample before was a peak.
            mRising = false;
            onPeak(mLast - mValley, System.currentTimeMillis());
        }
        mLast = mSmoothed;
    }

    private void onPeak(float rise, long now) {
        float needed = Math.max(MIN_RISE, mAverageRise * RISE_SHARE);
        if (rise < needed) {
            return;
        }
        if (now - mLastStepTime < MIN_STEP_INTERVAL) {
            return;
        }
        mLastStepTime = now;
        // The recent rises, weighted towards the newest.
        mAverageRise = mAverageRise * 0.75f + rise * 0.25f;
        if (CommonUtility.SharedPreferencesUtility.contains(mContext, "pedometer_pauseCount")) {
            return;
        }
        CURRENT_STEP++;
        if (mOnSensorChangeListener != null) {
            mOnSensorChangeListener.onChange();
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    /**
     * Told after each counted step; CURRENT_STEP holds the new count.
     */
    public interface OnSensorChangeListener {
        void onChange();
    }
}
