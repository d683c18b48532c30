package com.alnedex.py.record.drug.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.alnedex.common.adapter.TAdapter;
import com.alnedex.common.utility.CommonUtility;
import com.alnedex.pd.db.entity.Medicine;
import com.alnedex.pd.db.entity.MedicineDao;
import com.alnedex.pd.db.entity.Rmd;
import com.alnedex.pd.remind.content.drug.DrugAlarmContent;
import com.alnedex.pd.remind.content.drug.TempDrugAlarmContent;
import com.alnedex.py.R;
import com.alnedex.py.application.PYApplication;

/**
 * 用药提醒适配器
 */
public class DrugUseAlarmAdapter extends TAdapter<Rmd> {
    /**
     * Used for one lookup per row, each time populateItemView runs.
     */
    public MedicineDao mDrugDao;

    public DrugUseAlarmAdapter(Context context) {
        super(context, DrugUseAlarmHolder.class);
        // The context must be an Activity whose application is a PYApplication, or these casts
        // throw ClassCastException.
        PYApplication application = (PYApplication) ((Activity) context).getApplication();
        mDrugDao = application.getDaoSession().getMedicineDao();
    }

    public class DrugUseAlarmHolder extends ViewHolderObj {
        TextView mTextDrugName;

        @Override
        protected void populateItemView(View convertView, Rmd item, int position) {
            mTextDrugName.setText("");
            try {
                // A row's content holds a JSON list of drugs, and only the first one is shown. Any
                // exception stops the row and leaves the name empty.
                TempDrugAlarmContent drugAlarmContent = CommonUtility.JSONObjectUtility.GSON.fromJson(item.getContent(), TempDrugAlarmContent.class);
                //TODO 可能多条还是只取第一条？
                DrugAlarmContent content = drugAlarmContent.drugs.get(0);
                // If no Medicine has this id, unique() returns null and the name text stays empty.
                Medicine drug = mDrugDao.queryBuilder().where(MedicineDao.Properties.Id.eq(content.drug_id)).unique();
                if (!CommonUtility.Utility.isNull(drug)) {
                    mTextDrugName.setText(drug.getName());
                }
            } catch (Exception e) {
                mTextDrugName.setText("");
            }
        }

        @Override
        protected View createViewAndMapHolder() {
            View convertView = mInflater.inflate(R.layout.item_drug_type, null);
            mTextDrugName = ((TextView) convertView.findViewById(R.id.text_drug_name));
            return convertView;
        }
    }
}
