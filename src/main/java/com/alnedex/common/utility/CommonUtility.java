package com.alnedex.common.utility;

import android.util.Log;

/**
 * Helpers shared by every layer, grouped as nested classes.
 */
public class CommonUtility {

    /**
     * Debug output, written to the Android log under the app's tag.
     */
    public static class DebugLog {
        private static final String TAG = "alnedex";

        public static void log(Object msg) {
            Log.d(TAG, String.valueOf(msg));
        }

        public static void e(String tag, String msg) {
            Log.e(tag, String.valueOf(msg));
        }
    }
}
