/*
 * Stand-in for the app's backend, which can't be had here: the patient's records and reminders
 * (sync up and down), uploads, chart shares, drug plans, goals and plans, glucose readings and the
 * bound devices (~/patient_events/*, ~/patient_reminder/*, ~/public/*, ~/miyoubox/*, ...).
 */
package backend;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** Handlers of the record, device and plan paths. */
final class RecordApi {

    /** Fields the server keeps for itself (never sent back): when the row last changed here. */
    private static final String CHANGED = "_changed";
    private static final long DAY = 86400000L;

    private RecordApi() {
    }

    static void register(Router r, final Store s) {
        Router.Handler fetchRecords = new Router.Handler() {
            public Object handle(Req req) {
                return fetch(req, req.login().records, "deletedRecords");
            }
        };
        r.any("/weitang/patient_events/patients/fetch/records", fetchRecords);
        Router.Handler fetchReminders = new Router.Handler() {
            public Object handle(Req req) {
                return fetch(req, req.login().reminders, "deleted");
            }
        };
        r.any("/weitang/patient_reminder/patients/fetch/records", fetchReminders);
        r.any("/weitang/patient_events/patients/add_or_update", new Router.Handler() {
            public Object handle(Req req) {
                Store.Account me = req.login();
                return upload(s, req, me, me.records, "deleted");
            }
        });
        r.any("/weitang/patient_reminder/patients/add_or_update", new Router.Handler() {
            public Object handle(Req req) {
                Store.Account me = req.login();
                return upload(s, req, me, me.reminders, "inUse");
            }
        });
        r.get("/weitang/patient_events/fetch/records/{since}", new Router.Handler() {
            public Object handle(Req req) {
                Store.Account me = req.login();
                long since = req.pathLong("since");
                return Json.obj("eventTatal", countSince(me.records, "deleted", since),
                        "reminderTatal", countSince(me.reminders, "inUse", since), "sgTatal", 0);
            }
        });
        r.any("/weitang/patient/sync/count", new Router.Handler() {
            public Object handle(Req req) {
                Store.Account me = req.login();
                return Json.obj("eventTatal", countSince(me.records, "deleted", 0),
                        "reminderTatal", countSince(me.reminders, "inUse", 0), "sgTatal", 0);
            }
        });
        Router.Handler deviceRecords = new Router.Handler() {
            public Object handle(Req req) {
                Store.Account me = req.login();
                boolean box = req.path.contains("/my/");
                if ((box ? me.box : me.meter) == null) throw ApiError.refused(box ? "请先绑定血糖盒子" : "请先绑定血糖仪");
                // Readings reach the server from the device itself; each is handed to the app once.
                List<Map<String, Object>> readings = new ArrayList<Map<String, Object>>();
                for (Iterator<Map<String, Object>> it = me.deviceReadings.iterator(); it.hasNext(); ) {
                    Map<String, Object> reading = it.next();
                    if (!(box ? "box" : "meter").equals(reading.get("device"))) continue;
                    readings.add(reading);
                    it.remove();
                }
                return Reply.items(req.page(readings)).ext("sum", readings.size());
            }
        };
        r.get("/weitang/patient_events/fetch/my/records", deviceRecords);
        r.get("/weitang/patient_events/fetch/snow/records", deviceRecords);
        Router.Handler share = new Router.Handler() {
            public Object handle(Req req) {
                Store.Account me = req.login();
                String from = req.need("from");
                String to = req.need("to");
                long start = parseDay(from);
                long end = parseDay(to) + DAY;
                if (bloodSugars(me, start, end).isEmpty()) throw ApiError.bad("这段时间没有血糖记录");
                String token = s.randomToken();
                me.shares.put(token, Json.obj("from", start, "to", end));
                return Reply.ok().ext("url", s.baseUrl + "/weitang/share/" + token);
            }
        };
        r.post("/weitang/patient_events/patients/share", share);
        r.any("/weitang/patient/record/bloodsugar/share", share);
        r.get("/weitang/sgSugarRecord/download", new Router.Handler() {
            public Object handle(Req req) {
                req.login();
                // Continuous glucose readings come from the sensor's own upload; none are held here.
                List<Map<String, Object>> readings = new ArrayList<Map<String, Object>>();
                return Reply.items(req.page(readings)).ext("totalRecords", 0);
            }
        });
        r.get("/weitang/sgSugarRecord/standard_rate", new Router.Handler() {
            public Object handle(Req req) {
                Store.Account me = req.login();
                return Json.obj("SG_DATA", Json.obj("currentWeekStandardRate", -1, "historyWeekStandardRate", noWeeks()),
                        "FINGER_DATA", standardRate(s, me));
            }
        });

        // ---------------------------------------------------------------- uploads
        Router.Handler recordPictures = new Router.Handler() {
            public Object handle(Req req) {
                Store.Account me = req.login();
                List<Object> paths = new ArrayList<Object>();
                for (List<Req.Upload> uploads : req.files.values()) {
                    for (Req.Upload upload : uploads) paths.add(keep(s, me, upload, "record"));
                }
                if (paths.isEmpty()) throw ApiError.bad("没有上传的文件");
                return Reply.ok().ext("paths", paths);
            }
        };
        r.post("/weitang/public/upload_record_pic", recordPictures);
        r.post("/weitang/public/new/upload/picture2server", recordPictures);
        Router.Handler picture = new Router.Handler() {
            public Object handle(Req req) {
                Store.Account me = req.login();
                List<Req.Upload> uploads = req.files.get("file");
                if (uploads == null || uploads.isEmpty()) throw ApiError.bad("缺少参数 file");
                int type = req.integer("type", 1);
                String url = keep(s, me, uploads.get(0), String.valueOf(type));
                if (type == 1) me.profile.put("avatar", url);
                return Reply.ok().ext("url", url);
            }
        };
        r.post("/weitang/public/picture/upload", picture);
        r.post("/weitang/account/avatar/update", picture);
        r.post("/weitang/yidu/data/upload", new Router.Handler() {
            public Object handle(Req req) {
                Store.Account me = req.login();
                Map<String, Object> upload = Json.obj("id", s.newId(), "userId", me.id,
                        "hospitalId", req.lng("hospitalId", 0), "type", req.integer("type", 0),
                        "content", req.need("content"), "createTime", Store.now());
                s.dataUploads.add(upload);
                return Json.obj("id", upload.get("id"));
            }
        });

        // ---------------------------------------------------------------- drug plans, goals
        r.post("/weitang/public/add_patient_drug_plans", new Router.Handler() {
            public Object handle(Req req) {
                Store.Account me = req.login();
                List<Object> plans = req.bodyList();
                if (plans.isEmpty()) throw ApiError.bad("没有用药方案");
                for (Object item : plans) {
                    if (!(item instanceof Map)) throw ApiError.bad("用药方案格式错误");
                    @SuppressWarnings("unchecked")
                    Map<String, Object> plan = Json.copy((Map<String, Object>) item);
                    if (Store.text(plan.get("drugName")) == null) throw ApiError.bad("缺少药品名称");
                    plan.put("userId", me.id);
                    Map<String, Object> old = plan.get("id") == null ? null : Store.find(me.drugPlans, "id", plan.get("id"));
                    if (old != null) {
                        old.putAll(plan);
                    } else {
                        plan.put("id", s.newId());
                        me.drugPlans.add(plan);
                    }
                }
                return new ArrayList<Map<String, Object>>(me.drugPlans);
            }
        });
        r.post("/weitang/public/modify_all_drug_plans", new Router.Handler() {
            public Object handle(Req req) {
                Store.Account me = req.login();
                Store.Account patient = me;
                if (req.has("patientUserId") && req.lng("patientUserId", 0) != me.id) {
                    throw ApiError.refused("只能修改自己的用药方案");
                }
                String system = req.need("system");
                if (!system.matches("0|\\d+(\\|\\d+)*")) throw ApiError.bad("system 格式错误");
                patient.profile.put("system", system);
                return Json.obj("system", system);
            }
        });
        r.get("/weitang/manager_goals/public/latest/{userId}", new Router.Handler() {
            public Object handle(Req req) {
                Store.Account patient = s.account(req.pathLong("userId"));
                // No such user (e.g. -1001, nobody signed in): no goal was set for it.
                if (patient == null) return null;
                @SuppressWarnings("unchecked")
                Map<String, Object> goal = (Map<String, Object>) patient.profile.get("_goal");
                return goal == null ? null : new LinkedHashMap<String, Object>(goal);
            }
        });
        r.any("/weitang/patient/goal/update", new Router.Handler() {
            public Object handle(Req req) {
                Store.Account me = req.login();
                Map<String, Object> goal = new LinkedHashMap<String, Object>();
                for (String key : new String[] {"glucopenia_low", "FBG_high", "NFBG_high", "HbA1c_low"}) {
                    double value = Store.toDouble(req.need(key), 0, key);
                    if (value <= 0) throw ApiError.bad("目标值不正确 " + key);
                    goal.put(key, Store.text(req.raw(key)));
                }
                if (Double.parseDouble(goal.get("glucopenia_low").toString()) >= Double.parseDouble(goal.get("FBG_high").toString())) {
                    throw ApiError.bad("血糖下限应低于上限");
                }
                goal.put("createTime", Store.now());
                me.profile.put("_goal", goal);
                return goal;
            }
        });
        r.get("/weitang/bloodsugar/patients/manager/schemes", new Router.Handler() {
            public Object handle(Req req) {
                Store.Account me = req.login();
                List<Map<String, Object>> results = new ArrayList<Map<String, Object>>();
                for (Map<String, Object> scheme : s.data.list("sugarSchemes")) {
                    results.add(evaluation(s, me, scheme));
                }
                return req.page(results);
            }
        });
        r.get("/weitang/bloodsugar/patients/manager/goal/{targetId}", new Router.Handler() {
            public Object handle(Req req) {
                Store.Account me = req.login();
                Map<String, Object> scheme = s.data.byId("sugarSchemes", "id", req.pathParam("targetId"));
                if (scheme == null) throw ApiError.notFound("控糖目标");
                Map<String, Object> result = evaluation(s, me, scheme);
                result.put("scheme", Json.copy(scheme));
                return result;
            }
        });
        r.get("/weitang/bloodsugar/patients/self_check", new Router.Handler() {
            public Object handle(Req req) {
                return Json.copy(s.data.obj("selfCheck"));
            }
        });
        r.get("/weitang/medicine_logic/list", new Router.Handler() {
            public Object handle(Req req) {
                return Json.copy(s.data.list("medicineLogic"));
            }
        });
        r.get("/weitang/monitor_plan/patients/system_plans", new Router.Handler() {
            public Object handle(Req req) {
                return req.page(Json.copy(s.data.list("monitorPlans")));
            }
        });
        r.get("/weitang/monitor_plan/patients/{patientId}/plans/{planId}", new Router.Handler() {
            public Object handle(Req req) {
                Store.Account me = req.login();
                if (req.pathLong("patientId") != me.id && req.pathLong("patientId") != 0) {
                    throw ApiError.refused("只能查看自己的监测方案");
                }
                Map<String, Object> plan = s.data.byId("monitorPlans", "id", req.pathParam("planId"));
                if (plan == null) throw ApiError.notFound("监测方案");
                return Json.copy(plan);
            }
        });

        // ---------------------------------------------------------------- libraries (old API)
        r.any("/weitang/patient/foods/getFunctionTypes", new Router.Handler() {
            public Object handle(Req req) {
                return Json.write(s.data.list("foodCategories"));
            }
        });
        r.any("/weitang/patient/foods/getAllFoodsDB", new Router.Handler() {
            public Object handle(Req req) {
                List<Map<String, Object>> foods = new ArrayList<Map<String, Object>>();
                for (Map<String, Object> food : s.data.list("foods")) {
                    if (!req.has("type_id") || req.str("type_id").equals(Store.text(food.get("type_id")))) foods.add(food);
                }
                return req.page(foods);
            }
        });
        r.any("/weitang/patient/queryexercises", new Router.Handler() {
            public Object handle(Req req) {
                List<Map<String, Object>> sports = new ArrayList<Map<String, Object>>();
                String name = req.str("name");
                for (Map<String, Object> sport : s.data.list("sports")) {
                    if (name == null || Store.text(sport.get("name")).contains(name)) sports.add(sport);
                }
                return req.page(sports);
            }
        });

        // ---------------------------------------------------------------- devices
        r.post("/weitang/miyoubox/bind_miyou_box", new Router.Handler() {
            public Object handle(Req req) {
                Store.Account me = req.login();
                String sn = req.need("sn");
                for (Store.Account other : s.accounts.values()) {
                    if (other != me && other.box != null && sn.equals(other.box.get("sn"))) throw ApiError.refused("该设备已被绑定");
                }
                if (me.box != null) throw ApiError.refused("已绑定血糖盒子，请先解绑");
                me.box = Json.obj("sn", sn, "glucoseMeterType", null);
                return new LinkedHashMap<String, Object>(me.box);
            }
        });
        r.post("/weitang/miyoubox/cancle_bind_miyou_box", new Router.Handler() {
            public Object handle(Req req) {
                Store.Account me = req.login();
                if (me.box == null || !req.need("sn").equals(me.box.get("sn"))) throw ApiError.refused("没有绑定该设备");
                me.box = null;
                return null;
            }
        });
        r.get("/weitang/miyoubox/fetch_bind_status", new Router.Handler() {
            public Object handle(Req req) {
                Store.Account me = req.login();
                return me.box == null ? Json.obj("sn", null, "glucoseMeterType", null) : new LinkedHashMap<String, Object>(me.box);
            }
        });
        r.get("/weitang/miyoubox/fetch_glucose_meters", new Router.Handler() {
            public Object handle(Req req) {
                return Json.copy(s.data.list("glucoseMeters"));
            }
        });
        r.post("/weitang/miyoubox/set_glucose_meter", new Router.Handler() {
            public Object handle(Req req) {
                Store.Account me = req.login();
                if (me.box == null || !req.need("sn").equals(me.box.get("sn"))) throw ApiError.refused("没有绑定该设备");
                String type = req.need("glucoseMeterType");
                if (s.data.byId("glucoseMeters", "glucoseMeterType", type) == null) throw ApiError.notFound("血糖仪型号");
                me.box.put("glucoseMeterType", type);
                return new LinkedHashMap<String, Object>(me.box);
            }
        });
        r.post("/weitang/snow_meter/patients/bind_snow_meter", new Router.Handler() {
            public Object handle(Req req) {
                Store.Account me = req.login();
                String sn = req.need("sn");
                for (Store.Account other : s.accounts.values()) {
                    if (other != me && other.meter != null && sn.equals(other.meter.get("sn"))) throw ApiError.refused("该血糖仪已被绑定");
                }
                me.meter = Json.obj("sn", sn, "inUsed", 1);
                return new LinkedHashMap<String, Object>(me.meter);
            }
        });
        r.post("/weitang/snow_meter/patients/cancle_bind_snow", new Router.Handler() {
            public Object handle(Req req) {
                Store.Account me = req.login();
                if (me.meter == null || !req.need("sn").equals(me.meter.get("sn"))) throw ApiError.refused("没有绑定该血糖仪");
                me.meter = null;
                return null;
            }
        });
        r.get("/weitang/snow_meter/patients/fetch_bind_status", new Router.Handler() {
            public Object handle(Req req) {
                Store.Account me = req.login();
                Reply reply = Reply.domain(me.meter == null ? Json.obj("sn", null, "inUsed", 0) : new LinkedHashMap<String, Object>(me.meter));
                return reply.ext("snowGoodsId", s.data.obj("devices").get("snowGoodsId"));
            }
        });
    }

