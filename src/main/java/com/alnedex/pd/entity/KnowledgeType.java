/*
 * Holds one knowledge category as public fields: ids, text, picture, theme colour and a list of
 * recent articles.
 */
package com.alnedex.pd.entity;

import java.io.Serializable;
import java.util.List;

/**
 * 一个知识分类 (合集)：id 是分类，subId 是其下的子分类；lastArticles 是最新的几篇文章
 */
public class KnowledgeType implements Serializable {

    public String              id;
    public String              subId;
    public String              name;
    public String              description;
    public String              picUrl;
    /** 主题色，不带 "#" 的 RRGGBB */
    public String              color;
    public List<KnowledgeInfo> lastArticles;
}
