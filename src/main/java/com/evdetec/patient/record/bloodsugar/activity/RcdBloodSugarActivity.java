/*
 * Activity for entering or editing one blood sugar record. A ruler picks the value, which is shown
 * in two text views (the second is the value times 18) and colored by the goal entity. initData
 * adjusts the title and default value by mTitle, restores the unit checkbox from shared
 * preferences and settles the record time. The ruler then calls onInitFinished once and
 * notifyValue as the value changes. The nav-right click fills mRcd's JSON content and action time
 * before the base class's onClick runs, and onSaveSuccess shows a level tip for the saved value.
 */
package com.evdetec.patient.record.bloodsugar.activity;

import android.content.SharedPreferences;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.evdetec.patient.R;
import com.evdetec.patient.record.BaseRecordActivity;
import com.evdetec.patient.record.bloodsugar.view.BloodSugarLevelTipView_;
import com.evdetec.patient.record.phrases.activity.PhrasesListActivity_;
import com.evdetec.patient.widget.ruler.RulerHorizontalScrollView;
import com.evdetec.patient.widget.ruler.RulerLayout;
import com.evdetec.patient.widget.ruler.RulerView;
import com.alnedex.common.utility.CommonUtility;
import com.alnedex.pd.db.entity.Rcd;
import com.alnedex.pd.goal.utility.ManageGoalUtility;
import com.alnedex.pd.record.content.bloodsugar.BloodSugarContent;
import com.alnedex.pd.record.utility.RecordType;

import java.util.Locale;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.CheckedChange;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.ViewById;
import org.joda.time.DateTime;

