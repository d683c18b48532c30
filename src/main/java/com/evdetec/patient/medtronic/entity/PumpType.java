package com.evdetec.patient.medtronic.entity;

/**
 * A kind of insulin pump user: the type sent as medtronicUserPumpType, its description and its
 * picture, plain and highlighted (for the user's own type).
 */
public class PumpType {

    private int type;
    private String describe;
    private String pic;
    private String highlightPic;

    public int getType() {
        return type;
    }

    public String getDescribe() {
        return describe;
    }

    public String getPic() {
        return pic;
    }

    public String getHighlightPic() {
        return highlightPic;
    }
}
