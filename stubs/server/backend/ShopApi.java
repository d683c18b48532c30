/*
 * Stand-in for the app's backend, which can't be had here: the mall (goods, categories, search,
 * cart, addresses, coupons, orders with their totals, comments, notices) (~/shop/*, ~/coupon/*).
 */
package backend;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** Handlers of the mall paths. Goods prices are in yuan; the totals the app reads in fen say so. */
final class ShopApi {

    static final int UNPAID = 0, TO_SHIP = 1, SHIPPED = 2, DONE = 3, CANCELLED = -1, COD = -4;
    static final int PAY_CHOOSE = 1, PAY_ONLINE = 2, PAY_COD = 3;

    private ShopApi() {
    }

    static void register(Router r, final Store s) {
        r.get("/weitang/shop/category/list", new Router.Handler() {
            public Object handle(Req req) {
                return Json.copy(s.data.list("categories"));
            }
        });
        r.get("/weitang/shop/goods/home/list", new Router.Handler() {
            public Object handle(Req req) {
                return req.page(goodsList(s, req.user(), "home", null, null, 0));
            }
        });
        r.get("/weitang/shop/goods/list", new Router.Handler() {
            public Object handle(Req req) {
                String category = req.str("categoryId");
                if ("-1".equals(category)) category = null;
                return req.page(goodsList(s, req.user(), null, category, req.str("keyword"), req.integer("sortConfigId", 0)));
            }
        });
        r.get("/weitang/shop/goods/notSearchRecommend", new Router.Handler() {
            public Object handle(Req req) {
                return req.page(goodsList(s, req.user(), "recommend", null, null, 0));
            }
        });
        r.get("/weitang/shop/goods/hotSearch", new Router.Handler() {
            public Object handle(Req req) {
                return Json.copy(s.data.list("hotSearch"));
            }
        });
        r.get("/weitang/shop/goods/recommend/list", new Router.Handler() {
            public Object handle(Req req) {
                Map<String, Object> goods = goods(s, req.need("goodsId"));
                List<Map<String, Object>> same = new ArrayList<Map<String, Object>>();
                for (Map<String, Object> other : goodsList(s, req.user(), null, Store.text(goods.get("catId")), null, 2)) {
                    if (!Store.text(other.get("id")).equals(Store.text(goods.get("id"))) && same.size() < 6) same.add(other);
                }
                return same;
            }
        });
        r.get("/weitang/shop/goods/detail", new Router.Handler() {
            public Object handle(Req req) {
                return goodsOut(s, req.user(), goods(s, req.need("id")));
            }
        });
        r.get("/weitang/shop/goods/xxbx/detail", new Router.Handler() {
            public Object handle(Req req) {
                return goodsOut(s, req.user(), xxbx(s));
            }
        });
        r.get("/weitang/shop/goods/xxbx/price", new Router.Handler() {
            public Object handle(Req req) {
                Map<String, Object> goods = xxbx(s);
                return Json.obj("totalAmount", fen(Store.toDouble(goods.get("salePrice"), 0, "salePrice")),
                        "marketPrice", fen(Store.toDouble(goods.get("marketPrice"), 0, "marketPrice")));
            }
        });
        r.get("/weitang/shop/marketing_activity/goods/list", new Router.Handler() {
            public Object handle(Req req) {
                Map<String, Object> activity = s.data.byId("marketingActivities", "id", req.need("marketingActivityId"));
                if (activity == null) throw ApiError.notFound("活动");
                List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
                @SuppressWarnings("unchecked")
                List<Object> ids = (List<Object>) activity.get("goodsIds");
                for (Object id : ids == null ? new ArrayList<Object>() : ids) {
                    Map<String, Object> goods = s.data.byId("goods", "id", id);
                    if (goods != null) list.add(goodsOut(s, req.user(), goods));
                }
                return Reply.items(req.page(list)).setDomain(Json.obj("title", activity.get("title"), "img", activity.get("img")));
            }
        });
        r.post("/weitang/shop/stockout/checkin", new Router.Handler() {
            public Object handle(Req req) {
                Store.Account me = req.login();
                Map<String, Object> goods = goods(s, req.need("goodsId"));
                if (stock(s, goods, null) > 0) throw ApiError.refused("商品有货，可以直接购买");
                me.stockoutCheckins.add(Store.toLong(goods.get("id"), 0, "id"));
                return Json.obj("goodsId", goods.get("id"), "stockoutCheckIn", 1);
            }
        });

        // ---------------------------------------------------------------- cart
        r.post("/weitang/shop/shopping_cart/add", new Router.Handler() {
            public Object handle(Req req) {
                Store.Account me = req.login();
                Map<String, Object> goods = goods(s, req.need("goodsId"));
                int num = req.integer("goodsNum", 1);
                if (num <= 0) throw ApiError.bad("数量不正确");
                Map<String, Object> spec = spec(goods, req.lng("specificationId", 0));
                long specId = spec == null ? 0 : Store.toLong(spec.get("id"), 0, "id");
                Map<String, Object> line = null;
                for (Map<String, Object> item : me.cart) {
                    if (Store.text(item.get("goodsId")).equals(Store.text(goods.get("id")))
                            && Store.toLong(item.get("specificationId"), 0, "specificationId") == specId) line = item;
                }
                int total = num + (line == null ? 0 : (int) Store.toLong(line.get("goodsNum"), 0, "goodsNum"));
                checkQuantity(s, goods, spec, total);
                if (line == null) {
                    line = Json.obj("id", s.newId(), "goodsId", goods.get("id"), "specificationId", specId, "goodsNum", total,
                            "createTime", Store.now());
                    me.cart.add(0, line);
                } else {
                    line.put("goodsNum", total);
                }
                return cartOut(s, me, line);
            }
        });
        r.get("/weitang/shop/shopping_cart/count", new Router.Handler() {
            public Object handle(Req req) {
                int count = 0;
                for (Map<String, Object> line : req.login().cart) count += Store.toLong(line.get("goodsNum"), 0, "goodsNum");
                return count;
            }
        });
        r.get("/weitang/shop/shopping_cart/list", new Router.Handler() {
            public Object handle(Req req) {
                Store.Account me = req.login();
                List<Map<String, Object>> lines = new ArrayList<Map<String, Object>>();
                for (Map<String, Object> line : me.cart) lines.add(cartOut(s, me, line));
                return Reply.items(req.page(lines)).member("ext", Json.obj("recommendTitle", "为你推荐",
                        "recommendList", goodsList(s, me, "recommend", null, null, 0)));
            }
        });
        r.put("/weitang/shop/shopping_cart/update", new Router.Handler() {
            public Object handle(Req req) {
                Store.Account me = req.login();
                for (Object item : req.bodyList()) {
                    if (!(item instanceof Map)) throw ApiError.bad("格式错误");
                    Map<?, ?> change = (Map<?, ?>) item;
                    long goodsId = Store.toLong(change.get("goodsId"), 0, "goodsId");
                    long specId = Store.toLong(change.get("specificationId"), 0, "specificationId");
                    int num = (int) Store.toLong(change.get("goodsNum"), 0, "goodsNum");
                    if (num <= 0) throw ApiError.bad("数量不正确");
                    Map<String, Object> line = null;
                    for (Map<String, Object> candidate : me.cart) {
                        if (Store.toLong(candidate.get("goodsId"), 0, "goodsId") == goodsId
                                && Store.toLong(candidate.get("specificationId"), 0, "specificationId") == specId) line = candidate;
                    }
                    if (line == null) throw ApiError.notFound("购物车商品");
                    Map<String, Object> goods = goods(s, goodsId);
                    checkQuantity(s, goods, spec(goods, specId), num);
                    line.put("goodsNum", num);
                }
                List<Map<String, Object>> lines = new ArrayList<Map<String, Object>>();
                for (Map<String, Object> line : me.cart) lines.add(cartOut(s, me, line));
                return lines;
            }
        });
        r.delete("/weitang/shop/shopping_cart/{id}", new Router.Handler() {
            public Object handle(Req req) {
                Store.Account me = req.login();
                Map<String, Object> line = Store.find(me.cart, "id", req.pathParam("id"));
                if (line == null) throw ApiError.notFound("购物车商品");
                me.cart.remove(line);
                return Json.obj("id", line.get("id"));
            }
        });

        // ---------------------------------------------------------------- addresses
        r.get("/weitang/shop/user_address/all", new Router.Handler() {
            public Object handle(Req req) {
                List<Map<String, Object>> list = Store.sortedDesc(req.login().addresses, "isDefault");
                return req.page(list);
            }
        });
        r.post("/weitang/shop/user_address/add", new Router.Handler() {
            public Object handle(Req req) {
                Store.Account me = req.login();
                Map<String, Object> address = new LinkedHashMap<String, Object>();
                address.put("id", s.newId());
                fillAddress(address, req);
                me.addresses.add(address);
                if (Store.toLong(address.get("isDefault"), 0, "isDefault") == 1 || me.addresses.size() == 1) makeDefault(me, address);
                return address;
            }
        });
        r.post("/weitang/shop/user_address/modify", new Router.Handler() {
            public Object handle(Req req) {
                Store.Account me = req.login();
                Map<String, Object> address = Store.find(me.addresses, "id", req.need("id"));
                if (address == null) throw ApiError.notFound("收货地址");
                fillAddress(address, req);
                if (Store.toLong(address.get("isDefault"), 0, "isDefault") == 1) makeDefault(me, address);
                return address;
            }
        });
        r.put("/weitang/shop/user_address/default/{id}", new Router.Handler() {
            public Object handle(Req req) {
                Store.Account me = req.login();
                Map<String, Object> address = Store.find(me.addresses, "id", req.pathParam("id"));
                if (address == null) throw ApiError.notFound("收货地址");
                makeDefault(me, address);
                return address;
            }
        });
        r.delete("/weitang/shop/user_address/delete/{id}", new Router.Handler() {
            public Object handle(Req req) {
                Store.Account me = req.login();
                Map<String, Object> address = Store.find(me.addresses, "id", req.pathParam("id"));
                if (address == null) throw ApiError.notFound("收货地址");
                me.addresses.remove(address);
                if (Store.toLong(address.get("isDefault"), 0, "isDefault") == 1 && !me.addresses.isEmpty()) {
                    makeDefault(me, me.addresses.get(0));
                }
                return Json.obj("id", address.get("id"));
            }
        });
        r.get("/weitang/shop/user/default/address_invoice", new Router.Handler() {
            public Object handle(Req req) {
                Store.Account me = req.login();
                return Json.obj("userAddress", Store.find(me.addresses, "isDefault", 1), "userInvoice", me.invoice);
            }
        });

        // ---------------------------------------------------------------- coupons
        r.get("/weitang/coupon/patients/fetch_all", new Router.Handler() {
            public Object handle(Req req) {
                Store.Account me = req.login();
                List<Map<String, Object>> usable = new ArrayList<Map<String, Object>>();
                for (Map<String, Object> coupon : me.coupons) if (isUsable(coupon)) usable.add(coupon);
                return Reply.items(req.page(usable)).ext("usable", usable.size()).ext("total", me.coupons.size());
            }
        });
        r.get("/weitang/coupon/patients/fetch/{serviceId}", new Router.Handler() {
            public Object handle(Req req) {
                Store.Account me = req.login();
                Map<String, Object> service = DoctorApi.service(s, req.pathParam("serviceId"));
                double price = Store.toDouble(service.get("price"), 0, "price") / 100.0;
                List<Map<String, Object>> fits = new ArrayList<Map<String, Object>>();
                for (Map<String, Object> coupon : me.coupons) {
                    if (isUsable(coupon) && fitsService(coupon, service) && price >= minAmount(coupon)) fits.add(coupon);
                }
                return fits;
            }
        });
        r.post("/weitang/coupon/patients/fetch_by_goods", new Router.Handler() {
            public Object handle(Req req) {
                Store.Account me = req.login();
                List<Map<String, Object>> details = new ArrayList<Map<String, Object>>();
                for (Object item : req.bodyList()) {
                    if (!(item instanceof Map)) throw ApiError.bad("格式错误");
                    Map<?, ?> line = (Map<?, ?>) item;
                    details.add(Json.obj("goodsId", line.get("goodsId"), "type", line.get("type"),
                            "goodsNumber", line.get("goodsNum"), "specificationId", line.get("specificationId")));
                }
                Priced priced = price(s, me, details, null, false);
                List<Map<String, Object>> fits = new ArrayList<Map<String, Object>>();
                for (Map<String, Object> coupon : me.coupons) {
                    if (isUsable(coupon) && priced.fits(coupon)) fits.add(coupon);
                }
                return fits;
            }
        });

        // ---------------------------------------------------------------- orders
        r.post("/weitang/shop/order/postage_calculate", new Router.Handler() {
            public Object handle(Req req) {
                Store.Account me = req.login();
                Priced priced = price(s, me, details(req), req.str("couponId"), false);
                return Json.obj("goodsAmount", fen(priced.goodsAmount), "postageAmount", fen(priced.postage),
                        "couponAmount", fen(priced.couponAmount), "totalAmount", fen(priced.total()),
                        "payType", priced.payType);
            }
        });
        r.post("/weitang/shop/order/create", new Router.Handler() {
            public Object handle(Req req) {
                return create(s, req);
            }
        });
        r.get("/weitang/shop/order/pay_result/{id}", new Router.Handler() {
            public Object handle(Req req) {
                Map<String, Object> order = order(s, req.login(), req.pathParam("id"));
                // Payment is never confirmed here: the order keeps its status.
                return Json.obj("id", order.get("id"), "orderStatus", order.get("orderStatus"),
                        "paid", Store.toLong(order.get("payTime"), 0, "payTime") > 0);
            }
        });
        Router.Handler cancel = new Router.Handler() {
            public Object handle(Req req) {
                Store.Account me = req.login();
                Map<String, Object> order = order(s, me, req.need("id"));
                int status = (int) Store.toLong(order.get("orderStatus"), 0, "orderStatus");
                if (status != UNPAID && status != COD) throw ApiError.refused("该订单不能取消");
                order.put("orderStatus", CANCELLED);
                release(s, me, order);
                return orderOut(order);
            }
        };
        r.post("/weitang/shop/order/cancel", cancel);
        r.post("/weitang/order/cancel", cancel);
        r.post("/weitang/shop/order/confirm_receipt", new Router.Handler() {
            public Object handle(Req req) {
                Map<String, Object> order = order(s, req.login(), req.need("id"));
                if (Store.toLong(order.get("orderStatus"), 0, "orderStatus") != SHIPPED) throw ApiError.refused("订单还没有发货");
                order.put("orderStatus", DONE);
                order.put("receiveTime", Store.now());
                return orderOut(order);
            }
        });
        r.get("/weitang/shop/order/detail", new Router.Handler() {
            public Object handle(Req req) {
                return orderInfo(order(s, req.login(), req.need("id")));
            }
        });
        r.get("/weitang/shop/order/my/list", new Router.Handler() {
            public Object handle(Req req) {
                Store.Account me = req.login();
                List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
                for (Map<String, Object> order : myOrders(s, me)) {
                    int status = (int) Store.toLong(order.get("orderStatus"), 0, "orderStatus");
                    if (req.has("orderStatus")) {
                        int wanted = req.integer("orderStatus", 0);
                        if (!(status == wanted || (wanted == UNPAID && status == COD))) continue;
                    }
                    list.add(orderOut(order));
                }
                return req.page(list);
            }
        });
        r.get("/weitang/shop/order/statistics/count", new Router.Handler() {
            public Object handle(Req req) {
                int unpaid = 0, toShip = 0, shipped = 0, toComment = 0;
                for (Map<String, Object> order : myOrders(s, req.login())) {
                    int status = (int) Store.toLong(order.get("orderStatus"), 0, "orderStatus");
                    if (status == UNPAID || status == COD) unpaid++;
                    if (status == TO_SHIP) toShip++;
                    if (status == SHIPPED) shipped++;
                    if (status == DONE && Store.toLong(order.get("isComment"), 0, "isComment") == 0) toComment++;
                }
                return Json.obj("nonPaymentCount", unpaid, "toShipCount", toShip, "shippedCount", shipped, "completedCount", toComment);
            }
        });
        r.get("/weitang/shop/order/service_status", new Router.Handler() {
            public Object handle(Req req) {
                Store.Account me = req.login();
                String orderNo = req.need("codeNo");
                List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
                for (Map<String, Object> order : myOrders(s, me)) {
                    if (!orderNo.equals(order.get("orderNo"))) continue;
                    int status = (int) Store.toLong(order.get("orderStatus"), 0, "orderStatus");
                    boolean commented = Store.toLong(order.get("isComment"), 0, "isComment") == 1;
                    list.add(Json.obj("codeNo", orderNo, "status", status == DONE ? (commented ? 5 : 3) : status == TO_SHIP ? 2 : 1,
                            "isComment", commented ? 1 : 0, "isService", 1, "tagName", order.get("orderTitle"),
                            "serviceTagType", order.get("orderType")));
                }
                return list;
            }
        });
        r.post("/weitang/shop/goods/comment/add", new Router.Handler() {
            public Object handle(Req req) {
                Store.Account me = req.login();
                List<Object> comments = req.bodyList();
                if (comments.isEmpty()) throw ApiError.bad("没有评价内容");
                Long firstId = null;
                List<Map<String, Object>> added = new ArrayList<Map<String, Object>>();
                Map<String, Object> order = null;
                for (Object item : comments) {
                    if (!(item instanceof Map)) throw ApiError.bad("格式错误");
                    Map<?, ?> comment = (Map<?, ?>) item;
                    order = order(s, me, Store.text(comment.get("orderId")));
                    if (Store.toLong(order.get("orderStatus"), 0, "orderStatus") != DONE) throw ApiError.refused("订单完成后才能评价");
                    if (Store.toLong(order.get("isComment"), 0, "isComment") == 1) throw ApiError.refused("该订单已评价");
                    long goodsId = Store.toLong(comment.get("goodsId"), 0, "goodsId");
                    if (findDetail(order, goodsId) == null) throw ApiError.bad("订单中没有该商品");
                    int score = (int) Store.toLong(comment.get("goodsSource"), 5, "goodsSource");
                    if (score < 1 || score > 5) throw ApiError.bad("评分应为1-5");
                    Map<String, Object> saved = Json.obj("id", s.newId(), "goodsId", goodsId, "orderId", order.get("id"),
                            "userId", me.id, "name", me.profile.get("name"), "avatar", me.profile.get("avatar"),
                            "comment", Store.text(comment.get("comment")), "goodsSource", score, "createTime", Store.now());
                    added.add(saved);
                    if (firstId == null) firstId = (Long) saved.get("id");
                }
                s.goodsComments.addAll(added);
                order.put("isComment", 1);
                return firstId;
            }
        });
        r.get("/weitang/shop/comment/list", new Router.Handler() {
            public Object handle(Req req) {
                long goodsId = req.needLong("goodsId");
                List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
                double sum = 0;
                for (Map<String, Object> comment : s.goodsComments) {
                    if (Store.toLong(comment.get("goodsId"), 0, "goodsId") == goodsId) {
                        list.add(0, Json.copy(comment));
                        sum += Store.toDouble(comment.get("goodsSource"), 0, "goodsSource");
                    }
                }
                double average = list.isEmpty() ? 0 : Store.money(sum / list.size());
                for (Map<String, Object> comment : list) comment.put("avgSource", average);
                return Reply.items(req.page(list)).ext("avgSource", average).ext("count", list.size());
            }
        });
        r.get("/weitang/shop/comment/label/list", new Router.Handler() {
            public Object handle(Req req) {
                Map<String, Object> goods = goods(s, req.need("goodsId"));
                Object labels = goods.get("labels");
                return labels instanceof List ? Json.copy(labels) : new ArrayList<Object>();
            }
        });
        r.get("/weitang/notices/detail/{type}", new Router.Handler() {
            public Object handle(Req req) {
                Object content = s.data.obj("mallNotices").get(req.pathParam("type"));
                return content == null ? null : Json.obj("type", req.pathParam("type"), "content", content);
            }
        });
    }

