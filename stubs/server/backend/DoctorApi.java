/*
 * Stand-in for the app's backend, which can't be had here: doctors, their services (exchange,
 * free trial, purchase, phone appointments, service cards), comments on doctors, and the chat
 * threads and messages with doctors and the helpers (~/doctors/*, ~/services/*, ~/comments/*,
 * ~/messages/*, ~/chat/*, ~/serviceCard/*, ~/phone/*).
 */
package backend;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/** Handlers of the doctor, service and chat paths. Service prices are in fen. */
final class DoctorApi {

    private static final String[] DAYS = {"MONDAY", "TUESDAY", "WEDNESDAY", "THURSDAY", "FRIDAY", "SATURDAY", "SUNDAY"};

    private DoctorApi() {
    }

    static void register(Router r, final Store s) {
        r.get("/weitang/doctors/public/patients/{doctorId}", new Router.Handler() {
            public Object handle(Req req) {
                Map<String, Object> doctor = doctor(s, req.pathParam("doctorId"));
                Map<String, Object> out = doctorOut(s, req.user(), doctor);
                out.put("serviceScheduleList", schedule(doctor));
                return out;
            }
        });
        Router.Handler search = new Router.Handler() {
            public Object handle(Req req) {
                String query = decode(req.str("query", ""));
                List<Map<String, Object>> found = new ArrayList<Map<String, Object>>();
                for (Map<String, Object> doctor : s.data.list("doctors")) {
                    String text = Store.text(doctor.get("name")) + " " + Store.text(doctor.get("hospitalName")) + " "
                            + Store.text(doctor.get("expertise"));
                    if (query.isEmpty() || text.contains(query)) found.add(doctorOut(s, req.user(), doctor));
                }
                return paged(req, found);
            }
        };
        r.get("/weitang/doctors/public/patients/search", search);
        r.get("/weitang/doctors/public/patients/search4Service", search);
        Router.Handler filter = new Router.Handler() {
            public Object handle(Req req) {
                String province = req.str("province");
                String specialty = req.str("specialty");
                int type = req.integer("type", 0);
                List<Map<String, Object>> found = new ArrayList<Map<String, Object>>();
                for (Map<String, Object> doctor : s.data.list("doctors")) {
                    if (province != null && !province.equals(Store.text(doctor.get("provinceName")))
                            && !province.equals(Store.text(doctor.get("provinceId")))) continue;
                    if (specialty != null && !hasSpecialty(s, doctor, specialty)) continue;
                    if (type == 1 && Store.toLong(doctor.get("role"), 1, "role") == 3) continue;
                    if (type == 2 && Store.toLong(doctor.get("role"), 1, "role") != 3) continue;
                    found.add(doctorOut(s, req.user(), doctor));
                }
                return paged(req, found);
            }
        };
        r.get("/weitang/doctors/public/patients/search/province_and_specialty", filter);
        r.get("/weitang/doctors/public/patients/search4service/province_and_specialty", filter);
        r.get("/weitang/doctors/patients/recommend", new Router.Handler() {
            public Object handle(Req req) {
                Store.Account me = req.login();
                List<Map<String, Object>> found = new ArrayList<Map<String, Object>>();
                for (Map<String, Object> doctor : s.data.list("doctors")) {
                    if (Store.toBool(doctor.get("isRecommend")) && activeService(me, doctor.get("userId"), null) == null) {
                        found.add(doctorOut(s, me, doctor));
                    }
                }
                return found;
            }
        });
        r.get("/weitang/doctors/patients/recommendDoctorsByAdmin", new Router.Handler() {
            public Object handle(Req req) {
                List<Map<String, Object>> found = new ArrayList<Map<String, Object>>();
                for (Map<String, Object> doctor : s.data.list("doctors")) {
                    if (Store.toBool(doctor.get("adminRecommend")) && found.size() < 3) found.add(doctorOut(s, req.user(), doctor));
                }
                return found;
            }
        });
        r.get("/weitang/doctors/patients/search/bloodsugar_service_on", new Router.Handler() {
            public Object handle(Req req) {
                List<Map<String, Object>> found = new ArrayList<Map<String, Object>>();
                for (Map<String, Object> doctor : s.data.list("doctors")) {
                    if (Store.toBool(doctor.get("bloodsugarService"))) found.add(doctorOut(s, req.user(), doctor));
                }
                List<Map<String, Object>> page = req.page(found);
                return Reply.ok().setDomain(Json.obj("total", found.size())).ext("doctors", page).setItems(page);
            }
        });
        r.get("/weitang/users/public/cities", new Router.Handler() {
            public Object handle(Req req) {
                return Json.copy(s.data.list("provinces"));
            }
        });
        r.get("/weitang/users/public/tags", new Router.Handler() {
            public Object handle(Req req) {
                int type = req.integer("type", 1);
                List<Map<String, Object>> tags = new ArrayList<Map<String, Object>>();
                for (Map<String, Object> tag : s.data.list("specialties")) {
                    if (Store.toLong(tag.get("type"), 1, "type") == type) tags.add(Json.obj("id", tag.get("id"), "name", tag.get("name")));
                }
                return tags;
            }
        });

        // ---------------------------------------------------------------- services
        r.get("/weitang/services/public/price/{serviceType}", new Router.Handler() {
            public Object handle(Req req) {
                String type = req.pathParam("serviceType");
                Map<String, Object> serviceType = s.data.byId("serviceTypes", "serviceType", type);
                if (serviceType == null) throw ApiError.notFound("服务");
                long min = -1;
                for (Map<String, Object> service : s.data.list("services")) {
                    if (!type.equals(Store.text(service.get("serviceType")))) continue;
                    long price = Store.toLong(service.get("price"), 0, "price");
                    if (min < 0 || price < min) min = price;
                }
                if (min < 0) throw ApiError.notFound("服务");
                return Reply.domain(Json.obj("serviceType", type, "name", serviceType.get("name"),
                        "descriptionUrl", serviceType.get("descriptionUrl"), "minPrice", min))
                        .ext("description", String.format("%.2f", min / 100.0));
            }
        });
        r.get("/weitang/services/patients/fetch_services/v3", new Router.Handler() {
            public Object handle(Req req) {
                Store.Account me = req.user();
                List<Map<String, Object>> found = new ArrayList<Map<String, Object>>();
                for (Map<String, Object> service : s.data.list("services")) {
                    if (req.has("serviceType") && !req.str("serviceType").equals(Store.text(service.get("serviceType")))) continue;
                    if (req.has("doctorId") && !req.str("doctorId").equals(Store.text(service.get("doctorId")))) continue;
                    if (me != null && activeService(me, service.get("doctorId"), service.get("serviceType")) != null) continue;
                    found.add(service2Doctor(s, me, service));
                }
                return req.page(found);
            }
        });
        r.get("/weitang/services/public/view_services/v3", new Router.Handler() {
            public Object handle(Req req) {
                Map<String, Object> doctor = doctor(s, req.need("doctorId"));
                List<Map<String, Object>> services = new ArrayList<Map<String, Object>>();
                for (Map<String, Object> service : Store.where(s.data.list("services"), "doctorId", doctor.get("userId"))) {
                    services.add(service2Doctor(s, req.user(), service));
                }
                return Json.obj("doctor", doctorOut(s, req.user(), doctor), "services", services);
            }
        });
        r.get("/weitang/services/patients/view_services", new Router.Handler() {
            public Object handle(Req req) {
                Store.Account me = req.login();
                Map<String, Object> doctor = doctor(s, req.need("doctorId"));
                String billing = req.str("billingType");
                List<Map<String, Object>> services = new ArrayList<Map<String, Object>>();
                boolean timesExchanged = false;
                for (Map<String, Object> service : Store.where(s.data.list("services"), "doctorId", doctor.get("userId"))) {
                    if (billing != null && !billing.equals(service.get("billingType"))) continue;
                    Map<String, Object> out = serviceOut(me, service);
                    if (Store.toBool(out.get("isExchange")) && "times".equals(service.get("billingType"))) timesExchanged = true;
                    services.add(out);
                }
                boolean daysActive = false;
                for (Map<String, Object> held : me.services) {
                    if (Store.text(held.get("doctorUserId")).equals(Store.text(doctor.get("userId")))
                            && "days".equals(held.get("billingType")) && Store.toLong(held.get("isClosed"), 0, "") == 0) daysActive = true;
                }
                return Json.obj("creditAmount", me.credits, "isTimesExchanged", timesExchanged,
                        "hasEffectiveDaysService", daysActive, "services", req.page(services));
            }
        });
        r.get("/weitang/services/patients/list", new Router.Handler() {
            public Object handle(Req req) {
                List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
                for (Map<String, Object> service : s.data.list("services")) {
                    if (Store.toLong(service.get("credits"), 0, "credits") <= 0) continue;
                    int users = 0;
                    for (Store.Account account : s.accounts.values()) {
                        for (Map<String, Object> held : account.services) {
                            if (Store.text(held.get("serviceId")).equals(Store.text(service.get("serviceId")))) users++;
                        }
                    }
                    list.add(Json.obj("serviceId", service.get("serviceId"), "serviceName", service.get("serviceName"),
                            "serviceLogo", service.get("logo"), "serviceDescription", service.get("description"),
                            "userNum", users, "tips", service.get("credits") + "积分兑换"));
                }
                return list;
            }
        });
        r.post("/weitang/services/{serviceId}/patients/buy", new Router.Handler() {
            public Object handle(Req req) {
                Store.Account me = req.login();
                Map<String, Object> service = service(s, req.pathParam("serviceId"));
                int credits = (int) Store.toLong(service.get("credits"), 0, "credits");
                if (credits <= 0) throw ApiError.refused("该服务不能用积分兑换");
                if (activeService(me, service.get("doctorId"), service.get("serviceType")) != null) throw ApiError.refused("您已有相同服务正在进行");
                if (me.credits < credits) throw ApiError.refused("积分不足");
                me.addCredits(-credits, "兑换服务 " + service.get("serviceName"));
                return startService(s, me, service, true, 0, 0);
            }
        });
        r.post("/weitang/services/{serviceId}/patients/first_times_free", new Router.Handler() {
            public Object handle(Req req) {
                Store.Account me = req.login();
                Map<String, Object> service = service(s, req.pathParam("serviceId"));
                long id = Store.toLong(service.get("serviceId"), 0, "");
                if (!Store.toBool(service.get("firstTimesFree"))) throw ApiError.refused("该服务没有首次免费");
                if (me.freeServicesUsed.contains(id)) throw ApiError.refused("已经使用过首次免费");
                if (activeService(me, service.get("doctorId"), service.get("serviceType")) != null) throw ApiError.refused("您已有相同服务正在进行");
                me.freeServicesUsed.add(id);
                return startService(s, me, service, false, 0, 0);
            }
        });
        r.post("/weitang/services/{serviceId}/patients/close", new Router.Handler() {
            public Object handle(Req req) {
                Store.Account me = req.login();
                Map<String, Object> held = null;
                for (Map<String, Object> item : me.services) {
                    if (Store.text(item.get("serviceId")).equals(req.pathParam("serviceId")) && Store.toLong(item.get("isClosed"), 0, "") == 0) held = item;
                }
                if (held == null) throw ApiError.refused("没有进行中的该服务");
                held.put("isClosed", 1);
                held.put("closeTime", Store.now());
                Map<String, Object> thread = s.threads.get(held.get("threadId"));
                if (thread != null) {
                    for (Map<String, Object> chatService : threadServices(thread)) {
                        if (Store.text(chatService.get("id")).equals(Store.text(held.get("id")))) chatService.put("isClosed", true);
                    }
                }
                return held;
            }
        });
        r.post("/weitang/services/{id}/patients/agree_declaration", new Router.Handler() {
            public Object handle(Req req) {
                Store.Account me = req.login();
                Map<String, Object> held = Store.find(me.services, "id", req.pathParam("id"));
                if (held == null) throw ApiError.notFound("服务");
                held.put("agreeStatus", 1);
                Map<String, Object> thread = s.threads.get(held.get("threadId"));
                if (thread != null) {
                    for (Map<String, Object> chatService : threadServices(thread)) {
                        if (Store.text(chatService.get("id")).equals(Store.text(held.get("id")))) chatService.put("agreeStatus", 1);
                    }
                }
                return held;
            }
        });
        r.get("/weitang/services/order/list", new Router.Handler() {
            public Object handle(Req req) {
                return req.page(Store.sortedDesc(req.login().services, "startTime"));
            }
        });
        r.get("/weitang/service_register/patients/list", new Router.Handler() {
            public Object handle(Req req) {
                Store.Account me = req.login();
                // The new service line (serviceType -1): services registered by the new system.
                List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
                for (Map<String, Object> held : me.services) {
                    if (Store.toLong(held.get("serviceType"), 0, "") == -1) list.add(held);
                }
                return list;
            }
        });
        r.get("/weitang/services/patients/service_schedule", new Router.Handler() {
            public Object handle(Req req) {
                Map<String, Object> doctor = doctor(s, req.need("doctorId"));
                long day = parseDay(req.need("startDate"));
                return slots(s, doctor, day);
            }
        });
        r.post("/weitang/phone/subscribe/{doctorId}/{serviceId}", new Router.Handler() {
            public Object handle(Req req) {
                return subscribe(s, req);
            }
        });

        // ---------------------------------------------------------------- comments
        r.post("/weitang/comments/patients/doctors/{doctorId}/services/orders/{serviceId}", new Router.Handler() {
            public Object handle(Req req) {
                Store.Account me = req.login();
                Map<String, Object> doctor = doctor(s, req.pathParam("doctorId"));
                Map<String, Object> held = null;
                for (Map<String, Object> item : me.services) {
                    if (Store.text(item.get("serviceId")).equals(req.pathParam("serviceId"))
                            && Store.text(item.get("doctorUserId")).equals(Store.text(doctor.get("userId")))) held = item;
                }
                if (held == null) throw ApiError.refused("没有该医生的服务，不能评价");
                if (Store.toBool(held.get("hasComment"))) throw ApiError.refused("已经评价过了");
                Map<String, Object> comment = Json.obj("id", s.newId(), "doctorId", doctor.get("userId"),
                        "serviceId", held.get("serviceId"), "userId", me.id, "patientName", me.profile.get("name"),
                        "patientAvatar", me.profile.get("avatar"), "content", req.need("content"),
                        "problemSolving", score(req, "problemSolving"), "responseSpeed", score(req, "responseSpeed"),
                        "communicateAttitude", score(req, "communicateAttitude"), "createTime", Store.now(), "shares", 0);
                s.doctorComments.add(comment);
                held.put("hasComment", true);
                return comment.get("id");
            }
        });
        r.get("/weitang/comments/public/patients/doctors/{doctorId}", new Router.Handler() {
            public Object handle(Req req) {
                List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
                for (Map<String, Object> comment : s.doctorComments) {
                    if (Store.text(comment.get("doctorId")).equals(req.pathParam("doctorId"))) list.add(0, Json.copy(comment));
                }
                return req.page(list);
            }
        });
        r.post("/weitang/comments/patients/{commentId}/share", new Router.Handler() {
            public Object handle(Req req) {
                Store.Account me = req.login();
                Map<String, Object> comment = Store.find(s.doctorComments, "id", req.pathParam("commentId"));
                if (comment == null) comment = Store.find(s.goodsComments, "id", req.pathParam("commentId"));
                if (comment == null || Store.toLong(comment.get("userId"), 0, "") != me.id) throw ApiError.notFound("评价");
                comment.put("shares", Store.toLong(comment.get("shares"), 0, "") + 1);
                return Json.obj("id", comment.get("id"), "shares", comment.get("shares"));
            }
        });

        // ---------------------------------------------------------------- chat
        r.post("/weitang/messages/send", new Router.Handler() {
            public Object handle(Req req) {
                return send(s, req);
            }
        });
        r.get("/weitang/messages/threads/message_records", new Router.Handler() {
            public Object handle(Req req) {
                Store.Account me = req.login();
                Map<String, Object> thread = memberThread(s, me, req.need("threadId"));
                long before = req.lng("beforeId", 0);
                int limit = req.integer("limit", 20);
                List<Map<String, Object>> all = messages(s, (String) thread.get("threadId"));
                List<Map<String, Object>> older = new ArrayList<Map<String, Object>>();
                for (Map<String, Object> message : all) {
                    if (before <= 0 || Store.toLong(message.get("id"), 0, "") < before) older.add(Json.copy(message));
                }
                List<Map<String, Object>> page = Req.slice(older, Math.max(0, older.size() - limit), limit);
                List<Map<String, Object>> users = new ArrayList<Map<String, Object>>();
                long other = otherUser(thread, me.id);
                Map<String, Object> doctor = person(s, other);
                if (doctor != null) users.add(doctor);
                return Reply.items(page).setDomain(Json.obj("threadId", thread.get("threadId"), "users", users,
                        "services", Json.copy(threadServices(thread)), "canChat", canChat(s, me, other),
                        "messages", page));
            }
        });
        r.post("/weitang/messages/read", new Router.Handler() {
            public Object handle(Req req) {
                Store.Account me = req.login();
                Map<String, Object> thread = memberThread(s, me, req.need("threadId"));
                markRead(s, thread, me.id);
                return Json.obj("threadId", thread.get("threadId"), "unread", 0);
            }
        });
        r.get("/weitang/messages/patients/message_threads", new Router.Handler() {
            public Object handle(Req req) {
                Store.Account me = req.login();
                List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
                for (Map<String, Object> thread : myThreads(s, me)) {
                    long other = otherUser(thread, me.id);
                    if (s.data.byId("doctors", "userId", other) == null) continue;
                    boolean hidden = hiddenFor(thread).contains(me.id);
                    if (req.has("isHidden") && Store.toBool(req.raw("isHidden")) != hidden) continue;
                    List<Map<String, Object>> all = messages(s, (String) thread.get("threadId"));
                    List<Object> users = new ArrayList<Object>();
                    Map<String, Object> doctor = person(s, other);
                    if (doctor != null) users.add(doctor);
                    list.add(Json.obj("threadId", thread.get("threadId"), "isHidden", hidden, "userId", String.valueOf(me.id),
                            "withId", String.valueOf(other), "users", users, "unread", unread(s, thread, me.id),
                            "total", all.size(), "services", Json.copy(threadServices(thread)),
                            "latestMessage", all.isEmpty() ? null : Json.copy(all.get(all.size() - 1))));
                }
                return req.page(list);
            }
        });
        r.put("/weitang/messages/message_threads/patients/hidden", new Router.Handler() {
            public Object handle(Req req) {
                Store.Account me = req.login();
                Map<String, Object> thread = memberThread(s, me, req.need("threadId"));
                setHidden(thread, me.id, Store.toBool(req.raw("isHidden")));
                return Json.obj("threadId", thread.get("threadId"), "isHidden", hiddenFor(thread).contains(me.id));
            }
        });
        r.any("/weitang/chat/new/message/public/hideMessageThread/{threadId}/{isHidden}", new Router.Handler() {
            public Object handle(Req req) {
                Store.Account me = req.login();
                Map<String, Object> thread = memberThread(s, me, req.pathParam("threadId"));
                setHidden(thread, me.id, Store.toBool(req.pathParam("isHidden")));
                return Json.obj("threadId", thread.get("threadId"), "isHidden", hiddenFor(thread).contains(me.id));
            }
        });
        r.post("/weitang/messages/patient/build/xXiaobang/{id}", new Router.Handler() {
            public Object handle(Req req) {
                Store.Account me = req.login();
                long helper = req.pathLong("id");
                if (!isSystem(s, helper)) throw ApiError.notFound("小帮");
                return threadEntity(s, me, thread(s, me.id, helper));
            }
        });
        r.get("/weitang/messages/patients/thread/last_valid_service", new Router.Handler() {
            public Object handle(Req req) {
                Store.Account me = req.login();
                Map<String, Object> latest = null;
                for (Map<String, Object> held : me.services) {
                    if (Store.toLong(held.get("isClosed"), 0, "") == 0 && (latest == null
                            || Store.toLong(held.get("startTime"), 0, "") >= Store.toLong(latest.get("startTime"), 0, ""))) latest = held;
                }
                if (latest == null) return null;
                Map<String, Object> thread = s.threads.get(latest.get("threadId"));
                return thread == null ? null : threadEntity(s, me, thread);
            }
        });
        r.get("/weitang/chat/new/message/thread/list", new Router.Handler() {
            public Object handle(Req req) {
                Store.Account me = req.login();
                Set<String> only = indexed(req, "threadIds");
                Set<String> excluded = indexed(req, "excludeThreadIds");
                List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
                for (Map<String, Object> thread : myThreads(s, me)) {
                    String id = (String) thread.get("threadId");
                    if (!only.isEmpty() && !only.contains(id)) continue;
                    if (excluded.contains(id)) continue;
                    list.add(threadEntity(s, me, thread));
                }
                return req.page(list);
            }
        });
        r.get("/weitang/messages/private/threads", new Router.Handler() {
            public Object handle(Req req) {
                Store.Account me = req.login();
                List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
                for (Map<String, Object> thread : myThreads(s, me)) {
                    if (s.account(otherUser(thread, me.id)) != null) list.add(threadEntity(s, me, thread));
                }
                return req.page(list);
            }
        });
        r.post("/weitang/messages/revoke", new Router.Handler() {
            public Object handle(Req req) {
                Store.Account me = req.login();
                Map<String, Object> message = findMessage(s, me, req.needLong("msgId"));
                if (message == null) throw ApiError.notFound("消息");
                if (Store.toLong(message.get("fromUserId"), 0, "") != me.id) throw ApiError.refused("只能撤回自己的消息");
                if (Store.now() - Store.toLong(message.get("createTime"), 0, "") > 2 * 60 * 1000L) throw ApiError.refused("超过2分钟的消息不能撤回");
                message.put("disable", 1);
                message.put("msg", "");
                message.put("resFile", null);
                return Json.obj("id", message.get("id"), "disable", 1);
            }
        });
        r.post("/weitang/knowledge/bookmark/messages", new Router.Handler() {
            public Object handle(Req req) {
                Store.Account me = req.login();
                Object ids = req.raw("msgId");
                List<Object> list = ids instanceof List ? new ArrayList<Object>((List<?>) ids) : new ArrayList<Object>();
                if (ids != null && !(ids instanceof List)) list.add(ids);
                if (list.isEmpty()) throw ApiError.bad("缺少参数 msgId");
                List<Map<String, Object>> saved = new ArrayList<Map<String, Object>>();
                for (Object id : list) {
                    Map<String, Object> message = findMessage(s, me, Store.toLong(id, 0, "msgId"));
                    if (message == null) throw ApiError.notFound("消息");
                    if (Store.find(me.savedMessages, "msgId", message.get("id")) != null) continue;
                    Map<String, Object> from = person(s, Store.toLong(message.get("fromUserId"), 0, ""));
                    Map<String, Object> entry = Json.obj("id", s.newId(), "msgId", message.get("id"), "collectType", 3,
                            "title", message.get("msg"), "articleUrl", message.get("resFile"),
                            "audioDuration", message.get("voiceDuration"),
                            "fromUserName", from == null ? null : from.get("name"),
                            "fromUserAvatar", from == null ? null : from.get("avatar"),
                            "sendTime", message.get("createTime"), "receiveTime", Store.now());
                    me.savedMessages.add(0, entry);
                    saved.add(entry);
                }
                return saved;
            }
        });

        // ---------------------------------------------------------------- service cards
        r.get("/weitang/serviceCard/patient/findMyAllServiceCardItems", new Router.Handler() {
            public Object handle(Req req) {
                Store.Account me = req.login();
                boolean onlyUnused = req.integer("noUse", 0) == 1;
                List<Map<String, Object>> cards = new ArrayList<Map<String, Object>>();
                for (Map<String, Object> card : me.serviceCards) {
                    if (onlyUnused && Store.toLong(card.get("status"), 0, "") != 1) continue;
                    cards.add(cardOut(s, card));
                }
                return Reply.items(req.page(cards)).ext("count", cards.size());
            }
        });
        r.post("/weitang/serviceCard/patient/bindServiceCard", new Router.Handler() {
            public Object handle(Req req) {
                Store.Account me = req.login();
                return cardOut(s, bindCard(s, me, req.need("serviceCardCode")));
            }
        });
        r.post("/weitang/serviceCard/patient/useServiceCard", new Router.Handler() {
            public Object handle(Req req) {
                Store.Account me = req.login();
                String code = req.need("serviceCardCode");
                Map<String, Object> card = Store.find(me.serviceCards, "serviceCardCode", code);
                if (card == null) card = bindCard(s, me, code);
                if (Store.toLong(card.get("status"), 0, "") != 1) throw ApiError.refused("服务卡已使用");
                Map<String, Object> service = service(s, card.get("serviceId"));
                if (activeService(me, service.get("doctorId"), service.get("serviceType")) != null) throw ApiError.refused("您已有相同服务正在进行");
                card.put("status", 2);
                card.put("cardStartTime", Store.now());
                return startService(s, me, service, false, 0, 0);
            }
        });
    }

