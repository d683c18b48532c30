/*
 * Shows seven day check boxes and reads or writes their states as one pipe-separated string of
 * booleans. The layout is inflated during injection, and afterViews then collects the boxes in
 * Monday-to-Sunday order. Both getCheckedDays and setCheckedDays rely on that order and index by
 * it, so they need afterViews to have run first.
 */
package com.alnedex.py.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.CheckBox;
import android.widget.LinearLayout;

import com.alnedex.common.utility.CommonUtility;
import com.alnedex.py.R;

import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.AfterInject;
import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EViewGroup;

@EViewGroup
public class ChooseWeek extends LinearLayout {
	public ChooseWeek(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@AfterInject
	void inject() {
		CommonUtility.UIUtility.inflate(R.layout.view_choose_week, this);
	}

	public ChooseWeek(Context context) {
		super(context);
	}

	/**
	 * Filled once by afterViews, at index 0 for Monday through index 6 for Sunday; it stays empty
	 * until then.
	 */
	List<CheckBox> mCheckBoxes = new ArrayList<CheckBox>();

	@AfterViews
	void afterViews() {
		mCheckBoxes.add((CheckBox) findViewById(R.id.check_monday));
		mCheckBoxes.add((CheckBox) findViewById(R.id.check_tuseday));
		mCheckBoxes.add((CheckBox) findViewById(R.id.check_wednesday));
		mCheckBoxes.add((CheckBox) findViewById(R.id.check_thursday));
		mCheckBoxes.add((CheckBox) findViewById(R.id.check_friday));
		mCheckBoxes.add((CheckBox) findViewById(R.id.check_saturday));
		mCheckBoxes.add((CheckBox) findViewById(R.id.check_sunday));
	}

	/**
	 * 获取每天的选择状态
	 * 
	 * @return true|false|true|false|false|false|true
	 */
	public String getCheckedDays() {
		StringBuilder s = new StringBuilder();
		for (CheckBox checkBox : mCheckBoxes) {
			s.append(checkBox.isChecked()).append("|");
		}
		// Drops the trailing separator, so a result looks like
		// "true|false|false|false|false|false|true". With no boxes collected the builder is empty
		// and substring(0, -1) throws.
		return s.substring(0, s.length() - 1);
	}

	/**
	 * 设置每天的选择状态
	 * 
	 * @param checkedDays true|false|true|false|false|false|true
	 */
	public void setCheckedDays(String checkedDays) {
		// Only "true" entries (any case) check a box; any other entry unchecks it. More than
		// seven entries throw IndexOutOfBoundsException.
		String[] s = checkedDays.split("\\|");
		// With fewer than seven entries, the later boxes keep their current state.
		for (int i = 0; i < s.length; i++) {
			mCheckBoxes.get(i).setChecked(s[i].toLowerCase().equals("true"));
		}
	}
	
	/**
	 * True as soon as any one day is checked. False when none is checked or no boxes have been
	 * collected yet.
	 */
	public boolean isChecked(){
		for (CheckBox checkBox : mCheckBoxes) {
			if(checkBox.isChecked()){
				return true;
			}
		}
		return false;
	}
}
