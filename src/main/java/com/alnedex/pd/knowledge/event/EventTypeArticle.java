/*
 * An EventBus-style message about one article's counters or favourite state. Whichever constructor
 * is used, the field it does not set keeps its default: isFav stays false after the int
 * constructor, and value stays 0 after the boolean one.
 */
package com.alnedex.pd.knowledge.event;

import com.alnedex.common.event.EventType;

/**
 * 文章的收藏、点赞、阅读、评论数有变化。int 的构造只设 value，boolean 的构造只设 isFav
 */
public class EventTypeArticle extends EventType {

    public enum ArticleEventType {
        FAV, ZAN, READ, BIBI;
    }

    public ArticleEventType actionType;
    public String           id;
    public int              value;
    public boolean          isFav;

    public EventTypeArticle(ArticleEventType type, String id, int value) {
        this.actionType = type;
        this.id = id;
        this.value = value;
    }

    public EventTypeArticle(ArticleEventType type, String id, boolean value) {
        this.actionType = type;
        this.id = id;
        this.isFav = value;
    }
}
