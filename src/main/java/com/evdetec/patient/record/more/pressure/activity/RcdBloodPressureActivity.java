/*
 * Records one blood-pressure reading using two horizontal rulers, one for the high (h) value and
 * one for the low (l) value. Each ruler is configured only inside its own init-finished callback.
 * There it gets a 20 to 250 range and a starting value: 100, or the stored value when editing. Its
 * label is then set, and afterwards the smooth-value listener keeps the label in step while the
 * user scrolls. On the nav-right click the two label texts are read back, checked, and written as
 * JSON into the record with an action time built from the time and date labels. Then the click
 * goes on to the base class.
 */
package com.evdetec.patient.record.more.pressure.activity;

import android.view.View;
import android.widget.TextView;

import com.evdetec.patient.R;
import com.evdetec.patient.record.BaseRecordActivity;
import com.evdetec.patient.record.phrases.activity.PhrasesListActivity_;
import com.evdetec.patient.widget.ruler.RulerHorizontalScrollView;
import com.evdetec.patient.widget.ruler.RulerLayout;
import com.evdetec.patient.widget.ruler.RulerView;
import com.alnedex.common.utility.CommonUtility;
import com.alnedex.pd.db.entity.Rcd;
import com.alnedex.pd.record.content.pressure.BloodPressureContent;
import com.alnedex.pd.record.utility.RecordType;

import java.util.Locale;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

/**
 * 血压
 */
@EActivity(R.layout.activity_rcd_blood_pressure)
public class RcdBloodPressureActivity extends BaseRecordActivity {
    /**
     * Ruler for the high value; what gets saved is the text of mTextHypertension, not a value read
     * from the ruler.
     */
    @ViewById(R.id.ruleLayout_hypertension)
    RulerLayout mHypertensionRule;
    @ViewById(R.id.ruleLayout_hypotension)
    RulerLayout mHypotensionRule;
    @ViewById(R.id.tv_hypertension)
    TextView mTextHypertension;
    @ViewById(R.id.tv_hypotension)
    TextView mTextHypotension;

    /**
     * Base setup runs first, then the title and record type are set, listeners are attached to
     * both rulers, and the time row is filled from mDateTime.
     */
    @Override
    @AfterViews
    public void initData() {
        super.initData();

        mActionBar.setNavTitle("血压");
        mRecordType = RecordType.BLDPRESSURE.intVal();

        mHypertensionRule.setOnSmoothValueListener(new RulerView.OnSmoothValueListener() {
            @Override
            public void notifyValue(float value) {
                // The label is rounded to a whole number, so a scroll position of 119.6 shows as
                // "120".
                mTextHypertension.setText(String.format(Locale.getDefault(), "%.0f", value));
            }
        });
        mHypertensionRule.setOnRulerInitFinishedListener(new RulerHorizontalScrollView.OnRulerInitFinishedListener() {
            @Override
            public void onInitFinished() {
                // Used for a new record; the edit branch below replaces it.
                float value = 100; //默认值

                // The range and rate are set before smooth() so the start value lands on the
                // configured scale; the default of 100 lies inside 20 to 250.
                mHypertensionRule.setMaxNum(250);
                mHypertensionRule.setMinNum(20);
                mHypertensionRule.setValueRate(1);

                // When editing, the stored JSON content is parsed and its high string becomes the
                // start value, so a stored "135" becomes 135.0.
                if (isUpdate) {
                    BloodPressureContent content = CommonUtility.JSONObjectUtility.GSON.fromJson(mRcd.getContent(), BloodPressureContent.class);
                    value = Float.parseFloat(content.bldpressure_h_value);
                }
                // The label is set straight away with an int cast, so it shows "135" even before
                // the ruler moves.
                mTextHypertension.setText((int) value + "");
                mHypertensionRule.smooth(value);
            }
        });

        mHypotensionRule.setOnSmoothValueListener(new RulerView.OnSmoothValueListener() {
            @Override
            public void notifyValue(float value) {
                mTextHypotension.setText(String.format(Locale.getDefault(), "%.0f", value));
            }
        });
        mHypotensionRule.setOnRulerInitFinishedListener(new RulerHorizontalScrollView.OnRulerInitFinishedListener() {
            @Override
            public void onInitFinished() {
                float value = 100; //默认值

                mHypotensionRule.setMaxNum(250);
                mHypotensionRule.setMinNum(20);
                mHypotensionRule.setValueRate(1);

                if (isUpdate) {
                    BloodPressureContent content = CommonUtility.JSONObjectUtility.GSON.fromJson(mRcd.getContent(), BloodPressureContent.class);
                    value = Float.parseFloat(content.bldpressure_l_value);
                }
                mTextHypotension.setText((int) value + "");
                mHypotensionRule.smooth(value);
            }
        });

        // These two texts are joined again at save time, so their formats must match what
        // getLongTimeMillis parses.
        mItemLayoutActionTime.getTextLeft1().setText(mDateTime.toString("HH:mm"));
        mItemLayoutActionTime.getTextLeft2().setText(mDateTime.toString("yyyy-MM-dd"));
    }

