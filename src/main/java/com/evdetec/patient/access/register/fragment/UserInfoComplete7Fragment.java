/*
 * Collects the treatment plan as a bit mask from five checkable items and sends it as the profile
 * field treatPlanIdV2. afterView checks the items whose bits are set in the stored treatPlanId,
 * fills mUserinfoComplete7Items in a fixed order and makes mItem1 and mItem4 exclude each other.
 * go2Next ORs the tags of the checked items into mValue and posts it, and onSuccess writes mValue
 * back into the local patient.
 */
package com.evdetec.patient.access.register.fragment;

import com.evdetec.patient.R;
import com.evdetec.patient.mall.view.UserinfoComplete7Item;
import com.alnedex.common.event.EventTypeRequest;
import com.alnedex.common.utility.CommonUtility;

import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;

@EFragment(R.layout.fragment_userinfo_complete_7)
public class UserInfoComplete7Fragment extends UserInfoCompleteBaseFragment implements UserinfoComplete7Item.OnItemChangeListener {
    @ViewById
    UserinfoComplete7Item mItem1, mItem2, mItem4, mItem8, mItem16;
    List<UserinfoComplete7Item> mUserinfoComplete7Items = new ArrayList<UserinfoComplete7Item>();

    private int mValue = 0;

    @AfterViews
    public void afterView() {
        // Each bit of the stored id checks one item: 0x01 mItem1, 0x02 mItem2, 0x04 mItem4, 0x08
        // mItem8, 0x10 mItem16; an id of 9 (binary 01001) checks mItem1 and mItem8.
        if (mPatient != null && mPatient.getTreatPlanId() != 0) {
            int id = mPatient.getTreatPlanId();
            if ((id & 0x01) == 1)
                mItem1.setmIsChecked(true);
            if ((id & 0x02) == 2)
                mItem2.setmIsChecked(true);
            if ((id & 0x04) == 4)
                mItem4.setmIsChecked(true);
            if ((id & 0x08) == 8)
                mItem8.setmIsChecked(true);
            if ((id & 0x10) == 16)
                mItem16.setmIsChecked(true);
        }
        // go2Next scans only this list, so an item left out of it would never be sent.
        mUserinfoComplete7Items.add(mItem1);
        mUserinfoComplete7Items.add(mItem2);
        mUserinfoComplete7Items.add(mItem4);
        mUserinfoComplete7Items.add(mItem8);
        mUserinfoComplete7Items.add(mItem16);
        // mItem1 和 mItem4 只能选其中一个
        mItem1.setOnItemChangeListener(new UserinfoComplete7Item.OnItemChangeListener() {
            @Override
            public void onItemChange(boolean check) {
                UserinfoComplete7Item nextItemType = mItem4;
                // Only checking clears the other item; unchecking mItem1 leaves mItem4 as it is.
                if (check)
                    nextItemType.setmIsChecked(false);
            }
        });
        // mItem1 和 mItem4 只能选其中一个
        mItem4.setOnItemChangeListener(new UserinfoComplete7Item.OnItemChangeListener() {
            @Override
            public void onItemChange(boolean check) {
                if (check) {
                    mItem1.setmIsChecked(false);
                }
            }
        });
        // The other three items report to this fragment's empty onItemChange, so any combination
        // of them can be checked.
        mItem2.setOnItemChangeListener(this);
        mItem8.setOnItemChangeListener(this);
        mItem16.setOnItemChangeListener(this);
    }

    @Override
    public void go2Next() {
        List<Integer> checkValue = new ArrayList<>();
        // Each checked item adds its view tag parsed as an integer, so every tag must be a numeric
        // string or parseInt throws.
        for (UserinfoComplete7Item userinfoComplete7Item : mUserinfoComplete7Items) {
            if (userinfoComplete7Item.getIsChecked())
                checkValue.add(Integer.parseInt(userinfoComplete7Item.getTag().toString()));
        }
        int chooseNum = checkValue.size();
        // With nothing checked, only a toast appears and no request is made.
        if (chooseNum == 0) {
            CommonUtility.UIUtility.toast(activity, "请选择");
        } else {
            if (chooseNum == 1)
                mValue = checkValue.get(0);
            else
                for (int i = 0; i < chooseNum - 1; i++) {
                    // The loop ORs each next entry into mValue: if the checked tags are 2, 8 and
                    // 16, it yields 2 | 8 = 10, then 10 | 16 = 26.
                    if (i == 0)
                        mValue = checkValue.get(i);
                    mValue = mValue | checkValue.get(i + 1);
                }
            mParams.put("treatPlanIdV2", mValue);
            updatePatientProfile();
        }
    }


    @Override
    public void onSuccess(EventTypeRequest event) {
        super.onSuccess(event);
        switch (event.getTag()) {
            case R.id.request_0:
                // Nothing but go2Next assigns mValue, so it still holds the mask that was sent.
                mPatient.setTreatPlanId(mValue);
                mUserUtility.updateLocalUser(mPatient);
                break;
            default:
                break;
        }
    }

    /**
     * Shared listener for mItem2, mItem8 and mItem16; it does nothing, so those items have no
     * effect on each other.
     */
    @Override
    public void onItemChange(boolean check) {
    }
}
