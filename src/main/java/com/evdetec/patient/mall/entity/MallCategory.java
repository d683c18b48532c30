package com.evdetec.patient.mall.entity;

import java.io.Serializable;

/**
 * A goods category of the mall (a tab of the mall home page).
 */
public class MallCategory implements Serializable {

    private static final long serialVersionUID = 1L;

    private int id;
    private String title;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
