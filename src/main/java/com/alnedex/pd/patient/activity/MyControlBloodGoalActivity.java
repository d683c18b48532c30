/*
 * Shows the four blood sugar control goal values held in the inherited mManageGoalEntity and lets
 * each one be edited in a number dialog. A confirmed edit builds a full four-value goal from the
 * entity with only the tapped slot replaced; saveGoal parses and checks it, keeps the parsed
 * values in mSaving and posts them under tag request_3. onSuccess copies mSaving into the entity,
 * stores it through mManageGoalUtility, refreshes the rows and posts two EventBus events. mSaving
 * is the only state carried from the request to its reply.
 */
package com.alnedex.pd.patient.activity;

import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.text.InputType;
import android.view.View;
import android.widget.EditText;

import com.alnedex.common.event.EventTypeRequest;
import com.alnedex.common.utility.CommonUtility;
import com.alnedex.common.widget.ItemLayout;
import com.alnedex.pd.R;
import com.alnedex.pd.activity.PDBaseActivity;
import com.alnedex.pd.patient.event.EventTypeUpdateManageGoal;
import com.alnedex.pd.patient.event.EventTypeUpdatePatientInfo;

import de.greenrobot.event.EventBus;

import java.util.HashMap;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

/**
 * The patient's blood sugar control goal (控糖目标): the lower limit, the highest before a meal
 * (fasting), the highest after a meal (mmol/L) and the HbA1c goal (%). A value tapped can be
 * changed; the goal is saved to the server (patient/goal/update), then stored and told to the
 * other screens.
 */
@EActivity(R.layout.activity_pd_my_control_blood_goal)
public class MyControlBloodGoalActivity extends PDBaseActivity {

    /**
     * Relative path sent with tag request_3; the reply is recognized in onSuccess by that tag, not
     * by this path.
     */
    public static final String URL_UPDATE_GOAL = "patient/goal/update";

    /**
     * Fixed slot order: low, fasting high, after-meal high, HbA1c; onGoalClick maps them to
     * indexes 0 to 3, the same order as the goal and mSaving arrays.
     */
    @ViewById
    ItemLayout mItemGoalLow, mItemGoalFBG, mItemGoalNFBG, mItemGoalHbA1c;

    /** The goal being saved: low, fasting high, after-meal high, HbA1c. */
    private String[] mSaving;

    @AfterViews
    void initViews() {
        initActionBar();
        mActionBar.setNavTitle(getString(R.string.pd_patient_control_blood_goal));
        mItemGoalLow.getTextLeft1().setText(R.string.pd_patient_goal_low);
        mItemGoalFBG.getTextLeft1().setText(R.string.pd_patient_goal_fbg);
        mItemGoalNFBG.getTextLeft1().setText(R.string.pd_patient_goal_nfbg);
        mItemGoalHbA1c.getTextLeft1().setText(R.string.pd_patient_goal_hba1c);
        // Fills the values only after the titles are set; the entity must already be present, as
        // it is read directly with no null check here.
        showGoal();
    }

    private void showGoal() {
        mItemGoalLow.getTextRight2().setText(mManageGoalEntity.glucopenia_low + " mmol/L");
        mItemGoalFBG.getTextRight2().setText(mManageGoalEntity.FBG_high + " mmol/L");
        mItemGoalNFBG.getTextRight2().setText(mManageGoalEntity.NFBG_high + " mmol/L");
        mItemGoalHbA1c.getTextRight2().setText(mManageGoalEntity.HbA1c_low + " %");
    }

