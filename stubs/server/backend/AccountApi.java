/*
 * Stand-in for the app's backend, which can't be had here: accounts, SMS codes, logins, passwords,
 * mobile numbers and the patient profile (~/account/*, ~/users/*, ~/patients/*).
 */
package backend;

import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/** Handlers of the account and profile paths. */
final class AccountApi {

    /** The app's "para" encoding (AESEncryAndDeEncry): AES-128/CBC/PKCS5, fixed key and iv, Base64. */
    private static final String PARA_KEY = "alnedexParaKey16";
    private static final String PARA_IV  = "alnedexParaIv016";

    /** smsType of the verification code requests. */
    static final int SMS_REGISTER = 1, SMS_RESET = 2, SMS_CHANGE_MOBILE = 3, SMS_BIND_MOBILE = 4, SMS_LOGIN = 8;

    /** Profile fields the personal plan ("property") depends on. */
    private static final String[] PROPERTY_FIELDS = {"diabetesType", "treatPlanIdV2", "jobType", "gender", "birthday"};

    private AccountApi() {
    }

    static void register(Router r, final Store s) {
        r.post("/weitang/account/verification_code", new Router.Handler() {
            public Object handle(Req req) {
                return sendCode(s, req);
            }
        });
        r.post("/weitang/account/login", new Router.Handler() {
            public Object handle(Req req) {
                String mobile = req.need("phoneNum");
                String password = req.need("password");
                Store.Account account = s.accountByMobile(mobile);
                if (account == null || account.password == null || !account.password.equals(password)) {
                    throw new ApiError("1001", "手机号或密码错误");
                }
                return s.login(account);
            }
        });
        r.post("/weitang/account/login/sms", new Router.Handler() {
            public Object handle(Req req) {
                String mobile = req.need("phoneNum");
                s.requireCode(mobile, req.need("verificationCode"));
                Store.Account account = s.accountByMobile(mobile);
                if (account == null) account = s.createAccount(mobile, null);
                return s.login(account);
            }
        });
        Router.Handler social = new Router.Handler() {
            public Object handle(Req req) {
                boolean wx = req.path.endsWith("/wx");
                String openId = req.need("openId");
                Store.Account account = null;
                for (Store.Account a : s.accounts.values()) {
                    if (openId.equals(wx ? a.wxOpenId : a.qqOpenId)) account = a;
                }
                if (account == null) {
                    account = s.createAccount(null, null);
                    if (wx) account.wxOpenId = openId; else account.qqOpenId = openId;
                    if (req.has("name")) account.profile.put("name", req.str("name"));
                    if (req.has("avatar")) account.profile.put("avatar", req.str("avatar"));
                    String gender = req.str("gender", "");
                    account.profile.put("gender", gender.contains("女") || "2".equals(gender) ? 2 : gender.isEmpty() ? 0 : 1);
                }
                return s.login(account);
            }
        };
        r.post("/weitang/account/login/wx", social);
        r.post("/weitang/account/login/qq", social);
        r.any("/weitang/account/modify_password_by_mobile", new Router.Handler() {
            public Object handle(Req req) {
                String mobile = req.need("mobile");
                Store.Account account = s.accountByMobile(mobile);
                if (account == null) throw new ApiError("1003", "该手机号未注册");
                s.requireCode(mobile, req.need("verificationCode"));
                if (!req.has("password")) return Reply.ok().msg("验证码正确");
                account.password = checkPassword(req.str("password"));
                s.logoutEverywhere(account);
                return s.login(account);
            }
        });
        r.any("/weitang/account/reference/{referenceId}", new Router.Handler() {
            public Object handle(Req req) {
                Store.Account me = req.login();
                long refereeId = Store.toLong(req.pathParam("referenceId"), 0, "referenceId");
                Store.Account referee = s.account(refereeId);
                if (referee == null || referee == me) throw new ApiError("1004", "邀请码不正确");
                if (me.refereeId != null) throw ApiError.refused("已填写过邀请码");
                me.refereeId = refereeId;
                CreditApi.award(s, referee, "invite_friends", "邀请好友");
                return Json.obj("refereeId", refereeId, "name", referee.profile.get("name"));
            }
        });
        r.post("/weitang/account/register", new Router.Handler() {
            public Object handle(Req req) {
                String mobile = checkMobile(req.need("phoneNum"));
                String password = checkPassword(req.need("password"));
                if (s.accountByMobile(mobile) != null) throw ApiError.refused("该手机号已注册");
                s.requireCode(mobile, req.need("verificationCode"));
                Store.Account account = s.createAccount(mobile, password);
                if (req.has("referee")) {
                    Store.Account referee = s.account(req.lng("referee", 0));
                    if (referee != null) {
                        account.refereeId = referee.id;
                        CreditApi.award(s, referee, "invite_friends", "邀请好友");
                    }
                }
                return s.login(account);
            }
        });
        r.post("/weitang/account/easemob/create", new Router.Handler() {
            public Object handle(Req req) {
                Store.Account me = req.login();
                return Json.obj("username", String.valueOf(me.id), "nickname", me.profile.get("name"));
            }
        });
        Router.Handler mobileChange = new Router.Handler() {
            public Object handle(Req req) {
                Store.Account me = req.login();
                boolean bind = req.path.endsWith("bind_mobile");
                String mobile = checkMobile(req.need("mobile"));
                s.requireCode(mobile, req.need("verificationCode"));
                Store.Account other = s.accountByMobile(mobile);
                if (other != null && other != me) throw ApiError.refused("该手机号已被其他账号使用");
                if (!bind && (me.mobile == null || me.mobile.isEmpty())) throw ApiError.refused("请先绑定手机号");
                boolean firstBind = me.mobile == null || me.mobile.isEmpty();
                me.mobile = mobile;
                me.profile.put("mobile", mobile);
                if (bind && firstBind) CreditApi.award(s, me, "bind_mobile", "绑定手机号");
                return profile(me);
            }
        };
        r.any("/weitang/users/bind_mobile", mobileChange);
        r.any("/weitang/users/change_mobile", mobileChange);
        r.any("/weitang/users/change_password", new Router.Handler() {
            public Object handle(Req req) {
                Store.Account me = req.login();
                String old = req.need("oldPassword");
                if (me.password == null || !me.password.equals(old)) throw new ApiError("1001", "当前密码不正确");
                me.password = checkPassword(req.need("password"));
                s.logoutEverywhere(me);
                return s.login(me);
            }
        });
        r.any("/weitang/users/public/recover_password", new Router.Handler() {
            public Object handle(Req req) {
                String mobile = req.need("mobile");
                Store.Account account = s.accountByMobile(mobile);
                if (account == null) throw new ApiError("1003", "该手机号未注册");
                s.requireCode(mobile, req.need("verificationCode"));
                account.password = checkPassword(req.need("password"));
                s.logoutEverywhere(account);
                return s.login(account);
            }
        });
        r.get("/weitang/patients/fetch_profile", new Router.Handler() {
            public Object handle(Req req) {
                return profile(req.login());
            }
        });
        r.post("/weitang/patients/update_profile", new Router.Handler() {
            public Object handle(Req req) {
                Store.Account me = req.login();
                updateProfile(s, me, req.params);
                return profile(me);
            }
        });
        r.any("/weitang/patients/init_tag", new Router.Handler() {
            public Object handle(Req req) {
                Store.Account me = req.login();
                List<String> tags = new ArrayList<String>();
                Object type = me.profile.get("diabetesType");
                tags.add(type == null ? "未填写糖尿病类型" : "糖尿病类型" + Store.text(type));
                tags.add(me.records.isEmpty() ? "新用户" : "已记录");
                tags.add(me.mobile == null || me.mobile.isEmpty() ? "未绑定手机" : "已绑定手机");
                return Json.obj("userId", me.id, "tags", tags);
            }
        });
        r.get("/weitang/patients/home/other_config", new Router.Handler() {
            public Object handle(Req req) {
                return Json.obj("scoreMall", s.data.obj("scoreMall"));
            }
        });
        r.get("/weitang/patients/property/has_property", new Router.Handler() {
            public Object handle(Req req) {
                return req.login().propertyBasis != null;
            }
        });
        r.get("/weitang/patients/property/has_change", new Router.Handler() {
            public Object handle(Req req) {
                Store.Account me = req.login();
                // Without a plan yet, the data the user gave calls for one (the app then offers it).
                Map<String, Object> now = propertyFields(me);
                return !now.equals(me.propertyBasis) && !now.equals(me.propertyKept);
            }
        });
        r.post("/weitang/patients/property/update_change", new Router.Handler() {
            public Object handle(Req req) {
                Store.Account me = req.login();
                me.propertyBasis = propertyFields(me);
                me.propertyKept = null;
                return true;
            }
        });
        r.post("/weitang/patients/property/keep_change", new Router.Handler() {
            public Object handle(Req req) {
                Store.Account me = req.login();
                if (me.propertyBasis == null) throw ApiError.refused("还没有个性方案");
                me.propertyKept = propertyFields(me);
                return true;
            }
        });
    }