    // ------------------------------------------------------------------ sync

    /** Rows changed since "since": in use ones in itemList, deleted ones as {id, uuid}. */
    private static Reply fetch(Req req, Map<String, Map<String, Object>> rows, String deletedKey) {
        long since = req.lng("since", 0);
        List<Map<String, Object>> changed = new ArrayList<Map<String, Object>>();
        List<Map<String, Object>> deleted = new ArrayList<Map<String, Object>>();
        List<Map<String, Object>> ordered = new ArrayList<Map<String, Object>>(rows.values());
        Collections.sort(ordered, new Comparator<Map<String, Object>>() {
            @Override
            public int compare(Map<String, Object> a, Map<String, Object> b) {
                return Long.compare(Store.toLong(a.get(CHANGED), 0, CHANGED), Store.toLong(b.get(CHANGED), 0, CHANGED));
            }
        });
        for (Map<String, Object> row : ordered) {
            if (Store.toLong(row.get(CHANGED), 0, CHANGED) <= since) continue;
            if (isDeleted(row, deletedKey)) {
                deleted.add(Json.obj("id", row.get("id"), "uuid", row.get("uuid")));
            } else {
                changed.add(out(row));
            }
        }
        Reply reply = Reply.items(req.page(changed));
        return reply.ext(deletedKey, deleted).ext("totalRecords", changed.size()).ext("syncTime", Store.now());
    }

