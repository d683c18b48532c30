/*
 * Stand-in for the hyphenate chat and help-desk client (it can't be had here): the result of a
 * login, logout or send. The in-memory replacement answers on the main thread.
 */
package com.hyphenate.helpdesk.callback;

public interface Callback {

    void onSuccess();

    void onError(int code, String error);

    void onProgress(int progress, String status);
}
