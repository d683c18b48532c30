/*
 * An activity that lists two screen-lock choices with exactly one of them checked. getData checks
 * row 1 when the "screenLock" preferences hold a string under "screenLockKey", and row 0
 * otherwise. The adapter draws the checkboxes from that index. Tapping row 0 clears those
 * preferences, and tapping row 1 opens the lock setup screen; in both cases the activity then
 * finishes.
 */
package com.evdetec.patient.personal.view;

import android.content.SharedPreferences;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.evdetec.patient.R;
import com.evdetec.patient.WBaseActivity;
import com.alnedex.py.personal.activity.LockSetupActivity_;

import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

/**
 * Description:  屏幕锁解锁方式界面
 */
@EActivity(R.layout.view_personal_signdialog)
public class ScreenSafeDialog extends WBaseActivity {

    /**
     * mData holds the row labels, and mSelect is the index of the checked row. Both are set in
     * getData before the adapter is built.
     */
    private List<Object> mData;
    private int          mSelect;

    @ViewById(R.id.list)
    ListView mList;

    @AfterViews
    void initViews() {
        initActionBar();
        mActionBar.setNavTitle("设置手势密码");
        initData();
    }

    /**
     * Returns true when any string is stored under "screenLockKey" in the "screenLock"
     * preferences. It returns false only when the key is absent.
     */
    private boolean initguslock() {
        SharedPreferences sp = getSharedPreferences("screenLock", 0);
        String            uName = sp.getString("screenLockKey", null);

        if (uName == null) {
            return false;
        } else {
            return true;
        }

    }

    /**
     * getData must run first, because the adapter reads mData and mSelect when it draws rows.
     */
    private void initData() {
        getData();
        mList.setAdapter(new SingleChoiceAdapter(mData));
    }

    private void getData() {
        mData = new ArrayList<>();
        if (initguslock()) {
            mSelect = 1;
        } else {
            mSelect = 0;
        }

        // The label order must match the indexes used in the click handler: 0 means no lock, and 1
        // means the pattern setup.
        mData.add("无");
        mData.add("图案（绘制图案解锁）");

    }


    private class SingleChoiceAdapter extends BaseAdapter {
        /**
         * Holds the same list object that the activity built in getData.
         */
        private List<Object> mData;

        public SingleChoiceAdapter(List<Object> mData) {
            this.mData = mData;
        }

        @Override
        public int getCount() {
            return mData.size();
        }

        @Override
        public Object getItem(int position) {
            return mData.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            convertView = getLayoutInflater().inflate(R.layout.item_personal_choice_single, null);
            TextView tv = (TextView) convertView.findViewById(R.id.text);
            tv.setText(mData.get(position).toString());
            CheckBox cb = (CheckBox) convertView.findViewById(R.id.checkbox);
            if (mSelect == position) {
                cb.setChecked(true);
            } else {
                cb.setChecked(false);
            }
            // The checkbox is made unclickable, so taps reach the row's listener and the check
            // state reflects only mSelect.
            cb.setClickable(false);
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Row 0 clears the whole "screenLock" file and commits at once, so initguslock
                    // returns false the next time this screen opens.
                    if (position == 0) {
                        SharedPreferences sp = getSharedPreferences("screenLock",0);
                        sp.edit().clear().commit();
                    } else if (position == 1) {
                        LockSetupActivity_.intent(activity).start();
                    }
                    // The list is never redrawn after a tap. The activity closes, and the new
                    // state is read only when the screen is opened again.
                    finish();
                }
            });
            return convertView;
        }
    }

}
