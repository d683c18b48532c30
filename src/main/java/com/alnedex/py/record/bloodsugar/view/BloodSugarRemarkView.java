/*
 * Shows a full-screen remark editor for a blood sugar entry, with a text field, a title bar with
 * back and save, and six check boxes for after-meal measuring times that act as a single choice.
 * Callers pass the current remark and time to setInfo, then call show. show adds the view with a
 * scale-fade animation and restores those values. The check box group is shown only when setInfo's
 * flag is true. Save sends the remark text and the first checked box's tag to the listener, and
 * both buttons then close the view.
 */
package com.alnedex.py.record.bloodsugar.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.alnedex.common.utility.CommonUtility;
import com.alnedex.common.widget.ActionBar;
import com.alnedex.py.R;
import com.alnedex.py.application.PYApplication;
import com.alnedex.report.ActionInfo;

import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.AfterInject;
import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.ViewById;

@EViewGroup
public class BloodSugarRemarkView extends LinearLayout implements View.OnClickListener {
    @ViewById
    ActionBar mActionBar;
    @ViewById
    EditText mEditRemark;
    @ViewById
    View mLayoutMeasurePoint;

    private OnBloodSugarRemarkCommitListener mListener;

    /**
     * The order is fixed in afterViews. Save takes the first checked box in this order, and show
     * matches each box's tag against mRandomSituation.
     */
    List<CheckBox> mCheckRandomSituations = new ArrayList<>();
    /**
     * Set by setInfo but applied only when show runs, so setInfo must be called before show.
     */
    private String mRandomSituation, mRemak;
    private boolean isRandomSituation;

    public BloodSugarRemarkView(Context context) {
        super(context);
    }

    public BloodSugarRemarkView(Context context, AttributeSet attrs) {
        super(context, attrs);

    }

    @AfterInject
    void inject() {
        // Inflates the layout into this LinearLayout. This has to happen before afterViews looks
        // the check boxes up by id.
        CommonUtility.UIUtility.inflate(R.layout.view_bloodsugar_remark, this);
    }

    @AfterViews
    void afterViews() {
        mActionBar.setNavTitle("血糖备注说明");
        mActionBar.setTextNavRight("保存");
        mActionBar.hideBottomLine();
        // Both nav layouts share mOnClickListener, which tells them apart by id. The check boxes
        // use this view's own onClick instead.
        mActionBar.getNavLeftLayout().setOnClickListener(mOnClickListener);
        mActionBar.getNavRightLayout().setOnClickListener(mOnClickListener);

        mCheckRandomSituations.add((CheckBox) findViewById(R.id.mCheckAfterBreakfast1hour));
        mCheckRandomSituations.add((CheckBox) findViewById(R.id.mCheckAfterBreakfast3hour));
        mCheckRandomSituations.add((CheckBox) findViewById(R.id.mCheckAfterLunch1hour));
        mCheckRandomSituations.add((CheckBox) findViewById(R.id.mCheckAfterLunch3hour));
        mCheckRandomSituations.add((CheckBox) findViewById(R.id.mCheckAfterDinner1hour));
        mCheckRandomSituations.add((CheckBox) findViewById(R.id.mCheckAfterDinner3hour));

        for (CheckBox mCheckBox : mCheckRandomSituations) {
            mCheckBox.setOnClickListener(this);
        }
    }

    OnClickListener mOnClickListener = new OnClickListener() {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.ll_nav_left:
                    close();
                    break;
                case R.id.ll_nav_right:
                    if (mListener != null) {
                        // Stays null when no box is checked, so the listener then gets null for
                        // the situation.
                        String situation = null;
                        for (CheckBox mItem : mCheckRandomSituations) {
                            if (mItem.isChecked()) {
                                situation = mItem.getTag().toString();
                                break;
                            }
                        }
                        // The listener gets the remark text first, then the situation tag. The
                        // report and the callback need a listener, but close runs either way.
                        mListener.onBloodSugarRemarkComplete(CommonUtility.UIUtility.getText(mEditRemark), situation);
                        PYApplication.mReport.saveOnClick(getContext(),new ActionInfo("10139", "1001", 290));
                    }
                    close();
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    public void onClick(View view) {
        for (CheckBox mCheckBox : mCheckRandomSituations) {
            mCheckBox.setChecked(false);
        }
        ((CheckBox) view).setChecked(true);
    }

    public void show() {
        // The view is added first and then the fields are filled, so the stored remark and
        // situation appear on each show.
        CommonUtility.UIUtility.addView(getContext(), this, R.anim.scale_fade_in, false, false);
        mEditRemark.setText(mRemak);
        if (isRandomSituation) {
            mLayoutMeasurePoint.setVisibility(VISIBLE);
            // A null or empty situation leaves the boxes as they are; otherwise the first box
            // whose tag matches is checked.
            if (!CommonUtility.Utility.isNull(mRandomSituation)) {
                for (CheckBox mItem : mCheckRandomSituations) {
                    if (mItem.getTag().toString().equals(mRandomSituation)) {
                        mItem.setChecked(true);
                        break;
                    }
                }
            }
        } else {
            mLayoutMeasurePoint.setVisibility(GONE);
        }
    }

    public void close() {
        // Hides the keyboard before the removal animation, so it does not stay open over the
        // screen underneath.
        CommonUtility.UIUtility.hideKeyboard(mEditRemark);
        CommonUtility.UIUtility.removeView(getContext(), this, R.anim.scale_fade_out);
    }

    public void setInfo(boolean isRandomSituation, String mRandomSituation, String mRemak) {
        this.isRandomSituation = isRandomSituation;
        this.mRandomSituation = mRandomSituation;
        this.mRemak = mRemak;
    }

    public void setOnBloodSugarRemarkCommitListener(OnBloodSugarRemarkCommitListener mListener) {
        this.mListener = mListener;
    }

    public interface OnBloodSugarRemarkCommitListener {
        public void onBloodSugarRemarkComplete(String remark, String randomSituation);
    }
}