    private static boolean isDeleted(Map<String, Object> row, String key) {
        Object flag = row.get(key);
        if (flag == null && "inUse".equals(key)) flag = row.get("deleted");
        return "0".equals(Store.text(flag));
    }

    /**
     * Takes the rows of a JSON array: a row the server holds newer is sent back in overrideRecords,
     * the others are stored and listed in successRecords {id, uuid}.
     */
    private static Reply upload(Store s, Req req, Store.Account me, Map<String, Map<String, Object>> rows, String deletedKey) {
        if (!(req.body instanceof List)) throw ApiError.bad("请求体应为数组");
        List<Map<String, Object>> taken = new ArrayList<Map<String, Object>>();
        List<Map<String, Object>> overridden = new ArrayList<Map<String, Object>>();
        for (Object item : req.bodyList()) {
            if (!(item instanceof Map)) throw ApiError.bad("记录格式错误");
            @SuppressWarnings("unchecked")
            Map<String, Object> row = Json.copy((Map<String, Object>) item);
            String uuid = Store.text(row.get("uuid"));
            if (uuid == null || uuid.isEmpty()) throw ApiError.bad("记录缺少 uuid");
            if (Store.text(row.get("type")) == null) throw ApiError.bad("记录缺少 type");
            long incoming = lastModify(row);
            Map<String, Object> held = rows.get(uuid);
            if (held != null && lastModify(held) > incoming) {
                overridden.add(out(held));
                continue;
            }
            row.remove("_id");
            row.remove("state");
            row.remove("record_id");
            row.put("id", held != null ? held.get("id") : s.newId());
            row.put("userId", String.valueOf(me.id));
            row.put("user_id", String.valueOf(me.id));
            row.put("lastModifyTime", incoming);
            if ("inUse".equals(deletedKey) && row.get("inUse") == null) row.put("inUse", row.get("deleted"));
            if (row.get("actionTime") == null && row.get("action_time") != null) row.put("actionTime", row.get("action_time"));
            if (row.get("createTime") == null && row.get("create_time") != null) row.put("createTime", row.get("create_time"));
            if (row.get("reminderUuid") == null && row.get("reminder_uuid") != null) row.put("reminderUuid", row.get("reminder_uuid"));
            Object pictures = row.get("pictures");
            if (pictures instanceof String) {
                List<Object> list = new ArrayList<Object>();
                for (String name : ((String) pictures).split("\\|")) {
                    if (!name.isEmpty()) list.add(Json.obj("fileName", name));
                }
                row.put("pictures", list);
            }
            row.put(CHANGED, Store.now());
            rows.put(uuid, row);
            if ("deleted".equals(deletedKey) && "7".equals(Store.text(row.get("type"))) && !isDeleted(row, deletedKey)) {
                // A height and weight record is the patient's current height and weight.
                Object content = row.get("content") instanceof String ? Json.parse((String) row.get("content")) : row.get("content");
                if (content instanceof Map) {
                    for (String[] key : new String[][] {{"height", "currentHeight"}, {"weight", "currentWeight"}}) {
                        String value = Store.text(((Map<?, ?>) content).get(key[0]));
                        if (value != null && !value.isEmpty()) me.profile.put(key[1], value);
                    }
                }
            }
            taken.add(Json.obj("id", row.get("id"), "uuid", uuid));
        }
        return Reply.ok().ext("successRecords", taken).ext("overrideRecords", overridden);
    }

