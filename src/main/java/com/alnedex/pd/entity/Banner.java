/*
 * Holds one banner as read-only data. No setter or constructor in this class assigns the fields,
 * so they are filled from outside, for example by a JSON or serialization library. Serializable
 * lets the object be written and read back whole, for example in an Intent extra.
 */
package com.alnedex.pd.entity;

import java.io.Serializable;

/**
 * 一条广告 (/weitang/banners/users 等)：图片 (icon)、标题 (theme)、链接 (url)，以及所在的广告位 (tag)、
 * 跳转方式 (type：1 文章，2、3 链接，4 知识分类) 与浮动图标的显示方式 (isRandom、location)。
 */
public class Banner implements Serializable {

    private int     id;
    private int     tag;
    private int     type;
    private int     index;
    /**
     * Integer rather than int, so a missing page stays null and is distinct from page 0. Unboxing
     * a null page into an int throws NullPointerException.
     */
    private Integer page;
    private String  icon;
    private String  theme;
    private String  url;
    private String  label;
    private String  description;
    /**
     * Ids are kept as text here; a caller that needs a number must parse them and handle bad
     * input.
     */
    private String  knowledgeId;
    private String  categelogId;
    /**
     * Nullable like page, so check for null before unboxing it.
     */
    private Integer parentId;
    /** 浮动图标是否随机出现：1 是 */
    private int     isRandom;
    /** 浮动图标的位置 */
    private int     location;

    public int getId() {
        return id;
    }

    public int getTag() {
        return tag;
    }

    public int getType() {
        return type;
    }

    public int getIndex() {
        return index;
    }

    /**
     * 弹出广告所在的页面 (首页标签的序号)
     */
    public Integer getPage() {
        return page;
    }

    public String getIcon() {
        return icon;
    }

    public String getTheme() {
        return theme;
    }

    public String getUrl() {
        return url;
    }

    public String getLabel() {
        return label;
    }

    public String getDescription() {
        return description;
    }

    public String getKnowledgeId() {
        return knowledgeId;
    }

    public String getCategelogId() {
        return categelogId;
    }

    public Integer getParentId() {
        return parentId;
    }

    public int getIsRandom() {
        return isRandom;
    }

    public int getLocation() {
        return location;
    }
}
