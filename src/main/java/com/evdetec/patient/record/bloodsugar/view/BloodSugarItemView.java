/*
 * Shows one blood-sugar slot: a title with a tag icon, the stored record's value in its value
 * colour, a goal text, and an add area. The add area's background switches between has-data and
 * no-data colours. setBloodSugarValue and clearData keep the stored record and the display in
 * step. A tap on the add area logs the click and opens an entry screen with that record. The view
 * fields are bound by the BloodSugarItemView_ subclass after inflation and stay null until then.
 */
package com.evdetec.patient.record.bloodsugar.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evdetec.patient.R;
import com.evdetec.patient.application.WApplication;
import com.evdetec.patient.bluetooth.activity.RcdBluetoothBloodSugarActivity_;
import com.evdetec.patient.record.bloodsugar.activity.RcdBloodSugarActivity_;
import com.alnedex.common.utility.CommonUtility;
import com.alnedex.common.widget.effect.layout.EffectColorLinearLayout;
import com.alnedex.pd.db.entity.Rcd;
import com.alnedex.pd.record.content.bloodsugar.BloodSugarContent;
import com.alnedex.report.ActionInfo;

import java.util.Locale;

import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.ViewById;

@EViewGroup(R.layout.view_bloodsugar_item)
public class BloodSugarItemView extends RelativeLayout {

    @ViewById(R.id.text_title)
    TextView               mTextTitle;
    @ViewById(R.id.text_bloodsugar_value)
    TextView               mBloodSugarValue;
    @ViewById(R.id.image_tag)
    ImageView              mImageTag;
    @ViewById(R.id.text_manger_goal)
    TextView               mTextMangerGoal;
    @ViewById(R.id.effectLayout_blood_sugar_add)
    EffectColorLinearLayout mLayoutBloodSugarAdd;
    @ViewById(R.id.img_bloodsugar_bg)
    ImageView              mImgBloodSugarBg;
    /**
     * Colour pairs passed to the add area's setBgColor: opaque white while a record is shown,
     * translucent white otherwise.
     */
    final int[]            mHasDataColors = new int[] { 0xFFFFFFFF, 0xFFFFFFFF };
    final int[]            mNoDataColors  = new int[] { 0x66FFFFFF, 0xAAFFFFFF };

    private Rcd            mRcd;
    /**
     * One click report is reused for every tap; only param1 is set before each save.
     */
    ActionInfo mActionInfo = new ActionInfo(9);

    public BloodSugarItemView(Context context) {
        super(context);
    }

    public BloodSugarItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BloodSugarItemView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Logs the tap, then opens the Bluetooth entry screen for a record flagged as Bluetooth data;
     * the break there skips the manual screen. Otherwise, including when no record is set, the
     * manual screen opens with the record (possibly null) and the current title.
     */
    @Click({ R.id.effectLayout_blood_sugar_add })
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.effectLayout_blood_sugar_add:
                mActionInfo.param1 = "addrecord";
                WApplication.mReport.saveOnClick(getContext(), mActionInfo);
                if (!CommonUtility.Utility.isNull(mRcd)) {
                    BloodSugarContent content = mRcd.getContent(BloodSugarContent.class);
                    if (content.isBluetoothData()) {
                        RcdBluetoothBloodSugarActivity_.intent(getContext()).mRcd(mRcd).start();
                        break;
                    }
                }
                RcdBloodSugarActivity_.intent(getContext()).mRcd(mRcd).mTitle(CommonUtility.UIUtility.getText(mTextTitle)).start();
                break;
        }
    }

    public TextView getTextBloodSugarValue() {
        return mBloodSugarValue;
    }

    /**
     * A null record only switches to the no-data colours and leaves the old text in place;
     * clearData also empties it. A value that fails to parse is logged and its text cleared, and
     * the has-data colours are still applied.
     */
    public void setBloodSugarValue(Rcd rcd) {
        mRcd = rcd;
        if (CommonUtility.Utility.isNull(mRcd)) {
            mLayoutBloodSugarAdd.setBgColor(mNoDataColors);
        } else {
            try {
                BloodSugarContent bloodSugarContent = rcd.getContent(BloodSugarContent.class);
                // Formats to one decimal in the device locale, e.g. "5.6" or "5,6".
                mBloodSugarValue.setText(String.format(Locale.getDefault(), "%.1f", Float.parseFloat(bloodSugarContent.bldsugar_value)));
                mBloodSugarValue.setTextColor(bloodSugarContent.getValueColor(getContext()));
            } catch (Exception e) {
                e.printStackTrace();
                mBloodSugarValue.setText(null);
            }
            mLayoutBloodSugarAdd.setBgColor(mHasDataColors);
        }
    }

    public void setTarget(String target) {
        mTextMangerGoal.setText(target);
    }

    /**
     * Unlike setBloodSugarValue(null), this also empties the value text.
     */
    public void clearData() {
        mLayoutBloodSugarAdd.setBgColor(mNoDataColors);
        mBloodSugarValue.setText(null);
        mRcd = null;
    }

    public void setTitle(String txt, int tagResId) {
        mTextTitle.setText(txt);
        mImageTag.setImageResource(tagResId);
    }

    public void setImageTag(int tagResId) {
        mImageTag.setImageResource(tagResId);
    }

    public String getTitle() {
        return CommonUtility.UIUtility.getText(mTextTitle);
    }
}
