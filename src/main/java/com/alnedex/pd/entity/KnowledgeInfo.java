/*
 * Holds one article, mostly as public text fields. Counts and articleType are strings, so
 * arithmetic needs parsing first. Times are longs that are formatted on demand with Joda DateTime;
 * the publish time treats 0 as absent, while the create time does not.
 */
package com.alnedex.pd.entity;

import org.joda.time.DateTime;

import java.io.Serializable;
import java.util.List;

/**
 * 一篇文章。计数 (阅读、点赞、评论) 是数字文字；articleType：1 图文，2 视频，3 音频。
 */
public class KnowledgeInfo implements Serializable {

    public String    id;
    public String    title;
    public String    excerpt;
    public String    picUrl;
    public String    picUrlSmall;
    public String    articleUrl;
    /**
     * A String, not an int, so compare against "1", "2" or "3".
     */
    public String    articleType;
    public String    categoryId;
    public String    categoryName;
    /** 推荐这篇文章的医生名 */
    public String    doctor;
    /**
     * Text counts; parse them before doing any arithmetic, such as adding one for a like.
     */
    public String    readCount;
    public String    appreciateCount;
    public String    commentCount;
    public boolean   isAppreciated;
    public boolean   isBookmarked;
    /** 搜索结果里该类文章的第一篇 */
    public boolean   isFirst;
    /** 1 为热门 */
    public int       isHot;
    public long      receiveTime;
    public List<Tag> tags;
    private long     publishTime;
    private long     createTime;
    /** 我的文章里：1 医生推荐，2 我收藏的 */
    private int      collectType;

    public String getPicUrl() {
        return picUrl;
    }

    public String getAppreciateCount() {
        return appreciateCount;
    }

    /**
     * Store the new count as text, for example "13" after a like on "12".
     */
    public void setAppreciateCount(String appreciateCount) {
        this.appreciateCount = appreciateCount;
    }

    public long getPublishTime() {
        return publishTime;
    }

    /**
     * 发布时间，按 pattern 格式化；没有发布时间时为 "0"
     */
    public String getPublishTime(String pattern) {
        // A zero time returns the literal "0" instead of a date. Any other value is read as epoch
        // milliseconds by DateTime in the default time zone and then formatted with pattern.
        return publishTime == 0 ? "0" : new DateTime(publishTime).toString(pattern);
    }

    public String getCreateTime(String pattern) {
        // Unlike getPublishTime there is no zero check, so 0 is formatted as the epoch instant in
        // the default time zone.
        return new DateTime(createTime).toString(pattern);
    }

    public int getCollectType() {
        return collectType;
    }

    /**
     * 文章的一个标签
     */
    public static class Tag implements Serializable {

        public String tag;
    }
}
