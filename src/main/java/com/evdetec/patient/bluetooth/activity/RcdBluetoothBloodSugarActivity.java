/*
 * Form for saving one blood-sugar reading, either a new meter value passed in as extras or an
 * existing record being edited (isUpdate). initData fills in the value and time, and it restores
 * the stored measure point when editing or picks a default one from the hour of the reading. The
 * nine check boxes act as one single-choice group through checked(), which also sets the record
 * title. Saving writes content and action time into mRcd before the click goes to the base class.
 * If another record from the same day already uses that measure point, the user must confirm, and
 * those records are turned into random readings before the save runs again. Leaving with an
 * unsaved meter reading asks for confirmation first.
 */
package com.evdetec.patient.bluetooth.activity;

import android.graphics.Color;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.evdetec.patient.R;
import com.evdetec.patient.record.BaseRecordActivity;
import com.evdetec.patient.record.bloodsugar.view.BloodSugarLevelTipView_;
import com.evdetec.patient.record.phrases.activity.PhrasesListActivity_;
import com.alnedex.common.utility.CommonUtility;
import com.alnedex.common.widget.DialogExt;
import com.alnedex.common.widget.ItemLayout;
import com.alnedex.pd.db.entity.Rcd;
import com.alnedex.pd.db.entity.RcdDao;
import com.alnedex.pd.record.content.bloodsugar.BloodSugarContent;
import com.alnedex.pd.record.utility.RecordType;

import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.ViewsById;
import org.joda.time.DateTime;

/**
 * Title: 录入血糖Activity
 */
@EActivity(R.layout.activity_rcd_bluetooth_blood_sugar)
public class RcdBluetoothBloodSugarActivity extends BaseRecordActivity {

    @ViewById(R.id.itemLayout_action_time)
    ItemLayout      mItemLayoutActionTime;
    @ViewById(R.id.ll_measure_point)
    View mLayoutMeasurePoint;
    @ViewById(R.id.text_measure_point)
    TextView        mTextMeasurePoint;
    @ViewsById({R.id.check_breakfast_before, R.id.check_breakfast_after,
            R.id.check_lunch_before, R.id.check_lunch_after, R.id.check_dinner_before,
            R.id.check_dinner_after, R.id.check_sleep_before, R.id.check_random, R.id.check_morning})
    List<CheckBox>  mMeasurePoints;
    @ViewById(R.id.text_blood_value)
    TextView        mTextBloodValue;

    /**
     * The meter value and its timestamp in milliseconds for a new record; a non-null mMeasureData
     * also makes leaving ask for confirmation.
     */
    @Extra
    String          mMeasureData;
    @Extra
    long            mMeasureDataActionTime;
    /**
     * Last box passed to checked(); it stays null until one is chosen, and saving is refused while
     * it is null.
     */
    private CheckBox mCurrentCheckedCheckBox;

    @AfterViews
    @Override
    public void initData() {
        super.initData();
        mActionBar.setNavTitle("血糖记录");
        mRecordType = RecordType.BLOOD.intVal();

        if(isUpdate){
            BloodSugarContent content = mRcd.getContent(BloodSugarContent.class);
            mTextBloodValue.setText(content.bldsugar_value);
            for (CheckBox checkBox : mMeasurePoints) {
                // Each box's tag holds the situation code stored in the content. The first box
                // whose tag matches is checked, and if none matches no box is checked.
                if(checkBox.getTag().toString().equals(content.bldsugar_situation)){
                    checked(checkBox);
                    break;
                }
            }

        }else{
            // A new reading takes its time from the meter extra, not from the existing mDateTime.
            mDateTime = new DateTime(mMeasureDataActionTime);
            mTextBloodValue.setText(mMeasureData);
        }
        mItemLayoutActionTime.setBgColor(new int[]{Color.WHITE, Color.WHITE});
        mItemLayoutActionTime.getTextRight2().setText(mDateTime.toString("HH:mm"));
        mItemLayoutActionTime.getTextRight1().setText(mDateTime.toString("yyyy-MM-dd"));

        if(!isUpdate){
            // Hour ranges map to positions in mMeasurePoints, which follow the @ViewsById id
            // order, so index 7 is check_random and index 8 is check_morning. Example: a reading
            // at 10:30 has hour 10, falls in [9,11) and selects index 1, check_breakfast_after.
            // Hours 0, 1, 4, 15 and 16 match no range and fall to index 7.
            int hourOfDay = mDateTime.getHourOfDay();
            int index = 0;
            //[2-4) 夜间
            //[5-9) 早餐前空腹血糖
            //[9-11) 早餐后
            //[11-13) 午餐前
            //[13-15) 午餐后
            //[17-19) 晚餐前
            //[19-21) 晚餐后
            //[21-24) 睡前
            //others 随机血糖
            if (hourOfDay >= 2 && hourOfDay < 4) {
                index = 8;
            } else if (hourOfDay >= 5 && hourOfDay < 9) {
                index = 0;
            } else if (hourOfDay >= 9 && hourOfDay < 11) {
                index = 1;
            } else if (hourOfDay >= 11 && hourOfDay < 13) {
                index = 2;
            } else if (hourOfDay >= 13 && hourOfDay < 15) {
                index = 3;
            } else if (hourOfDay >= 17 && hourOfDay < 19) {
                index = 4;
            } else if (hourOfDay >= 19 && hourOfDay < 21) {
                index = 5;
            } else if (hourOfDay >= 21 && hourOfDay < 24) {
                index = 6;
            } else {
                index = 7;
            }
            checked(mMeasurePoints.get(index));
        }
    }

