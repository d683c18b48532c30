/*
 * Screen for recording one glycated haemoglobin value, picked on a horizontal ruler from 1 to 20,
 * together with a time of measurement. The ruler reports its value through notifyValue into
 * mTextHBAValue, and saving reads that text back into an HBAContent stored as JSON on mRcd. The
 * time label and mDateTime are kept in step by onValueSelected after the date wheel closes. The
 * ruler's range and start value can only be set once it calls onInitFinished.
 */
package com.alnedex.py.record.more.check.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.alnedex.common.utility.CommonUtility;
import com.alnedex.pd.db.entity.Rcd;
import com.alnedex.pd.record.content.check.HBAContent;
import com.alnedex.pd.record.utility.RecordType;
import com.alnedex.py.R;
import com.alnedex.py.application.PYApplication;
import com.alnedex.py.record.activity.BaseRecordActivity;
import com.alnedex.py.widget.ruler.RulerHorizontalScrollView;
import com.alnedex.py.widget.ruler.RulerLayout;
import com.alnedex.py.widget.ruler.RulerView;
import com.alnedex.report.ActionInfo;

import java.util.Locale;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;
import org.joda.time.DateTime;

@EActivity
public class RcdHBAActivity extends BaseRecordActivity implements RulerHorizontalScrollView.OnRulerInitFinishedListener
        , RulerView.OnSmoothValueListener {

    @ViewById
    View mLayoutOftenStatement;
    @ViewById
    RulerLayout mRuleLayout;
    @ViewById
    TextView mTextHBAValue;

    @Override
    protected void onResume() {

        super.onResume();
        PYApplication.mReport.saveOnClick(activity, new ActionInfo("10089", "1000", 88));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rcd_hba);
    }

    @AfterViews
    @Override
    public void initData() {
        super.initData();
        mActionBar.setNavTitle("记糖化血红蛋白");
        mRuleLayout.setOnRulerInitFinishedListener(this);
        mRuleLayout.setOnSmoothValueListener(this);
        // Shows the initial mDateTime split into a time part and a date part; onValueSelected
        // later parses these same two labels back.
        mItemLayoutActionTime.getTextLeft1().setText(mDateTime.toString("HH:mm"));
        mItemLayoutActionTime.getTextLeft2().setText(mDateTime.toString("yyyy-MM-dd"));
        mLayoutOftenStatement.setVisibility(View.GONE);
    }

    @Override
    public void onClick(View v) {
        int i = v.getId();

        // The wheel does not allow future times and reports back through onValueSelected, with
        // this activity as the listener.
        if (i == R.id.mItemLayoutActionTime) {
            mWheelViewUtility.showDateNotAllowFuture(activity, "选择记录时间", mItemLayoutActionTime.getTextLeft1(),
                    ":", mDateTime, this);

        } else if (i == R.id.ll_nav_right) {
            // Saves the displayed one-decimal string, not the raw ruler float, so the stored value
            // is exactly what the user saw.
            String hbaValue = CommonUtility.UIUtility.getText(mTextHBAValue);
            if (!isUpdate)
                mRcd = new Rcd();

            HBAContent content = mRcd.getContent(HBAContent.class);
            content.hba1c = hbaValue;
            mRcd.setContent(CommonUtility.JSONObjectUtility.GSON.toJson(content));
            mRcd.setActionTime(mDateTime.getMillis() + "");//保存选择的时间
        }
        // The time item is handled entirely here, so it is kept from also reaching the base class
        // handler.
        if (i != R.id.mItemLayoutActionTime) {
            super.onClick(v);
        }
    }

    @Override
    public void onInitFinished() {
        // New records start at 6. When editing, the stored string is cleaned before parsing, so
        // "6,5%" becomes "6.5" and then 6.5F; a value that still fails to parse throws
        // NumberFormatException.
        mRuleLayout.setMaxNum(20);
        mRuleLayout.setMinNum(1);
        mRuleLayout.smooth(isUpdate ? Float.parseFloat(CommonUtility.JSONObjectUtility.GSON.fromJson(mRcd.getContent(), HBAContent.class)
                .hba1c.replace("%", "").replace(",", ".").trim()) : 6F);
    }

    @Override
    public void notifyValue(float value) {
        // Locale.US keeps a dot as the decimal separator on any device locale, matching what
        // onInitFinished parses; for example 5.83 is shown as "5.8".
        mTextHBAValue.setText(String.format(Locale.US, "%.1f", value));
    }

    @Override
    public void onValueSelected(TextView targetTextView, Object... value) {
        // value[0] is the date and value[1] and value[2] are the hour and minute. The labels are
        // written first and mDateTime is then rebuilt by parsing "date time" from them.
        mItemLayoutActionTime.getTextLeft1().setText(CommonUtility.formatString(value[1], ":", value[2]));
        mItemLayoutActionTime.getTextLeft2().setText(value[0].toString());
        mDateTime = new DateTime(CommonUtility.CalendarUtility.getLongTimeMillis(CommonUtility.formatString(CommonUtility.UIUtility.getText(mItemLayoutActionTime.getTextLeft2()),
                " ", CommonUtility.UIUtility.getText(mItemLayoutActionTime.getTextLeft1()))));
    }

    @Override
    public int getRecordType() {
        // Tags records from this screen as HBA, the type that HBAListActivity filters and reloads
        // on.
        return RecordType.HBA.intVal();
    }
}
