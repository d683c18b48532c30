/*
 * Shows a dialog grid in which the patient picks a pump type. The list comes from the fragment
 * arguments under KEY_PUMP_TYPE_LIST, and it is fetched from the server only when that entry is
 * null or empty. Tapping a type marks it in the adapter. If the tapped type differs from the one
 * stored on the local patient, or none is stored, it is sent to the profile endpoint. On success
 * the dialog closes, the local user record is updated and an EventTypePumpType is posted. Tapping
 * the current type just closes the dialog.
 */
package com.evdetec.patient.medtronic.fragment;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.GridView;

import com.evdetec.patient.R;
import com.evdetec.patient.medtronic.adapter.PumpTypeAdapter;
import com.evdetec.patient.medtronic.entity.PumpType;
import com.evdetec.patient.medtronic.event.EventTypePumpType;
import com.alnedex.common.handler.RequestHandler;
import com.alnedex.common.handler.callback.HandlerCallback;
import com.alnedex.common.manager.net.NetUtility;
import com.alnedex.common.task.net.RequestInterceptor;
import com.alnedex.common.utility.CommonUtility;
import com.alnedex.pd.user.entity.Patient;
import com.alnedex.pd.user.utility.UserUtility;

import de.greenrobot.event.EventBus;

import java.util.HashMap;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ItemClick;
import org.androidannotations.annotations.ViewById;
import org.json.JSONObject;

/**
 * 主界面用泵类型弹出界面
 */
@EFragment(R.layout.fragment_medtronic_user_types)
public class MedtronicUserTypesFragment extends DialogFragment {

    @Bean
    UserUtility mUserUtility;
    @Bean
    RequestInterceptor mRequestInterceptor;

    @ViewById(R.id.gridView)
    GridView mGridView;

    /**
     * Callers put a parcelable ArrayList of PumpType under this key when they build the fragment's
     * arguments.
     */
    public static final String KEY_PUMP_TYPE_LIST = "KEY_PUMP_TYPE_LIST";//泵类型列表参数key
    Patient mPatient;
    List<PumpType> mPumpTypeList;

    PumpTypeAdapter mAdapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NO_TITLE, R.style.food_calculation_dialog);
        // The patient is read once here; the later comparison and the update after a successful
        // save both use this same object.
        mPatient = mUserUtility.getUserEntity();
        // getArguments must be non-null here, so the fragment has to be created with an arguments
        // bundle; a missing list entry yields null and leads to the network fetch in initView.
        mPumpTypeList = getArguments().getParcelableArrayList(KEY_PUMP_TYPE_LIST);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(0));
        getDialog().setCanceledOnTouchOutside(true);
        getDialog().setCancelable(true);
        return inflater.inflate(R.layout.fragment_medtronic_user_types, container, false);
    }

    @AfterViews
    public void initView() {
        // The adapter is attached before any data exists so that the asynchronous fetch can fill
        // it later.
        mAdapter = new PumpTypeAdapter(getActivity());
        mGridView.setAdapter(mAdapter);
        if (mPumpTypeList != null && mPumpTypeList.size() > 0) {
            mAdapter.updateData(mPumpTypeList);
        } else {
            getPumpType();
        }
    }

    /**
     * 泵类型
     */
    private void getPumpType() {
        mRequestInterceptor.requestByHandler("/weitang/medtronic/patient/listAllMedtronicUserTypes",
                NetUtility.getJSONCacheGetMap(getActivity()),
                new RequestHandler(getActivity(), new HandlerCallback() {
                    @Override
                    public void onSuccess(Object object) {
                        JSONObject successJSONObject = (JSONObject) object;
                        // The server's itemList is converted into PumpType objects; if that gives
                        // null or an empty list, the grid keeps its empty state.
                        mPumpTypeList = CommonUtility.JSONObjectUtility.convertJSONArray2Array(
                                successJSONObject.optJSONArray("itemList"), PumpType.class);

                        if (mPumpTypeList != null && mPumpTypeList.size() > 0) {
                            mAdapter.updateData(mPumpTypeList);
                        }
                    }
                }));
    }

    @ItemClick(R.id.gridView)
    public void onGridItemClick(PumpType pumpType) {
        Integer type = mPatient.getMedtronicUserPumpType();
        // The tapped type is marked in the adapter at once, regardless of whether the update below
        // later succeeds.
        mAdapter.setPatientPumpType(pumpType.getType());
        // Example: stored type 2 and tapped type 2 only closes the dialog, while a stored null or
        // 1 with tapped type 2 sends an update.
        if (type == null) {
            updatePumpType(pumpType);
        } else {
            if (type.intValue() != pumpType.getType()) {
                updatePumpType(pumpType);
            } else {
                dismiss();
            }
        }
    }

    /**
     * 修改泵类型
     */
    private void updatePumpType(final PumpType pumpType) {
        HashMap<String, Object> requestParams = NetUtility.getJSONPostMap();
        // Only the pump type field is sent; the rest of the post map comes from the shared JSON
        // post parameters.
        requestParams.put("medtronicUserPumpType", pumpType.getType());
        mRequestInterceptor.requestByHandler("/weitang/patients/update_profile", requestParams,
                new RequestHandler(getActivity(), new HandlerCallback() {
                    @Override
                    public void onSuccess(Object obj) {
                        // Local state changes only after the server accepts the change: the
                        // patient object gets the new type and is saved locally, then listeners
                        // receive the PumpType through EventBus.
                        dismiss();
                        mPatient.setMedtronicUserPumpType(pumpType.getType());
                        mUserUtility.updateLocalUser(mPatient);
                        EventBus.getDefault().post(new EventTypePumpType(pumpType));
                    }

                    @Override
                    public void onFailure(Context context, Object obj) {
                        super.onFailure(context, obj);
                    }
                }));
    }

}
