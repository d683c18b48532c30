/*
 * Extends the web page activity with a message-center icon in its extended layout. Clicks on that
 * icon are logged as a report, and the icon reloads its data when an unread-count event arrives or
 * when a push-refresh event names this class.
 */
package com.evdetec.patient.mainpage.activity;

import android.widget.LinearLayout;

import com.evdetec.patient.R;
import com.evdetec.patient.application.WApplication;
import com.evdetec.patient.infocenter.view.InfoCenterView;
import com.evdetec.patient.infocenter.view.InfoCenterView_;
import com.alnedex.common.event.EventTypePushRefresh;
import com.alnedex.pd.event.EventTypeUnReadCount;
import com.alnedex.py.web.WebOperateActivity;
import com.alnedex.report.ActionInfo;

import org.androidannotations.annotations.EActivity;

@EActivity
public class DoctorServiceActivity extends WebOperateActivity implements InfoCenterView.OnClickReport {

    InfoCenterView mInfoCenterView;

    @Override
    public void initData() {
        super.initData();
        // The view is built after super.initData has run. It is then registered for click reports,
        // given its icon and appended to mLayoutExtend.
        mInfoCenterView = InfoCenterView_.build(activity);
        mInfoCenterView.setOnClickReport(this);
        mInfoCenterView.setImageIcon(R.raw.icon_message_black);
        mLayoutExtend.addView(mInfoCenterView);

        // Width and height come from the 60dp and 40dp dimension resources.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(getResources().getDimensionPixelSize(R.dimen.size_dp_60), getResources().getDimensionPixelSize(R.dimen.size_dp_40));
        mInfoCenterView.setLayoutParams(params);

    }

    /**
     * The info view calls this back through OnClickReport, and it logs the click as an ActionInfo.
     */
    @Override
    public void getClickReport() {
        WApplication.mReport.saveOnClick(activity, new ActionInfo("10002", "1001", 124));
    }

    public void onEvent(EventTypePushRefresh eventTypePushRefresh) {
        String classType = eventTypePushRefresh.classType;
        // Refreshes only when the event's classType equals the simple name of the runtime class.
        if (getClass().getSimpleName().equals(classType)) {
            // The view stays null until initData has run.
            if (mInfoCenterView != null) {
                mInfoCenterView.getData();
            }
        }
    }

    /**
     * Any unread-count event reloads the view, with no class check.
     */
    public void onEvent(EventTypeUnReadCount eventTypeUnReadCount) {
        if (mInfoCenterView != null) {
            mInfoCenterView.getData();
        }
    }

}