    // ------------------------------------------------------------------ goods

    static Map<String, Object> goods(Store s, Object id) {
        Map<String, Object> goods = s.data.byId("goods", "id", id);
        if (goods == null) throw ApiError.notFound("商品");
        return goods;
    }

    private static Map<String, Object> xxbx(Store s) {
        Map<String, Object> goods = s.data.byId("goods", "serviceTagType", "xxbx");
        if (goods == null) throw ApiError.notFound("商品");
        return goods;
    }

    @SuppressWarnings("unchecked")
    static List<Map<String, Object>> specs(Map<String, Object> goods) {
        Object specs = goods.get("specifications");
        return specs instanceof List ? (List<Map<String, Object>>) specs : new ArrayList<Map<String, Object>>();
    }

    /** The specification chosen (0: the first one, when the goods has any), or null. */
    static Map<String, Object> spec(Map<String, Object> goods, long specId) {
        List<Map<String, Object>> specs = specs(goods);
        if (specs.isEmpty()) {
            if (specId != 0) throw ApiError.bad("商品规格不存在");
            return null;
        }
        if (specId == 0) return specs.get(0);
        Map<String, Object> spec = Store.find(specs, "id", specId);
        if (spec == null) throw ApiError.bad("商品规格不存在");
        return spec;
    }