    private static long lastModify(Map<String, Object> row) {
        Object value = row.get("lastModifyTime");
        if (value == null) value = row.get("last_modify_time");
        return Store.toLong(value, 0, "lastModifyTime");
    }

    /** A row as sent to the app (without the server's own fields). */
    private static Map<String, Object> out(Map<String, Object> row) {
        Map<String, Object> copy = Json.copy(row);
        copy.remove(CHANGED);
        return copy;
    }

    private static int countSince(Map<String, Map<String, Object>> rows, String deletedKey, long since) {
        int count = 0;
        for (Map<String, Object> row : rows.values()) {
            if (!isDeleted(row, deletedKey) && lastModify(row) >= since) count++;
        }
        return count;
    }

    // ------------------------------------------------------------------ record reading

    static long actionTime(Map<String, Object> row) {
        Object value = row.get("actionTime");
        if (value == null) value = row.get("action_time");
        return Store.toLong(value, 0, "actionTime");
    }

    @SuppressWarnings("unchecked")
    static Map<String, Object> content(Map<String, Object> row) {
        Object content = row.get("content");
        if (content instanceof Map) return (Map<String, Object>) content;
        if (content instanceof String && !((String) content).isEmpty()) {
            try {
                Object parsed = Json.parse((String) content);
                if (parsed instanceof Map) return (Map<String, Object>) parsed;
            } catch (IllegalArgumentException e) {
                return new LinkedHashMap<String, Object>();
            }
        }
        return new LinkedHashMap<String, Object>();
    }

