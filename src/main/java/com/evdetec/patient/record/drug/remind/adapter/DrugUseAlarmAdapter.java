/*
 * Renders each Rmd reminder row as the name of its first drug, looking that name up in the Drug
 * table through the DAO from the application's session. TAdapter builds DrugUseAlarmHolder
 * instances, calling createViewAndMapHolder to make a row and populateItemView to fill it.
 */
package com.evdetec.patient.record.drug.remind.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.evdetec.patient.R;
import com.evdetec.patient.application.WApplication;
import com.evdetec.patient.record.drug.remind.content.DrugAlarmContent;
import com.evdetec.patient.record.drug.remind.content.TempDrugAlarmContent;
import com.alnedex.common.adapter.TAdapter;
import com.alnedex.common.utility.CommonUtility;
import com.alnedex.pd.db.entity.Drug;
import com.alnedex.pd.db.entity.DrugDao;
import com.alnedex.pd.db.entity.Rmd;

public class DrugUseAlarmAdapter extends TAdapter<Rmd> {
    public DrugDao mDrugDao;

    /**
     * The context must be an Activity whose application is a WApplication; any other context fails
     * the casts.
     */
    public DrugUseAlarmAdapter(Context con) {
        super(con, DrugUseAlarmHolder.class);
        mDrugDao = ((WApplication) ((Activity) con).getApplication()).getDaoSession().getDrugDao();
    }

    class DrugUseAlarmHolder extends ViewHolderObj {
        TextView mTextDrugName;

        @Override
        protected void populateItemView(View convertView, Rmd rmd, int pos) {
            // Unparsable content, an empty drugs list or an unknown drug id leaves the name text
            // empty. Every exception is swallowed, so one bad row cannot break the list.
            mTextDrugName.setText("");
            try{
                TempDrugAlarmContent tempDrugAlarmContent = CommonUtility.JSONObjectUtility.GSON.fromJson(rmd.getContent(), TempDrugAlarmContent.class);
                // Only the first entry is shown, even when the plan holds several drugs.
                DrugAlarmContent drugAlarmContent = tempDrugAlarmContent.drugs.get(0);
                // unique() yields null when no row has this id, which leaves the text empty.
                Drug drug = mDrugDao.queryBuilder().where(DrugDao.Properties.Id.eq(drugAlarmContent.drug_id)).unique();
                if(!CommonUtility.Utility.isNull(drug)){
                    mTextDrugName.setText(drug.getName());
                }
            }catch (Exception e){
                mTextDrugName.setText("");
            }
        }

        @Override
        protected View createViewAndMapHolder() {
            View convertView = mInflater.inflate(R.layout.item_drug_type, null);
            mTextDrugName = (TextView) convertView.findViewById(R.id.text_drug_name);
            return convertView;
        }
    }
}