    /** Units left (of the specification when given). */
    static long stock(Store s, Map<String, Object> goods, Map<String, Object> spec) {
        String key = Store.text(goods.get("id")) + (spec == null ? "" : "/" + Store.text(spec.get("id")));
        Object amount = spec == null ? goods.get("amount") : spec.get("amount");
        Long sold = s.sold.get(key);
        return Store.toLong(amount, 0, "amount") - (sold == null ? 0 : sold);
    }

    private static void checkQuantity(Store s, Map<String, Object> goods, Map<String, Object> spec, int quantity) {
        if (Store.toLong(goods.get("isOnsale"), 1, "isOnsale") != 1) throw ApiError.refused("商品已下架");
        if (stock(s, goods, spec) < quantity) throw ApiError.refused("库存不足");
        long limit = Store.toLong(goods.get("limitCount"), 0, "limitCount");
        if (limit > 0 && quantity > limit) throw ApiError.refused("每人限购" + limit + "件");
    }

    private static double unitPrice(Map<String, Object> goods, Map<String, Object> spec) {
        return Store.toDouble((spec != null ? spec : goods).get("salePrice"), 0, "salePrice");
    }

    /** Goods as the app's MallGoods. */
    static Map<String, Object> goodsOut(Store s, Store.Account me, Map<String, Object> goods) {
        Map<String, Object> out = new LinkedHashMap<String, Object>();
        long id = Store.toLong(goods.get("id"), 0, "id");
        for (String key : new String[] {"id", "title", "subject", "description", "thumbnailImage", "salePrice", "marketPrice",
                "goodsType", "catId", "intrUrl", "creditText", "isOnsale", "isReal", "isInvoice", "isIdentity", "isUseCoupon",
                "serviceTagType", "customerServicesId", "easemobCustomerName", "type"}) {
            if (goods.containsKey(key)) out.put(key, goods.get(key));
        }
        out.put("goodsId", id);
        out.put("amount", Math.max(0, stock(s, goods, null)));
        Long sold = s.sold.get(String.valueOf(id));
        out.put("buyCount", Store.toLong(goods.get("buyCount"), 0, "buyCount") + (sold == null ? 0 : sold));
        out.put("stockoutCheckIn", me != null && me.stockoutCheckins.contains(id) ? 1 : 0);
        List<Map<String, Object>> specs = new ArrayList<Map<String, Object>>();
        for (Map<String, Object> spec : specs(goods)) {
            Map<String, Object> copy = Json.copy(spec);
            copy.put("amount", Math.max(0, stock(s, goods, spec)));
            specs.add(copy);
        }
        if (!specs.isEmpty()) out.put("goodsSpecifications", specs); // goods without specifications have none, not an empty list
        long limit = Store.toLong(goods.get("limitCount"), 0, "limitCount");
        List<Object> limits = new ArrayList<Object>();
        if (limit > 0) limits.add(Json.obj("limitCount", limit));
        out.put("goodsLimits", limits);
        List<Object> images = new ArrayList<Object>();
        images.add(Json.obj("imageSmall", goods.get("thumbnailImage")));
        out.put("goodsImageList", images);
        out.put("goodsLabels", goods.get("labels") == null ? new ArrayList<Object>() : Json.copy(goods.get("labels")));
        out.put("bannerList", new ArrayList<Object>());
        return out;
    }