    /** The patient's in-use records of a type. */
    static List<Map<String, Object>> records(Store.Account me, int type) {
        List<Map<String, Object>> found = new ArrayList<Map<String, Object>>();
        for (Map<String, Object> row : me.records.values()) {
            if (!isDeleted(row, "deleted") && String.valueOf(type).equals(Store.text(row.get("type")))) found.add(row);
        }
        return found;
    }

    static int count(Store.Account me, int type) {
        return records(me, type).size();
    }

    /** Steps of the pedometer record of the day ("yyyy-MM-dd"), or 0. */
    static long stepsOn(Store.Account me, String day) {
        long steps = 0;
        for (Map<String, Object> row : records(me, 11)) {
            if (day.equals(Store.day(actionTime(row)))) {
                steps = Math.max(steps, Store.toLong(content(row).get("steps_cnt"), 0, "steps_cnt"));
            }
        }
        return steps;
    }

    static long totalSteps(Store.Account me) {
        long total = 0;
        for (Map<String, Object> row : records(me, 11)) total += Store.toLong(content(row).get("steps_cnt"), 0, "steps_cnt");
        return total;
    }

    /** Blood sugar readings in [start, end): {time, value, situation}, oldest first. */
    static List<Map<String, Object>> bloodSugars(Store.Account me, long start, long end) {
        List<Map<String, Object>> readings = new ArrayList<Map<String, Object>>();
        for (Map<String, Object> row : records(me, 1)) {
            long time = actionTime(row);
            if (time < start || time >= end) continue;
            Map<String, Object> content = content(row);
            double value = Store.toDouble(content.get("bldsugar_value"), -1, "bldsugar_value");
            if (value < 0) continue;
            readings.add(Json.obj("time", time, "value", value, "situation", content.get("bldsugar_situation")));
        }
        Collections.sort(readings, new Comparator<Map<String, Object>>() {
            @Override
            public int compare(Map<String, Object> a, Map<String, Object> b) {
                return Long.compare((Long) a.get("time"), (Long) b.get("time"));
            }
        });
        return readings;
    }

