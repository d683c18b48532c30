/*
 * Profile-completion step for the diabetes type, chosen on one wheel. afterView loads the
 * dictionary table keyed "11" when the current user's gender is 1 and "10" otherwise. It shows
 * each value with its key as alias and selects the patient's stored type. go2Next reads the
 * selected alias as the numeric type, derives the diagnosis flag from mPatient and sends both. On
 * request_0 onSuccess stores the flag and saves locally.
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

/**
 * 完善资料 疾病类型
 */
@EFragment(R.layout.fragment_userinfo_complete_5)
public class UserInfoComplete5Fragment extends UserInfoCompleteBaseFragment {

    @ViewById
    WheelView mWheelViewType;
    WheelViewAdapter mAdapter;
    /**
     * Wheel positions follow this map's iteration order.
     */
    HashMap<Object, String> mDiabetesTypeMap;
    private int mDiabetesType;
    private int isDiagnose;

    @AfterViews
    public void afterView() {
        mAdapter = new ArrayWheelAdapter(activity);
        mWheelViewType.setViewAdapter(mAdapter);

        // Gender is read from mUserUtility's user entity rather than from mPatient.
        if (mUserUtility.getUserEntity().gender == 1) {
            mDiabetesTypeMap = DictionaryUtility_.getInstance_(activity).getHashTableForKey("11");
        } else {
            mDiabetesTypeMap = DictionaryUtility_.getInstance_(activity).getHashTableForKey("10");
        }
        WheelEntity entities[] = new WheelEntity[mDiabetesTypeMap.size()];
        int i = 0;
        for (Map.Entry<Object, String> entry : mDiabetesTypeMap.entrySet()) {
            WheelEntity entity = new WheelEntity(entry.getKey().toString(), entry.getValue(), null);
            entities[i++] = entity;
        }
        mAdapter.updateItems(entities);
        // The second entry is the selection when there is no patient.
        mWheelViewType.setCurrentItem(1);

        if (mPatient == null) {
            return;
        }

        int index;
        // Type 0, meaning none stored, selects the last entry; otherwise type n selects index n-1,
        // so type 2 selects the second entry.
        if (mPatient.getDiabetesTypeByInt() == 0) {
            index = mDiabetesTypeMap.size() - 1;
        } else {
            index = mPatient.getDiabetesTypeByInt() - 1;
        }
        mWheelViewType.setCurrentItem(index);

    }

    /**
     * 提交糖尿病类型和确诊状态
     */
    @Override
    public void go2Next() {
        WheelEntity itemEntity = mAdapter.getItemEntity(mWheelViewType.getCurrentItem());
        // The alias is the dictionary key, so it must parse as an int or a NumberFormatException
        // is thrown.
        mDiabetesType = Integer.parseInt(itemEntity.getAlias());
        // Set before the request so that isDiagnoseByDiabetesType reads the new type; mPatient
        // keeps it even if the request fails.
        mPatient.setDiabetesType(mDiabetesType);
        isDiagnose = mPatient.isDiagnoseByDiabetesType() ? 1 : 0;
        mParams.put("diabetesType", mDiabetesType);
        mParams.put("isDiagnose", isDiagnose);
        updatePatientProfile();
    }

    @Override
    public void onSuccess(EventTypeRequest event) {
        // Local handling runs before super.onSuccess here, the reverse of the other steps.
        switch (event.getTag()){
            case R.id.request_0:
                mPatient.isDiagnose = isDiagnose;
                mUserUtility.updateLocalUser(mPatient);
                break;
        }
        super.onSuccess(event);
    }
}