    /**
     * The goods on sale, filtered: flag ("home" / "recommend") set, in the category, matching the
     * keyword; sorted by sortConfigId (2: sales, 3: price up, 4: price down, else data order).
     */
    static List<Map<String, Object>> goodsList(Store s, Store.Account me, String flag, String category, String keyword, final int sort) {
        List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
        for (Map<String, Object> goods : s.data.list("goods")) {
            if (Store.toLong(goods.get("isOnsale"), 1, "isOnsale") != 1) continue;
            if (flag != null && !Store.toBool(goods.get(flag))) continue;
            if (category != null && !category.equals(Store.text(goods.get("catId")))) continue;
            if (keyword != null && !keyword.trim().isEmpty()) {
                String k = keyword.trim();
                String text = Store.text(goods.get("title")) + " " + Store.text(goods.get("subject"));
                if (!text.contains(k)) continue;
            }
            list.add(goodsOut(s, me, goods));
        }
        if (sort >= 2 && sort <= 4) {
            Collections.sort(list, new Comparator<Map<String, Object>>() {
                @Override
                public int compare(Map<String, Object> a, Map<String, Object> b) {
                    if (sort == 2) return Long.compare(Store.toLong(b.get("buyCount"), 0, ""), Store.toLong(a.get("buyCount"), 0, ""));
                    int byPrice = Double.compare(Store.toDouble(a.get("salePrice"), 0, ""), Store.toDouble(b.get("salePrice"), 0, ""));
                    return sort == 3 ? byPrice : -byPrice;
                }
            });
        }
        return list;
    }