    // ------------------------------------------------------------------ doctors

    static Map<String, Object> doctor(Store s, Object id) {
        Map<String, Object> doctor = s.data.byId("doctors", "userId", id);
        if (doctor == null) throw ApiError.notFound("医生");
        return doctor;
    }

    /** A doctor as the app's Doctor, with the comment summary and praise rate worked out. */
    static Map<String, Object> doctorOut(Store s, Store.Account me, Map<String, Object> doctor) {
        Map<String, Object> out = Json.copy(doctor);
        out.remove("schedule");
        out.remove("specialtyIds");
        out.remove("adminRecommend");
        out.remove("bloodsugarService");
        Map<String, Object> latest = null;
        int good = 0, count = 0;
        for (Map<String, Object> comment : s.doctorComments) {
            if (!Store.text(comment.get("doctorId")).equals(Store.text(doctor.get("userId")))) continue;
            latest = comment;
            count++;
            double average = (Store.toDouble(comment.get("problemSolving"), 0, "") + Store.toDouble(comment.get("responseSpeed"), 0, "")
                    + Store.toDouble(comment.get("communicateAttitude"), 0, "")) / 3;
            if (average >= 4) good++;
        }
        out.put("commentSummary", latest == null ? null : Json.obj("patientName", latest.get("patientName"),
                "patientAvatar", latest.get("patientAvatar"), "content", latest.get("content"),
                "problemSolving", latest.get("problemSolving"), "responseSpeed", latest.get("responseSpeed"),
                "communicateAttitude", latest.get("communicateAttitude")));
        out.put("praiseRate", count == 0 ? 100 : good * 100 / count);
        out.put("isFull", false);
        out.put("hasEffectiveDaysService", me != null && activeService(me, doctor.get("userId"), null) != null);
        return out;
    }

