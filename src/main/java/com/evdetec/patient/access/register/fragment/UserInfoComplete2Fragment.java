/*
 * Profile-completion step for the birthday. afterView starts from a date thirty years back, then
 * switches to the patient's stored birthday when it is non-zero and shows the age. Tapping the
 * birthday item opens a year-month-day wheel covering the last 120 years, and onValueSelected
 * accepts only past dates. go2Next sends mBirthday, and on request_0 onSuccess copies it into
 * mPatient before saving locally.
 */
package com.evdetec.patient.access.register.fragment;

import android.view.View;
import android.widget.TextView;

import com.evdetec.patient.R;
import com.alnedex.common.event.EventTypeRequest;
import com.alnedex.common.utility.CommonUtility;
import com.alnedex.common.widget.ItemLayout;
import com.alnedex.common.widget.wheel.utility.ThreeWheelView;
import com.alnedex.common.widget.wheel.utility.WheelViewUtility;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;
import org.joda.time.DateTime;
import org.joda.time.LocalDate;
import org.joda.time.Years;

/**
 * 完善资料 生日
 */
@EFragment(R.layout.fragment_userinfo_complete_2)
public class UserInfoComplete2Fragment extends UserInfoCompleteBaseFragment implements ThreeWheelView.OnWheelValueSelectedListener {
    @ViewById
    ItemLayout mItemBirthday;
    /**
     * Birthday in epoch milliseconds; afterView always sets it, so go2Next never sends null once
     * views are bound.
     */
    private Long mBirthday;
    @Bean
    public  WheelViewUtility mWheelViewUtility;
    @ViewById
    public  TextView mTextAge;

    @AfterViews
    public void afterView() {
        // Default is today minus 30 years; in this case mTextAge is left unfilled.
        mBirthday = DateTime.now().minusYears(30).getMillis();
        mItemBirthday.getTextRight2().setText(DateTime.now().minusYears(30).toString("yyyy-MM-dd"));

        if (mPatient == null) {
            return;
        }
        // A value of 0 counts as no stored birthday.
        if (mPatient.getBirthdayByLong() != 0) {
            mBirthday = mPatient.getBirthdayByLong();
            mItemBirthday.getTextRight2().setText(new DateTime(mBirthday).toString("yyyy-MM-dd"));
            mTextAge.setText("" + getYear(mBirthday, DateTime.now().getMillis()));
        }
    }

    @Override
    @Click({R.id.mItemBirthday})
    public void onClick(View view) {
        super.onClick(view);
        switch (view.getId()) {
            case R.id.mItemBirthday:
                DateTime dateTime = DateTime.now();
                // If the current year is Y, the wheel offers years Y-120 through Y, and future
                // dates are disallowed on the wheel itself.
                mWheelViewUtility.setYear(dateTime.getYear() - 120, dateTime.getYear());
                mWheelViewUtility.getWheelView().isAllowFutureDate(false);
                // The picked values come back through onValueSelected because this fragment is
                // passed as the listener.
                mWheelViewUtility
                        .showWheelViewYMD(activity, "选择出生日期", mItemBirthday.getTextRight2(), "-", this, mWheelViewUtility.itemEntityYear,
                                mWheelViewUtility.itemEntityMonth, mWheelViewUtility.itemEntityDay);
                break;
        }

    }

    /**
     * 提交生日
     */
    @Override
    public void go2Next() {
        mParams.put("birthday", mBirthday);
        updatePatientProfile();
    }

    @Override
    public void onSuccess(EventTypeRequest event) {
        super.onSuccess(event);
        switch (event.getTag()) {

            case R.id.request_0:
                mPatient.setBirthday(mBirthday);
                break;
        }

        mUserUtility.updateLocalUser(mPatient);
    }

    @Override
    public void onValueSelected(TextView targetTextView, Object... value) {
        // Joins the three selected wheel values with dashes so they can be parsed with the
        // yyyy-MM-dd pattern.
        String valueString = new StringBuilder(value[0].toString()).append("-").append(value[1].toString()).append("-").append(value[2].toString())
                .toString();
        long picked = CommonUtility.CalendarUtility.getLongMillis(valueString, "yyyy-MM-dd");
        long now = DateTime.now().getMillis();
        // The date must be strictly before now; otherwise mBirthday and both labels stay as they
        // were and only a toast appears.
        if (now > picked) {
            mBirthday = picked;
            int year = getYear(mBirthday, now);
            mTextAge.setText("" + year);
            mItemBirthday.getTextRight2().setText(valueString);
        } else {
            CommonUtility.UIUtility.toast(activity, "不能选择未来时间");
        }
    }

    /**
     * Counts whole years between the two instants as local dates, so a span one day short of 30
     * years gives 29 and the anniversary itself gives 30.
     */
    private int getYear(long timeStart, long timeEnd) {
        LocalDate startDate = new LocalDate(timeStart);
        LocalDate endDate = new LocalDate(timeEnd);
        Years until = Years.yearsBetween(startDate, endDate);
        return until.getYears();
    }
  
}
