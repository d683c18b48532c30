/*
 * Holds an HbA1c record's single value, which the record list shows with a "%" unit.
 */
package com.alnedex.pd.record.content.check;

/**
 * 糖化血红蛋白记录的内容：hba1c 为百分比的数值文字，例如 "6.5"
 */
public class HBAContent {

    public String hba1c;
}
