package com.evdetec.patient.mall.entity;

import java.util.List;

/**
 * A page of a goods' comments: the comments (itemList) and the goods' average score and comment
 * count (extendedProperties).
 */
public class MallComment {

    private List<ItemListBean> itemList;
    private ExtendedPropertiesBean extendedProperties;

    public List<ItemListBean> getItemList() {
        return itemList;
    }

    public ExtendedPropertiesBean getExtendedProperties() {
        return extendedProperties;
    }

    /**
     * One comment: who wrote it, the stars given and the text.
     */
    public static class ItemListBean {
        private String avatar;
        private String name;
        private String comment;
        /** Stars given to the goods. */
        private double goodsSource;
        /** Average of the stars this comment gave. */
        private double avgSource;

        public String getAvatar() {
            return avatar;
        }

        public String getName() {
            return name;
        }

        public String getComment() {
            return comment;
        }

        public double getGoodsSource() {
            return goodsSource;
        }

        public double getAvgSource() {
            return avgSource;
        }
    }

    /**
     * The goods' average score and number of comments.
     */
    public static class ExtendedPropertiesBean {
        private double avgSource;
        private int count;

        public double getAvgSource() {
            return avgSource;
        }

        public int getCount() {
            return count;
        }
    }
}
