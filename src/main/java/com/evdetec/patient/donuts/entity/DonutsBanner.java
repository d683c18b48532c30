/*
 * One banner entry from the banner request; tag selects the click report, type selects the target
 * screen, and index is set by the header view.
 */
package com.evdetec.patient.donuts.entity;

public class DonutsBanner {
    public int    id;
    public int    isPublished;
    public int    type;
    public int    tag;
    public String knowledgeId;
    public String icon;
    public int    index;
    public long   lastModifyTime;
    public long   createTime;
    public float  recommandLevel;
    public String url;
    public String description;
    public String theme;
    public String categelogId;
}
