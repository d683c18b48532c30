/*
 * Stand-in for the app's backend, which can't be had here: articles (reading, likes, bookmarks,
 * comments), banners, notices and private letters, splash screens, the app version, questions and
 * answers, the pump (medtronic) pages and the community counters (~/knowledge/*, ~/banners/*,
 * ~/notices/*, ~/issue/*, ~/medtronic/*, ~/bbs/*).
 */
package backend;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** Handlers of the content paths. */
final class ContentApi {

    private ContentApi() {
    }

    static void register(Router r, final Store s) {
        r.get("/weitang/knowledge/detail", new Router.Handler() {
            public Object handle(Req req) {
                return articleOut(s, req.user(), article(s, req.need("knowledgeId")));
            }
        });
        r.post("/weitang/knowledge/add/read/count", new Router.Handler() {
            public Object handle(Req req) {
                Map<String, Object> article = article(s, req.need("knowledgeId"));
                String id = Store.text(article.get("id"));
                Integer reads = s.articleReads.get(id);
                s.articleReads.put(id, reads == null ? 1 : reads + 1);
                return readCount(s, article);
            }
        });
        r.post("/weitang/knowledge/add/appreciate", new Router.Handler() {
            public Object handle(Req req) {
                Store.Account me = req.login();
                Map<String, Object> article = article(s, req.need("knowledgeId"));
                String id = Store.text(article.get("id"));
                if (!me.appreciated.add(id)) throw ApiError.refused("已经赞过了");
                Integer count = s.articleAppreciations.get(id);
                s.articleAppreciations.put(id, count == null ? 1 : count + 1);
                return appreciateCount(s, article);
            }
        });
        r.add("*", "/weitang/knowledge/bookmark", new Router.Handler() {
            public Object handle(Req req) {
                Store.Account me = req.login();
                List<String> ids = idList(req.raw("articleId"));
                if (ids.isEmpty()) throw ApiError.bad("缺少参数 articleId");
                boolean remove = "DELETE".equals(req.method);
                for (String id : ids) {
                    article(s, id);
                    if (remove) {
                        if (me.bookmarks.remove(id) == null) throw ApiError.refused("还没有收藏");
                    } else if (me.bookmarks.containsKey(id)) {
                        throw ApiError.refused("已经收藏过了");
                    } else {
                        me.bookmarks.put(id, Store.now());
                    }
                }
                return Json.obj("articleId", ids, "isBookmarked", !remove);
            }
        });
        r.post("/weitang/knowledge/collection/delete", new Router.Handler() {
            public Object handle(Req req) {
                Store.Account me = req.login();
                String id = req.need("id");
                int type = req.integer("collectType", 1);
                if (type == 3) {
                    Map<String, Object> saved = Store.find(me.savedMessages, "id", id);
                    if (saved == null) throw ApiError.notFound("收藏");
                    me.savedMessages.remove(saved);
                } else if (me.bookmarks.remove(id) == null) {
                    throw ApiError.notFound("收藏");
                }
                return Json.obj("id", id, "collectType", type);
            }
        });
        Router.Handler comment = new Router.Handler() {
            public Object handle(Req req) {
                Store.Account me = req.login();
                String content = req.need("content");
                if (content.length() > 300) throw ApiError.bad("评论最多300字");
                Map<String, Object> parent = null;
                Map<String, Object> article;
                if (req.path.contains("/comment/add/")) {
                    parent = s.articleComments.get(req.needLong("commentId"));
                    if (parent == null) throw ApiError.notFound("评论");
                    article = article(s, parent.get("knowledgeId"));
                } else {
                    article = article(s, req.need("knowledgeId"));
                }
                long id = s.newId();
                Map<String, Object> bibi = Json.obj("id", id, "knowledgeId", article.get("id"), "knowledgeTitle", article.get("title"),
                        "userId", me.id, "userName", me.profile.get("name"), "avatar", me.profile.get("avatar"),
                        "content", content, "createTime", Store.now(), "messageType", parent == null ? 0 : 1,
                        "parentCommentId", parent == null ? 0 : parent.get("id"),
                        "parentCommentUserId", parent == null ? 0 : parent.get("userId"),
                        "parentCommentUserName", parent == null ? null : parent.get("userName"),
                        "commentContent", parent == null ? null : parent.get("content"), "isRead", false);
                s.articleComments.put(id, bibi);
                return Json.obj("id", id, "createTime", bibi.get("createTime"));
            }
        };
        r.post("/weitang/knowledge/add/comment", comment);
        r.post("/weitang/knowledge/comment/add/comment", comment);
        r.post("/weitang/knowledge/comment/delete/comment", new Router.Handler() {
            public Object handle(Req req) {
                Store.Account me = req.login();
                Map<String, Object> bibi = s.articleComments.get(req.needLong("commentId"));
                if (bibi == null) throw ApiError.notFound("评论");
                if (Store.toLong(bibi.get("userId"), 0, "") != me.id) throw ApiError.refused("只能删除自己的评论");
                s.articleComments.remove(Store.toLong(bibi.get("id"), 0, ""));
                return Json.obj("id", bibi.get("id"));
            }
        });
        r.post("/weitang/knowledge/comment/add_or_delete/appreciate", new Router.Handler() {
            public Object handle(Req req) {
                Store.Account me = req.login();
                long id = req.needLong("commentId");
                if (!s.articleComments.containsKey(id)) throw ApiError.notFound("评论");
                java.util.Set<Long> users = s.commentAppreciations.get(id);
                if (users == null) s.commentAppreciations.put(id, users = new java.util.HashSet<Long>());
                boolean appreciated = users.add(me.id);
                if (!appreciated) users.remove(me.id);
                return Json.obj("commentId", id, "isAppreciate", appreciated, "appreciateCount", users.size());
            }
        });
        r.get("/weitang/knowledge/comment/list", new Router.Handler() {
            public Object handle(Req req) {
                String article = Store.text(article(s, req.need("knowledgeId")).get("id"));
                List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
                for (Map<String, Object> bibi : s.articleComments.values()) {
                    if (article.equals(Store.text(bibi.get("knowledgeId")))) list.add(bibiOut(s, req.user(), bibi));
                }
                return Reply.items(req.page(list)).ext("totalRecords", list.size());
            }
        });
        r.get("/weitang/knowledge/comment/message_list", new Router.Handler() {
            public Object handle(Req req) {
                Store.Account me = req.login();
                List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
                for (Map<String, Object> bibi : s.articleComments.values()) {
                    if (Store.toLong(bibi.get("parentCommentUserId"), 0, "") == me.id && Store.toLong(bibi.get("userId"), 0, "") != me.id) {
                        list.add(0, bibiOut(s, me, bibi));
                    }
                }
                return req.page(list);
            }
        });
        r.post("/weitang/knowledge/comment/message/mark_read", new Router.Handler() {
            public Object handle(Req req) {
                Store.Account me = req.login();
                int count = 0;
                for (Map<String, Object> bibi : s.articleComments.values()) {
                    if (Store.toLong(bibi.get("parentCommentUserId"), 0, "") == me.id && !Store.toBool(bibi.get("isRead"))) {
                        bibi.put("isRead", true);
                        count++;
                    }
                }
                return count;
            }
        });
        r.get("/weitang/knowledge/categories/list", new Router.Handler() {
            public Object handle(Req req) {
                int type = req.integer("type", 1);
                List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
                for (Map<String, Object> category : s.data.list("articleCategories")) {
                    if (Store.toLong(category.get("type"), 1, "type") == type) list.add(categoryOut(s, req.user(), category));
                }
                return list;
            }
        });
        r.get("/weitang/knowledge/greatest_hits", new Router.Handler() {
            public Object handle(Req req) {
                List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
                for (Map<String, Object> category : s.data.list("articleCategories")) {
                    if (Store.toBool(category.get("greatest"))) list.add(categoryOut(s, req.user(), category));
                }
                return list;
            }
        });
        r.get("/weitang/knowledge/book/head_config", new Router.Handler() {
            public Object handle(Req req) {
                return Json.copy(s.data.list("bookHeads"));
            }
        });
        r.get("/weitang/knowledge/list", new Router.Handler() {
            public Object handle(Req req) {
                String category = req.str("categoryId");
                String tag = req.str("tag");
                String keyword = req.str("keyword");
                List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
                for (Map<String, Object> article : byTime(s.data.list("articles"))) {
                    if (category != null && !category.equals(Store.text(article.get("categoryId")))) continue;
                    if (tag != null && !tag.isEmpty() && !hasTag(article, tag)) continue;
                    if (keyword != null && !matches(article, keyword)) continue;
                    list.add(articleOut(s, req.user(), article));
                }
                return req.page(list);
            }
        });
        r.get("/weitang/knowledge/query/knowledges/list", new Router.Handler() {
            public Object handle(Req req) {
                String keyword = req.str("keyWord", req.str("keyword", ""));
                List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
                for (Map<String, Object> article : byTime(s.data.list("articles"))) {
                    if (matches(article, keyword)) list.add(articleOut(s, req.user(), article));
                }
                return req.page(list);
            }
        });
        r.get("/weitang/knowledge/hot_list", new Router.Handler() {
            public Object handle(Req req) {
                List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
                for (Map<String, Object> article : s.data.list("articles")) {
                    if (Store.toLong(article.get("isHot"), 0, "") == 1) list.add(articleOut(s, req.user(), article));
                }
                Collections.sort(list, new Comparator<Map<String, Object>>() {
                    @Override
                    public int compare(Map<String, Object> a, Map<String, Object> b) {
                        return Long.compare(Store.toLong(b.get("readCount"), 0, ""), Store.toLong(a.get("readCount"), 0, ""));
                    }
                });
                return list;
            }
        });
        r.get("/weitang/knowledge/hot_word/list", new Router.Handler() {
            public Object handle(Req req) {
                List<Map<String, Object>> words = new ArrayList<Map<String, Object>>();
                for (Object word : s.data.values("hotWords")) words.add(Json.obj("keyword", word, "name", word));
                return words;
            }
        });
        r.get("/weitang/knowledge/get_is_publish_new", new Router.Handler() {
            public Object handle(Req req) {
                long latest = 0;
                for (Map<String, Object> article : s.data.list("articles")) {
                    latest = Math.max(latest, publishTime(article));
                }
                return Json.obj("publishedTime", latest);
            }
        });
        r.get("/weitang/knowledge/patient/recommend", new Router.Handler() {
            public Object handle(Req req) {
                Store.Account me = req.user();
                List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
                for (Map<String, Object> article : byTime(s.data.list("articles"))) {
                    if (Store.toBool(article.get("recommend"))) list.add(articleOut(s, me, article));
                }
                return req.page(list);
            }
        });
        Router.Handler read = new Router.Handler() {
            public Object handle(Req req) {
                Store.Account me = req.login();
                Map<String, Object> article = article(s, req.need("knowledgeId"));
                me.readArticles.put(Store.text(article.get("id")), Store.now());
                return Json.obj("knowledgeId", article.get("id"), "readTime", me.readArticles.get(Store.text(article.get("id"))));
            }
        };
        r.post("/weitang/knowledge/patient/read", read);
        r.any("/weitang/patient/knowledge/read", read);
        r.get("/weitang/knowledge/my", new Router.Handler() {
            public Object handle(Req req) {
                Store.Account me = req.login();
                int type = req.integer("queryType", 0);
                List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
                if (type == 0 || type == 1) {
                    for (Map<String, Object> article : byTime(s.data.list("articles"))) {
                        if (!me.bookmarks.containsKey(Store.text(article.get("id")))) continue;
                        Map<String, Object> out = articleOut(s, me, article);
                        out.put("receiveTime", me.bookmarks.get(Store.text(article.get("id"))));
                        out.put("collectType", 1);
                        out.put("knowledgeId", article.get("id"));
                        list.add(out);
                    }
                }
                if (type == 0 || type == 2) {
                    for (Map<String, Object> article : byTime(s.data.list("articles"))) {
                        if (Store.text(article.get("doctor")) == null || Store.text(article.get("doctor")).isEmpty()) continue;
                        if (!me.readArticles.containsKey(Store.text(article.get("id"))) && type == 0) continue;
                        Map<String, Object> out = articleOut(s, me, article);
                        out.put("collectType", 1);
                        out.put("knowledgeId", article.get("id"));
                        if (type == 2 || Store.find(list, "id", out.get("id")) == null) list.add(out);
                    }
                }
                if (type == 0) {
                    for (Map<String, Object> saved : me.savedMessages) list.add(Json.copy(saved));
                }
                return req.page(list);
            }
        });

        // ---------------------------------------------------------------- banners
        r.get("/weitang/banners/users", new Router.Handler() {
            public Object handle(Req req) {
                List<String> tags = new ArrayList<String>();
                if (req.has("tags")) {
                    for (String tag : req.str("tags").split("[|,]")) if (!tag.trim().isEmpty()) tags.add(tag.trim());
                }
                int role = req.integer("role", 2);
                String attributeValue = req.str("attributeValue");
                Map<String, List<Map<String, Object>>> byTag = new LinkedHashMap<String, List<Map<String, Object>>>();
                for (String tag : tags) byTag.put(tag, new ArrayList<Map<String, Object>>());
                for (Map<String, Object> banner : s.data.list("banners")) {
                    String tag = Store.text(banner.get("tag"));
                    if (tag == null || (!tags.isEmpty() && !tags.contains(tag))) continue;
                    long bannerRole = Store.toLong(banner.get("role"), 0, "role");
                    if (bannerRole != 0 && bannerRole != role) continue;
                    if (attributeValue != null && banner.get("attributeValues") instanceof List
                            && !((List<?>) banner.get("attributeValues")).contains(Store.toLong(attributeValue, 0, "attributeValue"))) continue;
                    if (!byTag.containsKey(tag)) byTag.put(tag, new ArrayList<Map<String, Object>>());
                    byTag.get(tag).add(bannerOut(banner));
                }
                Reply reply = Reply.ok();
                List<Map<String, Object>> all = new ArrayList<Map<String, Object>>();
                for (Map.Entry<String, List<Map<String, Object>>> entry : byTag.entrySet()) {
                    reply.ext("tag_" + entry.getKey(), entry.getValue());
                    reply.ext("tag" + entry.getKey(), entry.getValue());
                    all.addAll(entry.getValue());
                }
                return reply.setItems(all);
            }
        });
        r.get("/weitang/notices/patients/fetch_banners", new Router.Handler() {
            public Object handle(Req req) {
                List<Map<String, Object>> lbt = new ArrayList<Map<String, Object>>();
                List<Map<String, Object>> tjw = new ArrayList<Map<String, Object>>();
                for (Map<String, Object> banner : s.data.list("banners")) {
                    if ("lbt".equals(banner.get("group"))) lbt.add(bannerOut(banner));
                    if ("tjw".equals(banner.get("group"))) tjw.add(bannerOut(banner));
                }
                return Reply.ok().ext("lbt", lbt).ext("tjw", tjw);
            }
        });
        r.get("/weitang/notices/patients/fetch_flexible_banner", new Router.Handler() {
            public Object handle(Req req) {
                List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
                for (Map<String, Object> banner : s.data.list("banners")) {
                    if (banner.get("page") != null) list.add(bannerOut(banner));
                }
                return list;
            }
        });
        r.get("/weitang/notices/patients/home_recommand_banner", bannersOfTag(s, "22"));
        r.get("/weitang/notices/patients/fetchShopMainBanner", bannersOfTag(s, "20"));
        r.get("/weitang/splash_screens/list", new Router.Handler() {
            public Object handle(Req req) {
                List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
                long now = Store.now();
                for (Map<String, Object> splash : s.data.list("splashes")) {
                    if (Store.toLong(splash.get("to"), Long.MAX_VALUE, "to") >= now) list.add(Json.copy(splash));
                }
                return list;
            }
        });
        r.get("/weitang/app_versions/latest", new Router.Handler() {
            public Object handle(Req req) {
                return Json.copy(s.data.obj("appVersion"));
            }
        });

        // ---------------------------------------------------------------- notices
        r.get("/weitang/notices/users/list", new Router.Handler() {
            public Object handle(Req req) {
                return req.page(Store.sortedDesc(req.login().notices, "createTime"));
            }
        });
        r.put("/weitang/notices/users/delete_notice", new Router.Handler() {
            public Object handle(Req req) {
                Store.Account me = req.login();
                int count = me.notices.size();
                me.notices.clear();
                return count;
            }
        });
        r.put("/weitang/notices/users/mark_all_is_read", new Router.Handler() {
            public Object handle(Req req) {
                return markAllRead(req.login().notices);
            }
        });
        r.get("/weitang/users/business_notices", new Router.Handler() {
            public Object handle(Req req) {
                return req.page(Store.sortedDesc(req.login().businessNotices, "createTime"));
            }
        });
        r.delete("/weitang/users/clear_business_notice", new Router.Handler() {
            public Object handle(Req req) {
                Store.Account me = req.login();
                int count = me.businessNotices.size();
                me.businessNotices.clear();
                return count;
            }
        });
        r.put("/weitang/users/mark_all_notice_is_read", new Router.Handler() {
            public Object handle(Req req) {
                return markAllRead(req.login().businessNotices);
            }
        });
        r.get("/weitang/notices/patients/new", new Router.Handler() {
            public Object handle(Req req) {
                Store.Account me = req.login();
                int count = unread(me.notices) + unread(me.businessNotices);
                return Json.obj("hasNew", count > 0, "count", count, "noticeCount", unread(me.notices),
                        "privateLetterCount", unread(me.businessNotices));
            }
        });

        // ---------------------------------------------------------------- questions
        r.get("/weitang/issue/keyword_list", new Router.Handler() {
            public Object handle(Req req) {
                List<Map<String, Object>> words = new ArrayList<Map<String, Object>>();
                for (Object word : s.data.values("issueKeywords")) words.add(Json.obj("keyword", word));
                return words;
            }
        });
        r.get("/weitang/issue/list", new Router.Handler() {
            public Object handle(Req req) {
                String keyword = req.str("keyword");
                List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
                for (Map<String, Object> issue : s.data.list("issues")) {
                    String text = Store.text(issue.get("title")) + " " + Store.text(issue.get("info"));
                    if (keyword != null && !keyword.trim().isEmpty() && !text.contains(keyword.trim())) continue;
                    Map<String, Object> out = Json.copy(issue);
                    out.remove("details");
                    list.add(out);
                }
                if (req.has("start") || req.has("limit")) return req.page(list);
                return Req.slice(list, 0, req.integer("size", 20));
            }
        });
        r.get("/weitang/issue/detail_list/{id}", new Router.Handler() {
            public Object handle(Req req) {
                Map<String, Object> issue = s.data.byId("issues", "id", req.pathParam("id"));
                if (issue == null) throw ApiError.notFound("问题");
                Object details = issue.get("details");
                return details instanceof List ? Json.copy(details) : new ArrayList<Object>();
            }
        });

        // ---------------------------------------------------------------- pump pages
        r.get("/weitang/medtronic/knowledge/medtronicKnowledges", new Router.Handler() {
            public Object handle(Req req) {
                String category = req.str("categoryId");
                List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
                for (Map<String, Object> article : byTime(s.data.list("articles"))) {
                    if (!"knowledge".equals(article.get("medtronic"))) continue;
                    if (category != null && !category.equals(Store.text(article.get("categoryId")))) continue;
                    list.add(articleOut(s, req.user(), article));
                }
                return req.page(list);
            }
        });
        r.get("/weitang/medtronic/knowledge/medtronicRecommendKnowledges", medtronicArticles(s, "recommend"));
        r.get("/weitang/medtronic/knowledge/medtronicTherapyKnowledges", medtronicArticles(s, "therapy"));
        r.get("/weitang/medtronic/patient/listAllMedtronicUserTypes", new Router.Handler() {
            public Object handle(Req req) {
                return Json.copy(s.data.list("pumpTypes"));
            }
        });
        r.get("/weitang/medtronic/patient/medtronicAreaData", new Router.Handler() {
            public Object handle(Req req) {
                Map<String, Object> area = Json.copy(s.data.obj("medtronicArea"));
                Object area1 = area.get("area1");
                if (area1 instanceof Map) {
                    @SuppressWarnings("unchecked")
                    Map<String, Object> first = (Map<String, Object>) area1;
                    Map<String, Object> goods = s.data.byId("goods", "id", first.get("goodsId"));
                    if (goods != null) first.put("goodsRes", ShopApi.goodsOut(s, req.user(), goods));
                }
                return area;
            }
        });
        r.get("/weitang/medtronic/patient/medtronicGoodsList", new Router.Handler() {
            public Object handle(Req req) {
                List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
                for (Map<String, Object> entry : s.data.list("medtronicGoods")) {
                    Map<String, Object> goods = s.data.byId("goods", "id", entry.get("goodsId"));
                    if (goods == null) continue;
                    list.add(Json.obj("goodsRes", ShopApi.goodsOut(s, req.user(), goods), "type", entry.get("type"),
                            "medtronicTestDrive", Json.copy(entry.get("testDrive"))));
                }
                return list;
            }
        });
        r.get("/weitang/medtronic/patient/medtronicVipUserRegisterDetail", new Router.Handler() {
            public Object handle(Req req) {
                Store.Account me = req.login();
                Map<String, Object> vip = s.data.obj("medtronicVip");
                return Reply.domain(me.vipRegister == null ? null : new LinkedHashMap<String, Object>(me.vipRegister))
                        .ext("couponMount", Store.text(vip.get("couponMount"))).ext("htmlurl", vip.get("htmlurl"));
            }
        });
        r.post("/weitang/medtronic/patient/medtronicVipUserRegister", new Router.Handler() {
            public Object handle(Req req) {
                Store.Account me = req.login();
                if (me.vipRegister != null && Store.toLong(me.vipRegister.get("status"), 0, "") != 2) {
                    throw ApiError.refused("已经登记过了");
                }
                me.vipRegister = Json.obj("name", req.need("name"), "mobile", AccountApi.checkMobile(req.need("mobile")),
                        "province", req.need("province"), "city", req.str("city", ""), "region", req.str("region", ""),
                        "pumpCode", req.need("pumpCode"), "status", 0, "createTime", Store.now());
                return new LinkedHashMap<String, Object>(me.vipRegister);
            }
        });

        // ---------------------------------------------------------------- community counters
        r.get("/weitang/bbs/messages/unread_count", new Router.Handler() {
            public Object handle(Req req) {
                Store.Account me = req.login();
                int comments = 0;
                for (Map<String, Object> bibi : s.articleComments.values()) {
                    if (Store.toLong(bibi.get("parentCommentUserId"), 0, "") == me.id && !Store.toBool(bibi.get("isRead"))
                            && Store.toLong(bibi.get("userId"), 0, "") != me.id) comments++;
                }
                int praises = 0;
                for (Map.Entry<Long, java.util.Set<Long>> entry : s.commentAppreciations.entrySet()) {
                    Map<String, Object> bibi = s.articleComments.get(entry.getKey());
                    if (bibi != null && Store.toLong(bibi.get("userId"), 0, "") == me.id) {
                        praises += entry.getValue().size() - (entry.getValue().contains(me.id) ? 1 : 0);
                    }
                }
                int followers = 0;
                for (Store.Account other : s.accounts.values()) if (other.following.contains(me.id)) followers++;
                return Json.obj("commentCount", comments, "praiseCount", praises, "followCount", followers,
                        "noticeCount", unread(me.notices));
            }
        });
    }

