/*
 * Runs RequestInterceptor against a JDK HttpServer on a free loopback port, which setUp points
 * NetManager at, and records each callback of one shared listener in two lists that the tests
 * inspect. Answers come back on other threads and are delivered through the main looper, so each
 * test first calls waitForAnswers. tearDown stops the server, clears the cookie store and runs
 * initAccessIdSecretKey again, so the key the signing test stores does not carry into the next
 * test.
 */
package com.alnedex.common.task.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.alnedex.common.cookie.CookieStoreManager_;
import com.alnedex.common.event.EventTypeRequest;
import com.alnedex.common.manager.net.NetManager;
import com.alnedex.common.manager.net.NetManager_;
import com.alnedex.common.manager.net.NetUtility;
import com.alnedex.common.utility.Encrypt;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * The request envelope: a success reaches onSuccess with the envelope, an error code reaches
 * onFail with its msg (shown as a tip), and a signed request carries a signature the server can
 * check.
 */
@RunWith(RobolectricTestRunner.class)
public class RequestInterceptorTest {

    private HttpServer mServer;
    private Context    mContext;
    /**
     * Volatile because the echo handler writes it on a server thread and the test thread reads it
     * afterwards; it holds the latest request that reached the echo path.
     */
    private volatile HttpExchange mLastExchange;
    /**
     * The listener fills these when the main looper is idled, and waitForAnswers counts them
     * together; tests read them only after that wait.
     */
    private final List<EventTypeRequest> mSuccess = new ArrayList<EventTypeRequest>();
    private final List<EventTypeRequest> mFail    = new ArrayList<EventTypeRequest>();

    /**
     * Every test shares this listener, so the tag sent with each request is what the assertions
     * use to tell the answers apart.
     */
    private final OnRequestListener mListener = new OnRequestListener() {
        @Override
        public void onSuccess(EventTypeRequest event) {
            mSuccess.add(event);
        }

        @Override
        public void onFail(EventTypeRequest event) {
            mFail.add(event);
        }
    };

