/*
 * Records an HBA value picked on a horizontal ruler, together with a date and time. initData
 * registers this activity as the ruler's init and value listener. Once the ruler is ready,
 * onInitFinished sets its range and scrolls to the stored or default value, and each value change
 * is written to mTextHBAValue. Saving reads that text back into the record's HBAContent JSON and
 * derives action_time from the date and time labels, then defers to the base click handler.
 */
package com.evdetec.patient.record.more.check.activity;

import android.view.View;
import android.widget.TextView;

import com.evdetec.patient.R;
import com.evdetec.patient.record.BaseRecordActivity;
import com.evdetec.patient.widget.ruler.RulerHorizontalScrollView;
import com.evdetec.patient.widget.ruler.RulerLayout;
import com.evdetec.patient.widget.ruler.RulerView;
import com.alnedex.common.utility.CommonUtility;
import com.alnedex.pd.db.entity.Rcd;
import com.alnedex.pd.record.content.check.HBAContent;
import com.alnedex.pd.record.utility.RecordType;

import java.util.Locale;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_rcd_hba)
public class RcdHBAActivity extends BaseRecordActivity implements RulerHorizontalScrollView.OnRulerInitFinishedListener, RulerView.OnSmoothValueListener {

    @ViewById(R.id.ruleLayout)
    RulerLayout mRuleLayout;

    @ViewById(R.id.text_hba)
    TextView mTextHBAValue;

    //隐藏
    @ViewById(R.id.effectBtn_often_statement)
    View mPhrases;

    @AfterViews
    @Override
    public void initData() {
        super.initData();
        mActionBar.setNavTitle("糖化血红蛋白");
        this.mRecordType = RecordType.HBA.intVal();
        // Range and start value are applied in onInitFinished rather than here, once the ruler
        // reports it has finished initialising.
        this.mRuleLayout.setOnRulerInitFinishedListener(this);
        this.mRuleLayout.setOnSmoothValueListener(this);
        this.mItemLayoutActionTime.getTextLeft1().setText(mDateTime.toString("HH:mm"));
        this.mItemLayoutActionTime.getTextLeft2().setText(mDateTime.toString("yyyy-MM-dd"));
        mPhrases.setVisibility(View.GONE);
    }

    @Click(2131559630)
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_nav_right:// 保存数据
                String hbaValue = CommonUtility.UIUtility.getText(mTextHBAValue);
                if (!isUpdate) mRcd = new Rcd();
                HBAContent hbaContent = mRcd.getContent(HBAContent.class);
                hbaContent.hba1c = hbaValue;
                mRcd.setContent(CommonUtility.JSONObjectUtility.GSON.toJson(hbaContent));
                // The date and time labels are joined as "yyyy-MM-dd HH:mm", the formats written
                // in initData, then parsed to milliseconds.
                StringBuilder stringBuilder = new StringBuilder(CommonUtility.UIUtility.getText(this.mItemLayoutActionTime.getTextLeft2()))
                        .append(" ")
                        .append(CommonUtility.UIUtility.getText(this.mItemLayoutActionTime.getTextLeft1()));
                long actionTime = CommonUtility.CalendarUtility.getLongTimeMillis(stringBuilder.toString());
                mRcd.setAction_time(actionTime + "");
                break;
            case R.id.itemLayout_action_time:
                this.mWheelViewUtility.showTimeNotAllowFuture(activity, "选择记录时间", this.mItemLayoutActionTime.getTextLeft1(), ":", mDateTime, this);
                // Opening the time picker returns early, so super.onClick is skipped for this
                // view.
                return;
        }
        super.onClick(v);
    }

    @Override
    public void onInitFinished() {
        this.mRuleLayout.setMaxNum(20);
        this.mRuleLayout.setMinNum(1);
        // The range is 1 to 20, and a new record starts at 6.
        float hbaValue = 6f;
        if (isUpdate) {
            HBAContent hbaContent = CommonUtility.JSONObjectUtility.GSON.fromJson(mRcd.getContent(), HBAContent.class);
            // A stored value may carry a percent sign: "6.5 %" becomes 6.5. A non-numeric value
            // throws NumberFormatException, which is not caught here.
            hbaValue = Float.parseFloat(hbaContent.hba1c.replace("%", "").trim());
        }
        this.mRuleLayout.smooth(hbaValue);
    }

    @Override
    public void notifyValue(float value) {
        // Locale.US keeps the decimal separator a dot; a ruler value of 6.46 shows as "6.5", and
        // this text is what gets saved.
        this.mTextHBAValue.setText(String.format(Locale.US, "%.1f", value));
    }
}
