/*
 * Lets the user pick the date their diabetes was diagnosed on a three-wheel year-month-day picker
 * and sends it as the profile field diagnosedDate. afterView configures the wheels and sets the
 * starting date. onValueSelected keeps mDiagnosedDate in step with the wheels, go2Next posts it
 * through the base class's updatePatientProfile, and onSuccess copies the accepted value into the
 * locally stored patient.
 */
package com.evdetec.patient.access.register.fragment;

import android.view.View;
import android.widget.TextView;

import com.evdetec.patient.R;
import com.alnedex.common.event.EventTypeRequest;
import com.alnedex.common.utility.CommonUtility;
import com.alnedex.common.widget.wheel.bean.WheelItemEntity;
import com.alnedex.common.widget.wheel.utility.ThreeWheelView;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;
import org.joda.time.DateTime;

@EFragment(R.layout.fragment_userinfo_complete_6)
public class UserInfoComplete6Fragment extends UserInfoCompleteBaseFragment implements ThreeWheelView.OnWheelValueSelectedListener {
    @ViewById
    ThreeWheelView mThreeWheelView;
    public WheelItemEntity itemEntityYear = new WheelItemEntity();
    public WheelItemEntity itemEntityMonth = new WheelItemEntity();
    public WheelItemEntity itemEntityDay = new WheelItemEntity();

    @AfterViews
    public void afterView() {
        // The year, month and day entities are configured before updateItems hands them to the
        // picker; months span 1 to 12 and days 1 to 31 whatever the month.
        itemEntityYear.setItemType(1);
        itemEntityYear.setAutoPlus0(true);
        itemEntityMonth.setItemType(1);
        itemEntityMonth.setMinValue(1);
        itemEntityMonth.setMaxValue(12);
        itemEntityMonth.setAutoPlus0(true);
        itemEntityDay.setItemType(1);
        itemEntityDay.setMinValue(1);
        itemEntityDay.setMaxValue(31);
        itemEntityDay.setAutoPlus0(true);
        // With current year Y the year wheel spans Y-120 to Y, which is 121 entries.
        itemEntityYear.setMinValue(DateTime.now().getYear() - 120);
        itemEntityYear.setMaxValue(DateTime.now().getYear());
        mThreeWheelView.isTypeHour(false);
        mThreeWheelView.isTypeTime(false);
        mThreeWheelView.isAllowFutureDate(false);
        mThreeWheelView.setDateTime(DateTime.now());
        mThreeWheelView.updateItems("-", itemEntityYear, itemEntityMonth, itemEntityDay);
        mThreeWheelView.isTypeDate(false, false);
        // The wheels start on today; when a stored date exists, this default is replaced further
        // down.
        mThreeWheelView.setDefaultValue(DateTime.now().getYear(), DateTime.now().getMonthOfYear(), DateTime.now().getDayOfMonth());
        mThreeWheelView.setOnValueSelectedListener(this);
        mThreeWheelView.getBottomBar().setVisibility(View.GONE);
        mThreeWheelView.getTextTitle().setVisibility(View.GONE);
        mThreeWheelView.isScrollNotify(true);
        // Starting from now gives go2Next a value to send even if the user never moves a wheel.
        mDiagnosedDate = DateTime.now().getMillis();
        // A stored date of 0 counts as no date, so the today default stays.
        if (mPatient != null && mPatient.getDiabetesDateByLong() != 0) {
            mDiagnosedDate = mPatient.getDiabetesDateByLong();
            DateTime dateTime = new DateTime(mDiagnosedDate);
            mThreeWheelView.setDefaultValue(dateTime.getYear(), dateTime.getMonthOfYear(), dateTime.getDayOfMonth());
        }
    }

    /**
     * Epoch milliseconds of the chosen diagnosis date; afterView sets it, and onValueSelected
     * changes it only for dates that are not in the future.
     */
    private Long mDiagnosedDate;

    @Override
    public void go2Next() {
        mParams.put("diagnosedDate", mDiagnosedDate);
        updatePatientProfile();
    }

    @Override
    public void onSuccess(EventTypeRequest event) {
        // super.onSuccess handles request_0 first by advancing through NextListener, and only
        // after that is the local patient updated.
        super.onSuccess(event);
        switch (event.getTag()) {
            case R.id.request_0:
                mPatient.setDiagnosedDate(mDiagnosedDate);
                mUserUtility.updateLocalUser(mPatient);
                break;
            default:
                break;
        }
    }

    @Override
    public void onValueSelected(TextView targetTextView, Object... value) {
        // The three wheel values are joined in year-month-day order, so values Y, M and D become
        // the string "Y-M-D" before conversion to milliseconds.
        String valueString = new StringBuilder(value[0].toString()).append("-").append(value[1].toString())
                .append("-").append(value[2].toString()).toString();
        long picked = CommonUtility.CalendarUtility.formatDate2Millis(valueString);
        // A future date only shows a toast, and mDiagnosedDate keeps its previous value.
        if (picked > DateTime.now().getMillis())
            CommonUtility.UIUtility.toast(activity, "不能选择未来时间");
        else
            mDiagnosedDate = picked;
    }
}
