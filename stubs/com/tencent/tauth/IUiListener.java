/*
 * Stand-in for the Tencent QQ sign-in and share service (it can't be had here): the result
 * listener. The stand-in always answers onCancel.
 */
package com.tencent.tauth;

public interface IUiListener {

    void onComplete(Object response);

    void onError(UiError e);

    void onCancel();
}
