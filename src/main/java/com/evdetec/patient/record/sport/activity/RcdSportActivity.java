/*
 * Screen to create or edit an exercise record holding a sport type, a duration and a date and
 * time. initData fills the rows, and in edit mode it reads the name and duration back from the
 * stored record's JSON content. onClick opens the sport library, the input screen or the time
 * wheel for each row. For the save button it checks the fields and writes content and action time
 * into mRcd before passing every click on to the base class. onResult takes back the Sport picked
 * in SportLibraryActivity or the entered duration.
 */
package com.evdetec.patient.record.sport.activity;

import android.content.Intent;
import android.text.InputType;
import android.view.View;
import android.widget.EditText;

import com.evdetec.patient.CommonInputActivity;
import com.evdetec.patient.R;
import com.evdetec.patient.record.BaseRecordActivity;
import com.evdetec.patient.record.phrases.activity.PhrasesListActivity_;
import com.alnedex.common.utility.CommonUtility;
import com.alnedex.common.utility.CommonUtility.DialogUtility;
import com.alnedex.common.utility.CommonUtility.UIUtility;
import com.alnedex.common.utility.CommonUtility.Utility;
import com.alnedex.common.widget.ItemLayout;
import com.alnedex.common.widget.ItemLayoutEditText;
import com.alnedex.pd.db.entity.Rcd;
import com.alnedex.pd.db.entity.Sport;
import com.alnedex.pd.record.content.sport.SportContent;
import com.alnedex.pd.record.utility.RecordType;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.OnActivityResult;
import org.androidannotations.annotations.ViewById;
import org.json.JSONObject;

@EActivity(R.layout.activity_rcd_sport)
public class RcdSportActivity extends BaseRecordActivity {
    @ViewById(R.id.itemLayout_sport_type)
    ItemLayout mItemLayoutSportType;

    @ViewById(R.id.itemLayout_sport_duration)
    ItemLayoutEditText mItemLayoutSportDuration;

    @ViewById(R.id.itemLayout_sport_time)
    ItemLayout mItemLayoutSportTime;

    //运动库回传的当前对象
    Sport currentSport;

    @AfterViews
    @Override
    public void initData() {
        // Runs the inherited setup before this screen reads inherited fields such as mRcd,
        // isUpdate and mDateTime.
        super.initData();

        ((EditText) mItemLayoutSportDuration.getTextRight1()).setInputType(InputType.TYPE_CLASS_NUMBER);
        mActionBar.setNavTitle("记运动");
        mActionBar.setNavBackTitle(mApplication.getCurrentDateTime().toString("yyyy-MM-dd"));
        mRecordType = RecordType.EXERCISE.intVal();
        if (isUpdate) {
            // A missing key or bad JSON is printed and leaves the rows blank.
            try {
                JSONObject jsonObject = new JSONObject(mRcd.getContent());
                mItemLayoutSportType.getTextRight2().setText(jsonObject.getString("exercise_name"));
                mItemLayoutSportDuration.getTextRight1().setText(jsonObject.getString("exercise_duration"));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Date and time sit in two text fields here and are joined again with a space when saving.
        mItemLayoutSportTime.getTextRight1().setText(mDateTime.toString("yyyy-MM-dd"));
        mItemLayoutSportTime.getTextRight2().setText(mDateTime.toString("HH:mm"));
    }

    @Override
    @Click({2131559009, 2131559011})
    public void onClick(View v) {
        // Every branch that does not return falls through to super.onClick after the switch. This
        // includes save, which only fills mRcd here; failed checks return first and skip the base
        // handling.
        switch (v.getId()) {
            case R.id.itemLayout_sport_type:
                // Request code 0 matches @OnActivityResult(0) below.
                SportLibraryActivity_.intent(activity).startForResult(0);
                break;
            case R.id.itemLayout_sport_duration:
                CommonInputActivity.gotoInputAndReturn(activity,
                        mItemLayoutSportDuration.getTextRight1(), InputType.TYPE_CLASS_NUMBER, "编辑时长", "1440");
                break;
            case R.id.itemLayout_sport_time:
                mWheelViewUtility.showTime(activity, "选择记录时间", mItemLayoutSportTime.getTextRight2(), ":", this);
                break;
            case R.id.ll_nav_right:
                // Checks run in order: type chosen, duration present, then duration in range.
                String exeTitle = UIUtility.getText(mItemLayoutSportType.getTextRight2());
                String exeDuration = UIUtility.getText(mItemLayoutSportDuration.getTextRight1());
                if (Utility.isNull(exeTitle)) {
                    DialogUtility.tip(activity, "请选择运动类型");
                    return;
                }
                if (Utility.isNull(exeDuration)) {
                    DialogUtility.tip(activity, "请输入运动时长");
                    return;
                }
                try {
                    // For example "90" passes, "-5" or "2000" fail the range test, and "abc"
                    // throws and reaches the same tip through the catch.
                    int temp = Integer.parseInt(exeDuration);
                    if (temp < 0 || temp > 1440) {
                        DialogUtility.tip(activity, "请输入包含" + 1440 + "以内的数字");
                        return;
                    }
                } catch (Exception e) {
                    DialogUtility.tip(activity, "请输入包含" + 1440 + "以内的数字");
                    return;
                }
                // When editing, the loaded mRcd is reused so that content fields not set below
                // keep their stored values.
                if (!isUpdate) {
                    mRcd = new Rcd();
                }
                SportContent content = mRcd.getContent(SportContent.class);
                if (!Utility.isNull(currentSport)) {
                    try {
                        content.exercise_type = currentSport.getExercise_type();
                        content.exercise_level = currentSport.getExercise_level();
                        content.type_name = currentSport.getType_name();
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                }

                content.exercise_name = exeTitle;
                content.exercise_duration = exeDuration;
                mRcd.setContent(CommonUtility.JSONObjectUtility.GSON.toJson(content));

                // Parses "yyyy-MM-dd HH:mm" from the two time fields into milliseconds and stores
                // it as a string.
                mRcd.setAction_time("" + CommonUtility.CalendarUtility.getLongTimeMillis(new StringBuilder(CommonUtility.UIUtility.getText(mItemLayoutSportTime.getTextRight1())).append(" ").append(CommonUtility.UIUtility.getText(mItemLayoutSportTime.getTextRight2())).toString()));
                break;
            case R.id.effectBtn_often_statement:
                PhrasesListActivity_.intent( activity ).mPhrasesType( "KEY_NOTE_EXERCISE" ).startForResult( 10 );
                break;
        }
        super.onClick(v);
    }

    @Override
    public void onPhrases(String phrases) {
        // Delegates to the inherited record helper to put the chosen phrase into the remark field.
        mRecordUtility.phrases(mEditRemark, phrases);
    }

    @OnActivityResult(0)
    void onResult(int result, Intent data) {
        // data is null when the opened screen closes without setting one.
        if (Utility.isNull(data)) {
            return;
        }
        switch (result) {
            // 74017 is the result code SportLibraryActivity sets when a sport is tapped.
            case 74017:
                try {
                    // A failed cast or a null extra is caught and printed, leaving the type row
                    // unchanged.
                    currentSport = (Sport) data.getSerializableExtra("identity_key");
                    mItemLayoutSportType.getTextRight2().setText(currentSport.getName());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case 1184274:
                String content = data.getStringExtra("identity_key");
                mItemLayoutSportDuration.getTextRight1().setText(content);
                break;
            default:
                break;
        }
    }
}
