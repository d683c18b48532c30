/*
 * Stand-in for the app's backend, which can't be had here: the server's memory (accounts and
 * everything a user adds: profile, records, reminders, friends, cart, addresses, orders, coupons,
 * credits, chat, notices, collections, comments, services), plus the SMS codes it sent.
 */
package backend;

import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.concurrent.atomic.AtomicLong;

/**
 * All state of the server, in memory. Handlers run one at a time (the server locks the store
 * around each request), so the fields need no further locking.
 */
public class Store {

    /** A user's account and what belongs to it. */
    public static class Account {
        public final long id;
        public String mobile;
        String password;
        /** 3: patient (the only role this app may log in with). */
        public int role = 3;
        public String accessId;
        String accessKey;
        final Set<String> sessions = new HashSet<String>();
        public final long createTime;
        /** Whether the first login was already answered (firstLogin is true only once). */
        boolean loggedInBefore;
        String wxOpenId;
        String qqOpenId;
        public Long refereeId;
        /** The profile fields, as the app sends and reads them (~/patients/fetch_profile). */
        public final Map<String, Object> profile = new LinkedHashMap<String, Object>();
        /** Profile fields the current plan ("property") was made for; null until one is made. */
        Map<String, Object> propertyBasis;
        /** Profile fields the user chose to keep the plan for. */
        Map<String, Object> propertyKept;

        /** Records and reminders by uuid (the app's Rcd / Rmd JSON, plus the server's fields). */
        public final Map<String, Map<String, Object>> records = new LinkedHashMap<String, Map<String, Object>>();
        public final Map<String, Map<String, Object>> reminders = new LinkedHashMap<String, Map<String, Object>>();
        public final List<Map<String, Object>> friends = new ArrayList<Map<String, Object>>();
        public final List<Map<String, Object>> cart = new ArrayList<Map<String, Object>>();
        public final List<Map<String, Object>> addresses = new ArrayList<Map<String, Object>>();
        public Map<String, Object> invoice;
        /** Coupons owned: {id, name, value, minAmount, goodsIds, serviceTypes, endTime, status 0 unused / 1 used}. */
        public final List<Map<String, Object>> coupons = new ArrayList<Map<String, Object>>();
        public int credits;
        /** Credit changes, newest first: {amount, description, creditLogo, createTime}. */
        public final List<Map<String, Object>> creditHistory = new ArrayList<Map<String, Object>>();
        /** Days signed in on ("yyyy-MM-dd"). */
        public final Set<String> signDays = new HashSet<String>();
        /** Times each promotion was awarded: promotion id -> award times (ms). */
        public final Map<Long, List<Long>> promotionAwards = new HashMap<Long, List<Long>>();
        public final Set<Long> following = new HashSet<Long>();
        /** Steps exchange: days claimed ("yyyy-MM-dd") and coins earned in total (yuan). */
        public final Set<String> stepsClaimedDays = new HashSet<String>();
        public double stepsEarned;
        public boolean stepsNewUserAdded;
        /** Bound devices: the box {sn, glucoseMeterType}, the meter {sn, inUsed}. */
        public Map<String, Object> box;
        public Map<String, Object> meter;
        /** Readings the bound box ("box") or meter ("meter") sent that the app has not fetched: {device, uuid, actionTime, content}. */
        public final List<Map<String, Object>> deviceReadings = new ArrayList<Map<String, Object>>();
        public final List<Map<String, Object>> serviceCards = new ArrayList<Map<String, Object>>();
        /** Articles bookmarked (with the time each was collected) / appreciated / read, by article id. */
        public final Map<String, Long> bookmarks = new LinkedHashMap<String, Long>();
        public final Set<String> appreciated = new HashSet<String>();
        public final Map<String, Long> readArticles = new LinkedHashMap<String, Long>();
        /** Saved chat messages: {id, collectType 1, title, sendTime, ...}. */
        public final List<Map<String, Object>> savedMessages = new ArrayList<Map<String, Object>>();
        /** Notices (system) and private letters (business) to this user. */
        public final List<Map<String, Object>> notices = new ArrayList<Map<String, Object>>();
        public final List<Map<String, Object>> businessNotices = new ArrayList<Map<String, Object>>();
        /** Services the user holds (bought, exchanged, free), as ServiceDetails. */
        public final List<Map<String, Object>> services = new ArrayList<Map<String, Object>>();
        public final Set<Long> freeServicesUsed = new HashSet<Long>();
        public final Set<Long> stockoutCheckins = new HashSet<Long>();
        public final List<Map<String, Object>> drugPlans = new ArrayList<Map<String, Object>>();
        public Map<String, Object> vipRegister;
        public final List<Map<String, Object>> phoneSubscriptions = new ArrayList<Map<String, Object>>();
        /** Chart shares: token -> {from, to}. */
        public final Map<String, Map<String, Object>> shares = new HashMap<String, Map<String, Object>>();
        public final List<Map<String, Object>> uploads = new ArrayList<Map<String, Object>>();