    /** A doctor, or a helper (system user), as a Doctor. */
    static Map<String, Object> person(Store s, long userId) {
        Map<String, Object> doctor = s.data.byId("doctors", "userId", userId);
        if (doctor != null) return doctorOut(s, null, doctor);
        Map<String, Object> helper = s.data.byId("systemUsers", "userId", userId);
        return helper == null ? null : Json.copy(helper);
    }

    static boolean isSystem(Store s, long userId) {
        return s.data.byId("systemUsers", "userId", userId) != null;
    }

    private static boolean hasSpecialty(Store s, Map<String, Object> doctor, String specialty) {
        Object ids = doctor.get("specialtyIds");
        if (!(ids instanceof List)) return false;
        for (Object id : (List<?>) ids) {
            Map<String, Object> tag = s.data.byId("specialties", "id", id);
            if (tag != null && (specialty.equals(Store.text(tag.get("name"))) || specialty.equals(Store.text(tag.get("id"))))) return true;
        }
        return false;
    }

    private static Map<String, Object> schedule(Map<String, Object> doctor) {
        Object schedule = doctor.get("schedule");
        return schedule instanceof Map ? Json.copy(asMap(schedule)) : new LinkedHashMap<String, Object>();
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Object> asMap(Object value) {
        return (Map<String, Object>) value;
    }

    private static Object paged(Req req, List<Map<String, Object>> found) {
        if (req.has("start") || req.has("limit")) return req.page(found);
        if (req.has("page")) return req.pageBy(found, "page", "size", 1, 20);
        if (req.has("size")) return Req.slice(found, 0, req.integer("size", 20));
        return found;
    }

    private static String decode(String text) {
        try {
            return text.contains("%") ? URLDecoder.decode(text, "UTF-8") : text;
        } catch (Exception e) {
            return text;
        }
    }

    private static int score(Req req, String name) {
        int score = req.integer(name, 5);
        if (score < 1 || score > 5) throw ApiError.bad(name + " 应为1-5");
        return score;
    }

    // ------------------------------------------------------------------ services

    static Map<String, Object> service(Store s, Object id) {
        Map<String, Object> service = s.data.byId("services", "serviceId", id);
        if (service == null) throw ApiError.notFound("服务");
        return service;
    }

    /** The user's running service with the doctor (of the type, when given), or null. */
    static Map<String, Object> activeService(Store.Account me, Object doctorId, Object serviceType) {
        for (Map<String, Object> held : me.services) {
            if (Store.toLong(held.get("isClosed"), 0, "") != 0) continue;
            if (!Store.text(held.get("doctorUserId")).equals(Store.text(doctorId))) continue;
            if (serviceType != null && !Store.text(held.get("serviceType")).equals(Store.text(serviceType))) continue;
            return held;
        }
        return null;
    }

    private static Map<String, Object> service2Doctor(Store s, Store.Account me, Map<String, Object> service) {
        Map<String, Object> doctor = s.data.byId("doctors", "userId", service.get("doctorId"));
        long price = Store.toLong(service.get("price"), 0, "price");
        return Json.obj("doctorId", service.get("doctorId"), "serviceId", service.get("serviceId"),
                "serviceType", service.get("serviceType"), "isPublished", 1, "billingType", service.get("billingType"),
                "billingNum", service.get("billingNum"), "serviceName", service.get("serviceName"), "logo", service.get("logo"),
                "description", service.get("description"), "descriptionUrl", service.get("descriptionUrl"),
                "salesPrice", price, "dueAmount", price, "originDueAmount", Store.toLong(service.get("originPrice"), price, "originPrice"),
                "doctor", doctor == null ? null : doctorOut(s, me, doctor), "praiseRate", doctor == null ? 100 : doctorOut(s, me, doctor).get("praiseRate"),
                "messageLogo", service.get("logo"));
    }

    /** A service as the credits exchange lists it (Service: salesPrice is its price in credits). */
    private static Map<String, Object> serviceOut(Store.Account me, Map<String, Object> service) {
        boolean exchanged = false;
        for (Map<String, Object> held : me.services) {
            if (Store.text(held.get("serviceId")).equals(Store.text(service.get("serviceId"))) && Store.toBool(held.get("isExchange"))) exchanged = true;
        }
        return Json.obj("serviceId", service.get("serviceId"), "configId", service.get("serviceType"), "logo", service.get("logo"),
                "serviceName", service.get("serviceName"), "description", service.get("description"),
                "descriptionUrl", service.get("descriptionUrl"), "status", activeService(me, service.get("doctorId"), service.get("serviceType")) == null ? 0 : 1,
                "isFull", false, "isPublished", true, "billingBum", Store.text(service.get("billingNum")),
                "billingType", service.get("billingType"), "salesPrice", Store.text(service.get("credits")),
                "exchangeAmount", service.get("credits"), "isExchange", exchanged);
    }

    /**
     * The user starts using a service: it joins the user's services (ServiceDetails) and the chat
     * thread with the doctor, which it opens.
     */
    static Map<String, Object> startService(Store s, Store.Account me, Map<String, Object> service, boolean exchange, double paidFen, long orderId) {
        Map<String, Object> doctor = s.data.byId("doctors", "userId", service.get("doctorId"));
        long doctorId = Store.toLong(service.get("doctorId"), 0, "");
        Map<String, Object> thread = thread(s, me.id, doctorId);
        setHidden(thread, me.id, false);
        long id = s.newId();
        Map<String, Object> held = Json.obj("id", id, "serviceId", service.get("serviceId"), "serviceName", service.get("serviceName"),
                "serviceType", service.get("serviceType"), "billingType", service.get("billingType"),
                "billingNum", service.get("billingNum"), "descriptionUrl", service.get("descriptionUrl"),
                "doctorUserId", doctorId, "doctorName", doctor == null ? null : doctor.get("name"),
                "doctorAvatar", doctor == null ? null : doctor.get("avatar"), "role", doctor == null ? 1 : doctor.get("role"),
                "hospitalName", doctor == null ? null : doctor.get("hospitalName"), "hasComment", false,
                "isExchange", exchange, "dueAmount", paidFen, "isClosed", 0, "startTime", Store.now(),
                "orderId", orderId, "threadId", thread.get("threadId"), "agreeStatus", 0);
        me.services.add(held);
        threadServices(thread).add(0, Json.obj("id", id, "serviceName", service.get("serviceName"),
                "serviceType", service.get("serviceType"), "billingType", service.get("billingType"), "isClosed", false,
                "comment", "", "commentStatus", 0, "agreeStatus", 0, "agreeSummary", service.get("agreeSummary"),
                "agreeUrl", service.get("descriptionUrl")));
        return held;
    }

    // ------------------------------------------------------------------ phone appointments

    private static long parseDay(String day) {
        try {
            return new java.text.SimpleDateFormat("yyyy-MM-dd").parse(day).getTime();
        } catch (java.text.ParseException e) {
            throw ApiError.bad("日期格式应为 yyyy-MM-dd");
        }
    }

    /** The doctor's consulting slots on the day, marked ordered when an appointment holds them. */
    private static List<Map<String, Object>> slots(Store s, Map<String, Object> doctor, long day) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(day);
        int weekday = (calendar.get(Calendar.DAY_OF_WEEK) + 5) % 7; // Monday = 0
        List<Map<String, Object>> slots = new ArrayList<Map<String, Object>>();
        Object times = schedule(doctor).get(DAYS[weekday]);
        if (!(times instanceof List)) return slots;
        int index = 0;
        for (Object item : (List<?>) times) {
            Map<?, ?> time = (Map<?, ?>) item;
            String start = Store.text(time.get("startTime"));
            long startAt = day + minutes(start) * 60000L;
            boolean ordered = false;
            for (Store.Account account : s.accounts.values()) {
                for (Map<String, Object> subscription : account.phoneSubscriptions) {
                    if (Store.text(subscription.get("doctorId")).equals(Store.text(doctor.get("userId")))
                            && Store.toLong(subscription.get("callTime"), 0, "") == startAt
                            && !"cancelled".equals(subscription.get("state"))) ordered = true;
                }
            }
            slots.add(Json.obj("id", (int) ((day / 60000L) % 1000000) * 10 + index++, "doctorUserId", doctor.get("userId"),
                    "startTime", start, "endTime", time.get("endTime"), "dayOfWeek", weekday + 1,
                    "pointType", minutes(start) < 12 * 60 ? 1 : 2, "ordered", ordered ? 1 : 0, "callTime", startAt));
        }
        return slots;
    }

