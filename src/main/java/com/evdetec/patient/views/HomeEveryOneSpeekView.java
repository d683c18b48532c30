/*
 * LinearLayout tied to the view_home_every_one_speek layout through @EViewGroup, with a
 * HomeCardTitleView field and the two standard constructors.
 */
package com.evdetec.patient.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.evdetec.patient.R;

import org.androidannotations.annotations.EViewGroup;

@EViewGroup(R.layout.view_home_every_one_speek)
public class HomeEveryOneSpeekView extends LinearLayout {
    HomeCardTitleView mHomeCardTitleView;

    public HomeEveryOneSpeekView(Context context) {
        super(context);
    }

    public HomeEveryOneSpeekView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
