/*
 * Mall product record shared by the detail, cart and order code: a Serializable bean of server
 * fields plus three transient UI flags. Two static helpers build a product from a text id and test
 * an order's items. isAmount decides stock from the specifications when there are any, otherwise
 * from the product's own amount. Quantity is held in two fields, goodsNum in the cart and
 * goodsNumber for a direct purchase, so callers must read the one that matches their flow.
 */
package com.alnedex.pd.mall;

import com.alnedex.pd.entity.Banner;

import java.io.Serializable;
import java.util.List;

/**
 * 商城的一件商品 (也是购物车里、订单里的一项)。价格单位为元。
 * goodsType：1 实物，2 虚拟，3 处方药，4 服务；isUseCoupon：1 可用优惠券，-1 不可用。
 * 在购物车里 id 是购物车项的 id、goodsId 是商品 id、goodsNum 是件数；直接购买时件数在 goodsNumber。
 */
public class MallGoods implements Serializable {

    /**
     * The only goodsType value that orderIsAllService accepts as a service.
     */
    public static final int GOODS_TYPE_SERVICE = 4;

    /**
     * Set from text by getMallGoodsById, and 0 there when that text is not an integer.
     */
    private int     id;
    private int     goodsId;
    /**
     * Written by setType; nothing in this class reads it.
     */
    private int     type;
    private String  title;
    private String  subject;
    private String  description;
    private String  thumbnailImage;
    private float   salePrice;
    private float   marketPrice;
    private int     goodsType;
    /** 商品分类 (0 为没有) */
    private int     catId;
    /** 商品介绍页的地址 */
    private String  intrUrl;
    /** 库存 */
    private int     amount;
    private int     buyCount;
    private String  creditText;
    private int     isOnsale;
    private int     isReal;
    private int     isInvoice;
    private int     isIdentity;
    /**
     * isUserCoupn is true only for exactly 1, so -1, 0 or any other value reads as coupons not
     * allowed.
     */
    private int     isUseCoupon;
    private boolean isDisable;
    /**
     * When this is non-null, orderIsAllService counts the item as a service whatever its
     * goodsType.
     */
    private String  serviceTagType;
    /**
     * Stored as an int; getStockoutCheckIn is true only when it is 1.
     */
    private int     stockoutCheckIn;
    private long    customerServicesId;
    private String  easemobCustomerName;
    private int     goodsNum;
    /** 直接购买的件数，没选过时为 1 */
    private int     goodsNumber = 1;
    /** 选中的规格，0 为没有 */
    private Integer specificationId = 0;
    private String  specificationName;
    private MallGoodsSpecifications       mallGoodsSpecifications;
    private List<MallGoodsSpecifications> goodsSpecifications;
    private List<GoodsLimit>              goodsLimits;
    private List<GoodsImage>              goodsImageList;
    private List<GoodsLabels>             goodsLabels;
    private List<Banner>                  bannerList;
    /**
     * Transient UI flags are not serialized, so a deserialized copy starts with all three false.
     */
    private transient boolean isCheckGoods;
    private transient boolean isEditMode;
    private transient boolean isChangeGoodsNumer;

    /**
     * 只有 id 的商品 (打开商品详情用)
     */
    public static MallGoods getMallGoodsById(String id) {
        MallGoods goods = new MallGoods();
        try {
            // Trims first, so " 42 " gives 42. A null id, empty text or "abc" throws, the
            // exception is caught, and id is left at 0.
            goods.id = Integer.parseInt(id.trim());
        } catch (Exception e) {
            goods.id = 0;
        }
        return goods;
    }

