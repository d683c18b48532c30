/*
 * Base activity for this package. After the parent's onCreate, it casts the application context to
 * PYApplication and keeps it in mApplication for subclasses.
 */
package com.alnedex.py;

import android.os.Bundle;

import com.alnedex.pd.activity.PDBaseActivity;
import com.alnedex.py.application.PYApplication;

import org.androidannotations.annotations.EActivity;

@EActivity
public class PYBaseActivity extends PDBaseActivity{

    public PYApplication mApplication;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mApplication = (PYApplication)getApplicationContext();
    }
}
