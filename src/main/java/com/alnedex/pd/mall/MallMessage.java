/*
 * A product or order card exchanged with customer service as JSON. A card is built from a
 * MallGoods or from explicit fields, read back from a received track object, and written out by
 * getJSONObject, which nests it under "track" or "order" according to type.
 */
package com.alnedex.pd.mall;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.Serializable;

/**
 * 发给客服的商品或订单卡片 (客服消息的 "msgtype" 属性：{"track": {...}} 或 {"order": {...}})
 */
public class MallMessage implements Serializable {

    /** 商品 */
    public static final int TYPE_TRACK = 0;
    /** 订单 */
    public static final int TYPE_ORDER = 1;

    private String orderId;
    private String orderNo;
    private String title;
    private String price;
    private String desc;
    private String imgUrl;
    private String itemUrl;
    private int    type;

    public MallMessage(MallGoods goods) {
        this.title = goods.getTitle();
        // String.valueOf on the float price gives text such as "12.5", or "12.0" for a whole
        // price.
        this.price = String.valueOf(goods.getSalePrice());
        this.desc = goods.getSubject();
        this.imgUrl = goods.getThumbnailImage();
        // The card's item_url carries the product id as text.
        this.itemUrl = String.valueOf(goods.getId());
        this.type = TYPE_TRACK;
    }

    public MallMessage(String orderId, String orderNo, String title, String price, String desc, String imgUrl, String itemUrl, int type) {
        this.orderId = orderId;
        this.orderNo = orderNo;
        this.title = title;
        this.price = price;
        this.desc = desc;
        this.imgUrl = imgUrl;
        this.itemUrl = itemUrl;
        this.type = type;
    }

    /**
     * 由客服消息里的 track 对象读出的商品卡片
     */
    public static MallMessage getEntityFromJSONObject(JSONObject track) {
        // optString returns an empty string for a missing key, so a partial track still builds a
        // card; orderId and orderNo stay null.
        return new MallMessage(null, null, track.optString("title"), track.optString("price"), track.optString("desc"),
                track.optString("img_url"), track.optString("item_url"), TYPE_TRACK);
    }

    /**
     * 放在客服消息 "msgtype" 属性里的 JSON
     */
    public JSONObject getJSONObject() {
        JSONObject card = new JSONObject();
        JSONObject msgType = new JSONObject();
        try {
            card.put("title", title);
            card.put("price", price);
            card.put("desc", desc);
            card.put("img_url", imgUrl);
            card.put("item_url", itemUrl);
            // Only TYPE_ORDER adds order_title (the order number) and order_id and nests the card
            // under "order"; any other type, including 0, nests it under "track".
            if (type == TYPE_ORDER) {
                card.put("order_title", orderNo);
                card.put("order_id", orderId);
                msgType.put("order", card);
            } else {
                msgType.put("track", card);
            }
        } catch (JSONException e) {
            // The exception is only printed, and the wrapper is returned with whatever was put
            // into it before the failure.
            e.printStackTrace();
        }
        return msgType;
    }
}