    private static int minutes(String hhmm) {
        String[] parts = hhmm.split(":");
        return Integer.parseInt(parts[0].trim()) * 60 + (parts.length > 1 ? Integer.parseInt(parts[1].trim()) : 0);
    }

    private static Object subscribe(Store s, Req req) {
        Store.Account me = req.login();
        Map<String, Object> doctor = doctor(s, req.pathParam("doctorId"));
        Map<String, Object> service = service(s, req.pathParam("serviceId"));
        if (!Store.text(service.get("doctorId")).equals(Store.text(doctor.get("userId")))) throw ApiError.bad("该服务不属于这位医生");
        long callTime = req.needLong("callTime");
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(callTime);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        Map<String, Object> slot = null;
        for (Map<String, Object> candidate : slots(s, doctor, calendar.getTimeInMillis())) {
            if (Store.toLong(candidate.get("callTime"), 0, "") == callTime) slot = candidate;
        }
        if (slot == null) throw ApiError.refused("医生该时间不接听电话");
        if (Store.toLong(slot.get("ordered"), 0, "") == 1) throw ApiError.refused("该时间已被预约");
        List<Map<String, Object>> details = new ArrayList<Map<String, Object>>();
        details.add(Json.obj("goodsId", service.get("serviceId"), "type", 2, "goodsNumber", 1));
        ShopApi.Priced priced = ShopApi.price(s, me, details, req.str("couponId"), true);
        double total = priced.total();
        long id = s.newId();
        Map<String, Object> order = Json.obj("id", id, "orderNo", "P" + id, "userId", me.id,
                "orderTitle", service.get("serviceName"), "orderStatus", total == 0 ? ShopApi.DONE : ShopApi.UNPAID,
                "payType", ShopApi.PAY_ONLINE, "payChannel", "", "payTime", 0L, "createTime", Store.now(),
                "goodsAmount", priced.goodsAmount, "shippingPayee", 0, "couponAmount", priced.couponAmount,
                "couponId", priced.coupon == null ? null : priced.coupon.get("id"), "totalPayee", total, "isComment", 0,
                "isInvoice", 0, "serviceMobile", me.profile.get("phone"), "buyerwMemo", "", "shippingChannelName", "",
                "shiippingSn", "", "orderType", "phone", "source", req.str("source"), "prescriptionDrugs", false,
                "isSerivce", 1, "callTime", callTime, "orderDetails", priced.lines);
        for (Map<String, Object> line : priced.lines) {
            line.put("id", s.newId());
            line.put("orderId", id);
        }
        s.orders.put(id, order);
        if (priced.coupon != null) priced.coupon.put("status", 1);
        me.phoneSubscriptions.add(Json.obj("orderId", id, "doctorId", doctor.get("userId"), "serviceId", service.get("serviceId"),
                "callTime", callTime, "state", "booked"));
        if (total == 0) ShopApi.activateServices(s, me, order);
        return Json.obj("order", Json.obj("id", id, "totalPayee", ShopApi.fen(total), "orderStatus", order.get("orderStatus"),
                "payType", ShopApi.PAY_ONLINE, "isSerivce", 1, "prescriptionDrugs", false), "callTime", callTime);
    }

