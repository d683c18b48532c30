/*
 * Lists one group's medicines from the local library under headings for their kinds. mDrugMethod
 * picks the insulin group, or the oral hypoglycaemic group for any other value. initMedicines
 * builds the mixed mRows list of heading strings and Medicine rows once, and MedicineAdapter
 * renders it with two row types. A tapped medicine, or a typed name given the same group, is
 * posted as the event and the screen closes.
 */
package com.alnedex.pd.drug.activity;

import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.alnedex.common.utility.CommonUtility;
import com.alnedex.pd.R;
import com.alnedex.pd.activity.PDBaseActivity;
import com.alnedex.pd.db.entity.Medicine;
import com.alnedex.pd.db.entity.MedicineDao;
import com.alnedex.pd.db.entity.MedicineType;
import com.alnedex.pd.drug.event.EventTypeDrug;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.ItemClick;
import org.androidannotations.annotations.ViewById;

import java.util.ArrayList;
import java.util.List;

import de.greenrobot.event.EventBus;

/**
 * Chooses a medicine taken one way (mDrugMethod: {@link #METHOD_INJECTION} the insulins,
 * otherwise the oral hypoglycaemic drugs): the group's kinds, each followed by its medicines, and
 * a name to type in for one the library lacks. The choice is posted as an EventTypeDrug (the
 * Medicine) and the screen closes.
 */
@EActivity(R.layout.activity_pd_select_insulin_drug)
public class SelectInsulinDrugActivity extends PDBaseActivity {

    /** How the medicine is taken: by mouth, or injected (insulin). */
    public static final int METHOD_ORAL = 1;
    /**
     * Only METHOD_INJECTION is tested; METHOD_ORAL and any other value pick the oral list.
     */
    public static final int METHOD_INJECTION = 2;

    /**
     * Defaults to injection when the starting intent carries no value.
     */
    @Extra
    public int mDrugMethod = METHOD_INJECTION;

    @ViewById
    public ListView mListMedicine;
    @ViewById
    public EditText mEditOther;

    /** The rows: a kind's name (String) followed by its medicines (Medicine). */
    private final List<Object> mRows = new ArrayList<Object>();
    /**
     * The group given to a typed-in medicine, set along with the list in initMedicines.
     */
    private int mGroup;

    @AfterViews
    public void initMedicines() {
        initActionBar();
        List<MedicineType> types;
        if (mDrugMethod == METHOD_INJECTION) {
            mActionBar.setNavTitle("选择胰岛素");
            mGroup = MedicineType.INSULIN;
            types = MedicineType.getInsulinMedicineTypeList(activity);
        } else {
            mActionBar.setNavTitle("选择口服药");
            mGroup = MedicineType.HYPOGLYCEMIC;
            types = MedicineType.getHypoglycemicMedicineTypeList(activity);
        }
        MedicineDao medicineDao = mApplication.getDaoSession().getMedicineDao();
        for (MedicineType type : types) {
            List<Medicine> medicines = medicineDao.queryBuilder().where(MedicineDao.Properties.Category.eq(type.getId()),
                    MedicineDao.Properties.IsView.eq(1)).orderAsc(MedicineDao.Properties.Name).list();
            // A kind with no visible medicine adds neither a heading nor rows; e.g. kind A with
            // two medicines, B with none and C with one give A, a1, a2, C, c1.
            if (!medicines.isEmpty()) {
                mRows.add(type.getName());
                mRows.addAll(medicines);
            }
        }
        // The adapter is set once, and mRows does not change after this.
        mListMedicine.setAdapter(new MedicineAdapter());
    }

    @ItemClick(R.id.mListMedicine)
    public void onMedicineClick(Object row) {
        // Headings are disabled in the adapter, and this check also keeps a heading String from
        // being chosen.
        if (row instanceof Medicine) {
            choose((Medicine) row);
        }
    }

    /** A medicine the library lacks, typed in. */
    @Click
    public void mBtnOther(View view) {
        String name = CommonUtility.UIUtility.getText(mEditOther).trim();
        if (TextUtils.isEmpty(name)) {
            CommonUtility.DialogUtility.tip(activity, "请输入药品名称");
            return;
        }
        Medicine medicine = new Medicine();
        // Unlike DrugTypeActivity, the group does not depend on a selection; it is the screen's
        // own group.
        medicine.setOther(name, mGroup);
        choose(medicine);
    }

    private void choose(Medicine medicine) {
        EventTypeDrug event = new EventTypeDrug();
        event.setObject(medicine);
        EventBus.getDefault().post(event);
        CommonUtility.UIUtility.hideKeyboard(activity);
        finish();
    }

    private class MedicineAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return mRows.size();
        }

        @Override
        public Object getItem(int position) {
            return mRows.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public int getViewTypeCount() {
            // Two types keep the ListView from recycling a heading view as a medicine row or the
            // reverse; type 0 is a medicine, type 1 a heading.
            return 2;
        }

        @Override
        public int getItemViewType(int position) {
            return mRows.get(position) instanceof Medicine ? 0 : 1;
        }

        @Override
        public boolean isEnabled(int position) {
            // Headings cannot be tapped or highlighted.
            return mRows.get(position) instanceof Medicine;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            Object row = mRows.get(position);
            if (row instanceof Medicine) {
                if (convertView == null) {
                    // The medicine layout's root is the TextView itself, while the heading layout
                    // holds an mTextSection view inside it.
                    convertView = getLayoutInflater().inflate(R.layout.item_pd_drug_text, parent, false);
                }
                ((TextView) convertView).setText(DrugTypeActivity.getMedicineText((Medicine) row));
            } else {
                if (convertView == null) {
                    convertView = getLayoutInflater().inflate(R.layout.item_pd_section_title, parent, false);
                }
                ((TextView) convertView.findViewById(R.id.mTextSection)).setText(String.valueOf(row));
            }
            return convertView;
        }
    }
}
