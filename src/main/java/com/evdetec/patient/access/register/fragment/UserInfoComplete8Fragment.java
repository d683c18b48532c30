/*
 * Lets the user choose an occupation on a single wheel filled from a dictionary table and sends
 * the chosen key as the profile field jobType. afterView turns each dictionary entry into a
 * WheelEntity whose alias is the key and whose label is the value, then selects the patient's
 * stored job if there is one. go2Next reads the alias at the current wheel position, and onSuccess
 * stores it in the local patient before the base class advances.
 */
package com.evdetec.patient.access.register.fragment;

import com.evdetec.patient.R;
import com.alnedex.common.event.EventTypeRequest;
import com.alnedex.common.widget.wheel.WheelView;
import com.alnedex.common.widget.wheel.adapter.ArrayWheelAdapter;
import com.alnedex.common.widget.wheel.adapter.WheelViewAdapter;
import com.alnedex.common.widget.wheel.bean.WheelEntity;
import com.alnedex.pd.utility.DictionaryUtility_;

import java.util.HashMap;
import java.util.Map;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;

@EFragment(R.layout.fragment_userinfo_complete_8)
public class UserInfoComplete8Fragment extends UserInfoCompleteBaseFragment {
    @ViewById
    WheelView mWheelViewType;
    WheelViewAdapter mAdapter;
    HashMap<Object, String> mTypeMap;
    private int mJobType;

    @AfterViews
    public void afterView() {
        mAdapter = new ArrayWheelAdapter(activity);
        mWheelViewType.setViewAdapter(mAdapter);

        mTypeMap = DictionaryUtility_.getInstance_(activity).getHashTableForKey("19"); // 职业id
        // The array size equals the map size, so each entry fills one slot; the wheel order
        // follows HashMap iteration order, not key order.
        WheelEntity[] entities = new WheelEntity[mTypeMap.size()];

        int i = 0;
        for (Map.Entry<Object, String> entry : mTypeMap.entrySet()) {
            WheelEntity entity = new WheelEntity(entry.getKey().toString(), entry.getValue(), null);
            entities[i] = entity;
            ++i;
        }
        mAdapter.updateItems(entities);
        // Without a stored job, the wheel rests on its second entry.
        mWheelViewType.setCurrentItem(1);

        if (mPatient != null && mPatient.getJobType() != 0) {
            // The stored jobType is matched against each entry's alias (the dictionary key) to
            // find its wheel position.
            String jobKey = String.valueOf(mPatient.getJobType());
            // If no alias matches, the wheel stays on the default position set above.
            for (int index = 0; index < entities.length; ++index) {
                if (jobKey.equals(entities[index].getAlias())) {
                    mWheelViewType.setCurrentItem(index);
                    break;
                }
            }
        }
    }

    @Override
    public void go2Next() {
        WheelEntity itemEntity = mAdapter.getItemEntity(mWheelViewType.getCurrentItem());
        // parseInt needs the dictionary key to be numeric; this is the same alias that afterView
        // compares with the stored jobType.
        mJobType = Integer.parseInt(itemEntity.getAlias());
        mParams.put("jobType", mJobType);
        updatePatientProfile();
    }

    @Override
    public void onSuccess(EventTypeRequest event) {
        // The local update runs before super.onSuccess, whose request_0 branch moves on to the
        // next page.
        switch (event.getTag()) {
            case R.id.request_0:
                mPatient.setJobType(mJobType);
                mUserUtility.updateLocalUser(mPatient);
                break;
            default:
                break;
        }
        super.onSuccess(event);
    }
}