    // ------------------------------------------------------------------ helpers

    private static Object sendCode(Store s, Req req) {
        String para = req.need("para");
        Map<String, Object> plain;
        try {
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            Charset utf8 = Req.UTF_8;
            cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(PARA_KEY.getBytes(utf8), "AES"),
                    new IvParameterSpec(PARA_IV.getBytes(utf8)));
            @SuppressWarnings("unchecked")
            Map<String, Object> parsed = (Map<String, Object>) Json.parse(
                    new String(cipher.doFinal(Base64.getMimeDecoder().decode(para)), utf8));
            plain = parsed;
        } catch (Exception e) {
            throw ApiError.bad("参数 para 无法解密");
        }
        String mobile = checkMobile(Store.text(plain.get("mobile")));
        int smsType = req.integer("smsType", SMS_LOGIN);
        Store.Account account = s.accountByMobile(mobile);
        switch (smsType) {
            case SMS_REGISTER:
            case SMS_CHANGE_MOBILE:
            case SMS_BIND_MOBILE:
                if (account != null && (req.user() == null || account != req.user())) {
                    throw ApiError.refused("该手机号已注册");
                }
                break;
            case SMS_RESET:
                if (account == null) throw new ApiError("1003", "该手机号未注册");
                break;
            default:
                break;
        }
        s.sendCode(mobile, smsType);
        return Reply.ok().msg(req.integer("isAudio", 0) == 1 ? "验证码将以电话通知" : "验证码已发送");
    }

    static String checkMobile(String mobile) {
        if (mobile == null || !mobile.trim().matches("1\\d{10}")) throw ApiError.bad("手机号码不正确");
        return mobile.trim();
    }

    static String checkPassword(String password) {
        if (password == null || password.length() < 6) throw ApiError.bad("密码至少6位");
        return password;
    }

    /** The profile as ~/patients/fetch_profile answers it. */
    static Map<String, Object> profile(Store.Account me) {
        Map<String, Object> profile = new LinkedHashMap<String, Object>();
        for (Map.Entry<String, Object> entry : me.profile.entrySet()) {
            if (!entry.getKey().startsWith("_")) profile.put(entry.getKey(), entry.getValue());
        }
        profile.put("userId", me.id);
        profile.put("mobile", me.mobile == null ? "" : me.mobile);
        profile.put("createTime", me.createTime);
        profile.put("drugPlans", new ArrayList<Map<String, Object>>(me.drugPlans));
        if (!profile.containsKey("system")) profile.put("system", "0");
        return profile;
    }

    /** Merges the fields sent into the profile (the identity fields stay the server's). */
    static void updateProfile(Store s, Store.Account me, Map<String, Object> fields) {
        for (Map.Entry<String, Object> entry : fields.entrySet()) {
            String key = entry.getKey();
            if (key.equals("userId") || key.equals("mobile") || key.equals("patient_id") || key.equals("id")
                    || key.equals("createTime") || key.equals("drugPlans") || key.startsWith("_")) {
                continue;
            }
            me.profile.put(key, entry.getValue());
        }
        double height = Store.toDouble(me.profile.get("currentHeight"), 0, "currentHeight");
        double weight = Store.toDouble(me.profile.get("currentWeight"), 0, "currentWeight");
        if (height > 0 && weight > 0 && !fields.containsKey("BMI")) {
            double meters = height / 100.0;
            me.profile.put("BMI", String.format("%.1f", weight / (meters * meters)));
        }
    }

    /** Whether the main profile fields are all filled in. */
    static boolean isComplete(Store.Account me) {
        for (String key : new String[] {"name", "gender", "birthday", "diabetesType", "currentHeight", "currentWeight"}) {
            Object value = me.profile.get(key);
            String text = Store.text(value);
            if (text == null || text.isEmpty() || "0".equals(text)) return false;
        }
        return true;
    }

    private static Map<String, Object> propertyFields(Store.Account me) {
        Map<String, Object> fields = new LinkedHashMap<String, Object>();
        for (String key : PROPERTY_FIELDS) fields.put(key, Store.text(me.profile.get(key)));
        return fields;
    }
}
