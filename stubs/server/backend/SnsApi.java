/*
 * Stand-in for the app's backend, which can't be had here: the community (posts, their likes and
 * comments, topics, user pages and recommended fellow patients) (~/bbs/trends/*, ~/bbs/topics/*,
 * ~/bbs/users/*, ~/bbs/home, ~/bbs/patients/{id}/count).
 */
package backend;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** Handlers of the community paths. */
final class SnsApi {

    private SnsApi() {
    }

    static void register(Router r, final Store s) {
        r.post("/weitang/bbs/trends/add", new Router.Handler() {
            public Object handle(Req req) {
                Store.Account me = req.login();
                String content = req.str("content", "").trim();
                List<Req.Upload> pictures = req.files.get("picture");
                if (content.isEmpty() && (pictures == null || pictures.isEmpty())) throw ApiError.bad("说点什么吧");
                if (content.length() > 1000) throw ApiError.bad("内容太长");
                Map<String, Object> topic = null;
                if (req.has("topicId")) {
                    topic = s.data.byId("bbsTopics", "id", req.str("topicId"));
                    if (topic == null) throw ApiError.notFound("话题");
                }
                if (req.has("goodsId")) ShopApi.goods(s, req.str("goodsId"));
                String picture = pictures == null || pictures.isEmpty() ? null : s.storeFile(pictures.get(0).name, pictures.get(0).bytes);
                Map<String, Object> trend = Json.obj("id", s.newId(), "userId", me.id, "content", content, "picture", picture,
                        "topicId", topic == null ? 0 : topic.get("id"), "category", req.integer("category", 0),
                        "goodsId", req.has("goodsId") ? req.lng("goodsId", 0) : null, "createTime", Store.now(),
                        "praisedBy", new ArrayList<Object>());
                s.trends.add(0, trend);
                return trendOut(s, me, trend);
            }
        });
        r.get("/weitang/bbs/trends/list", new Router.Handler() {
            public Object handle(Req req) {
                String userId = req.str("userId");
                String topicId = req.str("topicId");
                String keyword = req.str("keyword");
                List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
                for (Map<String, Object> trend : s.trends) {
                    if (userId != null && !userId.equals(Store.text(trend.get("userId")))) continue;
                    if (topicId != null && !topicId.equals(Store.text(trend.get("topicId")))) continue;
                    if (keyword != null && !keyword.trim().isEmpty() && !Store.text(trend.get("content")).contains(keyword.trim())) continue;
                    list.add(trendOut(s, req.user(), trend));
                }
                return req.page(list);
            }
        });
        r.get("/weitang/bbs/trends/detail", new Router.Handler() {
            public Object handle(Req req) {
                return trendOut(s, req.user(), trend(s, req.need("trendId")));
            }
        });
        r.post("/weitang/bbs/trends/delete", new Router.Handler() {
            public Object handle(Req req) {
                Store.Account me = req.login();
                Map<String, Object> trend = trend(s, req.need("trendId"));
                if (Store.toLong(trend.get("userId"), 0, "") != me.id) throw ApiError.refused("只能删除自己的动态");
                s.trends.remove(trend);
                s.trendComments.removeAll(Store.where(s.trendComments, "trendId", trend.get("id")));
                return Json.obj("trendId", trend.get("id"));
            }
        });
        r.post("/weitang/bbs/trends/praise", new Router.Handler() {
            public Object handle(Req req) {
                Store.Account me = req.login();
                Map<String, Object> trend = trend(s, req.need("trendId"));
                @SuppressWarnings("unchecked")
                List<Object> praisedBy = (List<Object>) trend.get("praisedBy");
                if (praisedBy.contains(me.id)) throw ApiError.refused("已经赞过了");
                praisedBy.add(me.id);
                return trendOut(s, me, trend);
            }
        });
        r.get("/weitang/bbs/trends/comments", new Router.Handler() {
            public Object handle(Req req) {
                Map<String, Object> trend = trend(s, req.need("trendId"));
                List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
                for (Map<String, Object> comment : Store.where(s.trendComments, "trendId", trend.get("id"))) {
                    list.add(commentOut(s, comment));
                }
                return req.page(list);
            }
        });
        r.post("/weitang/bbs/trends/comment/add", new Router.Handler() {
            public Object handle(Req req) {
                Store.Account me = req.login();
                Map<String, Object> trend = trend(s, req.need("trendId"));
                String content = req.need("content").trim();
                if (content.length() > 300) throw ApiError.bad("评论最多300字");
                Map<String, Object> comment = Json.obj("id", s.newId(), "trendId", trend.get("id"), "userId", me.id,
                        "content", content, "createTime", Store.now());
                s.trendComments.add(0, comment);
                return commentOut(s, comment);
            }
        });
        r.get("/weitang/bbs/topics/list", new Router.Handler() {
            public Object handle(Req req) {
                List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
                for (Map<String, Object> topic : s.data.list("bbsTopics")) list.add(topicOut(s, topic));
                return req.page(Store.sortedDesc(list, "pageView"));
            }
        });
        r.get("/weitang/bbs/topics/detail", new Router.Handler() {
            public Object handle(Req req) {
                Map<String, Object> topic = s.data.byId("bbsTopics", "id", req.need("topicId"));
                if (topic == null) throw ApiError.notFound("话题");
                return topicOut(s, topic);
            }
        });
        r.get("/weitang/bbs/home", new Router.Handler() {
            public Object handle(Req req) {
                List<Map<String, Object>> topics = new ArrayList<Map<String, Object>>();
                for (Map<String, Object> topic : s.data.list("bbsTopics")) topics.add(topicOut(s, topic));
                topics = Store.sortedDesc(topics, "pageView");
                return topics.isEmpty() ? null : topics.get(0);
            }
        });
        r.get("/weitang/bbs/users/detail", new Router.Handler() {
            public Object handle(Req req) {
                Store.Account user = s.account(req.needLong("userId"));
                if (user == null) throw ApiError.notFound("用户");
                Store.Account me = req.user();
                int fans = 0;
                for (Store.Account other : s.accounts.values()) if (other.following.contains(user.id)) fans++;
                return Json.obj("userId", user.id, "name", user.profile.get("name"), "avatar", user.profile.get("avatar"),
                        "trendCount", Store.where(s.trends, "userId", user.id).size(), "followCount", user.following.size(),
                        "fansCount", fans, "isFollowed", me != null && me.following.contains(user.id));
            }
        });
        r.get("/weitang/bbs/users/recommend", new Router.Handler() {
            public Object handle(Req req) {
                Store.Account me = req.login();
                Object type = me.profile.get("diabetesType");
                List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
                for (Store.Account other : s.accounts.values()) {
                    if (other == me || me.following.contains(other.id)) continue;
                    int posts = Store.where(s.trends, "userId", other.id).size();
                    String reason = type != null && Store.text(type).equals(Store.text(other.profile.get("diabetesType")))
                            ? "同为" + Store.text(type) + "型糖友" : posts > 0 ? "发布了" + posts + "条动态" : "新加入的糖友";
                    list.add(Json.obj("userId", other.id, "name", other.profile.get("name"), "avatar", other.profile.get("avatar"),
                            "recommendReason", reason));
                }
                return req.page(list);
            }
        });
        r.get("/weitang/bbs/patients/{patientId}/count", new Router.Handler() {
            public Object handle(Req req) {
                long patient = req.pathLong("patientId");
                if (s.account(patient) == null) throw ApiError.notFound("用户");
                return Store.where(s.trends, "userId", patient).size();
            }
        });
    }

