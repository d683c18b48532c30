/*
 * Serializable goal configuration holding an id, three tip texts and the scheme list whose first
 * entry the result screen shows.
 */
package com.evdetec.patient.sugargoal.entity;

import java.io.Serializable;
import java.util.ArrayList;

public class Config
        implements Serializable {
    public int                  id;
    public String               targetTips;     //所有益处
    public String               guideTips;      //所有指导
    public String               knowledgeTips;  //所知
    public ArrayList<Schemes>   schemes;
}
