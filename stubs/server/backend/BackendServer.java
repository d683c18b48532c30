/*
 * Stand-in for the app's backend, which can't be had here: a small working HTTP server on
 * 127.0.0.1 that answers every "/weitang/..." path the app calls (and the Retrofit interfaces of
 * com.alnedex.pd.api), keeping its state in memory. Started in-process by the tests and the start
 * class: BackendServer server = BackendServer.start(0); server.port(); ... server.stop();
 */
package backend;

import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * The server. Each request is answered with the app's envelope
 * {"code","msg","domain","itemList","extendedProperties"} ("0" = success). The caller is known by
 * its session (header "sessionid" or the cookie of that name) or by its signature (headers
 * accessId, timestamp, signature = Base64(HMAC-SHA256(Base64-decoded access key,
 * METHOD + "\n" + raw URL path + "\n" + timestamp))); a wrong signature or an unknown session where
 * a login is needed answers code "401".
 * Besides the API it serves the files uploaded to it (/files/...), the chart share pages
 * (/weitang/share/{token}) and takes the API reports (POST /customer_center/api_report) and the usage
 * records (POST /customer_center/customer_behavior).
 */
public class BackendServer {

    private final HttpServer mServer;
    private final ExecutorService mExecutor;
    private final Store mStore;
    private final Router mRouter = new Router();
    private final Map<String, CountDownLatch> mHeld = new ConcurrentHashMap<String, CountDownLatch>();

