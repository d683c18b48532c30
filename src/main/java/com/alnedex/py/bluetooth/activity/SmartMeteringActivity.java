/*
 * Inflates the smart metering layout in onCreate and, once the views are bound, sets up the action
 * bar and its title; it keeps no state or handlers of its own.
 */
package com.alnedex.py.bluetooth.activity;

import android.os.Bundle;

import com.alnedex.py.PYBaseActivity;
import com.alnedex.py.R;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;

/**
 * 智能测量
 */
@EActivity
public class SmartMeteringActivity extends PYBaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_smart_metering);
    }

    @AfterViews
    public void afterViews() {
        initActionBar();
        mActionBar.setNavTitle("智能测量");
    }
}