    @Before
    public void setUp() throws Exception {
        mServer = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // Answers a success envelope with code "0", copying the raw query text into domain.query,
        // plus a two-element itemList; the query "q=slow" is held 500 ms first, so it finishes
        // after a request sent later.
        mServer.createContext("/weitang/echo", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws java.io.IOException {
                mLastExchange = exchange;
                String query = exchange.getRequestURI().getQuery();
                if ("q=slow".equals(query)) {
                    try {
                        Thread.sleep(500);
                    } catch (InterruptedException e) {
                        Thread.currentThread().interrupt();
                    }
                }
                answer(exchange, "{\"code\":\"0\",\"msg\":\"\",\"domain\":{\"query\":\"" + query + "\"},\"itemList\":[1,2]}");
            }
        });
        mServer.createContext("/weitang/taken", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws java.io.IOException {
                answer(exchange, "{\"code\":\"1001\",\"msg\":\"手机号已注册\"}");
            }
        });
        // A pool thread per exchange lets the fast echo be answered while the slow one sleeps;
        // without an executor the server handles exchanges one after another, and the order test
        // would prove nothing.
        mServer.setExecutor(Executors.newCachedThreadPool());
        mServer.start();
        mContext = RuntimeEnvironment.getApplication();
        // As the debug screen does.
        String root = "http://127.0.0.1:" + mServer.getAddress().getPort();
        NetManager netManager = NetManager_.getInstance_(mContext);
        netManager.setBaseRequestPath(root + "/weitang/");
        netManager.setBaseRequestNewPath(root);
    }

    @After
    public void tearDown() {
        mServer.stop(0);
        CookieStoreManager_.getInstance_(mContext).clearAll();
        NetManager_.getInstance_(mContext).initAccessIdSecretKey();
    }

    /**
     * The length sent is the byte count of the UTF-8 body, not its character count; the two differ
     * once the msg holds Chinese text. Closing the body stream ends the exchange.
     */
    private static void answer(HttpExchange exchange, String body) throws java.io.IOException {
        byte[] bytes = body.getBytes("UTF-8");
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(200, bytes.length);
        OutputStream out = exchange.getResponseBody();
        out.write(bytes);
        out.close();
    }

    /**
     * Returns once count callbacks in total have arrived or five seconds have passed. It never
     * fails by itself, so a timeout shows up as a size mismatch in the assertions that follow.
     * Each pass runs what was posted to the main looper, then sleeps 10 ms so the server threads
     * can answer.
     */
    private void waitForAnswers(int count) throws InterruptedException {
        long end = System.currentTimeMillis() + 5000;
        while (mSuccess.size() + mFail.size() < count && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    @Test
    public void aSuccessEnvelopeReachesOnSuccessWithItsData() throws Exception {
        // Tag 7 must come back unchanged, and domain.query reads "q=abc" because the handler
        // copies the query string, which shows the GET map's params were put in the URL.
        RequestInterceptor interceptor = RequestInterceptor_.getInstance_(mContext);
        interceptor.request(mContext, "/weitang/echo", NetUtility.getJSONGetMap().params("q", "abc"), mListener, 7, false);
        waitForAnswers(1);

        assertEquals(1, mSuccess.size());
        assertTrue(mFail.isEmpty());
        EventTypeRequest event = mSuccess.get(0);
        assertEquals(7, event.getTag());
        JSONObject data = event.getData();
        assertEquals("q=abc", data.optJSONObject("domain").optString("query"));
        assertEquals(2, data.optJSONArray("itemList").length());
        assertFalse(event.isCache());
    }

    @Test
    public void answersToOneListenerAndTagComeInTheOrderAsked() throws Exception {
        // Both requests share the listener and tag 6. The server holds the slow one for 500 ms, so
        // its answer arrives second, yet its callback must still come first.
        RequestInterceptor interceptor = RequestInterceptor_.getInstance_(mContext);
        interceptor.request(mContext, "/weitang/echo", NetUtility.getJSONGetMap().params("q", "slow"), mListener, 6, false);
        interceptor.request(mContext, "/weitang/echo", NetUtility.getJSONGetMap().params("q", "fast"), mListener, 6, false);
        waitForAnswers(2);

        assertEquals(2, mSuccess.size());
        assertEquals("q=slow", mSuccess.get(0).getData().optJSONObject("domain").optString("query"));
        assertEquals("q=fast", mSuccess.get(1).getData().optJSONObject("domain").optString("query"));
    }

    @Test
    public void anErrorCodeReachesOnFailWithItsMessage() throws Exception {
        RequestInterceptor interceptor = RequestInterceptor_.getInstance_(mContext);
        // The "1001" code sends the answer to onFail with the same tag; getRespMsg reads the
        // envelope's msg, and that msg is also the latest toast shown.
        interceptor.request(mContext, "/weitang/taken", NetUtility.getJSONPostMap().params("mobile", "13800000000"), mListener, 3, false);
        waitForAnswers(1);

        assertTrue(mSuccess.isEmpty());
        assertEquals(1, mFail.size());
        EventTypeRequest event = mFail.get(0);
        assertEquals(3, event.getTag());
        assertEquals("1001", event.getCode());
        assertEquals("手机号已注册", RequestInterceptor.getRespMsg(event.getData()));
        assertEquals("手机号已注册", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aSignedRequestCarriesAVerifiableSignature() throws Exception {
        // The key is passed Base64-encoded, the form Encrypt.SHA256 takes. After it is stored with
        // accessId "id-1", initAccessIdSecretKey is called before the request so that the request
        // goes out signed.
        String key = "SmVmZQ==";
        CookieStoreManager_.getInstance_(mContext).setAccessIdSecretKey("id-1", key);
        NetManager_.getInstance_(mContext).initAccessIdSecretKey();
        RequestInterceptor_.getInstance_(mContext).request(mContext, "/weitang/echo", NetUtility.getJSONGetMap(), mListener, 1, false);
        waitForAnswers(1);

        assertEquals(1, mSuccess.size());
        String timestamp = mLastExchange.getRequestHeaders().getFirst("timestamp");
        assertEquals("id-1", mLastExchange.getRequestHeaders().getFirst("accessId"));
        // Recomputes the signature over the method, the path and the request's own timestamp
        // header, each on its own line; trim drops the newline that Encrypt.SHA256 appends to its
        // Base64 output.
        String expected = new Encrypt().SHA256(key, "GET\n/weitang/echo\n" + timestamp).trim();
        assertEquals(expected, mLastExchange.getRequestHeaders().getFirst("signature"));
    }
}
