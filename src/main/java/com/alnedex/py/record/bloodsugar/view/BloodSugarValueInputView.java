/*
 * Numeric keypad panel for typing a blood sugar value as a string, one key press at a time. After
 * inject() inflates the layout, afterViews() sends the delete, dot and ten digit keys to the
 * single onClick handler. That handler edits a copy of mTextBloodSugarValue and drops the edit if
 * the result parses above 33. Otherwise it stores the edit and passes the value as a float to the
 * registered listener. show() and close() add and remove the panel with slide animations, and a
 * click on the root view closes it.
 */
package com.alnedex.py.record.bloodsugar.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alnedex.common.utility.CommonUtility;
import com.alnedex.pd.goal.entity.ManageGoalEntity;
import com.alnedex.pd.goal.utility.ManageGoalUtility;
import com.alnedex.py.R;

import org.androidannotations.annotations.AfterInject;
import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EViewGroup;

@EViewGroup
public class BloodSugarValueInputView extends LinearLayout implements View.OnClickListener {
    @Bean
    ManageGoalUtility mManageGoalUtility;
    ManageGoalEntity mManageGoalEntity;
    /**
     * Current entry, where "0" stands for an empty entry; it is replaced only by values that pass
     * the range check in onClick.
     */
    String mTextBloodSugarValue = "0";
    /**
     * Optional; when null, accepted edits are stored but not reported.
     */
    private OnBloodSugarInputListener mListener;

    public BloodSugarValueInputView(Context context) {
        super(context);
    }

    public BloodSugarValueInputView(Context context,
            AttributeSet attrs) {
        super(context, attrs);
    }

    @AfterInject
    void inject() {
        CommonUtility.UIUtility.inflate(R.layout.view_bloodsugar_input, this);
    }

    @AfterViews
    void afterViews() {
        // mManageGoalUtility is assigned by the subclass before inject() runs, so it is already
        // set here.
        mManageGoalEntity = this.mManageGoalUtility.getManageGoalEntity();
        // Every key shares this view as its listener; onClick tells them apart by id.
        this.findViewById(R.id.mImageDelete).setOnClickListener(this);
        this.findViewById(R.id.mTextDot).setOnClickListener(this);
        this.findViewById(R.id.mText0).setOnClickListener(this);
        this.findViewById(R.id.mText1).setOnClickListener(this);
        this.findViewById(R.id.mText2).setOnClickListener(this);
        this.findViewById(R.id.mText3).setOnClickListener(this);
        this.findViewById(R.id.mText4).setOnClickListener(this);
        this.findViewById(R.id.mText5).setOnClickListener(this);
        this.findViewById(R.id.mText6).setOnClickListener(this);
        this.findViewById(R.id.mText7).setOnClickListener(this);
        this.findViewById(R.id.mText8).setOnClickListener(this);
        this.findViewById(R.id.mText9).setOnClickListener(this);
    }

    @Click
    public void mRootView(View view) {
        close();
    }

    @Override
    public void onClick(View view) {
        // Works on a copy so a rejected edit leaves mTextBloodSugarValue unchanged; the
        // placeholder "0" becomes empty so the first digit replaces it, e.g. "0" then 7 gives "7",
        // not "07".
        String bloodSugarValue = mTextBloodSugarValue;
        if (bloodSugarValue.equals("0")) {
            bloodSugarValue = "";
        }
        int id = view.getId();
        if (id == R.id.mImageDelete) {
            // Deleting from an empty or one-character value resets it to "0"; otherwise the last
            // character is dropped, e.g. "5.3" becomes "5." and then "5".
            if (CommonUtility.Utility.isNull(bloodSugarValue) || bloodSugarValue.length() <= 1) {
                bloodSugarValue = "0";
            } else {
                if (bloodSugarValue.endsWith(".")) {
                    bloodSugarValue = bloodSugarValue.substring(0, bloodSugarValue.length() - 1);
                } else
                    bloodSugarValue = bloodSugarValue.substring(0, bloodSugarValue.length() - 1);
            }
        } else if (id == R.id.mTextDot) {
            // A dot on an empty value gives "0."; a second dot is ignored because the value
            // already contains one.
            if (CommonUtility.Utility.isNull(bloodSugarValue)) {
                bloodSugarValue = "0.";
            } else if (!bloodSugarValue.contains(".")) {
                bloodSugarValue = CommonUtility.formatString(bloodSugarValue, ".");
            }
        } else if (id == R.id.mText0 || id == R.id.mText1 || id == R.id.mText2 || id == R.id.mText3 || id == R.id.mText4 || id == R.id.mText5 || id == R.id.mText6 || id == R.id.mText7 || id == R.id.mText8 || id == R.id.mText9) {
            // only one digit is allowed after the decimal point
            int index = bloodSugarValue.indexOf(".");
            // For "5." the dot index is 1 and the length 2, so 2 - 1 = 1 passes and a digit is
            // added; for "5.3" it is 3 - 1 = 2, so the press is dropped before any listener call.
            if (index != -1 && bloodSugarValue.length() - index > 1) return;
            bloodSugarValue = CommonUtility.formatString(bloodSugarValue, CommonUtility.UIUtility.getText((TextView)view));
        }
        // Keeps the value parseable when it ends up empty, e.g. a click from a view with none of
        // the handled ids while the entry is "0".
        if (CommonUtility.Utility.isNull(bloodSugarValue)) {
            bloodSugarValue = "0";
        }
        // The limit is checked after the edit: "3" then 4 gives "34", above 33, so a toast shows
        // and the entry stays "3"; "33." parses to 33 and is accepted.
        if (isTooLarge(bloodSugarValue)) {
            return;
        }
        mTextBloodSugarValue = bloodSugarValue;
        if (mListener != null) {
            // Float.parseFloat accepts a trailing dot, so "12." is reported as 12.0.
            mListener.onBloodSugarInputChange(Float.parseFloat(bloodSugarValue));
        }
    }

    /**
     * Returns true and shows a toast only when the value is strictly above 33; exactly 33 is
     * allowed.
     */
    private boolean isTooLarge(String bloodSugarValue) {
        boolean result = false;
        if (Float.parseFloat(bloodSugarValue) > 33) {
            CommonUtility.UIUtility.toast(getContext(), "超出血糖录入范围");
            result = true;
        }
        return result;
    }

    public void show() {
        CommonUtility.UIUtility.addView(getContext(), this, R.anim.push_bottom_in, false, false);
    }

    public void close() {
        CommonUtility.UIUtility.removeView(getContext(), this, R.anim.push_bottom_out);
    }

    /**
     * Replaces any previous listener; passing null stops notifications.
     */
    public void setOnBloodSugarCommitListener(OnBloodSugarInputListener listener) {
        mListener = listener;
    }

    public interface OnBloodSugarInputListener {
        /**
         * Called after each accepted key press, even when the value did not change, such as a
         * second dot.
         */
        void onBloodSugarInputChange(float bloodSugar);
    }
}
