/*
 * Stand-in for the app's backend, which can't be had here: credits (points) and their
 * promotions, the daily sign-in, the lucky draw, the steps exchange with its ranks and follows,
 * and the patient's friends (~/credits/*, ~/steps_exchange/*, ~/bbs/*, ~/friends/*).
 */
package backend;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** Handlers of the credit, steps and friend paths. */
final class CreditApi {

    private static final long DAY = 86400000L;

    private CreditApi() {
    }

    static void register(Router r, final Store s) {
        r.get("/weitang/credits/patients/amount", new Router.Handler() {
            public Object handle(Req req) {
                return req.login().credits;
            }
        });
        r.get("/weitang/credits/patients/fetch_history", new Router.Handler() {
            public Object handle(Req req) {
                Store.Account me = req.login();
                return Reply.items(req.page(me.creditHistory)).ext("totalRecords", me.creditHistory.size());
            }
        });
        r.get("/weitang/credits/patients/promotions", new Router.Handler() {
            public Object handle(Req req) {
                Store.Account me = req.login();
                List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
                for (Map<String, Object> promotion : s.data.list("promotions")) list.add(integral(s, me, promotion));
                return list;
            }
        });
        r.get("/weitang/credits/patients/promotions/{promotionId}", new Router.Handler() {
            public Object handle(Req req) {
                Map<String, Object> promotion = s.data.byId("promotions", "id", req.pathParam("promotionId"));
                if (promotion == null) throw ApiError.notFound("活动");
                return integral(s, req.login(), promotion);
            }
        });
        r.get("/weitang/credits/patients/promotions/daily_login", new Router.Handler() {
            public Object handle(Req req) {
                return integral(s, req.login(), promotion(s, "daily_login"));
            }
        });
        r.post("/weitang/credits/patients/promotions/daily_login", new Router.Handler() {
            public Object handle(Req req) {
                Store.Account me = req.login();
                String today = Store.today();
                if (me.signDays.contains(today)) throw new ApiError("-1001", "今天已经签到过了");
                me.signDays.add(today);
                int position = (streak(me) - 1) % 7;
                List<Map<String, Object>> week = signWeek(s, me);
                Map<String, Object> day = week.get(position);
                int amount = (int) Store.toLong(day.get("credit"), 0, "credit") + (int) Store.toLong(day.get("gift"), 0, "gift");
                me.addCredits(amount, "每日签到");
                record(me, promotion(s, "daily_login"));
                return Reply.items(week).ext("credit", amount).ext("amount", me.credits);
            }
        });
        r.get("/weitang/users/sign_status", new Router.Handler() {
            public Object handle(Req req) {
                return req.login().signDays.contains(Store.today());
            }
        });
        r.post("/weitang/credits/patients/lucky_draw", new Router.Handler() {
            public Object handle(Req req) {
                Store.Account me = req.login();
                Map<String, Object> draw = s.data.obj("luckyDraw");
                int cost = (int) Store.toLong(draw.get("cost"), 10, "cost");
                if (me.credits < cost) throw ApiError.refused("积分不足");
                @SuppressWarnings("unchecked")
                List<Object> prizes = (List<Object>) draw.get("prizes");
                if (prizes == null || prizes.isEmpty()) throw ApiError.refused("抽奖暂未开放");
                @SuppressWarnings("unchecked")
                Map<String, Object> prize = (Map<String, Object>) prizes.get(s.luck.nextInt(prizes.size()));
                int amount = (int) Store.toLong(prize.get("amount"), 0, "amount");
                me.addCredits(-cost, "积分抽奖");
                if (amount > 0) me.addCredits(amount, "抽奖奖励");
                return Json.obj("amount", amount, "info", prize.get("info"), "total", me.credits);
            }
        });
        r.post("/weitang/credits/patients/promotions/new_user_gift", new Router.Handler() {
            public Object handle(Req req) {
                int amount = award(s, req.login(), "new_user_gift", "新手礼包");
                if (amount == 0) throw ApiError.refused("您已经领了新手奖励");
                return amount;
            }
        });
        Router.Handler simpleAward = new Router.Handler() {
            public Object handle(Req req) {
                String code = req.path.substring(req.path.lastIndexOf('/') + 1);
                Map<String, Object> promotion = promotion(s, code);
                int amount = award(s, req.login(), code, String.valueOf(promotion.get("name")));
                return Reply.domain(amount).msg(amount == 0 ? "今日奖励已领完" : "");
            }
        };
        r.post("/weitang/credits/patients/promotions/share_article", simpleAward);
        r.post("/weitang/credits/patients/promotions/invite_friends", new Router.Handler() {
            public Object handle(Req req) {
                int amount = award(s, req.login(), "invite_share", "分享邀请");
                return Reply.domain(amount).msg(amount == 0 ? "今日奖励已领完" : "");
            }
        });
        r.post("/weitang/credits/patients/improve_profile", new Router.Handler() {
            public Object handle(Req req) {
                Store.Account me = req.login();
                if (!AccountApi.isComplete(me)) throw ApiError.refused("资料还没有填写完整");
                return award(s, me, "improve_profile", "完善资料");
            }
        });
        r.post("/weitang/credits/patients/promotions/legacy_user_first_login", new Router.Handler() {
            public Object handle(Req req) {
                Store.Account me = req.login();
                Map<String, Object> domain = new LinkedHashMap<String, Object>();
                domain.put("registerDay", (int) ((Store.now() - me.createTime) / DAY) + 1);
                domain.put("totalBloodSugarCount", RecordApi.count(me, 1));
                domain.put("sendMsgCount", DoctorApi.sentMessages(s, me));
                domain.put("totalDietCount", RecordApi.count(me, 3));
                domain.put("totalDrugCount", RecordApi.count(me, 2) + RecordApi.count(me, 10));
                domain.put("totalStepCount", RecordApi.totalSteps(me));
                int amount = award(s, me, "legacy_user_first_login", "老用户回馈");
                if (amount > 0) domain.put("totalCreditCount", amount);
                return domain;
            }
        });
        r.post("/weitang/credits/patients/promotions/pedometer", new Router.Handler() {
            public Object handle(Req req) {
                return pedometerAward(s, req, "pedometer");
            }
        });
        r.post("/weitang/credits/patients/promotions/pedometers", new Router.Handler() {
            public Object handle(Req req) {
                return pedometerAward(s, req, "pedometers");
            }
        });
        r.post("/weitang/credits/patients/thank_doctor", new Router.Handler() {
            public Object handle(Req req) {
                Store.Account me = req.login();
                long doctorId = req.needLong("linkedUserId");
                if (s.data.byId("doctors", "userId", doctorId) == null) throw ApiError.notFound("医生");
                int type = req.integer("type", 3);
                int cost = (int) Store.toLong(s.data.obj("flowerCosts").get(String.valueOf(type)), -1, "type");
                if (cost < 0) throw ApiError.bad("送花类型不正确");
                if (me.credits < cost) throw ApiError.refused("积分不足");
                me.addCredits(-cost, "感谢医生");
                return Json.obj("type", type, "cost", cost, "amount", me.credits);
            }
        });

        // ---------------------------------------------------------------- steps exchange
        r.get("/weitang/steps_exchange/activity/home_config", new Router.Handler() {
            public Object handle(Req req) {
                Store.Account me = req.login();
                Map<String, Object> config = s.data.obj("stepsExchange");
                Map<String, Object> domain = new LinkedHashMap<String, Object>();
                domain.put("tipsKnowledgeId", config.get("tipsKnowledgeId"));
                domain.put("isExchange", me.stepsClaimedDays.contains(Store.today()));
                // The app's Config reads both amounts in fen.
                domain.put("sumAmount", Math.round(me.stepsEarned * 100));
                domain.put("yesterdayAmount", Math.round(yesterdayAmount(s, me) * 100));
                domain.put("exchangeRate", Json.obj("rate", config.get("rate"), "steps", config.get("steps")));
                domain.put("isDouble", isDouble(s));
                return domain;
            }
        });
        r.post("/weitang/steps_exchange/receive", new Router.Handler() {
            public Object handle(Req req) {
                Store.Account me = req.login();
                if (me.stepsClaimedDays.contains(Store.today())) throw ApiError.refused("今天已经领过了，明日再领");
                double amount = yesterdayAmount(s, me);
                if (amount <= 0) throw ApiError.refused("昨天没有可领的步数币");
                me.stepsClaimedDays.add(Store.today());
                me.stepsEarned = Store.money(me.stepsEarned + amount);
                return Json.obj("amount", amount, "sumAmount", me.stepsEarned);
            }
        });
        r.post("/weitang/steps_exchange/new_user_add_exchange", new Router.Handler() {
            public Object handle(Req req) {
                Store.Account me = req.login();
                if (!Store.day(me.createTime).equals(Store.today())) throw ApiError.refused("仅限注册当天");
                if (me.stepsNewUserAdded) throw ApiError.refused("已经领过新人奖励");
                me.stepsNewUserAdded = true;
                double bonus = Store.toDouble(s.data.obj("stepsExchange").get("newUserBonus"), 0, "newUserBonus");
                me.stepsEarned = Store.money(me.stepsEarned + bonus);
                return Json.obj("amount", bonus, "sumAmount", me.stepsEarned);
            }
        });
        r.get("/weitang/steps_exchange/friend_rank", new Router.Handler() {
            public Object handle(Req req) {
                Store.Account me = req.login();
                List<Store.Account> people = new ArrayList<Store.Account>();
                people.add(me);
                for (Long id : me.following) {
                    Store.Account other = s.account(id);
                    if (other != null) people.add(other);
                }
                return ranks(me, people, false);
            }
        });
        r.get("/weitang/steps_exchange/earning_rank", new Router.Handler() {
            public Object handle(Req req) {
                Store.Account me = req.login();
                return ranks(me, new ArrayList<Store.Account>(s.accounts.values()), true);
            }
        });
        r.post("/weitang/bbs/follow/add", new Router.Handler() {
            public Object handle(Req req) {
                Store.Account me = req.login();
                long other = req.needLong("passiveId");
                if (other == me.id) throw ApiError.refused("不能关注自己");
                if (s.account(other) == null) throw ApiError.notFound("用户");
                me.following.add(other);
                return Json.obj("status", attention(me, s.account(other)), "passiveId", other);
            }
        });
        r.post("/weitang/bbs/follow/cancel", new Router.Handler() {
            public Object handle(Req req) {
                Store.Account me = req.login();
                long other = req.needLong("passiveId");
                if (!me.following.remove(other)) throw ApiError.refused("还没有关注");
                return Json.obj("status", attention(me, s.account(other)), "passiveId", other);
            }
        });

        // ---------------------------------------------------------------- friends
        r.get("/weitang/friends/patients/list", new Router.Handler() {
            public Object handle(Req req) {
                return req.page(req.login().friends);
            }
        });
        r.post("/weitang/friends/patients/add", new Router.Handler() {
            public Object handle(Req req) {
                Store.Account me = req.login();
                Map<String, Object> friend = new LinkedHashMap<String, Object>();
                friend.put("id", s.newId());
                fillFriend(me, friend, req);
                me.friends.add(friend);
                return friend;
            }
        });
        r.post("/weitang/friends/patients/modify", new Router.Handler() {
            public Object handle(Req req) {
                Store.Account me = req.login();
                Map<String, Object> friend = Store.find(me.friends, "id", req.need("id"));
                if (friend == null) throw ApiError.notFound("亲友");
                fillFriend(me, friend, req);
                return friend;
            }
        });
        r.post("/weitang/friends/patients/delete/{id}", new Router.Handler() {
            public Object handle(Req req) {
                Store.Account me = req.login();
                Map<String, Object> friend = Store.find(me.friends, "id", req.pathParam("id"));
                if (friend == null) throw ApiError.notFound("亲友");
                me.friends.remove(friend);
                return friend;
            }
        });
    }

