/*
 * Declares two int intent extras, mFromTipType and mIndexID, on top of PYBaseActivity, and adds no
 * behavior.
 */
package com.alnedex.py;

import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;

@EActivity
public class PYMainActivity extends PYBaseActivity {

    @Extra
    public int mFromTipType;
    @Extra
    public int mIndexID;
}
