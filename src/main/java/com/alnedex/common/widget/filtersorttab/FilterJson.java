package com.alnedex.common.widget.filtersorttab;

/**
 * One choice of a filter list: the label shown, and the name and value it stands for.
 */
public class FilterJson {
    private String label;
    private String name;
    private String value;

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
