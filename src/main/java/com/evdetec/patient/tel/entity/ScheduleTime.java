/*
 * Serializable value object for one bookable schedule slot, built with setters or from the
 * service_schedule response list in YuYueTimeDialogFragment. isOrdered turns the numeric ordered
 * code into the taken/free flag used by the grid and by click handling.
 */
package com.evdetec.patient.tel.entity;

import java.io.Serializable;

public class ScheduleTime implements Serializable{

    private int id;
    private int doctorUserId;
    /**
     * Shown as the cell text and appended after the selected date when a slot is picked.
     */
    private String startTime;
    private String endTime;
    private int dayOfWeek;
    private int pointType;
    /**
     * Numeric booking code, where only 1 and 3 count as taken and any other value, including the
     * default 0, counts as free.
     */
    private int ordered;

    /**
     * Used with -1 to build padding entries that show nothing and can't be picked.
     */
    public ScheduleTime(int id) {
        this.id = id;
    }

    /**
     * Leaves ints at 0 and strings at null until the setters fill them.
     */
    public ScheduleTime(){}

    public void setId(int id) {
        this.id = id;
    }

    public void setDoctorUserId(int doctorUserId) {
        this.doctorUserId = doctorUserId;
    }

    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }

    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }

    public void setDayOfWeek(int dayOfWeek) {
        this.dayOfWeek = dayOfWeek;
    }

    public void setPointType(int pointType) {
        this.pointType = pointType;
    }

    public void setOrdered(int ordered) {
        this.ordered = ordered;
    }

    public int getId() {
        return id;
    }

    public int getDoctorUserId() {
        return doctorUserId;
    }

    public String getStartTime() {
        return startTime;
    }

    public String getEndTime() {
        return endTime;
    }

    public int getDayOfWeek() {
        return dayOfWeek;
    }

    public int getPointType() {
        return pointType;
    }

    public int getOrdered() {
        return ordered;
    }

    public boolean isOrdered(){
        return ordered == 1 || ordered == 3;
    }

}
