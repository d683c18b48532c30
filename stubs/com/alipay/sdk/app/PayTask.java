/*
 * Stand-in for the Alipay payment SDK's pay step (the SDK and the Alipay app can't be had here).
 * Nothing is ever paid: payV2 answers the result status "6001" (the user left without paying), so
 * an order stays unpaid. Only a test may make it answer "9000" (paid), by calling
 * setPaidForTest(true) before the pay screen pays.
 */
package com.alipay.sdk.app;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

public class PayTask {

    /** Keys of payV2's answer. */
    public static final String KEY_RESULT_STATUS = "resultStatus";
    public static final String KEY_RESULT = "result";
    public static final String KEY_MEMO = "memo";

    /** Result statuses: paid, and left without paying. */
    public static final String STATUS_PAID = "9000";
    public static final String STATUS_CANCELLED = "6001";

    private static volatile boolean sPaidForTest;

    public PayTask(Activity activity) {
    }

    /** For tests only: whether payV2 answers paid from now on. */
    public static void setPaidForTest(boolean paid) {
        sPaidForTest = paid;
    }

    /**
     * Pays the order described by orderInfo and answers how it went (resultStatus, result, memo).
     * Blocks like the SDK's: call it off the main thread.
     */
    public Map<String, String> payV2(String orderInfo, boolean isShowPayLoading) {
        Map<String, String> answer = new HashMap<String, String>();
        if (sPaidForTest) {
            answer.put(KEY_RESULT_STATUS, STATUS_PAID);
            answer.put(KEY_RESULT, orderInfo);
            answer.put(KEY_MEMO, "");
        } else {
            answer.put(KEY_RESULT_STATUS, STATUS_CANCELLED);
            answer.put(KEY_RESULT, "");
            answer.put(KEY_MEMO, "用户中途取消");
        }
        return answer;
    }
}
