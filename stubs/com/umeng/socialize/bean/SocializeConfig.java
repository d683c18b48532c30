/*
 * Stand-in for the umeng share and social sign-in service (it can't be had here): a share
 * service's settings. With the toast on, the service shows the share result in a toast.
 */
package com.umeng.socialize.bean;

public class SocializeConfig {

    private boolean mShowToast = true;

    public void closeToast() {
        mShowToast = false;
    }

    public boolean isShowToast() {
        return mShowToast;
    }
}
