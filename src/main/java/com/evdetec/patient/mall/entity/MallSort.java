package com.evdetec.patient.mall.entity;

/**
 * The order of a category's goods list: the id of a sort configuration (1 to 4).
 */
public class MallSort {

    private int id;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }
}
