/*
 * Shows a body map of five complication areas, and each area's click handler opens the detail
 * screen with a fixed index from 0 to 4. The index order (head, eye, cardiovascular, nephropathy,
 * foot) must match the arrays and switch cases in RiskComplicationDetailActivity, which read that
 * index directly. A new area needs an entry at the same position in every one of those places.
 */
package com.alnedex.py.risk.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.alnedex.py.PYBaseActivity;
import com.alnedex.py.R;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

@EActivity
public class RiskComplicationActivity extends PYBaseActivity {

    @ViewById
    ImageView mImageBody;

    @ViewById
    View mLayoutMain;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_risk_complication);
    }

    @AfterViews
    public void initView() {
        initActionBar();
        mActionBar.setNavTitle("并发症风险评估");

    }

    @Click
    public void mImageHead(View view) {
        // RiskComplicationDetailActivity_ is the AndroidAnnotations-generated subclass, and its
        // intent builder stores mIndex as an extra that is injected into the detail screen's
        // mIndex field.
        RiskComplicationDetailActivity_.intent(activity).mIndex(0).start();

    }

    @Click
    public void mImageEye(View view) {
        RiskComplicationDetailActivity_.intent(activity).mIndex(1).start();
    }

    @Click
    public void mImageCardiovascular(View view) {
        RiskComplicationDetailActivity_.intent(activity).mIndex(2).start();

    }

    @Click
    public void mImageNephropathy(View view) {
        RiskComplicationDetailActivity_.intent(activity).mIndex(3).start();
    }

    @Click
    public void mImageFoot(View view) {
        RiskComplicationDetailActivity_.intent(activity).mIndex(4).start();
    }


}
