package com.evdetec.patient.chat;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;

import com.alnedex.pd.activity.WebViewHelpActivity;
import com.alnedex.pd.receiver.PDPushReceiver;
import com.alnedex.py.web.WebOperateActivity_;
import com.evdetec.patient.BackendTestBase;
import com.evdetec.patient.TestScreens;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import cn.jpush.android.api.JPushInterface;

/**
 * What the chat, push and web tests share: the backend stand-in started per test and the app
 * pointed at it, sign-in by SMS code, the screens opened (closed again after the test), waiting
 * for answers and handing pushes to the app.
 */
public abstract class ChatTestBase extends BackendTestBase {

    private final List<ActivityController<?>> mOpened = new ArrayList<>();

    @Before
    public void clearPushes() {
        PDPushReceiver.clearData();
    }

    @After
    public void closeScreens() {
        for (ActivityController<?> controller : mOpened) {
            controller.pause().stop().destroy();
        }
    }

    /** Idles the main looper until the condition holds or about 10 s have passed. */
    protected static boolean waitFor(Callable<Boolean> condition) throws Exception {
        return TestScreens.waitFor(condition);
    }

    /** Signs in by SMS code through the fast login screens; returns the server's user id. */
    protected long signIn(String mobile) throws Exception {
        long id = TestScreens.signIn(mServer, mobile, mOpened).id;
        Application app = RuntimeEnvironment.getApplication();
        waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
        while (shadowOf(app).getNextStartedActivity() != null) {
            // the screens the sign-in opened
        }
        return id;
    }

    /** Opens a screen from its intent; it is closed after the test. */
    protected <T extends Activity> T open(Class<T> type, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        mOpened.add(controller);
        return controller.get();
    }

    /** The screen started next (waiting for it) from the context, or null. */
    protected static Intent nextStarted(Context context) throws Exception {
        final Intent[] next = new Intent[1];
        waitFor(() -> (next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        return next[0];
    }

    /** Opens a web page of the app (WebOperateActivity) at this address. */
    protected WebOperateActivity_ openPage(String url) {
        return open(WebOperateActivity_.class, WebOperateActivity_.intent(RuntimeEnvironment.getApplication()).mTitle("页面").mUrl(url).get());
    }

    /** The system web view that shows the page. */
    protected static WebView systemWebView(WebViewHelpActivity page) {
        return (WebView) page.mWebView.getChildAt(0);
    }

    /** A link of the page is tapped; true when the app took it (the page doesn't load it). */
    protected static boolean tapLink(WebViewHelpActivity page, String url) {
        WebView view = systemWebView(page);
        boolean taken = shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, url);
        shadowOf(Looper.getMainLooper()).idle();
        return taken;
    }

    /** The messages of a server thread. */
    protected List<Map<String, Object>> thread(String threadId) {
        synchronized (mServer.store()) {
            List<Map<String, Object>> messages = mServer.store().messages.get(threadId);
            return messages == null ? new ArrayList<Map<String, Object>>() : new ArrayList<>(messages);
        }
    }

    /** Hands a message to the push receiver as the push service does: a custom message with this extra. */
    protected static void push(JSONObject extra, Map<String, Object> message, String senderName) throws Exception {
        extra.put("sender", new JSONObject().put("user_id", String.valueOf(message.get("fromUserId"))).put("name", senderName));
        Intent push = new Intent(JPushInterface.ACTION_MESSAGE_RECEIVED)
                .putExtra(JPushInterface.EXTRA_MESSAGE, new JSONObject(message).toString())
                .putExtra(JPushInterface.EXTRA_EXTRA, extra.toString());
        RuntimeEnvironment.getApplication().sendBroadcast(push);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The id of the single chat thread of two users, as the server makes it. */
    protected static String threadOf(long a, long b) {
        return a < b ? a + "_" + b : b + "_" + a;
    }
}
