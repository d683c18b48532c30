package com.evdetec.patient.adapter;

import android.content.Context;

/**
 * The choice list rows of the app's BaseChooseActivity: the same rows as the py choice list.
 */
public class BaseChooseAdapter extends com.alnedex.py.adapter.BaseChooseAdapter {

    public BaseChooseAdapter(Context context, boolean isSingle) {
        super(context, isSingle);
    }
}