    // ------------------------------------------------------------------ articles

    static Map<String, Object> article(Store s, Object id) {
        Map<String, Object> article = s.data.byId("articles", "id", id);
        if (article == null) throw ApiError.notFound("文章");
        return article;
    }

    private static long publishTime(Map<String, Object> article) {
        long time = Store.toLong(article.get("publishTime"), 0, "publishTime");
        // A negative time in the data file counts back from now (days), so the catalogue stays fresh.
        return time < 0 ? Store.now() + time * 86400000L : time;
    }

    private static List<Map<String, Object>> byTime(List<Map<String, Object>> articles) {
        List<Map<String, Object>> sorted = new ArrayList<Map<String, Object>>(articles);
        Collections.sort(sorted, new Comparator<Map<String, Object>>() {
            @Override
            public int compare(Map<String, Object> a, Map<String, Object> b) {
                return Long.compare(publishTime(b), publishTime(a));
            }
        });
        return sorted;
    }

    private static int readCount(Store s, Map<String, Object> article) {
        Integer reads = s.articleReads.get(Store.text(article.get("id")));
        return (int) Store.toLong(article.get("readCount"), 0, "readCount") + (reads == null ? 0 : reads);
    }

    private static int appreciateCount(Store s, Map<String, Object> article) {
        Integer count = s.articleAppreciations.get(Store.text(article.get("id")));
        return (int) Store.toLong(article.get("appreciateCount"), 0, "appreciateCount") + (count == null ? 0 : count);
    }

