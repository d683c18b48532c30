/*
 * Fetches first-login journey statistics once the views are bound and gives the server's reply to
 * the journey layout for display.
 */
package com.evdetec.patient.access.journey.activity;

import com.evdetec.patient.R;
import com.evdetec.patient.WBaseActivity;
import com.evdetec.patient.access.journey.view.JourneyContainerLayout;
import com.alnedex.common.event.EventTypeRequest;
import com.alnedex.common.utility.CommonUtility;

import java.util.HashMap;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_alnedex_journey)
public class AlneDexJourneyActivity extends WBaseActivity {

    @ViewById(R.id.journey)
    JourneyContainerLayout mJourneyLayout;

    @AfterViews
    void initData() {
        HashMap<String, Object> params = CommonUtility.Utility.getJSONPostMap();
        // This is the only request the screen makes, so onSuccess needs no tag switch.
        mRequestInterceptor.request(activity, "/weitang/credits/patients/promotions/legacy_user_first_login", params,
                this, R.id.request_1, false);
    }

    @Override
    public void onSuccess(EventTypeRequest eventTypeRequest) {
        super.onSuccess(eventTypeRequest);
        // The layout itself handles a reply with no "domain" object, by showing a toast.
        mJourneyLayout.setData(eventTypeRequest.getData());
    }
}
