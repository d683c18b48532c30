/*
 * Bottom panel offering shortcuts to other record screens. afterViews() sends clicks on six
 * shortcut icons and a close icon to onClick. For a shortcut, onClick logs an ActionInfo to
 * PYApplication.mReport (except for sport), starts the matching activity and then closes the
 * panel. The close icon matches no branch and only closes the panel. show() and close() add and
 * remove the panel with slide animations.
 */
package com.alnedex.py.record.bloodsugar.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.alnedex.common.utility.CommonUtility;
import com.alnedex.py.R;
import com.alnedex.py.application.PYApplication;
import com.alnedex.py.record.drug.activity.RcdDrugUseAndInsulinActivity_;
import com.alnedex.py.record.more.check.activity.RcdCheckActivity_;
import com.alnedex.py.record.more.check.activity.RcdHBAActivity_;
import com.alnedex.py.record.more.hw.activity.RcdHWActivity_;
import com.alnedex.py.record.more.pressure.activity.RcdBloodPressureActivity_;
import com.alnedex.py.record.sport.activity.RcdSportActivity_;
import com.alnedex.report.ActionInfo;

import org.androidannotations.annotations.AfterInject;
import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EViewGroup;

@EViewGroup
public class MoreRecordView extends LinearLayout implements View.OnClickListener {


    public MoreRecordView(Context context) {
        super(context);
    }

    public MoreRecordView(Context context,
            AttributeSet attrs) {
        super(context, attrs);
    }

    @AfterInject
    void inject() {
        // Called from the subclass constructor before afterViews(), so the ids looked up below
        // already exist.
        CommonUtility.UIUtility.inflate(R.layout.view_more_record, this);
    }

    @AfterViews
    void afterViews() {
        this.findViewById(R.id.mImageLoaderHW).setOnClickListener(this);
        this.findViewById(R.id.mImageLoaderHBA).setOnClickListener(this);
        this.findViewById(R.id.mImageLoaderCheck).setOnClickListener(this);
        this.findViewById(R.id.mImageLoaderSport).setOnClickListener(this);
        this.findViewById(R.id.mImageLoaderDrug).setOnClickListener(this);
        this.findViewById(R.id.mImageLoaderBloodPressure).setOnClickListener(this);
        this.findViewById(R.id.mImageLoaderClose).setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.mImageLoaderHW) {
            // Each shortcut first logs its click with its own ActionInfo, then starts its screen
            // from this view's context.
            PYApplication.mReport.saveOnClick(getContext(),new ActionInfo("10136", "1003", 260));
            RcdHWActivity_.intent(getContext()).start();
        } else if (id == R.id.mImageLoaderHBA) {
            PYApplication.mReport.saveOnClick(getContext(),new ActionInfo("10136", "1003", 261));
            RcdHBAActivity_.intent(getContext()).start();
        } else if (id == R.id.mImageLoaderCheck) {
            PYApplication.mReport.saveOnClick(getContext(),new ActionInfo("10136", "1003", 262));
            RcdCheckActivity_.intent(getContext()).start();
        } else if (id == R.id.mImageLoaderSport) {
            // The sport shortcut starts its screen without a click report.
            RcdSportActivity_.intent(getContext()).start();
        } else if (id == R.id.mImageLoaderBloodPressure) {
            PYApplication.mReport.saveOnClick(getContext(),new ActionInfo("10136", "1003", 259));
            RcdBloodPressureActivity_.intent(getContext()).start();
        } else if (id == R.id.mImageLoaderDrug) {
            PYApplication.mReport.saveOnClick(getContext(),new ActionInfo("10136", "1003", 104));
            RcdDrugUseAndInsulinActivity_.intent(getContext()).start();
        }
        // Runs for every click, including the close icon, so the panel is always dismissed after a
        // choice.
        close();
    }

    public void show() {
        // Adds this panel with the push_bottom_in animation; close() removes it with
        // push_bottom_out.
        CommonUtility.UIUtility.addView(getContext(), this, R.anim.push_bottom_in);
    }

    public void close() {
        CommonUtility.UIUtility.removeView(getContext(), this, R.anim.push_bottom_out);
    }

}