    /** An article as the app's KnowledgeInfo (counts as text, as the app reads them). */
    static Map<String, Object> articleOut(Store s, Store.Account me, Map<String, Object> article) {
        String id = Store.text(article.get("id"));
        int comments = 0;
        for (Map<String, Object> bibi : s.articleComments.values()) if (id.equals(Store.text(bibi.get("knowledgeId")))) comments++;
        Map<String, Object> category = s.data.byId("articleCategories", "id", article.get("categoryId"));
        Map<String, Object> out = Json.copy(article);
        out.remove("recommend");
        out.remove("medtronic");
        out.put("id", id);
        out.put("categoryId", Store.text(article.get("categoryId")));
        out.put("categoryName", category == null ? null : category.get("name"));
        out.put("readCount", String.valueOf(readCount(s, article)));
        out.put("appreciateCount", String.valueOf(appreciateCount(s, article)));
        out.put("commentCount", String.valueOf(comments));
        out.put("isAppreciated", me != null && me.appreciated.contains(id));
        out.put("isBookmarked", me != null && me.bookmarks.containsKey(id));
        out.put("publishTime", publishTime(article));
        out.put("createTime", publishTime(article));
        out.put("receiveTime", me != null && me.readArticles.containsKey(id) ? me.readArticles.get(id) : 0L);
        if (!out.containsKey("picUrlSmall")) out.put("picUrlSmall", article.get("picUrl"));
        return out;
    }

