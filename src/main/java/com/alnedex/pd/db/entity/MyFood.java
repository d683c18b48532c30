package com.alnedex.pd.db.entity;

import java.io.Serializable;

/**
 * A food of the user's own food library: sugar (carbohydrate) and heat (kcal) per 100 g.
 */
public class MyFood implements Serializable {

    private static final long serialVersionUID = 1L;

    private long id;
    private String name;
    private String pic;
    private float sugar;
    private float heat;

    public long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getPic() {
        return pic;
    }

    public float getSugar() {
        return sugar;
    }

    public float getHeat() {
        return heat;
    }
}
