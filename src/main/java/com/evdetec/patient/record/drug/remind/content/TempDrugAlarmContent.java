/*
 * Top-level Gson shape of an Rmd's content JSON; drugs stays empty when the key is absent.
 */
package com.evdetec.patient.record.drug.remind.content;

import java.util.ArrayList;
import java.util.List;

public class TempDrugAlarmContent {
    public List<DrugAlarmContent> drugs = new ArrayList<DrugAlarmContent>();
}
