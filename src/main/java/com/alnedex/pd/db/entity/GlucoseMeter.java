package com.alnedex.pd.db.entity;

import java.io.Serializable;

/**
 * A glucose meter model that a confidant box can be bound to, as the server lists it. An id of
 * -1 marks a cancelled choice.
 */
public class GlucoseMeter implements Serializable {

    private static final long serialVersionUID = 1L;

    private int id;
    /** Model name shown to the user. */
    private String cname;
    /** Model type the box is bound with. */
    private String glucoseMeterType;
    /** Picture address. */
    public String pic;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getCname() {
        return cname;
    }

    public String getGlucoseMeterType() {
        return glucoseMeterType;
    }

    public String getPic() {
        return pic;
    }
}