    /** A cart line as MallGoods: id is the line's id. */
    private static Map<String, Object> cartOut(Store s, Store.Account me, Map<String, Object> line) {
        Map<String, Object> goods = s.data.byId("goods", "id", line.get("goodsId"));
        Map<String, Object> out = new LinkedHashMap<String, Object>();
        if (goods != null) out.putAll(goodsOut(s, me, goods));
        out.put("id", line.get("id"));
        out.put("goodsId", line.get("goodsId"));
        out.put("goodsNum", line.get("goodsNum"));
        out.put("specificationId", line.get("specificationId"));
        Map<String, Object> spec = null;
        if (goods != null && Store.toLong(line.get("specificationId"), 0, "") != 0) {
            spec = Store.find(specs(goods), "id", line.get("specificationId"));
        }
        if (spec != null) {
            out.put("specificationName", spec.get("name"));
            out.put("salePrice", spec.get("salePrice"));
            out.put("marketPrice", spec.get("marketPrice"));
            out.put("mallGoodsSpecifications", Json.copy(spec));
        }
        boolean disabled = goods == null || Store.toLong(goods.get("isOnsale"), 1, "") != 1
                || stock(s, goods, spec) < Store.toLong(line.get("goodsNum"), 0, "");
        out.put("isDisable", disabled);
        return out;
    }

    // ------------------------------------------------------------------ addresses

    private static void fillAddress(Map<String, Object> address, Req req) {
        address.put("name", req.need("name"));
        address.put("mobile", AccountApi.checkMobile(req.need("mobile")));
        address.put("province", req.need("province"));
        address.put("provinceId", req.lng("provinceId", 0));
        address.put("city", req.str("city", ""));
        address.put("cityId", req.lng("cityId", 0));
        address.put("district", req.str("district", ""));
        address.put("districtId", req.lng("districtId", 0));
        address.put("address", req.need("address"));
        address.put("postcode", req.lng("postcode", 0));
        if (!address.containsKey("isDefault") || req.has("isDefault")) address.put("isDefault", req.integer("isDefault", 0));
    }

    private static void makeDefault(Store.Account me, Map<String, Object> address) {
        for (Map<String, Object> other : me.addresses) other.put("isDefault", other == address ? 1 : 0);
    }

    // ------------------------------------------------------------------ coupons

