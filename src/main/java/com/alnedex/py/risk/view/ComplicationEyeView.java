/*
 * A plain LinearLayout marked @EViewGroup so that AndroidAnnotations builds a subclass for it; it
 * adds nothing beyond the two standard constructors.
 */
package com.alnedex.py.risk.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import org.androidannotations.annotations.EViewGroup;

@EViewGroup
public class ComplicationEyeView extends LinearLayout {

	public ComplicationEyeView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ComplicationEyeView(Context context) {
		super(context);
	}

}
