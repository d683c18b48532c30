/*
 * Second profile step: it fills a wheel with diagnosis types from a dictionary chosen by the
 * gender saved in step 1. On Next it stores the selected type's numeric key in the local patient
 * and opens step 3. Each resume and each Next tap is also recorded as a report action.
 */
package com.evdetec.patient.access.register.activity;

import android.view.View;

import com.evdetec.patient.R;
import com.evdetec.patient.WBaseActivity;
import com.evdetec.patient.application.WApplication;
import com.alnedex.common.widget.wheel.WheelView;
import com.alnedex.common.widget.wheel.adapter.ArrayWheelAdapter;
import com.alnedex.common.widget.wheel.adapter.WheelViewAdapter;
import com.alnedex.common.widget.wheel.bean.WheelEntity;
import com.alnedex.pd.application.PDApplication;
import com.alnedex.pd.utility.DictionaryUtility_;
import com.alnedex.report.ActionInfo;

import java.util.HashMap;
import java.util.Map;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_userinfo_complete2)
public class UserInfoComplete2Activity extends WBaseActivity {
    @ViewById
    WheelView mWheelViewType;

    WheelViewAdapter mAdapter;

    /**
     * Maps each dictionary key to its display label. The key becomes the wheel item's alias.
     */
    HashMap<Object, String> mDiabetesType;

    @AfterViews
    void afterViews() {
        initActionBar();
        mActionBar.setNavTitle("确诊类型");

        mAdapter = new ArrayWheelAdapter(activity);
        mWheelViewType.setViewAdapter(mAdapter);

        // Gender 1 loads dictionary "11" and any other value loads "10", so this depends on step 1
        // having saved the gender locally.
        if (mUserUtility.getUserEntity().gender == 1)
            mDiabetesType = DictionaryUtility_.getInstance_(activity).getDict("11");
        else
            mDiabetesType = DictionaryUtility_.getInstance_(activity).getDict("10");
        int i = 0;
        // The array is sized to the map, and items follow HashMap iteration order, which is not
        // the dictionary's own order.
        WheelEntity[] items = new WheelEntity[mDiabetesType.size()];
        for (Map.Entry<Object, String> iter : mDiabetesType.entrySet()) {
            WheelEntity item = new WheelEntity(iter.getKey().toString(), iter.getValue(), null);
            items[i++] = item;
        }
        mAdapter.updateItems(items);

        // Preselects the second wheel position.
        mWheelViewType.setCurrentItem(1);
    }

    @Click
    public void mBtnNext(View v) {
        WheelEntity entity = mAdapter.getItemEntity(mWheelViewType.getCurrentItem());
        // The alias is parsed as an int, so every dictionary key must be numeric text or parseInt
        // throws NumberFormatException.
        mPatient.setDiabetesType(Integer.parseInt(entity.getAlias()));
        // Saved locally before step 3, which sends the type to the server.
        mUserUtility.updateLocalUser(mPatient);
        UserInfoComplete3Activity_.intent(activity).mExtraAction(mExtraAction).start();
        WApplication.mReport.saveOnClick(activity, new ActionInfo("10107", "1001", 294));
    }

    @Override
    protected void onResume() {
        super.onResume();
        PDApplication.mReport.saveOnClick(activity, new ActionInfo("10107", "1000", 88));
    }
}