    @Click({R.id.mItemGoalLow, R.id.mItemGoalFBG, R.id.mItemGoalNFBG, R.id.mItemGoalHbA1c})
    void onGoalClick(View view) {
        // Declared final because the dialog's anonymous listener reads the slot index later.
        final int index;
        final String current;
        int title;
        if (view.getId() == R.id.mItemGoalLow) {
            index = 0;
            current = mManageGoalEntity.glucopenia_low;
            title = R.string.pd_patient_goal_low;
        } else if (view.getId() == R.id.mItemGoalFBG) {
            index = 1;
            current = mManageGoalEntity.FBG_high;
            title = R.string.pd_patient_goal_fbg;
        } else if (view.getId() == R.id.mItemGoalNFBG) {
            index = 2;
            current = mManageGoalEntity.NFBG_high;
            title = R.string.pd_patient_goal_nfbg;
        } else {
            index = 3;
            current = mManageGoalEntity.HbA1c_low;
            title = R.string.pd_patient_goal_hba1c;
        }
        final EditText editText = new EditText(activity);
        // Number keyboard with decimals allowed; no signed flag is set, and saveGoal still rejects
        // values at or below 0.
        editText.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
        editText.setText(current);
        new AlertDialog.Builder(activity).setTitle(title).setView(editText)
                .setNegativeButton(R.string.pd_patient_cancel, null)
                .setPositiveButton(R.string.pd_patient_ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Rebuilt from the entity when OK is pressed, not from a pending mSaving;
                        // e.g. entering 7.0 for fasting gives {low, "7.0", NFBG_high, HbA1c_low}.
                        String[] goal = {mManageGoalEntity.glucopenia_low, mManageGoalEntity.FBG_high,
                                mManageGoalEntity.NFBG_high, mManageGoalEntity.HbA1c_low};
                        // An empty entry fails Float.parseFloat in saveGoal and shows the
                        // input-number toast instead of sending.
                        goal[index] = CommonUtility.UIUtility.getText(editText);
                        saveGoal(goal);
                    }
                }).show();
    }

    /**
     * Sends the goal when it holds together: positive numbers, the lower limit below both highs.
     */
    private void saveGoal(String[] goal) {
        float low, fbg, nfbg, hba1c;
        // All four values are parsed, including untouched ones, so a stored value that is not a
        // number also blocks saving.
        try {
            low = Float.parseFloat(goal[0]);
            fbg = Float.parseFloat(goal[1]);
            nfbg = Float.parseFloat(goal[2]);
            hba1c = Float.parseFloat(goal[3]);
        } catch (NumberFormatException e) {
            CommonUtility.UIUtility.toast(activity, R.string.pd_patient_input_number);
            return;
        }
        // Fasting and after-meal highs are not compared with each other; e.g. low 3.9, fasting
        // 7.0, after-meal 10.0, HbA1c 7 passes, while low 7.0 with fasting 7.0 fails as equal.
        if (low <= 0 || hba1c <= 0 || low >= fbg || low >= nfbg) {
            CommonUtility.DialogUtility.tip(activity, getString(R.string.pd_patient_goal_invalid));
            return;
        }
        // Values are kept as String.valueOf(float), so an entry of "7" is stored and shown as
        // "7.0".
        mSaving = new String[]{String.valueOf(low), String.valueOf(fbg), String.valueOf(nfbg), String.valueOf(hba1c)};
        HashMap<String, Object> params = CommonUtility.Utility.getPostMap();
        // Sent as float numbers, not as the typed strings.
        params.put("glucopenia_low", low);
        params.put("FBG_high", fbg);
        params.put("NFBG_high", nfbg);
        params.put("HbA1c_low", hba1c);
        mRequestInterceptor.request(activity, URL_UPDATE_GOAL, params, this, R.id.request_3);
    }

    @Override
    public void onSuccess(EventTypeRequest event) {
        super.onSuccess(event);
        // The tag and non-null check keep replies to other requests, or a repeated reply, from
        // overwriting the entity.
        if (event.getTag() == R.id.request_3 && mSaving != null) {
            mManageGoalEntity.glucopenia_low = mSaving[0];
            mManageGoalEntity.FBG_high = mSaving[1];
            mManageGoalEntity.NFBG_high = mSaving[2];
            mManageGoalEntity.HbA1c_low = mSaving[3];
            mManageGoalUtility.updateManageGoalEntity();
            // Cleared so a later request_3 reply without a new save changes nothing.
            mSaving = null;
            showGoal();
            CommonUtility.UIUtility.toast(activity, R.string.pd_patient_save_success);
            // One event for goal listeners, then one carrying the updated entity for patient-info
            // listeners.
            EventBus.getDefault().post(new EventTypeUpdateManageGoal());
            EventBus.getDefault().post(new EventTypeUpdatePatientInfo(mManageGoalEntity));
        }
    }
}
