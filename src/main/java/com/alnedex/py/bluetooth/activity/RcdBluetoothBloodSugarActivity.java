/*
 * Shows one blood sugar reading so it can be recorded, either a new measurement passed in as
 * extras (value text plus epoch millis) or an existing record being edited when isUpdate is set.
 * initData runs after the views are bound: it fills the header with the value and a goal-based
 * color, shows the date and time, and preselects the measure-point checkbox whose tag equals
 * mSituation. Checkbox clicks share one listener that keeps a single box checked, updates
 * mSituation and recolors the header. The nav-right click copies value, situation, device type and
 * action time into mRcd before passing the click to the base handler. onSaveSuccess overlays a
 * level tip view.
 */
package com.alnedex.py.bluetooth.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.alnedex.common.utility.CommonUtility;
import com.alnedex.common.widget.DialogExt;
import com.alnedex.common.widget.ItemLayout;
import com.alnedex.pd.db.entity.Rcd;
import com.alnedex.pd.goal.utility.ManageGoalUtility_;
import com.alnedex.pd.record.content.bloodsugar.BloodSugarContent;
import com.alnedex.pd.record.utility.RecordType;
import com.alnedex.py.R;
import com.alnedex.py.record.activity.BaseRecordActivity;
import com.alnedex.py.record.bloodsugar.view.NewBloodSugarLevelTipView_;
import com.alnedex.py.record.phrases.activity.PhrasesListActivity_;

import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.ViewById;
import org.joda.time.DateTime;

