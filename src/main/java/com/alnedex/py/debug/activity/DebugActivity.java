package com.alnedex.py.debug.activity;

import com.alnedex.pd.debug.DebugBaseActivity;

import org.androidannotations.annotations.EActivity;

/**
 * 功能调试
 */
@EActivity
public class DebugActivity extends DebugBaseActivity {

}
