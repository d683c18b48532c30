/*
 * Shows every kind of the enabled groups as one flat list, with each group's heading kind
 * unindented and the others indented, and the visible medicines of the selected kind beside it.
 * mTypes and mTypeGroups are filled together in group order before the adapters are built.
 * selectType re-queries the medicine table whenever a kind is tapped. Tapping a medicine, or
 * typing a name, builds a Medicine and hands it to choose, which posts it on the default EventBus
 * and closes the screen.
 */
package com.alnedex.pd.drug.activity;

import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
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
import org.androidannotations.annotations.ViewById;

import java.util.ArrayList;
import java.util.List;

import de.greenrobot.event.EventBus;

/**
 * Chooses a medicine from the local medicine library: the kinds on the left (the groups 降糖药,
 * 降压药, 降脂药, 胰岛素 unless isShowInsulin is false, 其它, each followed by its sub-kinds), the
 * chosen kind's medicines on the right; a medicine not in the library can be typed in (it belongs
 * to the chosen kind's group). The choice is posted as an EventTypeDrug (the Medicine) and the
 * screen closes.
 */
@EActivity(R.layout.activity_pd_drug_type)
public class DrugTypeActivity extends PDBaseActivity {

    /** Whether the insulin kinds are offered. */
    @Extra
    public boolean isShowInsulin = true;

    @ViewById
    public ListView mListType, mListMedicine;
    @ViewById
    public EditText mEditOther;
    @ViewById
    public TextView mTextEmpty;

    /**
     * Parallel to mTypeGroups: an index names the same kind in both lists, and mSelectedType is
     * such an index.
     */
    private final List<MedicineType> mTypes = new ArrayList<MedicineType>();
    /** The group (MedicineType.HYPOGLYCEMIC ...) of each kind, by the same index. */
    private final List<Integer> mTypeGroups = new ArrayList<Integer>();
    private final List<Medicine> mMedicines = new ArrayList<Medicine>();
    private int mSelectedType;
    private BaseAdapter mTypeAdapter, mMedicineAdapter;

    @AfterViews
    public void initTypes() {
        initActionBar();
        mActionBar.setNavTitle("选择药品");
        // The order of these calls is the order of the list. When isShowInsulin is false the
        // insulin kinds are never added, so the other kinds follow straight on.
        addGroup(MedicineType.HYPOGLYCEMIC, MedicineType.getHypoglycemicMedicineTypeList(activity));
        addGroup(MedicineType.STEP_DOWN, MedicineType.getStepDownMedicineTypeList(activity));
        addGroup(MedicineType.LIPID, MedicineType.getLipidMedicineTypeList(activity));
        if (isShowInsulin) {
            addGroup(MedicineType.INSULIN, MedicineType.getInsulinMedicineTypeList(activity));
        }
        addGroup(MedicineType.OTHER, MedicineType.getOtherMedicineTypeList(activity));

        mTypeAdapter = new TextAdapter() {
            @Override
            public int getCount() {
                return mTypes.size();
            }

            @Override
            String getText(int position) {
                MedicineType type = mTypes.get(position);
                // A kind whose id equals its group's constant is treated as the group heading and
                // shown as is; every other kind gets two leading spaces. The Long id is compared
                // by value, and a null id is never a heading.
                boolean group = type.getId() != null && type.getId() == mTypeGroups.get(position).longValue();
                return group ? type.getName() : "  " + type.getName();
            }

            @Override
            boolean isSelected(int position) {
                return position == mSelectedType;
            }
        };
        mListType.setAdapter(mTypeAdapter);
        mListType.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                selectType(position);
            }
        });

        mMedicineAdapter = new TextAdapter() {
            @Override
            public int getCount() {
                return mMedicines.size();
            }

            @Override
            String getText(int position) {
                return getMedicineText(mMedicines.get(position));
            }

            @Override
            boolean isSelected(int position) {
                return false;
            }
        };
        mListMedicine.setAdapter(mMedicineAdapter);
        mListMedicine.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                choose(mMedicines.get(position));
            }
        });
        // Opens on the first kind, which fills the medicine list and highlights that row.
        selectType(0);
    }

    private void addGroup(int group, List<MedicineType> types) {
        for (MedicineType type : types) {
            mTypes.add(type);
            mTypeGroups.add(group);
        }
    }

    /** Shows the medicines of the kind at position. */
    private void selectType(int position) {
        mSelectedType = position;
        mMedicines.clear();
        // Lists only medicines of this kind whose IsView equals 1, sorted by name.
        mMedicines.addAll(mApplication.getDaoSession().getMedicineDao().queryBuilder()
                .where(MedicineDao.Properties.Category.eq(mTypes.get(position).getId()), MedicineDao.Properties.IsView.eq(1))
                .orderAsc(MedicineDao.Properties.Name).list());
        // Both adapters are refreshed: the kind list to move the highlight, and the medicine list
        // for its new rows.
        mTypeAdapter.notifyDataSetChanged();
        mMedicineAdapter.notifyDataSetChanged();
        // The empty text shows only when the kind has no visible medicine.
        mTextEmpty.setVisibility(mMedicines.isEmpty() ? View.VISIBLE : View.GONE);
    }

    /** A medicine not in the library, typed in: of the chosen kind's group. */
    @Click
    public void mBtnOther(View view) {
        // The name is trimmed first, so one of only spaces gets the same tip as an empty one.
        String name = CommonUtility.UIUtility.getText(mEditOther).trim();
        if (TextUtils.isEmpty(name)) {
            CommonUtility.DialogUtility.tip(activity, "请输入药品名称");
            return;
        }
        Medicine medicine = new Medicine();
        // The group comes from the selected kind; e.g. with a sub-kind under 降压药 selected, the
        // typed medicine is given MedicineType.STEP_DOWN.
        medicine.setOther(name, mTypeGroups.get(mSelectedType));
        choose(medicine);
    }

    private void choose(Medicine medicine) {
        EventTypeDrug event = new EventTypeDrug();
        event.setObject(medicine);
        // The event carries the Medicine itself, whether a library entry or a typed one; the
        // screen closes right after posting.
        EventBus.getDefault().post(event);
        CommonUtility.UIUtility.hideKeyboard(activity);
        finish();
    }

    /** A medicine's name with its strength, e.g. "二甲双胍 (0.5g)". */
    static String getMedicineText(Medicine medicine) {
        // Package-visible and static so that SelectInsulinDrugActivity labels its rows the same
        // way. With no short strength, only the name is shown.
        return TextUtils.isEmpty(medicine.getShortStrength()) ? medicine.getName()
                : CommonUtility.formatString(medicine.getName(), " (", medicine.getShortStrength(), ")");
    }

    /** A list of one line of text per row, the selected row marked. */
    abstract class TextAdapter extends BaseAdapter {

        /**
         * Each subclass supplies a row's text and whether it is marked, along with its own
         * getCount.
         */
        abstract String getText(int position);

        abstract boolean isSelected(int position);

        @Override
        public Object getItem(int position) {
            return getText(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                // Rows are reused, and the layout's root must be a TextView, since it is cast
                // below.
                convertView = getLayoutInflater().inflate(R.layout.item_pd_drug_text, parent, false);
            }
            TextView text = (TextView) convertView;
            text.setText(getText(position));
            // The selected state drives the row's marking; only the kind adapter, which compares
            // against mSelectedType, ever marks a row.
            text.setSelected(isSelected(position));
            return convertView;
        }
    }
}