    static boolean isUsable(Map<String, Object> coupon) {
        return Store.toLong(coupon.get("status"), 0, "status") == 0 && Store.toLong(coupon.get("endTime"), Long.MAX_VALUE, "endTime") > Store.now();
    }

    private static double minAmount(Map<String, Object> coupon) {
        return Store.toDouble(coupon.get("minAmount"), 0, "minAmount");
    }

    static boolean fitsService(Map<String, Object> coupon, Map<String, Object> service) {
        String scope = Store.text(coupon.get("scope"));
        if (!"service".equals(scope) && !"all".equals(scope)) return false;
        Object types = coupon.get("serviceTypes");
        if (!(types instanceof List) || ((List<?>) types).isEmpty()) return true;
        for (Object type : (List<?>) types) {
            if (Store.text(type).equals(Store.text(service.get("serviceType")))) return true;
        }
        return false;
    }

    private static boolean fitsGoods(Map<String, Object> coupon, Object goodsId) {
        String scope = Store.text(coupon.get("scope"));
        if (!"goods".equals(scope) && !"all".equals(scope)) return false;
        Object ids = coupon.get("goodsIds");
        if (!(ids instanceof List) || ((List<?>) ids).isEmpty()) return true;
        for (Object id : (List<?>) ids) if (Store.text(id).equals(Store.text(goodsId))) return true;
        return false;
    }

    // ------------------------------------------------------------------ pricing

    /** The priced lines of an order. */
    static class Priced {
        final List<Map<String, Object>> lines = new ArrayList<Map<String, Object>>();
        double goodsAmount;
        double postage;
        double couponAmount;
        Map<String, Object> coupon;
        boolean hasReal;
        boolean hasService;
        boolean prescription;
        int payType = PAY_CHOOSE;

        double total() {
            return Store.money(Math.max(0, goodsAmount + postage - couponAmount));
        }

        /** Whether the coupon applies to these lines (amount of the lines it covers >= its minimum). */
        boolean fits(Map<String, Object> coupon) {
            double covered = 0;
            for (Map<String, Object> line : lines) {
                boolean service = Store.toLong(line.get("isService"), 0, "") == 1;
                if (service ? fitsService(coupon, line) : fitsGoods(coupon, line.get("goodsId"))) {
                    covered += Store.toDouble(line.get("realPrice"), 0, "") * Store.toLong(line.get("goodsNumber"), 1, "");
                }
            }
            return covered > 0 && covered >= minAmount(coupon);
        }
    }

    @SuppressWarnings("unchecked")
    private static List<Map<String, Object>> details(Req req) {
        Object details = req.raw("orderDetails");
        if (!(details instanceof List) || ((List<?>) details).isEmpty()) throw ApiError.bad("缺少参数 orderDetails");
        List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
        for (Object item : (List<Object>) details) {
            if (!(item instanceof Map)) throw ApiError.bad("orderDetails 格式错误");
            list.add((Map<String, Object>) item);
        }
        return list;
    }

    /** Prices the lines: goods (type 1) at their specification's price, services (type 2) at theirs. */
    static Priced price(Store s, Store.Account me, List<Map<String, Object>> details, String couponId, boolean forOrder) {
        Priced priced = new Priced();
        for (Map<String, Object> detail : details) {
            int type = (int) Store.toLong(detail.get("type"), 1, "type");
            int number = (int) Store.toLong(detail.get("goodsNumber"), 1, "goodsNumber");
            if (number <= 0) throw ApiError.bad("数量不正确");
            Map<String, Object> line = new LinkedHashMap<String, Object>();
            if (type == 2) {
                Map<String, Object> service = DoctorApi.service(s, detail.get("goodsId"));
                Map<String, Object> doctor = s.data.byId("doctors", "userId", service.get("doctorId"));
                double price = Store.toDouble(service.get("price"), 0, "price") / 100.0;
                line.putAll(Json.obj("goodsId", service.get("serviceId"), "goodsName", service.get("serviceName"),
                        "subject", service.get("description"), "thumbnailImage", service.get("logo"), "goodsNumber", 1,
                        "salePrice", price, "marketPrice", price, "realPrice", price, "isService", 1, "isReal", 0, "isGift", 0,
                        "serviceType", service.get("serviceType"), "serviceBillingNum", service.get("billingNum"),
                        "doctorId", service.get("doctorId"), "doctorName", doctor == null ? null : doctor.get("name")));
                priced.goodsAmount += price;
                priced.hasService = true;
                priced.payType = PAY_ONLINE;
            } else {
                Map<String, Object> goods = goods(s, detail.get("goodsId"));
                Map<String, Object> spec = spec(goods, Store.toLong(detail.get("specificationId"), 0, "specificationId"));
                if (forOrder) checkQuantity(s, goods, spec, number);
                double price = unitPrice(goods, spec);
                line.putAll(Json.obj("goodsId", goods.get("id"), "goodsName", goods.get("title"), "subject", goods.get("subject"),
                        "thumbnailImage", goods.get("thumbnailImage"), "goodsNumber", number, "salePrice", price,
                        "marketPrice", Store.toDouble((spec != null ? spec : goods).get("marketPrice"), price, "marketPrice"),
                        "realPrice", price, "isService", 0, "isReal", goods.get("isReal"), "isGift", 0,
                        "serviceTagType", goods.get("serviceTagCode"),
                        "specificationId", spec == null ? 0 : spec.get("id"), "specificationName", spec == null ? null : spec.get("name")));
                priced.goodsAmount += price * number;
                if (Store.toLong(goods.get("isReal"), 1, "isReal") == 1) priced.hasReal = true;
                if (Store.toBool(goods.get("prescriptionDrugs"))) priced.prescription = true;
                if (!Store.toBool(goods.get("cod")) && priced.payType == PAY_CHOOSE) priced.payType = PAY_ONLINE;
            }
            priced.lines.add(line);
        }
        priced.goodsAmount = Store.money(priced.goodsAmount);
        if (priced.hasReal) {
            Map<String, Object> postage = s.data.obj("postage");
            double freeAbove = Store.toDouble(postage.get("freeAbove"), 0, "freeAbove");
            priced.postage = freeAbove > 0 && priced.goodsAmount >= freeAbove ? 0 : Store.toDouble(postage.get("fee"), 0, "fee");
        }
        if (couponId != null && !couponId.isEmpty() && !"0".equals(couponId)) {
            Map<String, Object> coupon = Store.find(me.coupons, "id", couponId);
            if (coupon == null) throw ApiError.notFound("优惠券");
            if (!isUsable(coupon)) throw ApiError.refused("优惠券已使用或已过期");
            if (!priced.fits(coupon)) throw ApiError.refused("该优惠券不适用于本订单");
            priced.coupon = coupon;
            priced.couponAmount = Math.min(Store.toDouble(coupon.get("value"), 0, "value"), priced.goodsAmount);
        }
        return priced;
    }

