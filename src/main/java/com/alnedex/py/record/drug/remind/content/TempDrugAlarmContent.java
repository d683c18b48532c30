/*
 * Holds the list of drugs parsed from a reminder's content; the alarm code reads only its first
 * entry.
 */
package com.alnedex.py.record.drug.remind.content;

import java.util.ArrayList;
import java.util.List;

public class TempDrugAlarmContent {
    public List<DrugAlarmContent> drugs = new ArrayList<>();
}