    private static long parseDay(String day) {
        try {
            return new java.text.SimpleDateFormat("yyyy-MM-dd").parse(day).getTime();
        } catch (java.text.ParseException e) {
            throw ApiError.bad("日期格式应为 yyyy-MM-dd: " + day);
        }
    }

    // ------------------------------------------------------------------ goals and rates

    /** The patient's goal, or the default one of the data file. */
    @SuppressWarnings("unchecked")
    private static Map<String, Object> goal(Store s, Store.Account me) {
        Object goal = me.profile.get("_goal");
        return goal instanceof Map ? (Map<String, Object>) goal : s.data.obj("defaultGoal");
    }

    /** The share of readings within the goal, per week: this week and 1 to 4 weeks back. */
    private static Map<String, Object> standardRate(Store s, Store.Account me) {
        Map<String, Object> goal = goal(s, me);
        double low = Store.toDouble(goal.get("glucopenia_low"), 3.9, "glucopenia_low");
        double high = Store.toDouble(goal.get("NFBG_high"), 10, "NFBG_high");
        Calendar week = Calendar.getInstance();
        week.set(Calendar.HOUR_OF_DAY, 0);
        week.set(Calendar.MINUTE, 0);
        week.set(Calendar.SECOND, 0);
        week.set(Calendar.MILLISECOND, 0);
        week.setFirstDayOfWeek(Calendar.MONDAY);
        week.set(Calendar.DAY_OF_WEEK, Calendar.MONDAY);
        long start = week.getTimeInMillis();
        int current = rate(bloodSugars(me, start, start + 7 * DAY), low, high);
        Map<String, Object> history = new LinkedHashMap<String, Object>();
        for (int i = 1; i <= 4; i++) {
            long from = start - i * 7 * DAY;
            history.put(String.valueOf(i), rate(bloodSugars(me, from, from + 7 * DAY), low, high));
        }
        return Json.obj("currentWeekStandardRate", current, "historyWeekStandardRate", history);
    }

