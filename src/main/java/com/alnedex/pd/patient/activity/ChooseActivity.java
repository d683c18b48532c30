package com.alnedex.pd.patient.activity;

import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.alnedex.common.utility.CommonUtility;
import com.alnedex.pd.R;
import com.alnedex.pd.constants.PDConstants;
import com.alnedex.pd.event.EventTypeEditData;
import com.alnedex.pd.utility.DictionaryUtility_;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.ItemClick;
import org.androidannotations.annotations.ViewById;

/**
 * Choosing from a dictionary (id mDataId: one of DictionaryUtility, or a fixed one of
 * PDConstants): one entry (isSingle, a tap chooses and closes) or several (ticked, then saved with
 * the title bar's button). The entries of mSelectorId ("|"-separated ids) start chosen; an entry
 * of mutexIds stands alone: choosing it clears the others, choosing another clears it.
 * <p>
 * The choice goes back as EventTypeEditData: value is the id chosen, or the ids joined by "|",
 * dataHashTable the dictionary (id to its text). With isNeedUpload it is also saved as the
 * profile field changeKey of mPatient (a single numeric id as a number).
 */
@EActivity(R.layout.activity_pd_choose)
public class ChooseActivity extends UpdateUserInfoBaseActivity {

    @Extra
    String mDataId;
    @Extra
    String mTitle;
    @Extra
    String changeKey;
    @Extra
    String mSelectorId;
    @Extra
    boolean isSingle = true;
    @Extra
    boolean isNeedUpload = true;
    @Extra
    String[] mutexIds;

    @ViewById
    ListView mListChoose;

    /** The dictionary: ids and their texts, in the dictionary's order. */
    private final Hashtable<String, String> mDataHashTable = new Hashtable<String, String>();
    private final List<String> mIds = new ArrayList<String>();
    private final Set<String> mSelectedIds = new LinkedHashSet<String>();
    private ChooseAdapter mAdapter;

    @AfterViews
    void initChoose() {
        initActionBar();
        mActionBar.setNavTitle(mTitle);
        if (!isSingle) {
            mActionBar.setTextNavRight(getString(R.string.pd_patient_save));
        }
        Map<?, String> dict = DictionaryUtility_.getInstance_(activity).getDict(mDataId);
        if (dict.isEmpty()) {
            // The app's fixed dictionaries (e.g. the management styles).
            dict = PDConstants.getDict(mDataId);
        }
        for (Map.Entry<?, String> entry : dict.entrySet()) {
            String id = String.valueOf(entry.getKey());
            mIds.add(id);
            mDataHashTable.put(id, entry.getValue());
        }
        if (!TextUtils.isEmpty(mSelectorId)) {
            for (String id : mSelectorId.split("\\|")) {
                if (mDataHashTable.containsKey(id.trim())) {
                    mSelectedIds.add(id.trim());
                }
            }
        }
        mAdapter = new ChooseAdapter();
        mListChoose.setAdapter(mAdapter);
    }

    @ItemClick(R.id.mListChoose)
    void onChooseItemClick(int position) {
        String id = mIds.get(position);
        if (isSingle) {
            mSelectedIds.clear();
            mSelectedIds.add(id);
            mAdapter.notifyDataSetChanged();
            commit();
            return;
        }
        if (mSelectedIds.contains(id)) {
            mSelectedIds.remove(id);
        } else {
            boolean isMutex = isMutex(id);
            // A standalone entry clears the others; another entry clears the standalone ones.
            for (String selected : new ArrayList<String>(mSelectedIds)) {
                if (isMutex || isMutex(selected)) {
                    mSelectedIds.remove(selected);
                }
            }
            mSelectedIds.add(id);
        }
        mAdapter.notifyDataSetChanged();
    }

    private boolean isMutex(String id) {
        return mutexIds != null && Arrays.asList(mutexIds).contains(id);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (v.getId() == R.id.ll_nav_right && !isSingle) {
            if (mSelectedIds.isEmpty()) {
                CommonUtility.UIUtility.toast(activity, R.string.pd_patient_choose_one);
                return;
            }
            commit();
        }
    }

    /** Hands the choice back (and saves it with isNeedUpload). */
    private void commit() {
        // Chosen ids in the dictionary's order.
        List<String> chosen = new ArrayList<String>();
        for (String id : mIds) {
            if (mSelectedIds.contains(id)) {
                chosen.add(id);
            }
        }
        String value = TextUtils.join("|", chosen);
        EventBus.getDefault().post(new EventTypeEditData(value, mDataHashTable));
        if (isNeedUpload && !TextUtils.isEmpty(changeKey)) {
            Object uploadValue = value;
            if (chosen.size() == 1) {
                try {
                    uploadValue = Integer.parseInt(value);
                } catch (NumberFormatException e) {
                    // Not a number: saved as its text.
                }
            }
            if (isPatientClient) {
                updateUserInfo(changeKey, uploadValue, true);
            } else {
                updatePatientInfo(changeKey, uploadValue, true);
            }
        } else {
            finish();
        }
    }

    /** The dictionary's entries, the chosen ones ticked. */
    private class ChooseAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return mIds.size();
        }

        @Override
        public String getItem(int position) {
            return mIds.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = getLayoutInflater().inflate(R.layout.item_pd_choose, parent, false);
            }
            String id = getItem(position);
            ((TextView) convertView.findViewById(R.id.mTextChooseName)).setText(mDataHashTable.get(id));
            convertView.findViewById(R.id.mImageChooseCheck).setSelected(mSelectedIds.contains(id));
            return convertView;
        }
    }
}
