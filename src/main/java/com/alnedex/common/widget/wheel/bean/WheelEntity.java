package com.alnedex.common.widget.wheel.bean;

/**
 * One item on a wheel: the text it shows, a key (alias) for the caller and any object it stands
 * for.
 */
public class WheelEntity {
    private String alias;
    private String text;
    private Object object;

    public WheelEntity(String alias, String text) {
        this(alias, text, null);
    }

    public WheelEntity(String alias, String text, Object object) {
        this.alias = alias;
        this.text = text;
        this.object = object;
    }

    public String getAlias() {
        return alias;
    }

    public void setAlias(String alias) {
        this.alias = alias;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public Object getObject() {
        return object;
    }

    public void setObject(Object object) {
        this.object = object;
    }

    @Override
    public String toString() {
        return text;
    }
}