    // ------------------------------------------------------------------ service cards

    private static Map<String, Object> bindCard(Store s, Store.Account me, String code) {
        Map<String, Object> template = s.data.byId("serviceCards", "serviceCardCode", code);
        if (template == null) throw new ApiError("1005", "服务卡激活码不正确");
        for (Store.Account account : s.accounts.values()) {
            if (Store.find(account.serviceCards, "serviceCardCode", code) != null) throw ApiError.refused("服务卡已被绑定");
        }
        Map<String, Object> card = Json.obj("id", s.newId(), "serviceCardCode", code, "serviceId", template.get("serviceId"),
                "status", 1, "cardStartTime", 0L, "bindTime", Store.now());
        me.serviceCards.add(0, card);
        return card;
    }

    private static Map<String, Object> cardOut(Store s, Map<String, Object> card) {
        Map<String, Object> service = s.data.byId("services", "serviceId", card.get("serviceId"));
        Map<String, Object> doctor = service == null ? null : s.data.byId("doctors", "userId", service.get("doctorId"));
        Map<String, Object> out = Json.copy(card);
        out.put("serviceName", service == null ? null : service.get("serviceName"));
        out.put("doctorSummary", doctor == null ? null : doctorOut(s, null, doctor));
        out.put("config", Json.obj("serviceType", service == null ? 0 : service.get("serviceType"),
                "colorCardSugar", "#4fa5ef", "colorCardSugarLine", "#3f6fd8",
                "logo", service == null ? "" : service.get("logo"), "doctorNameShow", doctor != null));
        return out;
    }

