/*
 * Shows a login page in an embedded web view and turns its redirect to a fixed callback URL into
 * an event. afterView builds the login URL, loads it and installs a client that watches every
 * navigation. When a navigation targets the callback address, the client parses the key=value
 * pairs after "#", posts them on the default EventBus as EventTypeXiaoMiLogin, and closes the
 * activity.
 */
package com.alnedex.py.activity;

import android.os.Bundle;
import android.view.View;

import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;
import com.alnedex.common.utility.CommonUtility;
import com.alnedex.pd.view.X5WebView;
import com.alnedex.py.PYBaseActivity;
import com.alnedex.py.R;
import com.alnedex.py.event.EventTypeXiaoMiLogin;

import de.greenrobot.event.EventBus;

import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

@EActivity
public class XiaoMiLoginActivity extends PYBaseActivity {

    @ViewById
    X5WebView mX5WebView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set here, before the view-injected afterView runs, so that mX5WebView
        // is bound to a view.
        setContentView(com.alnedex.py.R.layout.activity_xiaomi_login);
    }

    @AfterViews
    public void afterView() {
        this.initActionBar();
        mActionBar.setNavTitle("小米鉴权");
        String url = "https://openapi.mi-ae.cn/xiaomiLogin.json?appId=%s&appName=%s&apiVersion=%s&appPlatform=%s&callbackURL=%s";
        // Each query value is URL-encoded before being substituted for its %s placeholder in
        // order.
        url = String.format(url, URLEncoder.encode("YOUR_APP_ID"), URLEncoder.encode("com.evdetec.patient"), URLEncoder.encode("1.0"), URLEncoder.encode("android_phone"), URLEncoder.encode("http://www.callback.example"));
        mX5WebView.loadUrl(url);
        // 2: load without cache
        mX5WebView.getSettings().setCacheMode(2);
        mX5WebView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView webView, String s) {
                WebView.HitTestResult hitTestResult = webView.getHitTestResult();
                // A null hit-test result or any other URL skips the callback handling, and the
                // load proceeds normally.
                if (hitTestResult != null && s.startsWith("http://www.callback.example")) {
                    CommonUtility.DebugLog.e("mark", "shouldOverrideUrlLoading");
                    // callback parameters are carried in the fragment as key=value pairs
                    String str[] = s.substring(s.indexOf("#") + 1, s.length()).split("&");
                    if (str != null && str.length > 0){
                        Map<String, String> paramsMap = new HashMap<String, String>();
                        for (String s1 : str){
                            String s2[] = s1.split("=");
                            // Pairs without exactly one "=" (such as "c" or "d=1=2") are dropped.
                            // Decoding turns "x%20y" into "x y", and a repeated key keeps its last
                            // value.
                            if (s2 != null && s2.length == 2){
                                paramsMap.put(s2[0], URLDecoder.decode(s2[1]));
                            }
                        }
                        EventBus.getDefault().post(new EventTypeXiaoMiLogin(paramsMap));
                    }
                    // The activity closes on every callback URL, whether or not an event was
                    // posted.
                    finish();
                }
                return super.shouldOverrideUrlLoading(webView, s);
            }
        });
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
    }
}
