/*
 * Wraps a medication record's drug list, which starts empty, not null.
 */
package com.alnedex.pd.record.content.drug;

import java.util.ArrayList;
import java.util.List;

/**
 * 用药记录的内容：一次用的药 (界面只用第一种)
 */
public class TempDrugContent {

    public List<DrugContent> drugs = new ArrayList<>();
}
