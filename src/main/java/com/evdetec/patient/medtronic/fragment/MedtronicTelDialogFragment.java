/*
 * Shows a full-width dialog pinned to the bottom of the screen that offers to call a hotline or
 * cancel. onCreate picks the no-title bottom dialog style. onStart sizes and places the window
 * once it exists. onCreateView makes the dialog cancelable by back press or outside touch and
 * inflates its layout. The click handler either starts a phone call and records a click report, or
 * dismisses the dialog.
 */
package com.evdetec.patient.medtronic.fragment;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import com.evdetec.patient.R;
import com.evdetec.patient.application.WApplication;
import com.alnedex.pd.utility.IntentUtility;
import com.alnedex.report.ActionInfo;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;

/**
 * 拨打电话dialogFragment
 */
@EFragment(R.layout.fragment_medtronic_tel)
public class MedtronicTelDialogFragment extends DialogFragment {

    @ViewById
    View mEffectBtnCancle, mEffectBtnCall;

    ViewGroup mContentView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NO_TITLE, R.style.MyDialogStyleBottom);
    }

    @Override
    public void onStart() {
        super.onStart();
        DisplayMetrics dm = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
        Window dialogWindow = getDialog().getWindow();

        // The dialog window is sized here because it only exists once the dialog starts; the width
        // is the full screen width in pixels, read from the activity's display.
        dialogWindow.setLayout(dm.widthPixels, getDialog().getWindow().getAttributes().height);
        // Colour 0 is fully transparent, so only the inflated layout's own background shows.
        dialogWindow.setBackgroundDrawable(new ColorDrawable(0));
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        // Gravity BOTTOM together with the full width makes the dialog sit along the bottom edge
        // like a sheet.
        lp.gravity = Gravity.BOTTOM;
        lp.width = dm.widthPixels; // 宽度
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT; // 高度
        dialogWindow.setAttributes(lp);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(0));
        // Both flags are set so the user can leave by tapping outside or pressing back, without
        // touching the cancel button.
        getDialog().setCanceledOnTouchOutside(true);
        getDialog().setCancelable(true);
        mContentView = (ViewGroup) inflater.inflate(R.layout.fragment_medtronic_tel, container, false);
        return mContentView;
    }

    @AfterViews
    public void initView() {
    }

    @Click({R.id.mEffectBtnCall, R.id.mEffectBtnCancle})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.mEffectBtnCall:
                // The dialog stays open after the call is started; only the cancel button
                // dismisses it.
                IntentUtility.call(getContext(), "000-00000000");
                WApplication.mReport.saveOnClick(getContext(), new ActionInfo("10014", "1005", 328));

                break;
            case R.id.mEffectBtnCancle:
                dismiss();
                break;
            default:
                break;
        }
    }

}