        Account(long id, long createTime) {
            this.id = id;
            this.createTime = createTime;
        }

        /** The credit total after adding amount (may be negative), with a history line. */
        public int addCredits(int amount, String description) {
            credits += amount;
            creditHistory.add(0, Json.obj("amount", amount, "description", description, "creditLogo", "",
                    "createTime", System.currentTimeMillis()));
            return credits;
        }
    }

    /** One uploaded file, served back at its URL. */
    static class StoredFile {
        final String name;
        final byte[] bytes;

        StoredFile(String name, byte[] bytes) {
            this.name = name;
            this.bytes = bytes;
        }
    }

    final Data data;
    private final AtomicLong mIds = new AtomicLong(1000);
    private final AtomicLong mAccountIds = new AtomicLong(10000);
    final SecureRandom random = new SecureRandom();
    final Random luck = new Random();

    public final Map<Long, Account> accounts = new LinkedHashMap<Long, Account>();
    /** The SMS codes sent, by mobile number: {code, smsType, time}. */
    final Map<String, Map<String, Object>> smsCodes = new HashMap<String, Map<String, Object>>();
    /** All orders, by id. */
    public final Map<Long, Map<String, Object>> orders = new LinkedHashMap<Long, Map<String, Object>>();
    /** Article comments (BiBi), by id. */
    public final Map<Long, Map<String, Object>> articleComments = new LinkedHashMap<Long, Map<String, Object>>();
    /** Who appreciated which article comment: comment id -> user ids. */
    final Map<Long, Set<Long>> commentAppreciations = new HashMap<Long, Set<Long>>();
    /** Read counts and appreciation counts added to the data file's articles, by article id. */
    final Map<String, Integer> articleReads = new HashMap<String, Integer>();
    final Map<String, Integer> articleAppreciations = new HashMap<String, Integer>();
    /** Goods comments: {id, goodsId, orderId, userId, name, avatar, comment, goodsSource, createTime}. */
    public final List<Map<String, Object>> goodsComments = new ArrayList<Map<String, Object>>();
    /** Comments on doctors: {id, doctorId, serviceId, userId, content, problemSolving, ...}. */
    public final List<Map<String, Object>> doctorComments = new ArrayList<Map<String, Object>>();
    /** Chat threads by thread id: {threadId, userIds, type, hidden users, read marks, services}. */
    public final Map<String, Map<String, Object>> threads = new LinkedHashMap<String, Map<String, Object>>();
    /** Chat messages by thread id. */
    public final Map<String, List<Map<String, Object>>> messages = new HashMap<String, List<Map<String, Object>>>();
    /** Units sold (and held by open orders), by goods id and by "goodsId/specificationId". */
    public final Map<String, Long> sold = new HashMap<String, Long>();
    /** Community posts {id, userId, content, picture, topicId, createTime, praisedBy, ...} and their comments. */
    public final List<Map<String, Object>> trends = new ArrayList<Map<String, Object>>();
    public final List<Map<String, Object>> trendComments = new ArrayList<Map<String, Object>>();
    /** Other uploads: yidu food data and the like. */
    public final List<Map<String, Object>> dataUploads = new ArrayList<Map<String, Object>>();
    /** The API reports (POST /customer_center/api_report): {url, status, duration}. */
    public final List<Map<String, Object>> reports = new ArrayList<Map<String, Object>>();
    /** The usage records (POST /customer_center/customer_behavior): the app's taps and page views as sent. */
    public final List<Object> behaviors = new ArrayList<Object>();
    final Map<String, StoredFile> files = new HashMap<String, StoredFile>();
    /** The server's own address, for the URLs it hands out ("http://127.0.0.1:port"). */
    String baseUrl = "";