    // ------------------------------------------------------------------ promotions

    static Map<String, Object> promotion(Store s, String code) {
        Map<String, Object> promotion = s.data.byId("promotions", "code", code);
        if (promotion == null) throw ApiError.notFound("活动 " + code);
        return promotion;
    }

    /** Award times of the promotion within its period (frequency 1: ever, 2: today). */
    private static int timesInPeriod(Store.Account me, Map<String, Object> promotion) {
        List<Long> times = me.promotionAwards.get(Store.toLong(promotion.get("id"), 0, "id"));
        if (times == null) return 0;
        if (Store.toLong(promotion.get("frequency"), 1, "frequency") != 2) return times.size();
        int count = 0;
        String today = Store.today();
        for (Long time : times) if (Store.day(time).equals(today)) count++;
        return count;
    }

    private static void record(Store.Account me, Map<String, Object> promotion) {
        long id = Store.toLong(promotion.get("id"), 0, "id");
        List<Long> times = me.promotionAwards.get(id);
        if (times == null) me.promotionAwards.put(id, times = new ArrayList<Long>());
        times.add(Store.now());
    }

    /**
     * Awards the promotion's credits when its limit for the period is not reached; the amount
     * awarded (0 when used up).
     */
    static int award(Store s, Store.Account me, String code, String description) {
        Map<String, Object> promotion = s.data.byId("promotions", "code", code);
        if (promotion == null) return 0;
        int max = (int) Store.toLong(promotion.get("maxAwardTimes"), 1, "maxAwardTimes");
        if (timesInPeriod(me, promotion) >= max) return 0;
        int amount = (int) Store.toLong(promotion.get("awardAmount"), 0, "awardAmount");
        record(me, promotion);
        me.addCredits(amount, description);
        return amount;
    }