    /**
     * 订单里的商品是否全是服务
     */
    public static boolean orderIsAllService(List<MallGoods> goodsList) {
        // A null or empty list returns false, so an empty order is never treated as all services.
        if (goodsList == null || goodsList.isEmpty()) return false;
        for (MallGoods goods : goodsList) {
            // A single item that has neither goodsType 4 nor a serviceTagType makes the answer
            // false; for example, a goodsType 1 item with a null tag ends the loop.
            if (goods.goodsType != GOODS_TYPE_SERVICE && goods.serviceTagType == null) return false;
        }
        return true;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getGoodsId() {
        return goodsId;
    }

    public void setGoodsId(int goodsId) {
        this.goodsId = goodsId;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getTitle() {
        return title;
    }

    public String getSubject() {
        return subject;
    }

    public String getDescription() {
        return description;
    }

    public String getThumbnailImage() {
        return thumbnailImage;
    }

    public float getSalePrice() {
        return salePrice;
    }

    public float getMarketPrice() {
        return marketPrice;
    }

    public int getGoodsType() {
        return goodsType;
    }

    public int getCatId() {
        return catId;
    }

    public String getIntrUrl() {
        return intrUrl;
    }

    public int getAmount() {
        return amount;
    }

    /**
     * 是否有库存 (有规格时看各规格的库存)
     */
    public boolean isAmount() {
        // When specifications are present they decide on their own, and the product's own amount
        // is ignored even if it is positive.
        if (goodsSpecifications != null && !goodsSpecifications.isEmpty()) {
            for (MallGoodsSpecifications specifications : goodsSpecifications) {
                // Returns true at the first specification with stock; for example, amounts 0, 0, 3
                // give true at the third.
                if (specifications.getAmount() > 0) return true;
            }
            // Every specification at zero or below means no stock.
            return false;
        }
        // With no specification list, or an empty one, the product's own amount decides.
        return amount > 0;
    }

    public int getBuyCount() {
        return buyCount;
    }

    public String getCreditText() {
        return creditText;
    }

    /** 0 已下架，1 在售 */
    public int getIsOnsale() {
        return isOnsale;
    }

    /** 1 实物，0 虚拟 */
    public int getIsReal() {
        return isReal;
    }

    /** 1 可开发票 */
    public int getIsInvoice() {
        return isInvoice;
    }

    /** 1 需要身份证 */
    public int getIsIdentity() {
        return isIdentity;
    }

    public int getIsUseCoupon() {
        return isUseCoupon;
    }

    public boolean isUserCoupn() {
        return isUseCoupon == 1;
    }

    /** 购物车里已失效 */
    public boolean getIsDisable() {
        return isDisable;
    }

    public String getServiceTagType() {
        return serviceTagType;
    }

    /** 是否已登记缺货提醒 */
    public boolean getStockoutCheckIn() {
        return stockoutCheckIn == 1;
    }

    public void setStockoutCheckIn(int stockoutCheckIn) {
        this.stockoutCheckIn = stockoutCheckIn;
    }

    /** 客服的用户 id：0 为没有，101 为小帮，99 为泵小帮 */
    public long getCustomerServicesId() {
        return customerServicesId;
    }

    public void setCustomerServicesId(long customerServicesId) {
        this.customerServicesId = customerServicesId;
    }

    /** 客服 (环信) 的技能组 */
    public String getEasemobCustomerName() {
        return easemobCustomerName;
    }

    public int getGoodsNum() {
        return goodsNum;
    }

    public void setGoodsNum(int goodsNum) {
        this.goodsNum = goodsNum;
    }

    public int getGoodsNumber() {
        return goodsNumber;
    }

    public void setGoodsNumber(int goodsNumber) {
        this.goodsNumber = goodsNumber;
    }

    public Integer getSpecificationId() {
        return specificationId;
    }

    public void setSpecificationId(Integer specificationId) {
        this.specificationId = specificationId;
    }

    public String getSpecificationName() {
        return specificationName;
    }

    public MallGoodsSpecifications getMallGoodsSpecifications() {
        return mallGoodsSpecifications;
    }

    public void setMallGoodsSpecifications(MallGoodsSpecifications mallGoodsSpecifications) {
        this.mallGoodsSpecifications = mallGoodsSpecifications;
    }

    public List<MallGoodsSpecifications> getGoodsSpecifications() {
        return goodsSpecifications;
    }

    public List<GoodsLimit> getGoodsLimits() {
        return goodsLimits;
    }

    public List<GoodsImage> getGoodsImageList() {
        return goodsImageList;
    }

    public List<GoodsLabels> getGoodsLabels() {
        return goodsLabels;
    }

    public List<Banner> getBannerList() {
        return bannerList;
    }

    public boolean isCheckGoods() {
        return isCheckGoods;
    }

    public void setIsCheckGoods(boolean isCheckGoods) {
        this.isCheckGoods = isCheckGoods;
    }

    public boolean isEditMode() {
        return isEditMode;
    }

    public void setIsEditMode(boolean isEditMode) {
        this.isEditMode = isEditMode;
    }

    public boolean isChangeGoodsNumer() {
        return isChangeGoodsNumer;
    }

    public void setIsChangeGoodsNumer(boolean isChangeGoodsNumer) {
        this.isChangeGoodsNumer = isChangeGoodsNumer;
    }

    /**
     * 商品的一张图片
     */
    public static class GoodsImage implements Serializable {

        private String imageSmall;

        public String getImageSmall() {
            return imageSmall;
        }
    }

    /**
     * 商品或评价的一个标签
     */
    public static class GoodsLabels implements Serializable {

        private String name;
        private String icon;

        public String getName() {
            return name;
        }

        public String getIcon() {
            return icon;
        }
    }
}