    Store(Data data) {
        this.data = data;
    }

    // ------------------------------------------------------------------ ids, time, keys

    public long newId() {
        return mIds.incrementAndGet();
    }

    long newAccountId() {
        return mAccountIds.incrementAndGet();
    }

    static long now() {
        return System.currentTimeMillis();
    }

    static String day(long time) {
        return new SimpleDateFormat("yyyy-MM-dd").format(new Date(time));
    }

    static String today() {
        return day(now());
    }

    /** A random Base64 key of the given number of bytes. */
    String randomKey(int bytes) {
        byte[] key = new byte[bytes];
        random.nextBytes(key);
        return Base64.getEncoder().encodeToString(key);
    }

    String randomToken() {
        return Long.toHexString(random.nextLong() & Long.MAX_VALUE) + Long.toHexString(now());
    }

    // ------------------------------------------------------------------ accounts

    public Account accountByMobile(String mobile) {
        if (mobile == null) return null;
        for (Account account : accounts.values()) {
            if (mobile.equals(account.mobile)) return account;
        }
        return null;
    }

    public Account account(long id) {
        return accounts.get(id);
    }

    /** A new patient account with its starting profile and welcome coupons. */
    Account createAccount(String mobile, String password) {
        Account account = new Account(newAccountId(), now());
        account.mobile = mobile;
        account.password = password;
        account.accessId = "AK" + account.id + Long.toHexString(random.nextLong() & 0xffffffL);
        account.accessKey = randomKey(32);
        account.profile.put("userId", account.id);
        account.profile.put("name", mobile == null ? "糖友" + account.id : "糖友" + mobile.substring(Math.max(0, mobile.length() - 4)));
        account.profile.put("avatar", "");
        account.profile.put("mobile", mobile == null ? "" : mobile);
        account.profile.put("gender", 0);
        account.profile.put("createTime", account.createTime);
        for (Map<String, Object> template : data.list("couponTemplates")) {
            Map<String, Object> coupon = Json.copy(template);
            coupon.put("id", newId());
            coupon.put("templateId", template.get("id"));
            coupon.put("status", 0);
            coupon.put("createTime", account.createTime);
            long days = toLong(template.get("validDays"), 30, "validDays");
            coupon.put("endTime", account.createTime + days * 86400000L);
            account.coupons.add(coupon);
        }
        account.notices.add(Json.obj("id", newId(), "type", 1, "kId", 0, "serviceId", 0, "targetId", 0,
                "title", "欢迎", "content", "欢迎使用，记录血糖从今天开始。", "createTime", account.createTime,
                "remark", "", "isRead", false));
        accounts.put(account.id, account);
        return account;
    }

    /** A new session (and a new access key pair) for the account; the login answer's domain. */
    Map<String, Object> login(Account account) {
        String session = randomToken();
        account.sessions.add(session);
        account.accessKey = randomKey(32);
        boolean first = !account.loggedInBefore;
        account.loggedInBefore = true;
        Map<String, Object> domain = new LinkedHashMap<String, Object>();
        domain.put("legacy", Json.obj("sessionId", session, "userId", account.id, "userRole", account.role));
        domain.put("new", Json.obj("accessId", account.accessId, "accessKey", account.accessKey));
        domain.put("user", Json.obj("id", account.id, "name", account.profile.get("name"),
                "avatar", account.profile.get("avatar")));
        domain.put("firstLogin", first);
        return domain;
    }

    /** Forgets every session of the account (password changed). */
    void logoutEverywhere(Account account) {
        account.sessions.clear();
    }

    Account accountBySession(String session) {
        if (session == null || session.isEmpty()) return null;
        for (Account account : accounts.values()) {
            if (account.sessions.contains(session)) return account;
        }
        return null;
    }

    Account accountByAccessId(String accessId) {
        if (accessId == null) return null;
        for (Account account : accounts.values()) {
            if (accessId.equals(account.accessId)) return account;
        }
        return null;
    }

    // ------------------------------------------------------------------ SMS codes