    // ------------------------------------------------------------------ chat

    static String threadId(long a, long b) {
        return a < b ? a + "_" + b : b + "_" + a;
    }

    /** The single chat thread of the two users, made when needed. */
    static Map<String, Object> thread(Store s, long userId, long otherId) {
        String id = threadId(userId, otherId);
        Map<String, Object> thread = s.threads.get(id);
        if (thread == null) {
            List<Object> users = new ArrayList<Object>();
            users.add(userId);
            users.add(otherId);
            thread = Json.obj("threadId", id, "type", 1, "userIds", users, "hiddenFor", new ArrayList<Object>(),
                    "readUpTo", new LinkedHashMap<String, Object>(), "services", new ArrayList<Object>(), "createTime", Store.now());
            s.threads.put(id, thread);
        }
        return thread;
    }

    private static Map<String, Object> memberThread(Store s, Store.Account me, String threadId) {
        Map<String, Object> thread = s.threads.get(threadId);
        if (thread == null) {
            String[] ids = threadId.split("_");
            if (ids.length == 2) {
                long a = Store.toLong(ids[0], 0, "threadId");
                long b = Store.toLong(ids[1], 0, "threadId");
                long other = a == me.id ? b : b == me.id ? a : -1;
                if (other > 0 && (person(s, other) != null || s.account(other) != null)) return thread(s, me.id, other);
            }
            throw ApiError.notFound("会话");
        }
        if (otherUser(thread, me.id) < 0) throw ApiError.notFound("会话");
        return thread;
    }

