/*
 * Shows the risk-assessment entry screen with two actions: one opens the complication body map,
 * and the other opens a web assessment page if the login filter does not stop it.
 */
package com.alnedex.py.risk.activity;

import android.os.Bundle;
import android.view.View;

import com.alnedex.py.PYBaseActivity;
import com.alnedex.py.R;
import com.alnedex.py.web.WebOperateActivity;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;

@EActivity
public class RiskAssessmentActivity extends PYBaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_risk_assessment);
    }

    @AfterViews
    public void afterView() {
        initActionBar();
        mActionBar.setNavTitle("风险评估");
        // Registers the blood-sugar button's id with the application filter; the click handler
        // passes that same id to doFilterLogin, so the two ids must stay in step.
        mApplication.putFilterKey(this, R.id.mEffectBtnSubmitBloodSugar);

    }


    @Click
    public void mEffectBtnSubmitComplication(View view) {
        RiskComplicationActivity_.intent(activity).start();
    }

    @Click
    public void mEffectBtnSubmitBloodSugar(View view) {
        // When doFilterLogin returns true, the click ends here and no page opens.
        if (mApplication.doFilterLogin(this, view.getId())) {
            return;
        }
        String url1 = "https://%s.health-portal.example/m/help/redirect.php?code=assessment&type=1";
        String url2;
        // isRelease picks the host prefix put in place of %s: "www" for release and "stage"
        // otherwise, while the type parameter stays fixed at 1.
        if (mApplication.isRelease()) {
            url2 = String.format(url1, "www");
        } else {
            url2 = String.format(url1, "stage");
        }
        WebOperateActivity.go2Page(activity, "风险评估", url2);
    }

}
