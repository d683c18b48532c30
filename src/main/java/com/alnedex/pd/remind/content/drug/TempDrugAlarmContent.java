/*
 * Wraps the drug reminders in a list that starts empty rather than null.
 */
package com.alnedex.pd.remind.content.drug;

import java.util.ArrayList;
import java.util.List;

/**
 * 用药提醒的内容 (Rmd.content)：提醒的药品，界面只用第一种
 */
public class TempDrugAlarmContent {

    public List<DrugAlarmContent> drugs = new ArrayList<>();
}
