/*
 * Shows Notes rows, each with a check box, and keeps the ticked Notes in a map so the caller can
 * read the choice back as joined text or as ids. Each time a row is bound, the view holder sets
 * its box from that map. It also attaches the box to the row view and the Notes to the box. The
 * one shared click listener follows that chain from the clicked row, flips the box, and adds or
 * removes the Notes in the map. Because the selection lives in the adapter rather than in recycled
 * views, it survives scrolling.
 */
package com.evdetec.patient.record.phrases.adapter;

import android.content.Context;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.evdetec.patient.R;
import com.alnedex.common.adapter.TAdapter;
import com.alnedex.common.utility.CommonUtility;
import com.alnedex.pd.db.entity.Notes;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public class PhrasesListAdapter extends TAdapter<Notes> {
    /**
     * Only ticked Notes are kept as keys, and unticking removes the key, so size() is the number
     * of selected rows; lookup depends on Notes equals and hashCode.
     */
    private HashMap<Notes, Boolean> mCheckedHashmap = new HashMap<Notes, Boolean>();

    public PhrasesListAdapter(Context context) {
        super(context, PhrasesViewHolder.class);
    }

    class PhrasesViewHolder extends ViewHolderObj {
        CheckBox mCheckBox;
        TextView mTextStatement;

        @Override
        protected View createViewAndMapHolder() {
            View view = mInflater.inflate(R.layout.item_phrases, null);
            mCheckBox = (CheckBox) view.findViewById(R.id.check_statement);
            mTextStatement = (TextView) view.findViewById(R.id.text_statement);
            return view;
        }

        @Override
        protected void populateItemView(View convertView, Notes mObj, int position) {
            // Row views are reused for other items, so the box is reset on every bind; a missing
            // key gives null and counts as unchecked.
            Boolean isCheck = mCheckedHashmap.get(mObj);
            if (!CommonUtility.Utility.isNull(isCheck) && isCheck) {
                mCheckBox.setChecked(true);
            } else {
                mCheckBox.setChecked(false);
            }
            mTextStatement.setText(mObj.getValue());
            // Builds the chain row view -> check box -> Notes that the listener reads back in the
            // same order.
            CommonUtility.UIUtility.setObj2View(mCheckBox, mObj);
            CommonUtility.UIUtility.setObj2View(convertView, mCheckBox);
            convertView.setOnClickListener(listener);
        }

    }

    private View.OnClickListener listener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // The whole row is clickable, so the box is flipped by hand here, and its new state
            // decides between put and remove.
            CheckBox checkBox = (CheckBox) CommonUtility.UIUtility.getObjFromView(view);
            checkBox.setChecked(!checkBox.isChecked());
            boolean isChecked = checkBox.isChecked();
            Notes notes = (Notes) CommonUtility.UIUtility.getObjFromView(checkBox);
            if (isChecked) {
                mCheckedHashmap.put(notes, true);
            } else {
                mCheckedHashmap.remove(notes);
            }
        }
    };

    /**
     * Returns null when nothing is selected. Otherwise the values are joined with a full-width
     * comma in HashMap iteration order, not list order.
     */
    public String getSelectedValues() {
        String selectedValues = null;
        if (mCheckedHashmap.size() > 0) {
            StringBuilder ids = new StringBuilder();
            Iterator<Notes> iterator = mCheckedHashmap.keySet().iterator();
            Notes notes;
            while (iterator.hasNext()) {
                notes = iterator.next();
                ids.append(notes.getValue()).append("，");
            }
            // Drops the one trailing separator, for example "A，B，" becomes "A，B".
            selectedValues = ids.substring(0, ids.length() - 1);
        }
        return selectedValues;
    }

    /**
     * Never returns null; with no selection the list is empty. The order follows map iteration.
     */
    public List<Long> getSelectedIds() {
        List<Long> ids = new ArrayList<>();
        if (mCheckedHashmap.size() > 0) {
            Iterator<Notes> iterator = mCheckedHashmap.keySet().iterator();
            Notes notes;
            while (iterator.hasNext()) {
                notes = iterator.next();
                ids.add(notes.get_id());
            }
        }
        return ids;
    }
}