    /** The other member of the thread, or -1 when the user is not a member. */
    static long otherUser(Map<String, Object> thread, long me) {
        List<?> users = (List<?>) thread.get("userIds");
        boolean member = false;
        long other = -1;
        for (Object user : users) {
            long id = Store.toLong(user, 0, "");
            if (id == me) member = true; else other = id;
        }
        return member ? other : -1;
    }

    @SuppressWarnings("unchecked")
    static List<Map<String, Object>> threadServices(Map<String, Object> thread) {
        return (List<Map<String, Object>>) thread.get("services");
    }

    @SuppressWarnings("unchecked")
    private static List<Object> hiddenFor(Map<String, Object> thread) {
        return (List<Object>) thread.get("hiddenFor");
    }

    private static void setHidden(Map<String, Object> thread, long userId, boolean hidden) {
        List<Object> list = hiddenFor(thread);
        list.remove(userId);
        if (hidden) list.add(userId);
    }

    static List<Map<String, Object>> messages(Store s, String threadId) {
        List<Map<String, Object>> list = s.messages.get(threadId);
        if (list == null) s.messages.put(threadId, list = new ArrayList<Map<String, Object>>());
        return list;
    }

    private static List<Map<String, Object>> myThreads(Store s, Store.Account me) {
        List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
        for (Map<String, Object> thread : s.threads.values()) {
            if (otherUser(thread, me.id) >= 0) list.add(thread);
        }
        return Store.sortedDesc(list, "lastMsgTime");
    }

