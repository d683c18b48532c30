/*
 * Lists every DrugPlan in the local database, ticking those in the patient's system drug plan
 * list, and saves the ticked set to the server. initViews resolves the patient (intent extra, else
 * the signed-in user), seeds mSelectedIds from it and binds an adapter that reads mSelectedIds on
 * each draw; taps toggle ids and redraw; the right nav button calls save. save joins the ids and
 * posts them as JSON; on success the patient's plan string is updated, stored locally only on the
 * patient client, and the screen closes.
 */
package com.alnedex.pd.patient.activity;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.alnedex.common.activity.BaseActivity;
import com.alnedex.common.handler.RequestHandler;
import com.alnedex.common.handler.callback.HandlerCallback;
import com.alnedex.common.manager.net.NetUtility;
import com.alnedex.common.manager.net.config.Params;
import com.alnedex.common.utility.CommonUtility;
import com.alnedex.pd.R;
import com.alnedex.pd.application.PDApplication;
import com.alnedex.pd.patient.entity.DrugPlan;
import com.alnedex.pd.user.entity.Patient;
import com.alnedex.pd.user.utility.UserUtility;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.ItemClick;
import org.androidannotations.annotations.ViewById;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The system drug plans (the doctors' plans of the local DrugPlan list) to give the patient: the
 * patient's ones are ticked; a tap ticks or unticks one, and "保存" sends the whole set of ids
 * (~/public/modify_all_drug_plans, "system": ids joined by "|", "0" for none). The patient is the
 * signed-in one, or mPatient (mPatientId) of a doctor client.
 */
@EActivity(R.layout.activity_pd_system_medication_plan)
public class SystemMedicationPlanActivity extends BaseActivity {

    @Bean
    UserUtility mUserUtility;

    @Extra
    Patient mPatient;
    /**
     * Used only on a doctor client, as patientUserId; 0 means mPatient's user id is sent instead.
     */
    @Extra
    long mPatientId;

    @ViewById
    ListView mListSystemDrugPlan;
    @ViewById
    TextView mTextPlanEmpty;

    /**
     * Set once in initViews; decides whether patientUserId is sent and whether the local user is
     * stored after saving.
     */
    private boolean isPatientClient;
    private List<DrugPlan> mDrugPlans = new ArrayList<DrugPlan>();
    /**
     * LinkedHashSet keeps each id once and in insertion order (profile ids first, then taps),
     * which is the order save joins them in.
     */
    private final Set<Long> mSelectedIds = new LinkedHashSet<Long>();
    private ArrayAdapter<DrugPlan> mAdapter;

    @AfterViews
    void initViews() {
        initActionBar();
        mActionBar.setNavTitle(getString(R.string.pd_patient_system_drug_plan));
        mActionBar.setTextNavRight(getString(R.string.pd_patient_save));
        isPatientClient = CommonUtility.isPatientClient(activity);
        if (mPatient == null) {
            mPatient = mUserUtility.getUserEntity();
        }
        // mPatient must be non-null here, so the signed-in fallback above must return a user when
        // no extra is given.
        mSelectedIds.addAll(mPatient.getSystemDrugPlanList());
        // Replaces the initial empty list with all rows; the adapter below wraps this list.
        mDrugPlans = ((PDApplication) mApplication).getDaoSession().getDrugPlanDao().loadAll();
        mAdapter = new ArrayAdapter<DrugPlan>(activity, R.layout.item_pd_choose, R.id.mTextChooseName, mDrugPlans) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View view = super.getView(position, convertView, parent);
                DrugPlan drugPlan = getItem(position);
                ((TextView) view.findViewById(R.id.mTextChooseName)).setText(drugPlan.getDrugName()
                        + (drugPlan.getDrugUnit() == null ? "" : " (" + drugPlan.getDrugUnit() + ")"));
                // Set both ways on every draw because row views are recycled and could otherwise
                // keep an old tick.
                view.findViewById(R.id.mImageChooseCheck).setSelected(mSelectedIds.contains(drugPlan.getId()));
                return view;
            }
        };
        mListSystemDrugPlan.setAdapter(mAdapter);
        mListSystemDrugPlan.setEmptyView(mTextPlanEmpty);
    }

    @ItemClick(R.id.mListSystemDrugPlan)
    void onPlanClick(DrugPlan drugPlan) {
        // remove returns false when the id is absent, so one tap toggles it: {3,5} tapping 5 gives
        // {3}; tapping 8 gives {3,8}.
        if (!mSelectedIds.remove(drugPlan.getId())) {
            mSelectedIds.add(drugPlan.getId());
        }
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        // ll_nav_right is the save text set in initViews.
        if (v.getId() == R.id.ll_nav_right) {
            save();
        }
    }

    private void save() {
        StringBuilder builder = new StringBuilder();
        for (Long id : mSelectedIds) {
            if (builder.length() > 0) {
                builder.append("|");
            }
            builder.append(id);
        }
        // {3,8} becomes "3|8"; an empty set is sent as "0".
        final String system = builder.length() == 0 ? "0" : builder.toString();
        JSONObject jsonObject = new JSONObject();
        try {
            if (!isPatientClient) {
                // mPatientId is preferred whenever it is not 0.
                jsonObject.put("patientUserId", mPatientId != 0 ? mPatientId : mPatient.getUserId());
            }
            jsonObject.put("system", system);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Params params = NetUtility.getJSONPostMap();
        // The body is the JSON string alone.
        params.isJustJson(true);
        params.json(jsonObject.toString());
        mRequestInterceptor.requestByHandler("/weitang/public/modify_all_drug_plans", params, true,
                new RequestHandler(activity, new HandlerCallback() {
                    @Override
                    public void onSuccess(Object o) {
                        mPatient.setSystemDrugPlans(system);
                        if (isPatientClient) {
                            // Only the signed-in patient's own record is stored locally; another
                            // patient's change stays in mPatient.
                            mUserUtility.updateLocalUser(mPatient);
                        }
                        CommonUtility.UIUtility.toast(activity, R.string.pd_patient_save_success);
                        finish();
                    }
                }));
    }
}