    private static Map<String, Object> trend(Store s, String id) {
        Map<String, Object> trend = Store.find(s.trends, "id", id);
        if (trend == null) throw ApiError.notFound("动态");
        return trend;
    }

    /** A post as the app's SNSTrend. */
    private static Map<String, Object> trendOut(Store s, Store.Account me, Map<String, Object> trend) {
        Store.Account writer = s.account(Store.toLong(trend.get("userId"), 0, ""));
        Map<String, Object> topic = s.data.byId("bbsTopics", "id", trend.get("topicId"));
        List<?> praisedBy = (List<?>) trend.get("praisedBy");
        Map<String, Object> out = Json.copy(trend);
        out.remove("praisedBy");
        out.put("userName", writer == null ? null : writer.profile.get("name"));
        out.put("avatar", writer == null ? null : writer.profile.get("avatar"));
        out.put("topicTitle", topic == null ? null : topic.get("title"));
        out.put("praiseCount", praisedBy.size());
        out.put("commentCount", Store.where(s.trendComments, "trendId", trend.get("id")).size());
        out.put("isPraised", me != null && praisedBy.contains(me.id));
        return out;
    }

    private static Map<String, Object> commentOut(Store s, Map<String, Object> comment) {
        Store.Account writer = s.account(Store.toLong(comment.get("userId"), 0, ""));
        Map<String, Object> out = Json.copy(comment);
        out.put("userName", writer == null ? null : writer.profile.get("name"));
        out.put("avatar", writer == null ? null : writer.profile.get("avatar"));
        return out;
    }

    /** A topic with its heat: the data file's views plus ten for each post in it. */
    private static Map<String, Object> topicOut(Store s, Map<String, Object> topic) {
        Map<String, Object> out = Json.copy(topic);
        int posts = Store.where(s.trends, "topicId", topic.get("id")).size();
        out.put("pageView", Store.toLong(topic.get("pageView"), 0, "") + posts * 10L);
        return out;
    }
}
