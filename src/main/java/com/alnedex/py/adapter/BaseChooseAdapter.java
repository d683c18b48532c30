package com.alnedex.py.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.alnedex.common.adapter.TAdapter;
import com.alnedex.py.R;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Rows of a choice list: one key-to-label entry per row, with a mark on the chosen ones. In single
 * mode a click moves the choice to the clicked key; otherwise a click toggles it. Keys are compared
 * by their text, so a selection given as strings matches keys of any type.
 */
public class BaseChooseAdapter extends TAdapter<Map.Entry<Object, String>> {

    private boolean mIsSingle;
    /** Text of the chosen keys. */
    private Set<String> mSelected = new LinkedHashSet<>();

    public BaseChooseAdapter(Context context, boolean isSingle) {
        super(context, ViewHolderChoose.class);
        mIsSingle = isSingle;
    }

    /**
     * Shows the entries with the keys in select (may be null) chosen.
     */
    public void updateData(List<Map.Entry<Object, String>> list, String[] select) {
        mSelected.clear();
        if (select != null) {
            for (String key : select) {
                mSelected.add(key);
                if (mIsSingle) {
                    break;
                }
            }
        }
        updateData(list);
    }

    /**
     * A click on the row of key.
     */
    public void updateData(Object key) {
        String text = String.valueOf(key);
        if (mIsSingle) {
            mSelected.clear();
            mSelected.add(text);
        } else if (!mSelected.remove(text)) {
            mSelected.add(text);
        }
        notifyDataSetChanged();
    }

    /** The chosen keys, in row order. */
    public String[] getResult() {
        List<String> keys = new ArrayList<>();
        for (Map.Entry<Object, String> entry : chosenEntries()) {
            keys.add(String.valueOf(entry.getKey()));
        }
        return keys.toArray(new String[keys.size()]);
    }

    /** The labels of the chosen keys, in the same order as getResult. */
    public String[] getValue() {
        List<String> values = new ArrayList<>();
        for (Map.Entry<Object, String> entry : chosenEntries()) {
            values.add(entry.getValue());
        }
        return values.toArray(new String[values.size()]);
    }

    private List<Map.Entry<Object, String>> chosenEntries() {
        List<Map.Entry<Object, String>> chosen = new ArrayList<>();
        if (_dataEntries != null) {
            for (Map.Entry<Object, String> entry : _dataEntries) {
                if (mSelected.contains(String.valueOf(entry.getKey()))) {
                    chosen.add(entry);
                }
            }
        }
        return chosen;
    }

    public class ViewHolderChoose extends ViewHolderObj {
        TextView mTextName;
        ImageView mImageCheck;

        @Override
        protected void populateItemView(View convertView, Map.Entry<Object, String> entry, int position) {
            mTextName.setText(entry.getValue());
            boolean chosen = mSelected.contains(String.valueOf(entry.getKey()));
            mImageCheck.setImageResource(chosen ? R.drawable.icon_check_selected : R.drawable.icon_check_selector);
        }

        @Override
        protected View createViewAndMapHolder() {
            View view = mInflater.inflate(R.layout.item_base_choose, null);
            mTextName = (TextView) view.findViewById(R.id.text_choose_name);
            mImageCheck = (ImageView) view.findViewById(R.id.image_choose_check);
            return view;
        }
    }
}