    static long fen(double yuan) {
        return Math.round(yuan * 100);
    }

    // ------------------------------------------------------------------ orders

    private static Object create(Store s, Req req) {
        Store.Account me = req.login();
        Priced priced = price(s, me, details(req), req.str("couponId"), true);
        Map<String, Object> address = null;
        if (priced.hasReal) {
            if (!req.has("userAddressId")) throw ApiError.bad("请选择收货地址");
            address = Store.find(me.addresses, "id", req.str("userAddressId"));
            if (address == null) throw ApiError.notFound("收货地址");
        }
        int payType = req.integer("payType", PAY_ONLINE);
        if (payType == PAY_COD && priced.payType != PAY_CHOOSE) throw ApiError.refused("该订单不支持货到付款");
        if (payType != PAY_COD) payType = PAY_ONLINE;
        if (priced.hasService && !priced.hasReal && req.has("serviceMobile")) AccountApi.checkMobile(req.str("serviceMobile"));
        double total = priced.total();
        int status = total == 0 ? (priced.hasReal ? TO_SHIP : DONE) : payType == PAY_COD ? COD : UNPAID;

        long id = s.newId();
        Map<String, Object> order = new LinkedHashMap<String, Object>();
        order.put("id", id);
        order.put("orderNo", new java.text.SimpleDateFormat("yyyyMMddHHmmss").format(new java.util.Date()) + id);
        order.put("userId", me.id);
        String first = Store.text(priced.lines.get(0).get("goodsName"));
        order.put("orderTitle", priced.lines.size() > 1 ? first + " 等" + priced.lines.size() + "件" : first);
        order.put("orderStatus", status);
        order.put("payType", payType);
        order.put("payChannel", "");
        order.put("payTime", 0L);
        order.put("createTime", Store.now());
        order.put("goodsAmount", priced.goodsAmount);
        order.put("shippingPayee", priced.postage);
        order.put("couponAmount", priced.couponAmount);
        order.put("couponId", priced.coupon == null ? null : priced.coupon.get("id"));
        order.put("totalPayee", total);
        order.put("isComment", 0);
        boolean invoice = req.integer("isInvoice", 0) == 1;
        order.put("isInvoice", invoice ? 1 : 0);
        order.put("invoiceTitle", invoice ? req.need("invoiceTitle") : null);
        order.put("invoiceType", req.integer("invoiceType", 1));
        order.put("corporationTax", req.str("corporationTax"));
        order.put("receiver", address == null ? null : address.get("name"));
        order.put("mobile", address == null ? me.mobile : address.get("mobile"));
        order.put("province", address == null ? null : address.get("province"));
        order.put("city", address == null ? null : address.get("city"));
        order.put("district", address == null ? null : address.get("district"));
        order.put("address", address == null ? null : address.get("address"));
        order.put("serviceMobile", req.str("serviceMobile"));
        order.put("buyerwMemo", req.str("buyerMemo"));
        order.put("shippingChannelName", "");
        order.put("shiippingSn", "");
        order.put("orderType", req.str("orderType"));
        order.put("source", req.str("source"));
        order.put("prescriptionDrugs", priced.prescription);
        order.put("isSerivce", priced.hasService ? 1 : 0);
        for (Map<String, Object> line : priced.lines) {
            line.put("id", s.newId());
            line.put("orderId", id);
        }
        order.put("orderDetails", priced.lines);
        s.orders.put(id, order);

        for (Map<String, Object> line : priced.lines) {
            if (Store.toLong(line.get("isService"), 0, "") == 1) continue;
            hold(s, line, Store.toLong(line.get("goodsNumber"), 1, ""));
        }
        if (priced.coupon != null) {
            priced.coupon.put("status", 1);
            priced.coupon.put("orderId", id);
        }
        if (invoice) {
            me.invoice = Json.obj("invoiceType", order.get("invoiceType"), "title", order.get("invoiceTitle"),
                    "corporationTax", order.get("corporationTax"));
        }
        if (status == DONE) activateServices(s, me, order);
        return Json.obj("id", id, "totalPayee", fen(total), "orderStatus", status, "payType", payType,
                "isSerivce", priced.hasService ? 1 : 0, "prescriptionDrugs", priced.prescription);
    }

    /** The services of a settled order start (a free or fully discounted order). */
    static void activateServices(Store s, Store.Account me, Map<String, Object> order) {
        @SuppressWarnings("unchecked")
        List<Map<String, Object>> lines = (List<Map<String, Object>>) order.get("orderDetails");
        for (Map<String, Object> line : lines) {
            if (Store.toLong(line.get("isService"), 0, "") != 1) continue;
            DoctorApi.startService(s, me, DoctorApi.service(s, line.get("goodsId")), false,
                    Store.toDouble(line.get("realPrice"), 0, "") * 100, Store.toLong(order.get("id"), 0, ""));
        }
    }

