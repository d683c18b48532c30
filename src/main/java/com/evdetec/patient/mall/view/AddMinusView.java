/*
 * Bare LinearLayout subclass whose content comes from view_add_minus through the EViewGroup
 * annotation; it adds no behaviour.
 */
package com.evdetec.patient.mall.view;

import android.content.Context;
import android.widget.LinearLayout;

import com.evdetec.patient.R;

import org.androidannotations.annotations.EViewGroup;

@EViewGroup(R.layout.view_add_minus)
public class AddMinusView extends LinearLayout {

    public AddMinusView(Context context) {
        super(context);
    }
}
