/*
 * List adapter for Notes rows, each with a checkbox. Checked rows are tracked in a map keyed by
 * the Notes object, so a recycled row view shows the right state when the list is redrawn. A row
 * click toggles its checkbox and updates the map, and getSelectedValues and getSelectedIds build
 * their results from that map.
 */
package com.alnedex.py.record.phrases.adapter;

import android.content.Context;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.alnedex.common.adapter.TAdapter;
import com.alnedex.common.utility.CommonUtility;
import com.alnedex.pd.db.entity.Notes;
import com.alnedex.py.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

public class PhrasesListAdapter extends TAdapter<Notes> {

    /**
     * Only checked notes are stored, always with true, and unchecking removes the entry, so the
     * size equals the number of checked rows. After a requery, old entries match new row objects
     * only if Notes defines equals and hashCode.
     */
    private HashMap<Notes, Boolean> mCheckedHashmap = new HashMap<>();
    private View.OnClickListener listener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // populateItemView attaches the CheckBox to the row view and the Notes to the
            // CheckBox, so this chain recovers the clicked row's note.
            CheckBox checkBox = (CheckBox) CommonUtility.UIUtility.getObjFromView(v);
            checkBox.setChecked(!checkBox.isChecked());
            boolean checked = checkBox.isChecked();
            Notes note = (Notes) CommonUtility.UIUtility.getObjFromView(checkBox);
            if (checked) {
                mCheckedHashmap.put(note, true);
            } else {
                mCheckedHashmap.remove(note);
            }
        }
    };

    public PhrasesListAdapter(Context con) {
        super(con, PhrasesViewHolder.class);
    }

    /**
     * Appends each checked value followed by a full-width comma, then drops the last character;
     * e.g. "A，B，" becomes "A，B". Order follows the map's iteration, not list order, and the result
     * is null when nothing is checked.
     */
    public String getSelectedValues() {
        String selectedText = null;
        int size = mCheckedHashmap.size();
        if (size > 0) {
            StringBuilder builder = new StringBuilder();
            Set<Notes> notes = mCheckedHashmap.keySet();
            for (Notes note : notes) {
                builder.append(note.getValue()).append("，");
            }

            int lengthOfSelected = builder.length();
            selectedText = builder.substring(0, lengthOfSelected - 1);
        }
        return selectedText;
    }

    /**
     * Returns an empty list, never null, when nothing is checked; the delete screen tests its
     * size.
     */
    public List<Long> getSelectedIds() {
        List<Long> ids = new ArrayList<>();

        if (mCheckedHashmap.size() > 0) {
            Set<Notes> notes = mCheckedHashmap.keySet();
            for (Notes note : notes) {
                ids.add(note.get_id());
            }

        }

        return ids;
    }

    public class PhrasesViewHolder extends ViewHolderObj {
        CheckBox mCheckBox;
        TextView mTextStatement;//常用语叙述

        @Override
        protected void populateItemView(View convertView, Notes notes, int position) {
            /* 由于此界面的checkbox需要手动点击,，所以对其选中状态进行记录.在notifyDataSetChanged()重新加载数据时候，还能保持选中状态.
               而此时view还没有存数据，所以不能通过此item对象getText获取选中状态检查*/
            Boolean isCheck = mCheckedHashmap.get(notes);
            // A null lookup means the note has never been checked, so a reused view must be
            // cleared explicitly.
            if (CommonUtility.Utility.isNull(isCheck)) {
                mCheckBox.setChecked(false);
            } else if (isCheck) {
                mCheckBox.setChecked(true);
            } else {
                mCheckBox.setChecked(false);
            }
            mTextStatement.setText(notes.getValue());
            CommonUtility.UIUtility.setObj2View(mCheckBox, notes);//用于当列表刷新的时让checkbox处于正确状态
            CommonUtility.UIUtility.setObj2View(convertView, mCheckBox);
            // The listener is shared by every row and finds its row's data through the objects
            // attached above.
            convertView.setOnClickListener(listener);
        }

        @Override
        protected View createViewAndMapHolder() {
            // Inflated with no parent; the row is attached by the ListView.
            View view = mInflater.inflate(R.layout.item_phrases, null);
            mCheckBox = (CheckBox) view.findViewById(R.id.check_statement);
            mTextStatement = (TextView) view.findViewById(R.id.text_statement);
            return view;
        }
    }
}