    @SuppressWarnings("unchecked")
    private static int unread(Store s, Map<String, Object> thread, long userId) {
        long readUpTo = Store.toLong(((Map<String, Object>) thread.get("readUpTo")).get(String.valueOf(userId)), 0, "");
        int count = 0;
        for (Map<String, Object> message : messages(s, (String) thread.get("threadId"))) {
            if (Store.toLong(message.get("toUserId"), 0, "") == userId && Store.toLong(message.get("id"), 0, "") > readUpTo) count++;
        }
        return count;
    }

    @SuppressWarnings("unchecked")
    private static void markRead(Store s, Map<String, Object> thread, long userId) {
        List<Map<String, Object>> all = messages(s, (String) thread.get("threadId"));
        long last = all.isEmpty() ? 0 : Store.toLong(all.get(all.size() - 1).get("id"), 0, "");
        ((Map<String, Object>) thread.get("readUpTo")).put(String.valueOf(userId), last);
    }

    /** Whether the user may write to the other: a helper or another patient always, a doctor during a running service. */
    private static boolean canChat(Store s, Store.Account me, long other) {
        return isSystem(s, other) || (s.account(other) != null && other != me.id) || activeService(me, other, null) != null;
    }

    private static Object send(Store s, Req req) {
        Store.Account me = req.login();
        long to = req.needLong("toUserId");
        Map<String, Object> thread = req.has("threadId") ? memberThread(s, me, req.str("threadId")) : thread(s, me.id, to);
        boolean group = Store.toLong(thread.get("type"), 1, "") == 2;
        if (group ? to != 0 : otherUser(thread, me.id) != to) throw ApiError.bad("收信人不在该会话中");
        if (!group && !canChat(s, me, to)) throw ApiError.refused("没有进行中的服务，暂时不能发消息");
        int type = req.integer("msgType", 0);
        if (!req.has("msg") && !req.has("resFile")) throw ApiError.bad("消息内容不能为空");
        long now = Store.now();
        Map<String, Object> message = Json.obj("id", s.newId(), "threadId", thread.get("threadId"), "fromUserId", me.id,
                "toUserId", to, "msgType", type, "msg", req.str("msg", ""), "createTime", now,
                "resFile", req.str("resFile"), "voiceDuration", req.integer("voiceDuration", 0), "extra", req.str("extra"),
                "disable", 0);
        messages(s, (String) thread.get("threadId")).add(message);
        thread.put("lastMsgTime", now);
        setHidden(thread, me.id, false);
        markRead(s, thread, me.id);
        return Json.obj("id", message.get("id"), "createTime", now, "threadId", thread.get("threadId"));
    }

    /** A thread as the app's ChatThreadEntity. */
    private static Map<String, Object> threadEntity(Store s, Store.Account me, Map<String, Object> thread) {
        long other = otherUser(thread, me.id);
        Map<String, Object> person = person(s, other);
        if (person == null && s.account(other) != null) {
            Store.Account account = s.account(other);
            person = Json.obj("userId", other, "name", account.profile.get("name"), "avatar", account.profile.get("avatar"), "role", 0);
        }
        List<Map<String, Object>> all = messages(s, (String) thread.get("threadId"));
        Map<String, Object> last = all.isEmpty() ? null : all.get(all.size() - 1);
        boolean helper = isSystem(s, other);
        return Json.obj("threadId", thread.get("threadId"), "withId", other, "name", person == null ? null : person.get("name"),
                "avatar", person == null ? null : person.get("avatar"), "role", person == null ? 0 : person.get("role"),
                "content", last == null ? "" : last.get("msg"), "lastMsgId", last == null ? 0 : last.get("id"),
                "lastMsgTime", last == null ? thread.get("createTime") : last.get("createTime"),
                "unread", helper ? 0 : unread(s, thread, me.id), "sysUnread", helper ? unread(s, thread, me.id) : 0,
                "type", thread.get("type"), "isHidden", hiddenFor(thread).contains(me.id), "userTags", new ArrayList<Object>(),
                "doctor", helper ? null : person);
    }

    private static Set<String> indexed(Req req, String name) {
        Set<String> values = new HashSet<String>();
        for (Map.Entry<String, Object> entry : req.params.entrySet()) {
            if (entry.getKey().equals(name) || entry.getKey().startsWith(name + "[")) values.add(Store.text(entry.getValue()));
        }
        return values;
    }

    private static Map<String, Object> findMessage(Store s, Store.Account me, long id) {
        for (Map.Entry<String, List<Map<String, Object>>> entry : s.messages.entrySet()) {
            Map<String, Object> thread = s.threads.get(entry.getKey());
            if (thread == null || otherUser(thread, me.id) < 0) continue;
            Map<String, Object> message = Store.find(entry.getValue(), "id", id);
            if (message != null) return message;
        }
        return null;
    }

    /** Messages the user wrote, in all threads. */
    static int sentMessages(Store s, Store.Account me) {
        int count = 0;
        for (List<Map<String, Object>> list : s.messages.values()) {
            for (Map<String, Object> message : list) if (Store.toLong(message.get("fromUserId"), 0, "") == me.id) count++;
        }
        return count;
    }
}