    @Click({R.id.check_breakfast_before, R.id.check_breakfast_after,
            R.id.check_lunch_before, R.id.check_lunch_after, R.id.check_dinner_before,
            R.id.check_dinner_after, R.id.check_sleep_before, R.id.check_random, R.id.check_morning})
    public void onCheckBoxClick(View v) {
        // Unchecks every box before checking the clicked one, which keeps exactly one measure
        // point selected.
        for (CheckBox checkBox : mMeasurePoints) {
            checkBox.setChecked(false);
        }
        checked(((CheckBox) v));
    }

    /**
     * Checks the box, shows its label in the measure-point row, uses that label as the record
     * title and remembers the box for saving.
     */
    void checked(CheckBox checkBox){
        checkBox.setChecked(true);
        mTextMeasurePoint.setText(checkBox.getText());
        mTitle = checkBox.getText().toString();
        mCurrentCheckedCheckBox = checkBox;
    }

    @Click(R.id.rl_measure_point)
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.effectBtn_often_statement:
                PhrasesListActivity_.intent(activity).mPhrasesType("KEY_NOTE_BLOOD").startForResult(10);
                break;
            case R.id.rl_measure_point:
                if (mLayoutMeasurePoint.isShown()) {
                    CommonUtility.AnimationUtility.hide(mLayoutMeasurePoint, R.anim.push_up_out);
                } else {
                    CommonUtility.AnimationUtility.show(mLayoutMeasurePoint,R.anim.push_up_in);
                }
                break;
            // Returns without reaching the base handler, so tapping the time row does nothing
            // here.
            case R.id.itemLayout_action_time:
                return;
            case R.id.ll_nav_right:

                if (CommonUtility.Utility.isNull(mCurrentCheckedCheckBox)) {
                    CommonUtility.DialogUtility.tip(activity, "请选择测量点");
                    return;
                }

                final String bloodSugarValue = CommonUtility.UIUtility.getText(mTextBloodValue);
                // A new reading gets a fresh Rcd, while an edit changes the loaded record in
                // place.
                if(!isUpdate){
                    mRcd = new Rcd();
                }
                final BloodSugarContent content = mRcd.getContent(BloodSugarContent.class);
                content.bldsugar_value = bloodSugarValue;
                content.bldsugar_situation = mCurrentCheckedCheckBox.getTag().toString();
                content.device_type = "1";