    private static Map<String, Object> categoryOut(Store s, Store.Account me, Map<String, Object> category) {
        Map<String, Object> out = Json.copy(category);
        out.put("id", Store.text(category.get("id")));
        out.remove("greatest");
        List<Map<String, Object>> last = new ArrayList<Map<String, Object>>();
        for (Map<String, Object> article : byTime(s.data.list("articles"))) {
            if (Store.text(article.get("categoryId")).equals(Store.text(category.get("id"))) && last.size() < 3) {
                last.add(articleOut(s, me, article));
            }
        }
        out.put("lastArticles", last);
        return out;
    }

    private static boolean hasTag(Map<String, Object> article, String tag) {
        Object tags = article.get("tags");
        if (!(tags instanceof List)) return false;
        for (Object item : (List<?>) tags) {
            Object name = item instanceof Map ? ((Map<?, ?>) item).get("name") : item;
            if (tag.equals(Store.text(name))) return true;
        }
        return false;
    }

    private static boolean matches(Map<String, Object> article, String keyword) {
        if (keyword == null || keyword.trim().isEmpty()) return true;
        String text = Store.text(article.get("title")) + " " + Store.text(article.get("excerpt"));
        return text.contains(keyword.trim());
    }

    /** Article ids sent as a list, or as its text ("[12, 13]" in a query string), or one id. */
    static List<String> idList(Object value) {
        List<String> ids = new ArrayList<String>();
        if (value instanceof List) {
            for (Object item : (List<?>) value) ids.add(Store.text(item));
        } else if (value != null) {
            for (String part : value.toString().replace("[", "").replace("]", "").split(",")) {
                if (!part.trim().isEmpty()) ids.add(part.trim().replace("\"", ""));
            }
        }
        return ids;
    }

