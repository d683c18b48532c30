/*
 * Pop-up offering two ways to record blood sugar, plus a close button. Both record buttons open
 * RcdBloodSugarActivity_, with the smart button passing index 1. Each reports its click and then
 * removes the pop-up with a scale-fade animation; the close button only removes it.
 */
package com.evdetec.patient.mainpage.view;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.evdetec.patient.R;
import com.evdetec.patient.application.WApplication;
import com.alnedex.common.utility.CommonUtility;
import com.alnedex.py.record.bloodsugar.activity.RcdBloodSugarActivity_;
import com.alnedex.report.ActionInfo;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EViewGroup;

@EViewGroup(R.layout.view_home_popup_record)
public class HomePopupRecordView extends LinearLayout {

    public HomePopupRecordView(Context context) {
        super(context);
    }

    public HomePopupRecordView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    @AfterViews
    public void afterView() {
    }

    /**
     * Used by all three buttons to remove the pop-up.
     */
    private void hide() {
        CommonUtility.UIUtility.removeView(getContext(), this, R.anim.scale_fade_out);
    }

    @Click
    public void mFancyButtonRecord() {
        // Starts the activity without an index extra, unlike the smart button.
        RcdBloodSugarActivity_.intent(getContext()).start();
        // Tag : 记录血糖点击
        WApplication.mReport.saveOnClick(getContext(), new ActionInfo("10001", "1001", 507));
        // Tag : 血糖弹出框，手动录入时，隐藏
        hide();
    }

    @Click
    public void mFancyButtonSmart() {
        RcdBloodSugarActivity_.intent(getContext()).mIndex(1).start();
        // Tag : 智能记录点击
        WApplication.mReport.saveOnClick(getContext(), new ActionInfo("10001", "1001", 508));
        // Tag : 血糖弹出框，点击智能记录时，隐藏
        hide();
    }

    @Click
    public void mClose() {
        hide();
    }
}
