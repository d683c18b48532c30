/*
 * Serializable so a whole topic can travel as SNSTopicActivity's mSNSTopic extra; its fields are
 * filled by JSON conversion and are only read, through the getters.
 */
package com.alnedex.pd.sns.entity;

import java.io.Serializable;

/**
 * 社区的一个话题：标题、图片与热度 (浏览数)
 */
public class SNSTopic implements Serializable {

    private long   id;
    private String title;
    private String img;
    private int    pageView;

    public long getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getImg() {
        return img;
    }

    public int getPageView() {
        return pageView;
    }
}
