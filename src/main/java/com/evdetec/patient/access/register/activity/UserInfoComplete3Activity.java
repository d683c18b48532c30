/*
 * Final step of the activity-based profile flow: it joins the codes of the checked family-history
 * items into a "|"-separated string and posts it to update_profile. The same request carries the
 * name, gender and diabetes type collected in the earlier steps. When the request succeeds, it
 * closes steps 1 and 2, posts a login event and a first-login event, opens the main screen and
 * finishes.
 */
package com.evdetec.patient.access.register.activity;

import android.text.TextUtils;

import com.evdetec.patient.MainActivity_;
import com.evdetec.patient.R;
import com.evdetec.patient.WBaseActivity;
import com.evdetec.patient.access.register.view.FamilyHistoryItemView;
import com.evdetec.patient.event.EventTypeFirstLogin;
import com.alnedex.common.event.EventTypeLoginOrLogout;
import com.alnedex.common.event.EventTypeRequest;
import com.alnedex.common.manager.net.NetUtility;
import com.alnedex.common.utility.CommonUtility;
import com.alnedex.pd.application.PDApplication;
import com.alnedex.report.ActionInfo;

import de.greenrobot.event.EventBus;

import java.util.HashMap;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewsById;

@EActivity(R.layout.activity_userinfo_complete3)
public class UserInfoComplete3Activity extends WBaseActivity {
    /**
     * Five item views, each of whose view tag holds an integer code.
     */
    @ViewsById({R.id.mFamilyHistoryItemView1, R.id.mFamilyHistoryItemView2, R.id.mFamilyHistoryItemView3, R.id.mFamilyHistoryItemView4, R.id.mFamilyHistoryItemView5})
    List<FamilyHistoryItemView> mFamilyHistoryItemViews;

    @AfterViews
    public void afterView() {
        initActionBar();
        mActionBar.setNavTitle("家族史");
    }

    @Override
    protected void onResume() {
        super.onResume();
        PDApplication.mReport.saveOnClick(activity, new ActionInfo("10160", "1000", 88));
    }

    @Click
    public void mBtnNext() {
        PDApplication.mReport.saveOnClick(activity, new ActionInfo("10160", "1001", 393));
        StringBuilder familyHistoryStringBuilder = new StringBuilder();

        // For example, if the views tagged 1 and 3 are checked, the builder holds "1|3|". The
        // trailing bar is removed below, leaving "1|3".
        for (FamilyHistoryItemView familyHistoryItemView : mFamilyHistoryItemViews) {
            if (familyHistoryItemView.isChecked()) {
                // The tag is parsed as an int before it is appended. Non-numeric tag text throws,
                // and a tag of "03" would be written as "3".
                familyHistoryStringBuilder.append(Integer.parseInt(familyHistoryItemView.getTag().toString())).append("|");
            }
        }
        String familyHistory = "";
        if (familyHistoryStringBuilder.length() > 0) {
            familyHistory = familyHistoryStringBuilder.deleteCharAt(familyHistoryStringBuilder.length() - 1).toString();
        }
        CommonUtility.DebugLog.e("mark", "===========>>>familyDiabetes:" + familyHistory);

        HashMap<String, Object> params = NetUtility.getJSONPostMap();
        // Name is sent only when it is non-empty, while gender and diabetesType are always
        // included.
        if (!CommonUtility.Utility.isNull(mPatient.name)) {
            params.put("name", mPatient.name);
        }
        params.put("gender", mPatient.gender);
        params.put("diabetesType", mPatient.getDiabetesTypeByInt());
        // familyDiabetes is omitted entirely when no item is checked.
        if (!TextUtils.isEmpty(familyHistory)) {
            params.put("familyDiabetes", familyHistory);
        }
        // Passing this routes the response to onSuccess below.
        mRequestInterceptor.request(activity, "/weitang/patients/update_profile", params, this);
    }

    @Override
    public void onSuccess(EventTypeRequest event) {
        super.onSuccess(event);
        // Steps 1 and 2 are still open because each one started the next without finishing, so
        // they are closed here.
        mApplication.finishActivity(UserInfoComplete1Activity_.class);
        mApplication.finishActivity(UserInfoComplete2Activity_.class);

        EventBus.getDefault().post(new EventTypeLoginOrLogout(1));//登录
        EventBus.getDefault().post(new EventTypeFirstLogin());
        MainActivity_.intent(activity).mExtraAction(mExtraAction).start();
        finish();
    }
}