    /** Makes, keeps and "sends" a 6 digit code to the mobile number. */
    String sendCode(String mobile, int smsType) {
        String code = String.format("%06d", random.nextInt(1000000));
        smsCodes.put(mobile, Json.obj("code", code, "smsType", smsType, "time", now()));
        return code;
    }

    /** Whether the code is the last one sent to the mobile number, within 10 minutes. */
    boolean checkCode(String mobile, String code) {
        Map<String, Object> sent = smsCodes.get(mobile);
        if (sent == null || code == null) return false;
        long age = now() - toLong(sent.get("time"), 0, "time");
        return age <= 10 * 60 * 1000L && code.trim().equals(sent.get("code"));
    }

    /** Refuses a wrong or stale code. */
    void requireCode(String mobile, String code) {
        if (!checkCode(mobile, code)) throw new ApiError("1002", "验证码错误或已过期");
    }

    public String lastCode(String mobile) {
        Map<String, Object> sent = smsCodes.get(mobile);
        return sent == null ? null : (String) sent.get("code");
    }

    // ------------------------------------------------------------------ files

    /** Keeps an uploaded file and returns its URL. */
    String storeFile(String name, byte[] bytes) {
        String safe = name == null || name.isEmpty() ? "file" : name.replaceAll("[^A-Za-z0-9._-]", "_");
        String key = newId() + "/" + safe;
        files.put(key, new StoredFile(safe, bytes));
        return baseUrl + "/files/" + key;
    }

    // ------------------------------------------------------------------ value helpers

    /** Text of a parsed value: whole numbers without ".0", null stays null. */
    public static String text(Object value) {
        if (value == null) return null;
        if (value instanceof Double || value instanceof Float) {
            double d = ((Number) value).doubleValue();
            if (d == Math.rint(d) && !Double.isInfinite(d)) return String.valueOf((long) d);
        }
        return value.toString();
    }

    public static long toLong(Object value, long def, String name) {
        if (value == null || "".equals(value)) return def;
        if (value instanceof Number) return ((Number) value).longValue();
        try {
            String s = value.toString().trim();
            if (s.contains(".")) return (long) Double.parseDouble(s);
            return Long.parseLong(s);
        } catch (NumberFormatException e) {
            throw ApiError.bad("参数格式错误 " + name);
        }
    }

    public static double toDouble(Object value, double def, String name) {
        if (value == null || "".equals(value)) return def;
        if (value instanceof Number) return ((Number) value).doubleValue();
        try {
            return Double.parseDouble(value.toString().trim());
        } catch (NumberFormatException e) {
            throw ApiError.bad("参数格式错误 " + name);
        }
    }

    public static boolean toBool(Object value) {
        if (value instanceof Boolean) return (Boolean) value;
        if (value instanceof Number) return ((Number) value).intValue() != 0;
        return value != null && ("true".equalsIgnoreCase(value.toString()) || "1".equals(value.toString()));
    }

    /** Money rounded to cents. */
    static double money(double value) {
        return Math.round(value * 100) / 100.0;
    }

    /** A map's entries that match: key -> value compared as text. */
    static List<Map<String, Object>> where(List<Map<String, Object>> list, String key, Object value) {
        List<Map<String, Object>> found = new ArrayList<Map<String, Object>>();
        String wanted = text(value);
        for (Map<String, Object> item : list) {
            if (wanted == null || wanted.equals(text(item.get(key)))) found.add(item);
        }
        return found;
    }

    static Map<String, Object> find(List<Map<String, Object>> list, String key, Object value) {
        List<Map<String, Object>> found = where(list, key, value);
        return found.isEmpty() ? null : found.get(0);
    }

    /** Copies of the items, newest (highest key) first. */
    static List<Map<String, Object>> sortedDesc(List<Map<String, Object>> list, final String key) {
        List<Map<String, Object>> sorted = new ArrayList<Map<String, Object>>(list);
        Collections.sort(sorted, new java.util.Comparator<Map<String, Object>>() {
            @Override
            public int compare(Map<String, Object> a, Map<String, Object> b) {
                return Double.compare(toDouble(b.get(key), 0, key), toDouble(a.get(key), 0, key));
            }
        });
        return sorted;
    }
}