    /** A promotion with the user's progress, as the app's Integral. */
    static Map<String, Object> integral(Store s, Store.Account me, Map<String, Object> promotion) {
        Map<String, Object> integral = Json.copy(promotion);
        integral.remove("code");
        int max = (int) Store.toLong(promotion.get("maxAwardTimes"), 1, "maxAwardTimes");
        int done = timesInPeriod(me, promotion);
        int amount = (int) Store.toLong(promotion.get("awardAmount"), 0, "awardAmount");
        integral.put("currentAwardTimes", done);
        integral.put("leftTimes", Math.max(0, max - done));
        integral.put("acquireTimes", done);
        integral.put("isCompleted", done >= max);
        integral.put("currentAwardCredits", done * amount);
        integral.put("maxAwardCredits", max * amount);
        if ("daily_login".equals(promotion.get("code"))) {
            int streak = streak(me);
            integral.put("currentAwardTimes", streak);
            integral.put("continueLoginDays", streak);
            integral.put("accuSignDays", me.signDays.size());
            integral.put("isCompleted", me.signDays.contains(Store.today()));
            integral.put("loginList", signWeek(s, me));
        }
        return integral;
    }

    /** Days signed in a row, ending today (or yesterday when today is not signed yet). */
    static int streak(Store.Account me) {
        long day = Store.now();
        if (!me.signDays.contains(Store.day(day))) day -= DAY;
        int count = 0;
        while (me.signDays.contains(Store.day(day))) {
            count++;
            day -= DAY;
        }
        return count;
    }

