/*
 * Overlay panel titled as record history, placed on top of the current screen. inject inflates
 * view_record_history into this layout, and afterViews turns the action bar into a close button
 * with a title and no left button. show and close add or remove the panel with push-from-bottom
 * animations.
 */
package com.alnedex.py.record.activity;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.alnedex.common.utility.CommonUtility;
import com.alnedex.common.widget.ActionBar;
import com.alnedex.py.R;

import org.androidannotations.annotations.AfterInject;
import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.ViewById;

@EViewGroup
public class HistoryRecordView extends LinearLayout implements View.OnClickListener {

	@ViewById
 	ActionBar  mActionBar;

	public HistoryRecordView(Context context) {
		super(context);
	}

    public HistoryRecordView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

	/**
	 * Inflates before views are bound, so the mActionBar lookup that precedes afterViews finds the
	 * inflated bar.
	 */
	@AfterInject
	void inject() {
		CommonUtility.UIUtility.inflate(R.layout.view_record_history, this);
	}

	@AfterViews
	void afterViews() {
		mActionBar.setTextNavRight("关闭");
		mActionBar.getNavRightLayout().setOnClickListener(this);
		mActionBar.hideNavLeft();
		mActionBar.setNavTitle("历史记录");
	}

	/**
	 * Only the right nav layout is registered with this listener, in afterViews, so the close case
	 * is the only one reached.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.ll_nav_right:
				close();
				break;

			default:
				break;
		}
	}

	public void show() {
		CommonUtility.UIUtility.addView(getContext(), this, R.anim.push_bottom_in, false, false);
	}

	public void close() {
		CommonUtility.UIUtility.removeView(getContext(), this, R.anim.push_bottom_out);
	}

}