/**蓝牙测量血糖*/
@EActivity
public class RcdBluetoothBloodSugarActivity extends BaseRecordActivity {
    @ViewById View         mLayoutHeader;
    @ViewById ItemLayout   mItemLayoutActionTime;
    @ViewById View         mLayoutMeasurePoint;
    @ViewById TextView     mTextMeasurePoint;
    @ViewById TextView     mTextBloodValue, mTextBloodSugarType;
    /**
     * Epoch millis of the new measurement; converted into mDateTime only when not updating.
     */
    @Extra                        long mMeasureDataActionTime;
    /**
     * Raw reading text; it must parse as a float, such as "5.6", for the header color and level
     * tip to be computed.
     */
    @Extra                        String mMeasureData;
           /**
            * The nine measure-point boxes; each tag is compared as a string against situation
            * values, so tags must use the same spelling.
            */
           List<CheckBox>         mMeasurePoints = new ArrayList<CheckBox>();
    /**
     * Stays null until a point is chosen, and saving is refused while it is null.
     */
    private CheckBox              mCurrentCheckedCheckBox;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rcd_bluetooth_blood_sugar);
    }
    
    @Override
    @AfterViews
    public void initData() {
        super.initData();

        // The ids follow the meal order of the layout; code only iterates over the list and never
        // indexes into it.
        mMeasurePoints.add((CheckBox) findViewById(R.id.check_breakfast_before));
        mMeasurePoints.add((CheckBox) findViewById(R.id.check_breakfast_after));
        mMeasurePoints.add((CheckBox) findViewById(R.id.check_lunch_before));
        mMeasurePoints.add((CheckBox) findViewById(R.id.check_lunch_after));
        mMeasurePoints.add((CheckBox) findViewById(R.id.check_dinner_before));
        mMeasurePoints.add((CheckBox) findViewById(R.id.check_dinner_after));
        mMeasurePoints.add((CheckBox) findViewById(R.id.check_sleep_before));
        mMeasurePoints.add((CheckBox) findViewById(R.id.check_random));
        mMeasurePoints.add((CheckBox) findViewById(R.id.check_morning));

        for (CheckBox checkBox : mMeasurePoints) {
            // Every box shares one listener, which makes the group behave like radio buttons.
            checkBox.setOnClickListener(mCheckBoxClickListener);
        }
        
        findViewById(R.id.rl_measure_point).setOnClickListener(this);
        mActionBar.setNavTitle("血糖记录");
        
        if (isUpdate) {
            // When editing, the situation, color and value all come from the stored content rather
            // than from the extras.
            BloodSugarContent content = mRcd.getContent(BloodSugarContent.class);
            mSituation = mRcd.getContent(BloodSugarContent.class).bldsugar_situation;
            
            int color = content.getValueColor(activity);            
            mLayoutHeader.setBackgroundColor(color);                        
            mTextBloodValue.setText(content.bldsugar_value);
            
            // The checks run in order and only the first matching source sets a label; if none
            // matches, the type text is left as it is.
            if (content.isBluetoothData()) {
                mTextBloodSugarType.setText("来自鱼跃760悦好IV型-蓝牙版");
            } else if (content.isConfidantBoxData()) {
                mTextBloodSugarType.setText("来自蜜友盒子");
            } else if (content.isThreeGlucoseMeter()) {
                mTextBloodSugarType.setText("来自三诺血糖仪");
            } else if (content.isContinuousBlood()) {
                mTextBloodSugarType.setText("来自雅培瞬感");
            }

        } else {
            // For a new reading, the default situation comes from BloodSugarContent and the time
            // from the extra millis.
            mSituation = BloodSugarContent.getRcdBloodSugarSituation();
            mDateTime = new DateTime(mMeasureDataActionTime);
            
            mTextBloodValue.setText(mMeasureData);
            
            // A value that will not parse (an empty string throws NumberFormatException) is
            // caught, and the header keeps its layout color.
            try {
                int color = ManageGoalUtility_.getInstance_(activity).getManageGoalEntity().getBloodSugarValueColor(mSituation, Float.parseFloat(mMeasureData));
                mLayoutHeader.setBackgroundColor(color);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }        
        
        mItemLayoutActionTime.setBgColor(new int[] {-1, -1});
        // "HH:mm" gives 24-hour time such as 07:30, shown beside the yyyy-MM-dd date.
        mItemLayoutActionTime.getTextRight2().setText(mDateTime.toString("HH:mm"));
        mItemLayoutActionTime.getTextRight1().setText(mDateTime.toString("yyyy-MM-dd"));
        
        // checked() marks the box first, then performClick runs the shared listener, which
        // unchecks all boxes and re-checks this one, so it ends up checked whatever the toggle
        // does; with no matching tag, nothing is selected.
        for (CheckBox checkBox : mMeasurePoints) {
            if (checkBox.getTag().toString().equals(mSituation)) {
                checked(checkBox);
                checkBox.performClick();
                break;
            }
        }
    }
    
    /**
     * Clears every box, checks the clicked one and recolors the header for the chosen situation.
     */
    View.OnClickListener mCheckBoxClickListener = new View.OnClickListener() {
        
        @Override
        public void onClick(View v) {
            for (CheckBox checkBox : mMeasurePoints) {
                checkBox.setChecked(false);
            }
            final CheckBox checkBox = (CheckBox) v;
            checked(checkBox);            
            
            mSituation = mCurrentCheckedCheckBox.getTag().toString();
            int color;
            // In update mode the situation is reset to the stored value and the stored color is
            // reused, so picking another point changes only the checked box, which the save step
            // reads.
            if (isUpdate) {
                BloodSugarContent content = mRcd.getContent(BloodSugarContent.class);
                mSituation = content.bldsugar_situation;
                color = content.getValueColor(activity);
            } else {
                try {
                    color = ManageGoalUtility_.getInstance_(activity).getManageGoalEntity().getBloodSugarValueColor(mSituation, Float.parseFloat(mMeasureData));
                } catch (Exception e) {
                    e.printStackTrace();
                    // A parse failure returns before setBackgroundColor, leaving the previous
                    // header color.
                    return;
                }
            }
            
            mLayoutHeader.setBackgroundColor(color);
        }
    };
    
    /**
     * Checks the box, copies its label into the measure-point text and records it as current.
     */
    void checked(CheckBox checkBox) {
        checkBox.setChecked(true);
        mTextMeasurePoint.setText(checkBox.getText());
        mCurrentCheckedCheckBox = checkBox;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.rl_measure_point) {
            // Toggles the point panel, sliding it in or out depending on whether it is currently
            // shown.
            if (mLayoutMeasurePoint.isShown()) {
                CommonUtility.AnimationUtility.hide(mLayoutMeasurePoint, R.anim.push_up_out);
            } else {
                CommonUtility.AnimationUtility.show(mLayoutMeasurePoint, R.anim.push_up_in);
            }
        } else if (id == R.id.ll_nav_right) {
            if (CommonUtility.Utility.isNull(mCurrentCheckedCheckBox)) {
                CommonUtility.DialogUtility.tip(activity, "请选择测量点");
                return;
            }

            String bloodValue = CommonUtility.UIUtility.getText(mTextBloodValue);

            // A new reading gets a fresh Rcd; an update edits the content of the existing one.
            if (!isUpdate) {
                mRcd = new Rcd();
            }
            BloodSugarContent content = mRcd.getContent(BloodSugarContent.class);
            content.bldsugar_value = bloodValue;
            content.bldsugar_situation = mCurrentCheckedCheckBox.getTag().toString();
            mSituation = content.bldsugar_situation;

            // device_type "1" is set only for new records, so edited records keep their stored
            // device type.
            if (!isUpdate) {
                content.device_type = "1";
            }
            // The content is serialized with Gson back into the record and the action time is
            // stored as a millis string, then control reaches the base handler below.
            mRcd.setContent(CommonUtility.JSONObjectUtility.GSON.toJson(content));
            mRcd.setActionTime(mDateTime.getMillis() + "");
        } else if (id == R.id.mLayoutOftenStatement) {
            // Opens the phrase list for blood notes with request code 10.
            PhrasesListActivity_.intent(activity).mPhrasesType("KEY_NOTE_BLOOD").startForResult(10);
        } else if (id == R.id.ll_nav_left) {
            // With measured data present, leaving needs confirmation and returns early so the base
            // handler never runs; otherwise the base handler handles the click.
            if (!CommonUtility.Utility.isNull(mMeasureData)) {
                final DialogExt dialog = CommonUtility.DialogUtility.confirm(activity, "确定丢失本次血糖测量吗？");
                dialog.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                        finish();
                    }
                 });
                return;
            }
        }
        super.onClick(v);
    }
    
    @Override
    public void onBackPressed() {
        // The back key follows the same rule: confirm before discarding a measurement, otherwise
        // default back handling.
        if (!CommonUtility.Utility.isNull(mMeasureData)) {
            final DialogExt dialog = CommonUtility.DialogUtility.confirm(activity, "确定丢失本次血糖测量吗？");
            dialog.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    finish();
                }
             });
        } else {
            super.onBackPressed();
        }
    }
    
    @Override
    public void onPhrases(String data) {
        mRecordUtility.phrases(mInnerEditText, data);
    }
    
    @Override
    public int getRecordType() {
        // Tells the base activity that this screen records the BLOOD type.
        return RecordType.BLOOD.intVal();
    }

    @Override
    public void onSaveSuccess(String tip) {
        // The level comes from the goal entity using the saved situation and the value parsed as a
        // float, and the tip view is added with a scale-and-fade animation.
        BloodSugarContent content = mRcd.getContent(BloodSugarContent.class);
        
        View levelTipView = NewBloodSugarLevelTipView_.build(activity).
                setIndex(mManageGoalUtility.getManageGoalEntity().getBloodSugarLevel(content.bldsugar_situation, Float.parseFloat(content.bldsugar_value)), mRcd, mDateTime);
        CommonUtility.UIUtility.addView(activity, levelTipView, R.anim.scale_fade_in, true, false);
    }    
}
