package com.evdetec.patient.activities.pedometer.entity;

/**
 * One row of the step ranking: the user, the day's steps, the coins earned so far, and whether
 * the current user follows them (-1 not followed, 1 followed, 2 mutual).
 */
public class Rank {

    private int userId;
    private String name;
    private String avatar;
    private int steps;
    private double earnings;
    private int isAttention;

    public int getUserId() {
        return userId;
    }

    public String getName() {
        return name;
    }

    public String getAvatar() {
        return avatar;
    }

    public int getSteps() {
        return steps;
    }

    public double getEarnings() {
        return earnings;
    }

    public int getIsAttention() {
        return isAttention;
    }

    public void setIsAttention(int isAttention) {
        this.isAttention = isAttention;
    }
}
