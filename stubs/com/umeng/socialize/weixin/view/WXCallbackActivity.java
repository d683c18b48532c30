/*
 * Stand-in for the umeng share and social sign-in service (it can't be had here): the screen
 * WeChat returns to after a sign-in or a share. Nothing is ever handed to WeChat here, so there is
 * no answer to read: it closes at once.
 */
package com.umeng.socialize.weixin.view;

import android.app.Activity;
import android.os.Bundle;

public class WXCallbackActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        finish();
    }
}