    /** The 7 days of the current sign-in cycle: {isCompleted, credit, gift}. */
    static List<Map<String, Object>> signWeek(Store s, Store.Account me) {
        Map<String, Object> config = s.data.obj("signIn");
        @SuppressWarnings("unchecked")
        List<Object> credits = (List<Object>) config.get("credits");
        @SuppressWarnings("unchecked")
        List<Object> gifts = (List<Object>) config.get("gifts");
        int streak = streak(me);
        int doneInCycle = streak == 0 ? 0 : (streak - 1) % 7 + 1;
        List<Map<String, Object>> week = new ArrayList<Map<String, Object>>();
        for (int i = 0; i < 7; i++) {
            week.add(Json.obj("isCompleted", i < doneInCycle,
                    "credit", credits != null && i < credits.size() ? credits.get(i) : 5,
                    "gift", gifts != null && i < gifts.size() ? gifts.get(i) : 0));
        }
        return week;
    }

    private static Object pedometerAward(Store s, Req req, String code) {
        Store.Account me = req.login();
        Map<String, Object> promotion = promotion(s, code);
        long steps = req.has("steps") ? req.lng("steps", 0) : RecordApi.stepsOn(me, Store.today());
        long needed = Store.toLong(promotion.get("requiredActionTimes"), 0, "requiredActionTimes");
        if (steps < needed) throw ApiError.refused("步数未达到 " + needed + " 步");
        int amount = award(s, me, code, String.valueOf(promotion.get("name")));
        return Reply.domain(amount).msg(amount == 0 ? "今日奖励已领完" : "");
    }

