/*
 * Event object that carries one drug-use-moment alarm content and a flag for whether it is being
 * deleted.
 */
package com.alnedex.py.record.drug.remind.event;

import com.alnedex.pd.remind.content.drug.DrugUseMomentAlarmContent;

public class EventTypeDrugUseMoment {

	public DrugUseMomentAlarmContent content;
	public boolean isDel;
}
