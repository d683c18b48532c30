/*
 * Event payload for an article action that carries the action kind, an article id, and either an
 * int value or a boolean flag. Which of the last two is set depends on the constructor used; the
 * other keeps its Java default of 0 or false.
 */
package com.evdetec.patient.article.event;

import com.alnedex.common.event.EventType;

public class EventTypeArticle extends EventType {
    public enum ArticleEventType {
        FAV, ZAN, READ, BIBI;
    }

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

    public ArticleEventType actionType;
    public String           id;
    public int              value;
    public boolean          isFav;
}
