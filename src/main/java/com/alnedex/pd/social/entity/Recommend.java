/*
 * Holds one recommended user for the home screen (id, name, avatar and reason) behind getters
 * only; nothing in this class sets the fields.
 */
package com.alnedex.pd.social.entity;

/**
 * 首页推荐的一位糖友：头像、名字与推荐理由
 */
public class Recommend {

    private long   userId;
    private String name;
    private String avatar;
    private String recommendReason;

    public String getName() {
        return name;
    }

    public String getAvatar() {
        return avatar;
    }

    public String getRecommendReason() {
        return recommendReason;
    }

    public long getUserId() {
        return userId;
    }
}