                // Code "8", the same code given to displaced records below, skips the same-day
                // clash check; every other code is checked for duplicates.
                if (!content.bldsugar_situation.equals("8")) {
                    if(isUpdate){
                        // When editing, the new code is compared with the code read again from
                        // mRcd. On a match the content is written and the duplicate query is
                        // skipped.
                        if(isUpdate && content.bldsugar_situation.equals(mRcd.getContent(BloodSugarContent.class).bldsugar_situation)){
                            mRcd.setContent(CommonUtility.JSONObjectUtility.GSON.toJson(content));
                            mRcd.setAction_time(mDateTime.getMillis() + "");
                            break;
                        }
                    }
                    RcdDao rcdDao = mApplication.getDaoSession().getRcdDao();
                    // The window runs from midnight of the reading's day to 24 hours later
                    // (24*60*60*1000 = 86,400,000 ms).
                    final long startTime = mDateTime.withTime(0,0,0, 0).getMillis();
                    final long endTime = startTime + 24 * 60 * 60 * 1000;
                    // Matches records in that window whose content JSON holds the exact fragment
                    // "bldsugar_situation":"<code>" and whose Deleted is "1". This relies on
                    // Gson's compact output, which has no spaces.
                    final List<Rcd> rcds =  rcdDao.queryBuilder().where(RcdDao.Properties.Action_time.between(startTime, endTime),
                            RcdDao.Properties.Content.like("%\"bldsugar_situation\":\"" + content.bldsugar_situation + "\"%"),
                            RcdDao.Properties.Deleted.eq("1")).list();
                    //弹出框
                    if(rcds.size() > 0){
                        final DialogExt dialog = CommonUtility.DialogUtility.confirm(activity, "已有相同时段的血糖，是否覆盖？覆盖的数据将自动变为随机数据。");
                        dialog.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View button) {

                                // Each clashing record gets code "8", Deleted "1", State "2" and
                                // the current time as last-modify time. All of them are then
                                // updated in one transaction.
                                for (Rcd rcd: rcds) {
                                    BloodSugarContent content = rcd.getContent(BloodSugarContent.class);
                                    content.bldsugar_situation = "8";
                                    rcd.setContent(CommonUtility.JSONObjectUtility.GSON.toJson(content));
                                    rcd.setDeleted("1");
                                    rcd.setState("2");
                                    rcd.setLast_modify_time(CommonUtility.CalendarUtility.getCurrentWithoutMill());
                                }
                                rcdDao.updateInTx(rcds);

                                // Here content is the outer final one, because the loop variable
                                // shadows it only inside the loop.
                                mRcd.setContent(CommonUtility.JSONObjectUtility.GSON.toJson(content));
                                mRcd.setAction_time(mDateTime.getMillis() + "");
                                // Running onClick again repeats the whole save path. The clashing
                                // records now carry "8", so the query no longer finds them.
                                RcdBluetoothBloodSugarActivity.this.onClick(v);
                                dialog.dismiss();
                            }
                        });
                        // Returns so the base class does not save until the user confirms.
                        return;
                    }else{
                        mRcd.setContent(CommonUtility.JSONObjectUtility.GSON.toJson(content));
                        mRcd.setAction_time(mDateTime.getMillis() + "");
                    }
                }else{
                    mRcd.setContent(CommonUtility.JSONObjectUtility.GSON.toJson(content));
                    mRcd.setAction_time(mDateTime.getMillis() + "");
                }
                // The break leads to the base class call at the end of the method.
                break;
            case R.id.ll_nav_left:
                // With an unsaved meter reading, leaving needs confirmation, and confirming
                // finishes the activity directly instead of going through the base handler.
                if(!CommonUtility.Utility.isNull(mMeasureData)){
                    final DialogExt dialog = CommonUtility.DialogUtility.confirm(activity, "确定丢失本次血糖测量吗？");
                    dialog.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                            RcdBluetoothBloodSugarActivity.this.finish();
                        }
                    });
                    return;
                }
                super.onClick(v);
                return;
        }
        // Cases that break, and any id not listed, reach the base class handler here.
        super.onClick(v);
    }

    @Override
    public void onBackPressed() {
        // Uses the same loss confirmation as the nav-left button, so the system back key cannot
        // skip it.
        if(!CommonUtility.Utility.isNull(mMeasureData)){
            final DialogExt dialog = CommonUtility.DialogUtility.confirm(activity, "确定丢失本次血糖测量吗？");
            dialog.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    RcdBluetoothBloodSugarActivity.this.finish();
                }
            });
            return;
        }
        super.onBackPressed();
    }

    @Override
    public void onPhrases(String phrases) {
        // Puts the chosen phrase into the remark field through the shared record helper.
        mRecordUtility.phrases(mEditRemark, phrases);
    }

    @Override
    public void onSaveSuccess(String title) {
        // After a save, an overlay shows the level that the manage goals give for this situation
        // and value. Float.parseFloat throws NumberFormatException if the stored value is not
        // numeric.
        BloodSugarContent content = mRcd.getContent(BloodSugarContent.class);
        CommonUtility.UIUtility.addView(
                activity,
                BloodSugarLevelTipView_.build(activity).setIndex(
                        mManageGoalUtility.getManageGoalEntity().getBloodSugarLevel(content.bldsugar_situation, Float.parseFloat(content.bldsugar_value))
                ),
                R.anim.scale_fade_in);
    }
}