@EActivity(R.layout.activity_rcd_blood_sugar)
public class RcdBloodSugarActivity extends BaseRecordActivity implements RulerHorizontalScrollView.OnRulerInitFinishedListener,
        RulerView.OnSmoothValueListener {
    @Bean
    ManageGoalUtility mManageGoalUtility;
    @ViewById(R.id.text_bloodsugar_value_l)
    TextView mTextBloodSugarValueL;
    @Extra
    DateTime mBloodSugarChartCellDate;
    @ViewById(R.id.ruleLayout)
    RulerLayout mRuleLayout;

    @ViewById(R.id.text_bloodsugar_value_dl)
    TextView mTextBloodSugarValueDL;
    @ViewById(R.id.check_showmgdl)
    CheckBox mCheckShowmgdl;
    @ViewById(R.id.ll_unit_mgdl)
    View mLayoutUnitMgdl;

    private final String SHARE_UNIT_MGDL = "share_unit_mgdl";
    SharedPreferences preferences = null;

    /**
     * Starting ruler value for a new record; initData raises it to 10 for the three titles in the
     * third branch.
     */
    private float mDefaultValue = 7;

    @Override
    @AfterViews
    public void initData() {
        super.initData();
        if (!CommonUtility.Utility.isNull(mTitle)) {
            StringBuilder title = new StringBuilder(mTitle);
            // Only these five titles get a suffix; any other title is shown as it is and keeps the
            // default of 7.
            if ("凌晨".equals(mTitle)) {
                title.append("3点");
            } else if ("早餐前".equals(mTitle)) {
                title.append("（空腹）");
            } else if ("早餐后".equals(mTitle) || "午餐后".equals(mTitle) || "晚餐后".equals(mTitle)) {
                title.append("2小时");
                mDefaultValue = 10;
            } else if ("随机".equals(mTitle)) {
                title.append("血糖");
            }
            mActionBar.setNavTitle(title.toString());
        }
        mRecordType = RecordType.BLOOD.intVal();
        mRuleLayout.setOnRulerInitFinishedListener(this);
        mRuleLayout.setOnSmoothValueListener(this);
        preferences = CommonUtility.SharedPreferencesUtility.getSharedPreferences(activity);
        // The checkbox mirrors the saved unit choice, which is false when nothing was stored;
        // onCheckedChanged writes it back each time it changes.
        boolean showmgdl = preferences.getBoolean(SHARE_UNIT_MGDL, false);
        if (showmgdl) {
            mCheckShowmgdl.setChecked(true);
        } else {
            mCheckShowmgdl.setChecked(false);
        }
        // A date passed in from a chart cell replaces the day but keeps the current hour and
        // minute, with seconds zeroed.
        if (!CommonUtility.Utility.isNull(mBloodSugarChartCellDate)) {
            mDateTime = mBloodSugarChartCellDate.withTime(mDateTime.getHourOfDay(), mDateTime.getMinuteOfHour(), 0, 0);
        }
        // For a new record on a day other than today, the time comes from BLOOD_SUGAR_AUTO_TIME
        // for this title. The entry must be a colon-separated hour and minute such as 3:00, which
        // gives 03:00; a title without an entry makes split fail on null.
        if (!isUpdate && !CommonUtility.CalendarUtility.isToday(mDateTime)) {
            String addTime = BloodSugarContent.BLOOD_SUGAR_AUTO_TIME.get(mTitle);
            String[] time = addTime.split(":");
            mDateTime = mDateTime.withTime(Integer.parseInt(time[0]), Integer.parseInt(time[1]), 0, 0);
        }
        // Date and time are held in two separate text views; onClick joins them again to rebuild
        // the action time.
        mItemLayoutActionTime.getTextRight2().setText(mDateTime.toString("HH:mm"));
        mItemLayoutActionTime.getTextRight1().setText(mDateTime.toString("yyyy-MM-dd"));
    }

    @CheckedChange(R.id.check_showmgdl)
    void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (isChecked) {
            mLayoutUnitMgdl.setVisibility(View.VISIBLE);
            preferences.edit().putBoolean(SHARE_UNIT_MGDL, true).commit();
        } else {
            mLayoutUnitMgdl.setVisibility(View.GONE);
            preferences.edit().putBoolean(SHARE_UNIT_MGDL, false).commit();
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ll_nav_right:
                // Editing reuses the loaded mRcd so its existing fields stay; a new record starts
                // from an empty Rcd.
                if (!isUpdate) {
                    mRcd = new Rcd();
                }
                // The stored value is the left text written by notifyValue with one decimal, for
                // example 7.0.
                String bldsugar_value = CommonUtility.UIUtility.getText(mTextBloodSugarValueL);
                BloodSugarContent content = mRcd.getContent(BloodSugarContent.class);
                content.bldsugar_value = bldsugar_value;
                content.bldsugar_situation = BloodSugarContent.BLOOD_SUGAR_SITUATION.get(mTitle);
                mRcd.setContent(CommonUtility.JSONObjectUtility.GSON.toJson(content));
                StringBuilder stringBuilder = new StringBuilder();
                stringBuilder.append(CommonUtility.UIUtility.getText(mItemLayoutActionTime.getTextRight1()));
                stringBuilder.append(" ");
                stringBuilder.append(CommonUtility.UIUtility.getText(mItemLayoutActionTime.getTextRight2()));

                // The date, a space and the time join into yyyy-MM-dd HH:mm form, which is
                // converted to milliseconds and stored as a string.
                mRcd.setAction_time(CommonUtility.CalendarUtility.getLongTimeMillis(stringBuilder.toString()) + "");
                break;
            case R.id.effectBtn_often_statement:
                // Request code 10 marks the result coming back from the phrase list.
                PhrasesListActivity_.intent(activity).mPhrasesType("KEY_NOTE_BLOOD").startForResult(10);
                break;
            default:
                break;
        }
        // Runs after the switch, so for the nav-right button mRcd already holds the new content
        // and time.
        super.onClick(view);
    }

    @Override
    public void onSaveSuccess(String rcdId) {
        BloodSugarContent bloodSugarContent = mRcd.getContent(BloodSugarContent.class);
        // Reads the value back from the saved content. It parses because notifyValue formats it
        // with Locale.US and so writes a dot decimal.
        int index = mManageGoalUtility.getManageGoalEntity().getBloodSugarLevel(bloodSugarContent.bldsugar_situation, Float.parseFloat(bloodSugarContent.bldsugar_value));
        CommonUtility.UIUtility.addView(activity, BloodSugarLevelTipView_.build(activity).setIndex(index), R.anim.scale_fade_in, true, false);
    }

    @Override
    public void onInitFinished() {
        // When updating, the ruler starts at the saved value; otherwise it starts at
        // mDefaultValue.
        mRuleLayout.setMinNum(1);
        mRuleLayout.smooth(isUpdate ? Float.parseFloat(mRcd.getContent(BloodSugarContent.class).bldsugar_value) : mDefaultValue);
    }

    @Override
    public void notifyValue(float value) {
        // Locale.US keeps a dot as the decimal separator, so Float.parseFloat can read this text
        // back on save.
        mTextBloodSugarValueL.setText(String.format(Locale.US, "%.1f", value));
        // The second reading is the value times 18; for example, 7.0 shows 126.0.
        float mgdlValue = value * 18;
        mTextBloodSugarValueDL.setText(String.format(Locale.getDefault(), "%.1f", mgdlValue));
        // Both texts share one color, looked up from the goal entity by the title's situation and
        // the ruler value.
        int color = mManageGoalUtility.getManageGoalEntity().getBloodSugarValueColor(BloodSugarContent.BLOOD_SUGAR_SITUATION.get(mTitle), value);
        mTextBloodSugarValueL.setTextColor(color);
        mTextBloodSugarValueDL.setTextColor(color);
    }

    @Override
    public void onPhrases(String content) {
        // Passes the chosen phrase and the remark field to mRecordUtility.
        mRecordUtility.phrases(mEditRemark, content);
    }
}