    private static void hold(Store s, Map<String, Object> line, long quantity) {
        String goodsKey = Store.text(line.get("goodsId"));
        add(s, goodsKey, quantity);
        if (Store.toLong(line.get("specificationId"), 0, "") != 0) add(s, goodsKey + "/" + Store.text(line.get("specificationId")), quantity);
    }

    private static void add(Store s, String key, long quantity) {
        Long old = s.sold.get(key);
        s.sold.put(key, (old == null ? 0 : old) + quantity);
    }

    /** A cancelled order gives back its units and its coupon. */
    private static void release(Store s, Store.Account me, Map<String, Object> order) {
        @SuppressWarnings("unchecked")
        List<Map<String, Object>> lines = (List<Map<String, Object>>) order.get("orderDetails");
        for (Map<String, Object> line : lines) {
            if (Store.toLong(line.get("isService"), 0, "") != 1) hold(s, line, -Store.toLong(line.get("goodsNumber"), 1, ""));
        }
        if (order.get("couponId") != null) {
            Map<String, Object> coupon = Store.find(me.coupons, "id", order.get("couponId"));
            if (coupon != null) {
                coupon.put("status", 0);
                coupon.remove("orderId");
            }
        }
    }

    /** The warehouse ships a cash-on-delivery or settled order (test hook). */
    static void ship(Store s, long orderId, String channel, String sn) {
        Map<String, Object> order = s.orders.get(orderId);
        if (order == null) throw ApiError.notFound("订单");
        int status = (int) Store.toLong(order.get("orderStatus"), 0, "");
        if (status != TO_SHIP && status != COD) throw ApiError.refused("订单未付款，不能发货");
        order.put("orderStatus", SHIPPED);
        order.put("shippingChannelName", channel);
        order.put("shiippingSn", sn);
        order.put("shipTime", Store.now());
    }

    /** The payment provider tells that an unpaid online order is paid (test hook): goods wait for shipping, services start. */
    static void paid(Store s, long orderId) {
        Map<String, Object> order = s.orders.get(orderId);
        if (order == null) throw ApiError.notFound("订单");
        if (Store.toLong(order.get("orderStatus"), 0, "") != UNPAID) throw ApiError.refused("订单不是待付款");
        boolean real = false;
        @SuppressWarnings("unchecked")
        List<Map<String, Object>> lines = (List<Map<String, Object>>) order.get("orderDetails");
        for (Map<String, Object> line : lines) if (Store.toLong(line.get("isReal"), 0, "") == 1) real = true;
        order.put("payTime", Store.now());
        order.put("payChannel", "alipay");
        order.put("orderStatus", real ? TO_SHIP : DONE);
        if (!real) activateServices(s, s.account(Store.toLong(order.get("userId"), 0, "")), order);
    }

    static Map<String, Object> order(Store s, Store.Account me, String id) {
        Map<String, Object> order = s.orders.get(Store.toLong(id, 0, "id"));
        if (order == null || Store.toLong(order.get("userId"), 0, "") != me.id) throw ApiError.notFound("订单");
        return order;
    }

    static List<Map<String, Object>> myOrders(Store s, Store.Account me) {
        List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
        for (Map<String, Object> order : s.orders.values()) {
            if (Store.toLong(order.get("userId"), 0, "") == me.id) list.add(0, order);
        }
        return list;
    }

    private static Map<String, Object> findDetail(Map<String, Object> order, long goodsId) {
        @SuppressWarnings("unchecked")
        List<Map<String, Object>> lines = (List<Map<String, Object>>) order.get("orderDetails");
        return Store.find(lines, "goodsId", goodsId);
    }

    private static String statusName(int status) {
        switch (status) {
            case UNPAID: return "待付款";
            case TO_SHIP: return "待发货";
            case SHIPPED: return "待收货";
            case DONE: return "已完成";
            case CANCELLED: return "已取消";
            case COD: return "货到付款";
            default: return "";
        }
    }

    /** An order as the list's Order (totalPayee and the lines' realPrice in fen). */
    static Map<String, Object> orderOut(Map<String, Object> order) {
        @SuppressWarnings("unchecked")
        List<Map<String, Object>> lines = (List<Map<String, Object>>) order.get("orderDetails");
        int status = (int) Store.toLong(order.get("orderStatus"), 0, "");
        List<Map<String, Object>> details = new ArrayList<Map<String, Object>>();
        for (Map<String, Object> line : lines) {
            Map<String, Object> copy = Json.copy(line);
            copy.put("realPrice", fen(Store.toDouble(line.get("realPrice"), 0, "")));
            details.add(copy);
        }
        return Json.obj("id", order.get("id"), "orderNo", order.get("orderNo"), "orderTitle", order.get("orderTitle"),
                "orderImg", lines.isEmpty() ? "" : lines.get(0).get("thumbnailImage"), "isComment", order.get("isComment"),
                "orderStatus", status, "orderStatusName", statusName(status), "payType", order.get("payType"),
                "description", order.get("buyerwMemo"), "totalPayee", fen(Store.toDouble(order.get("totalPayee"), 0, "")),
                "createTime", order.get("createTime"), "orderDetails", details,
                "orderType", Store.toLong(order.get("isSerivce"), 0, "") == 1 ? 2 : 1,
                "shiippingSn", order.get("shiippingSn"), "shippingChannel", order.get("shippingChannelName"),
                "shippingChannelName", order.get("shippingChannelName"), "shippingChannelCode", "",
                "shippingPayee", order.get("shippingPayee"));
    }

    /** An order as the detail's OrderInfo (amounts in yuan). */
    static Map<String, Object> orderInfo(Map<String, Object> order) {
        Map<String, Object> info = Json.copy(order);
        info.remove("userId");
        return info;
    }
}