    // ------------------------------------------------------------------ steps exchange

    private static boolean isDouble(Store s) {
        @SuppressWarnings("unchecked")
        List<Object> days = (List<Object>) s.data.obj("stepsExchange").get("doubleWeekdays");
        if (days == null) return false;
        java.util.Calendar calendar = java.util.Calendar.getInstance();
        int weekday = (calendar.get(java.util.Calendar.DAY_OF_WEEK) + 5) % 7 + 1; // Monday = 1
        for (Object day : days) if (Store.toLong(day, 0, "doubleWeekdays") == weekday) return true;
        return false;
    }

    /** The coins yesterday's steps are worth (capped), or 0. */
    static double yesterdayAmount(Store s, Store.Account me) {
        Map<String, Object> config = s.data.obj("stepsExchange");
        long steps = RecordApi.stepsOn(me, Store.day(Store.now() - DAY));
        long unit = Math.max(1, Store.toLong(config.get("steps"), 1000, "steps"));
        double rate = Store.toDouble(config.get("rate"), 10, "rate");
        double amount = Math.min((steps / unit) * rate / 100.0, Store.toDouble(config.get("dailyCap"), 1.5, "dailyCap"));
        return Store.money(amount);
    }

    private static List<Map<String, Object>> ranks(Store.Account me, List<Store.Account> people, final boolean byEarnings) {
        final String today = Store.today();
        List<Store.Account> sorted = new ArrayList<Store.Account>(people);
        Collections.sort(sorted, new Comparator<Store.Account>() {
            @Override
            public int compare(Store.Account a, Store.Account b) {
                if (byEarnings) return Double.compare(b.stepsEarned, a.stepsEarned);
                return Long.compare(RecordApi.stepsOn(b, today), RecordApi.stepsOn(a, today));
            }
        });
        List<Map<String, Object>> ranks = new ArrayList<Map<String, Object>>();
        for (Store.Account account : sorted) {
            if (ranks.size() >= 20) break;
            ranks.add(Json.obj("userId", account.id, "name", account.profile.get("name"),
                    "avatar", account.profile.get("avatar"), "steps", RecordApi.stepsOn(account, today),
                    "earnings", account.stepsEarned, "isAttention", attention(me, account)));
        }
        return ranks;
    }

    /** Whether the user follows the other: -1 not, 1 followed, 2 following each other. */
    private static int attention(Store.Account me, Store.Account other) {
        if (!me.following.contains(other.id)) return -1;
        return other.following.contains(me.id) ? 2 : 1;
    }

    // ------------------------------------------------------------------ friends

    private static void fillFriend(Store.Account me, Map<String, Object> friend, Req req) {
        String mobile = AccountApi.checkMobile(req.need("mobile"));
        for (Iterator<Map<String, Object>> it = me.friends.iterator(); it.hasNext(); ) {
            Map<String, Object> other = it.next();
            if (other != friend && mobile.equals(other.get("mobile"))) throw ApiError.refused("该亲友已添加");
        }
        friend.put("type", req.integer("type", 9));
        friend.put("relation", req.str("relation", ""));
        friend.put("mobile", mobile);
        friend.put("isOpen", req.integer("isOpen", 1));
    }
}
