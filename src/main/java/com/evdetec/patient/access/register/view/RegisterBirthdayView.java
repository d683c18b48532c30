/*
 * Register step for the birth date: a year, month and day wheel picker writes the chosen date into
 * a hidden text view and into the patient, and shows the resulting age. initData sets the picker
 * up around today and starts getLocationLoop for the slide animation.
 */
package com.evdetec.patient.access.register.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.widget.TextView;

import com.evdetec.patient.R;
import com.alnedex.common.utility.CommonUtility;
import com.alnedex.common.widget.wheel.utility.ThreeWheelView;
import com.alnedex.common.widget.wheel.utility.WheelViewUtility;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.ViewById;
import org.joda.time.DateTime;

@TargetApi(Build.VERSION_CODES.HONEYCOMB)
@EViewGroup(R.layout.view_register_birthday)
public class RegisterBirthdayView extends BaseRegisterView implements ThreeWheelView.OnWheelValueSelectedListener {
	@Bean
	WheelViewUtility mWheelViewUtility;
	@ViewById(R.id.wheelView_year)
	ThreeWheelView mWheelViewYear;
	@ViewById(R.id.text_birthday_hide)
	TextView mTextBirthdayHide;
	@ViewById(R.id.text_age)
	TextView mTextAge;

	public RegisterBirthdayView(Context context) {
		super(context);
	}

	@AfterViews
	void initData() {
		DateTime dateTime = DateTime.now();
		mTextBirthdayHide.setText(dateTime.toString("yyyy-MM-dd"));
		// The year wheel spans from 100 years before the current year up to that year.
		mWheelViewUtility.setYear(dateTime.getYear() - 100, dateTime.getYear());
		mWheelViewYear.setTargetView(mTextBirthdayHide);
		mWheelViewYear.updateItems("-", mWheelViewUtility.itemEntityYear, mWheelViewUtility.itemEntityMonth, mWheelViewUtility.itemEntityDay);
		mWheelViewYear.isScrollNotify(true);
		// Future dates cannot be picked.
		mWheelViewYear.isAllowFutureDate(false);
		mWheelViewYear.separatorDate();
		mWheelViewYear.setOnValueSelectedListener(this);
		getLocationLoop();
	}

	@Override
	public boolean onBackAnimation(){
		return super.onBackAnimation();
	}

	@Override
	public void onValueSelected(TextView targetTextView, Object... values) {
		// Values arrive as year, month and day, parsed from their string forms and joined at local
		// midnight; the birthday is stored as those epoch milliseconds.
		DateTime tempDateTime = new DateTime(Integer.parseInt(values[0].toString()), Integer.parseInt(values[1].toString()), Integer.parseInt(values[2].toString()), 0, 0);
		mTextAge.setText(CommonUtility.CalendarUtility.getAge(tempDateTime.getMillis()) + "岁");
		mPatient.birthday = tempDateTime.getMillis();
	}

	/**
	 * 判断生日是否未设置或是今天
	 */
	public boolean isToday() {
		// True when no birthday is set or the set birthday falls on the current day.
		return CommonUtility.Utility.isNull(mPatient.birthday) || CommonUtility.CalendarUtility.isToday(mPatient.birthday);
	}

}
