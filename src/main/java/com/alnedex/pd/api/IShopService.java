package com.alnedex.pd.api;

import com.alnedex.pd.pay.activity.MyCouponActivity;

import org.json.JSONObject;

import java.util.List;
import java.util.Map;

import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;
import retrofit2.http.QueryMap;
import rx.Observable;

/**
 * 商城
 */
public interface IShopService {

    /** 商品分类 (itemList 为 MallCategory) */
    @GET("/weitang/shop/category/list")
    Observable<JSONObject> getShopCategoryList();

    /** 与某商品相关的推荐商品 (itemList 为 MallGoods) */
    @GET("/weitang/shop/goods/recommend/list")
    Observable<JSONObject> getGoodsRecommendList(@Query("goodsId") int goodsId);

    /** 商品的评价 (goodsId) */
    @GET("/weitang/shop/comment/list")
    Observable<JSONObject> getMallCommentList(@QueryMap Map<String, Object> params);

    /** 商品评价的标签 (goodsId) */
    @GET("/weitang/shop/comment/label/list")
    Observable<JSONObject> getMallCommentLabels(@QueryMap Map<String, Object> params);

    /** 这些商品可用的优惠券 (itemList 为 Coupon) */
    @POST("/weitang/coupon/patients/fetch_by_goods")
    Observable<JSONObject> getCouponList(@Body List<MyCouponActivity.GoodsCoup> goods);

    /** 订单里服务的状态 (codeNo 为订单号；itemList 为 NewServiceDetails) */
    @GET("/weitang/shop/order/service_status")
    Observable<JSONObject> getServiceStatus(@QueryMap Map<String, Object> params);
}
