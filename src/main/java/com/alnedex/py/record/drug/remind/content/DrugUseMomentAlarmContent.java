/*
 * One intake moment and its dose, serializable so drug alarm intents can carry it as an extra.
 */
package com.alnedex.py.record.drug.remind.content;

import java.io.Serializable;

public class DrugUseMomentAlarmContent implements Serializable{
    public String moment;//服用时间
    public String drug_dose = "1.0";//药品剂量

}