    private static Map<String, Object> noWeeks() {
        Map<String, Object> history = new LinkedHashMap<String, Object>();
        for (int i = 1; i <= 4; i++) history.put(String.valueOf(i), -1);
        return history;
    }

    /** Percent of readings within [low, high], -1 without readings. */
    private static int rate(List<Map<String, Object>> readings, double low, double high) {
        if (readings.isEmpty()) return -1;
        int within = 0;
        for (Map<String, Object> reading : readings) {
            double value = (Double) reading.get("value");
            if (value >= low && value <= high) within++;
        }
        return Math.round(within * 100f / readings.size());
    }

    /** A goal scheme evaluated for the patient (SugarEvaluationResult). */
    private static Map<String, Object> evaluation(Store s, Store.Account me, Map<String, Object> scheme) {
        long birthday = Store.toLong(me.profile.get("birthday"), 0, "birthday");
        long diagnosed = Store.toLong(me.profile.get("diagnosedDate"), 0, "diagnosedDate");
        Map<String, Object> config = Json.copy(s.data.obj("sugarConfig"));
        List<Object> schemes = new ArrayList<Object>();
        schemes.add(Json.copy(scheme));
        config.put("schemes", schemes);
        return Json.obj("id", scheme.get("id"), "configId", config.get("id"), "config", config,
                "assignName", scheme.get("name"), "userId", me.id, "avatar", me.profile.get("avatar"),
                "age", birthday > 0 ? (int) ((Store.now() - birthday) / (365L * DAY)) : 0,
                "sickTime", diagnosed > 0 ? (int) ((Store.now() - diagnosed) / (365L * DAY)) : 0,
                "recordId", 0, "createTime", Store.now(), "isSelf", true);
    }

    // ------------------------------------------------------------------ files and shares

    private static String keep(Store s, Store.Account me, Req.Upload upload, String kind) {
        String url = s.storeFile(upload.name, upload.bytes);
        me.uploads.add(Json.obj("url", url, "kind", kind, "size", upload.bytes.length, "createTime", Store.now()));
        return url;
    }

    /** The page a chart share link opens: the readings of the period. */
    static String sharePage(Store s, String token) {
        for (Store.Account account : s.accounts.values()) {
            Map<String, Object> share = account.shares.get(token);
            if (share == null) continue;
            long from = Store.toLong(share.get("from"), 0, "from");
            long to = Store.toLong(share.get("to"), 0, "to");
            StringBuilder html = new StringBuilder("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>血糖图表</title></head><body>");
            html.append("<h1>").append(escape(Store.text(account.profile.get("name")))).append(" 的血糖</h1>");
            html.append("<p>").append(Store.day(from)).append(" - ").append(Store.day(to - DAY)).append("</p><table border=\"1\">");
            html.append("<tr><th>时间</th><th>血糖 (mmol/L)</th></tr>");
            for (Map<String, Object> reading : bloodSugars(account, from, to)) {
                html.append("<tr><td>").append(new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm").format(new java.util.Date((Long) reading.get("time"))))
                        .append("</td><td>").append(reading.get("value")).append("</td></tr>");
            }
            return html.append("</table></body></html>").toString();
        }
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"></head><body><p>分享已失效</p></body></html>";
    }

    private static String escape(String text) {
        return text == null ? "" : text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }
}