    private BackendServer(int port) throws IOException {
        mStore = new Store(Data.load());
        AccountApi.register(mRouter, mStore);
        RecordApi.register(mRouter, mStore);
        ShopApi.register(mRouter, mStore);
        CreditApi.register(mRouter, mStore);
        ContentApi.register(mRouter, mStore);
        DoctorApi.register(mRouter, mStore);
        SnsApi.register(mRouter, mStore);
        mServer = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        mExecutor = Executors.newCachedThreadPool(new ThreadFactory() {
            @Override
            public Thread newThread(Runnable runnable) {
                Thread thread = new Thread(runnable, "backend");
                thread.setDaemon(true);
                return thread;
            }
        });
        mServer.setExecutor(mExecutor);
        mServer.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                serve(exchange);
            }
        });
        mStore.baseUrl = "http://127.0.0.1:" + mServer.getAddress().getPort();
    }

    /** Starts a server on 127.0.0.1 at the port (0: any free port). */
    public static BackendServer start(int port) {
        try {
            BackendServer server = new BackendServer(port);
            server.mServer.start();
            return server;
        } catch (IOException e) {
            throw new IllegalStateException("backend not started: " + e, e);
        }
    }

    /** The port it listens on. */
    public int port() {
        return mServer.getAddress().getPort();
    }

    /** "http://127.0.0.1:port" */
    public String baseUrl() {
        return mStore.baseUrl;
    }

    /** Stops it at once. */
    public void stop() {
        mServer.stop(0);
        mExecutor.shutdownNow();
    }

    // ------------------------------------------------------------------ test hooks

    /** The last SMS code "sent" to the mobile number (no SMS can be sent here), or null. */
    public String lastSmsCode(String mobile) {
        synchronized (mStore) {
            return mStore.lastCode(mobile);
        }
    }

    /** The server's state, to read back what the app did (lock it while reading). */
    public Store store() {
        return mStore;
    }

    /** The API reports received so far ({url, status, duration} each). */
    public List<Map<String, Object>> reports() {
        synchronized (mStore) {
            return new ArrayList<Map<String, Object>>(mStore.reports);
        }
    }

    /**
     * Hands a cash-on-delivery or already settled (zero total) order to the carrier, as the
     * warehouse would: status "待收货" (2). An unpaid online order can't be shipped: payment
     * stays with the app's payment stand-in.
     */
    public void shipOrder(long orderId, String channelName, String shippingSn) {
        synchronized (mStore) {
            ShopApi.ship(mStore, orderId, channelName, shippingSn);
        }
    }

    /**
     * The payment provider's notice that an unpaid online order is paid (no payment can be made
     * here): goods wait for shipping, services start.
     */
    public void payOrder(long orderId) {
        synchronized (mStore) {
            ShopApi.paid(mStore, orderId);
        }
    }

    /**
     * Answers to the path are worked out at once but sent only once releaseAnswers(path) is called
     * (or after 10 s): a slow line to the app.
     */
    public void holdAnswers(String path) {
        mHeld.put(path, new CountDownLatch(1));
    }

    /** Sends the held answers to the path, and the later ones at once. */
    public void releaseAnswers(String path) {
        CountDownLatch held = mHeld.remove(path);
        if (held != null) held.countDown();
    }

    /** The paths served ("METHOD pattern"). */
    public List<String> routes() {
        return mRouter.patterns();
    }

    // ------------------------------------------------------------------ serving

    private void serve(HttpExchange exchange) throws IOException {
        int status = 200;
        Object answer;
        String path = exchange.getRequestURI().getPath();
        String method = exchange.getRequestMethod().toUpperCase();
        try {
            byte[] body = Req.readAll(exchange.getRequestBody());
            if (path.startsWith("/files/") && "GET".equals(method)) {
                serveFile(exchange, path.substring("/files/".length()));
                return;
            }
            Map<String, String> headers = new LinkedHashMap<String, String>();
            Headers requestHeaders = exchange.getRequestHeaders();
            for (String name : requestHeaders.keySet()) {
                headers.put(name.toLowerCase(), requestHeaders.getFirst(name));
            }
            synchronized (mStore) {
                Req req = new Req(mStore, method, path, exchange.getRequestURI().getRawQuery(), headers,
                        headers.get("content-type"), body);
                if (path.startsWith("/weitang/share/") && "GET".equals(method)) {
                    serveText(exchange, 200, "text/html; charset=utf-8",
                            RecordApi.sharePage(mStore, path.substring("/weitang/share/".length())));
                    return;
                }
                if (path.endsWith("/customer_center/api_report")) {
                    mStore.reports.add(Json.obj("url", req.str("url"), "status", req.lng("status", 0),
                            "duration", req.lng("duration", 0)));
                    answer = Reply.ok().envelope();
                } else if (path.endsWith("/customer_center/customer_behavior")) {
                    Object records = req.params.get("reports");
                    if (records instanceof List) mStore.behaviors.addAll((List<?>) records);
                    answer = Reply.ok().envelope();
                } else {
                    authenticate(req, exchange.getRequestURI().getRawPath());
                    Router.Match match = mRouter.match(method, path);
                    if (match == null) {
                        throw mRouter.pathKnown(path) ? new ApiError("405", "不支持的请求方式 " + method, 405)
                                : new ApiError("404", "接口不存在 " + path, 404);
                    }
                    req.pathParams = match.pathParams;
                    Object result = match.route.handler.handle(req);
                    answer = envelope(result);
                }
            }
        } catch (ApiError e) {
            status = e.status;
            answer = Reply.error(e.code, e.getMessage());
        } catch (RuntimeException e) {
            status = 500;
            answer = Reply.error("500", "服务器错误: " + e);
            e.printStackTrace();
        }
        if (Boolean.getBoolean("backend.log")) {
            System.err.println("[backend] " + method + " " + exchange.getRequestURI() + " -> " + status);
        }
        CountDownLatch held = mHeld.get(path);
        if (held != null) {
            try {
                held.await(10, TimeUnit.SECONDS);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        serveText(exchange, status, "application/json; charset=utf-8", Json.write(answer));
    }

    private static Object envelope(Object result) {
        if (result instanceof Reply) return ((Reply) result).envelope();
        if (result instanceof List) return Reply.items((List<?>) result).envelope();
        if (result == null) return Reply.ok().envelope();
        return Reply.domain(result).envelope();
    }

    /** Finds the caller: by session, and by signature where the request is signed. */
    private void authenticate(Req req, String rawPath) {
        String session = req.headers.get("sessionid");
        String cookie = req.headers.get("cookie");
        if ((session == null || session.isEmpty()) && cookie != null) {
            for (String part : cookie.split(";")) {
                part = part.trim();
                if (part.startsWith("sessionid=")) session = part.substring("sessionid=".length());
            }
        }
        Store.Account bySession = mStore.accountBySession(session);
        String accessId = req.headers.get("accessid");
        String signature = req.headers.get("signature");
        String timestamp = req.headers.get("timestamp");
        if (accessId != null && !accessId.isEmpty() && signature != null) {
            Store.Account byKey = mStore.accountByAccessId(accessId);
            if (byKey == null || !signature.trim().equals(sign(byKey.accessKey, req.method + "\n" + rawPath + "\n" + timestamp))) {
                if (isLoginPath(req.path)) return; // a stale key must not block logging in again
                throw new ApiError("401", "签名无效，请重新登录", 401);
            }
            req.mUser = byKey;
            return;
        }
        req.mUser = bySession;
    }

    private static boolean isLoginPath(String path) {
        return path.startsWith("/weitang/account/") || path.startsWith("/weitang/users/public/");
    }

    static String sign(String base64Key, String text) {
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(Base64.getMimeDecoder().decode(base64Key), "HmacSHA256"));
            return Base64.getEncoder().encodeToString(mac.doFinal(text.getBytes(Req.UTF_8)));
        } catch (Exception e) {
            return "";
        }
    }

    private void serveFile(HttpExchange exchange, String key) throws IOException {
        Store.StoredFile file;
        synchronized (mStore) {
            file = mStore.files.get(key);
        }
        if (file == null) {
            serveText(exchange, 404, "application/json; charset=utf-8", Json.write(Reply.error("404", "文件不存在")));
            return;
        }
        String type = file.name.toLowerCase().endsWith(".png") ? "image/png"
                : file.name.toLowerCase().matches(".*\\.jpe?g") ? "image/jpeg" : "application/octet-stream";
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(200, file.bytes.length == 0 ? -1 : file.bytes.length);
        OutputStream out = exchange.getResponseBody();
        out.write(file.bytes);
        out.close();
    }

    private static void serveText(HttpExchange exchange, int status, String type, String text) throws IOException {
        byte[] bytes = text.getBytes(Req.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, bytes.length);
        OutputStream out = exchange.getResponseBody();
        out.write(bytes);
        out.close();
    }

    /** Runs a server by itself: java backend.BackendServer [port] (0 or none: any free port). */
    public static void main(String[] args) throws InterruptedException {
        BackendServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        System.out.println("backend listening on " + server.baseUrl());
        Thread.currentThread().join();
    }
}
