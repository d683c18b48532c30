package com.alnedex.pd.chat.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alnedex.common.adapter.TAdapter;
import com.alnedex.common.event.EventTypeRequest;
import com.alnedex.common.fragment.BasePullRefreshListViewFragment;
import com.alnedex.common.utility.CommonUtility;
import com.alnedex.pd.R;
import com.alnedex.pd.chat.entity.ServiceDetails;
import com.alnedex.pd.entity.Doctor;
import com.alnedex.pd.user.entity.Patient;

import org.androidannotations.annotations.EFragment;

/**
 * The services of the patient (mPatient) with one doctor (mDoctor, setDoctor) in the chat
 * (~/services/order/list, filtered by the subclass's initParams): the service going on, if any, at
 * the top (mEffectRelativeCurrentService, with its finish button effectBtn_finish for the
 * subclass; mServiceDetails), then every service with its state. initData, once the views are
 * there and the patient and doctor set, loads the list.
 */
@EFragment
public abstract class BaseServiceInfoFragment extends BasePullRefreshListViewFragment<ServiceDetails> {

    public static final String URL_SERVICES = "/weitang/services/order/list";

    public Patient mPatient;
    public Doctor mDoctor;
    /** The service going on (not closed), or null. */
    public ServiceDetails mServiceDetails;
    public View mEffectRelativeCurrentService;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_pd_service_info, container, false);
        mEffectRelativeCurrentService = view.findViewById(R.id.mEffectRelativeCurrentService);
        return view;
    }

    /** The doctor of the chat, shown with the service going on. */
    public void setDoctor(Doctor doctor) {
        mDoctor = doctor;
        TextView textDoctor = (TextView) getView().findViewById(R.id.mTextCurrentServiceDoctor);
        textDoctor.setText(doctor == null ? null : doctor.name);
    }

    @Override
    public String initUrl() {
        return URL_SERVICES;
    }

    @Override
    public int initPageSize() {
        return 0;
    }

    @Override
    public TAdapter<ServiceDetails> initAdapter() {
        return new ServiceAdapter(activity);
    }

    @Override
    public void onSuccess(EventTypeRequest eventTypeRequest) {
        super.onSuccess(eventTypeRequest);
        if (eventTypeRequest.getTag() == R.id.request_5) {
            mServiceDetails = null;
            for (ServiceDetails service : mDataSource) {
                if (!service.isClosed() && service.serviceType != -1) {
                    mServiceDetails = service;
                    break;
                }
            }
            if (mServiceDetails == null) {
                mEffectRelativeCurrentService.setVisibility(View.GONE);
            } else {
                mEffectRelativeCurrentService.setVisibility(View.VISIBLE);
                ((TextView) getView().findViewById(R.id.mTextCurrentServiceName)).setText(mServiceDetails.serviceName);
            }
        }
    }

    /** A service: its name (or the new service's), its state and price. */
    private static class ServiceAdapter extends TAdapter<ServiceDetails> {

        ServiceAdapter(Context context) {
            super(context, ServiceHolder.class);
        }

        class ServiceHolder extends TAdapter<ServiceDetails>.ViewHolderObj {

            private TextView mTextName, mTextState;

            @Override
            protected void populateItemView(View convertView, ServiceDetails obj, int position) {
                mTextName.setText(obj.serviceType == -1 ? obj.getNewServiceContent() : obj.serviceName);
                mTextState.setText(obj.isClosed() ? R.string.pd_chat_service_closed : R.string.pd_chat_service_going);
            }

            @Override
            protected View createViewAndMapHolder() {
                View view = CommonUtility.UIUtility.inflate(_context, R.layout.item_pd_chat_service);
                mTextName = (TextView) view.findViewById(R.id.mTextServiceName);
                mTextState = (TextView) view.findViewById(R.id.mTextServiceState);
                return view;
            }
        }
    }
}
