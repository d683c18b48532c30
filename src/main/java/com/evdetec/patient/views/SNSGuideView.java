/*
 * Shows a guide overlay whose loading image spins without end. addView builds the SNSGuideView_
 * subclass and attaches it to the activity with the push_up_in animation. A tap anywhere on the
 * view stops the spin, stores false under the show-guide preference key, and removes the view with
 * push_up_out.
 */
package com.evdetec.patient.views;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.evdetec.patient.R;
import com.alnedex.common.utility.CommonUtility;

import org.androidannotations.annotations.EViewGroup;

@EViewGroup
public class SNSGuideView extends LinearLayout implements View.OnClickListener {

	RotateAnimation	mAnimation;

	public SNSGuideView(Context context) {
		super(context);
		init();
	}


	private void init() {
		CommonUtility.UIUtility.inflate(R.layout.view_sns_guide, this);
		ImageView imageLoading = (ImageView) findViewById(R.id.image_loading);
		// The pivot sits at half the image's own width and height, so the image turns in place
		// about its centre, one turn per 1000 ms.
		mAnimation = new RotateAnimation(0f, 360f, Animation.RELATIVE_TO_SELF, .5f, Animation.RELATIVE_TO_SELF, .5f);
		mAnimation.setDuration(1000);
		mAnimation.setRepeatCount(RotateAnimation.INFINITE);
		imageLoading.setAnimation(mAnimation);
		mAnimation.startNow();
		setOnClickListener(this);
	}


	public SNSGuideView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}


	public static void addView(Activity activity) {
		SNSGuideView snsGuidView = SNSGuideView_.build(activity);
		CommonUtility.UIUtility.addView(activity, snsGuidView, R.anim.push_up_in, true, false);
	}


	@Override
	public void onClick(View v) {
		// mAnimation is set only in init, so it stays null when the view comes from the attribute
		// constructor.
		if (mAnimation != null)
			mAnimation.cancel();
		CommonUtility.SharedPreferencesUtility.put(getContext(), "PREF_SHOW_SNS_GUIDE", false);
		CommonUtility.UIUtility.removeView(getContext(), this, R.anim.push_up_out);
	}

}