    @Override
    @Click({R.id.itemLayout_action_time, R.id.effectBtn_often_statement})
    public void onClick(View v) {
        // The time-row case returns early and skips super.onClick. The other cases break out of
        // the switch and reach super.onClick at the end.
        switch (v.getId()) {
            case R.id.itemLayout_action_time:
                // The picker writes the chosen time into the time label, which save reads later.
                mWheelViewUtility.showTimeNotAllowFuture(activity, "选择记录时间", mItemLayoutActionTime
                        .getTextLeft1(), ":", mDateTime, this);
                return;

            case R.id.ll_nav_right:
                String hypertension = CommonUtility.UIUtility.getText(mTextHypertension);
                String hypotension = CommonUtility.UIUtility.getText(mTextHypotension);
                // Label strings are parsed as float and truncated to int only for the comparison;
                // the strings themselves are what get stored.
                int high = (int) Float.parseFloat(hypertension);
                int low = (int) Float.parseFloat(hypotension);

                // The high value must be strictly greater. 120/80 gives 40 and passes; 80/80 gives
                // 0, so a tip is shown and nothing is saved.
                if (high - low <= 0) {
                    CommonUtility.DialogUtility.tip(activity, "收缩压要比舒张压高!");
                    return;
                }

                // When editing, the existing mRcd is changed in place, so its other fields are
                // kept.
                if (!isUpdate) {
                    mRcd = new Rcd();
                }

                BloodPressureContent content = mRcd.getContent(BloodPressureContent.class);
                content.bldpressure_h_value = hypertension;
                content.bldpressure_l_value = hypotension;

                mRcd.setContent(CommonUtility.JSONObjectUtility.GSON.toJson(content));

                // Builds the date text, a space, then the time text. That string is converted to
                // milliseconds and stored as a string.
                StringBuilder builder = new StringBuilder(CommonUtility.UIUtility.getText(mItemLayoutActionTime.getTextLeft2()))
                        .append(" ").append(CommonUtility.UIUtility.getText(mItemLayoutActionTime.getTextLeft1()));
                mRcd.setAction_time(CommonUtility.CalendarUtility.getLongTimeMillis(builder.toString()) + "");

                break;
            case R.id.effectBtn_often_statement:
                // Opens the blood-pressure phrase list with request code 10.
                PhrasesListActivity_.intent(activity).mPhrasesType(PhrasesListActivity_.KEY_NOTE_BLDPRESSURE).startForResult(10);
                break;
        }
        super.onClick(v);
    }

    @Override
    public void onPhrases(String phrases) {
        // Passes the chosen phrase text to mRecordUtility together with the remark field.
        mRecordUtility.phrases(mEditRemark, phrases);
    }
}