    private static Map<String, Object> bibiOut(Store s, Store.Account me, Map<String, Object> bibi) {
        Map<String, Object> out = Json.copy(bibi);
        java.util.Set<Long> users = s.commentAppreciations.get(Store.toLong(bibi.get("id"), 0, ""));
        out.put("appreciateCount", users == null ? 0 : users.size());
        out.put("isAppreciate", me != null && users != null && users.contains(me.id));
        return out;
    }

    private static Router.Handler medtronicArticles(final Store s, final String kind) {
        return new Router.Handler() {
            public Object handle(Req req) {
                List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
                for (Map<String, Object> article : byTime(s.data.list("articles"))) {
                    if (kind.equals(article.get("medtronic"))) list.add(articleOut(s, req.user(), article));
                }
                return req.page(list);
            }
        };
    }

    // ------------------------------------------------------------------ banners and notices

    static Map<String, Object> bannerOut(Map<String, Object> banner) {
        Map<String, Object> out = Json.copy(banner);
        out.remove("group");
        out.remove("role");
        out.remove("attributeValues");
        return out;
    }

    private static Router.Handler bannersOfTag(final Store s, final String tag) {
        return new Router.Handler() {
            public Object handle(Req req) {
                List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
                for (Map<String, Object> banner : s.data.list("banners")) {
                    if (tag.equals(Store.text(banner.get("tag")))) list.add(bannerOut(banner));
                }
                return list;
            }
        };
    }

    private static int markAllRead(List<Map<String, Object>> notices) {
        int count = 0;
        for (Map<String, Object> notice : notices) {
            if (!Store.toBool(notice.get("isRead"))) {
                notice.put("isRead", true);
                count++;
            }
        }
        return count;
    }

    private static int unread(List<Map<String, Object>> notices) {
        int count = 0;
        for (Map<String, Object> notice : notices) if (!Store.toBool(notice.get("isRead"))) count++;
        return count;
    }
}
