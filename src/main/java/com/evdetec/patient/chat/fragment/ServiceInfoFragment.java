/*
 * Shows the service history between the logged-in patient and the doctor of the chat thread passed
 * in the arguments, and lets the patient end the current service. After the views are built, the
 * patient and doctor are read and initData starts loading, with initParams supplying the ids. The
 * finish button asks for confirmation and then posts a close request. Its success hides the
 * current-service panel, refreshes the list and opens the doctor evaluation screen. An
 * EventUpdateService also refreshes the list.
 */
package com.evdetec.patient.chat.fragment;

import android.view.View;

import com.evdetec.patient.R;
import com.evdetec.patient.chat.activity.ServiceDetailsActivity_;
import com.evdetec.patient.doctor.activity.DoctorEvaluateThanksActivity_;
import com.alnedex.common.event.EventTypeRequest;
import com.alnedex.common.manager.net.NetUtility;
import com.alnedex.common.manager.net.config.Params;
import com.alnedex.common.utility.CommonUtility;
import com.alnedex.common.widget.DialogExt;
import com.alnedex.pd.chat.entity.ChatThreadEntity;
import com.alnedex.pd.chat.entity.ServiceDetails;
import com.alnedex.pd.chat.fragment.BaseServiceInfoFragment;
import com.alnedex.pd.service.event.EventUpdateService;
import com.alnedex.pd.user.utility.UserUtility;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;

/**
 * 聊天服务详情
 */
@EFragment
public class ServiceInfoFragment extends BaseServiceInfoFragment {
    @Bean
    UserUtility mUserUtility;

    @AfterViews
    public void initView() {
        mPatient = mUserUtility.getUserEntity();
        // Requires a ChatThreadEntity under "mChatThreadEntity"; if the arguments or that entry
        // are missing, this line throws before initData runs.
        mDoctor = ((ChatThreadEntity) getArguments().getSerializable("mChatThreadEntity")).getDoctor();
        setDoctor(mDoctor);
        // mPatient and mDoctor must be set before this call, because initParams reads both.
        initData();
    }

    @Override
    public Params initParams() {
        Params params = NetUtility.getJSONGetMap();
        params.put("patientUserId", mPatient.getUserId());
        // With no doctor, the user is warned and the host activity is closed, and the returned
        // params hold only patientUserId.
        if (!CommonUtility.Utility.isNull(mDoctor)) {
            params.put("doctorUserId", mDoctor.getUserId());
        } else {
            CommonUtility.UIUtility.toast(activity, "数据有误，请稍后重试");
            activity.finish();
        }
        return params;
    }

    @Override
    @Click(R.id.effectBtn_finish)
    public void onClick(View view) {
        super.onClick(view);
        switch (view.getId()) {
            case R.id.effectBtn_finish://结束服务
                final DialogExt dialogExt = CommonUtility.DialogUtility.confirm(activity, "确定结束本次服务?");
                dialogExt.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dialogExt.dismiss();
                        Params params = NetUtility.getJSONPostMap();
                        // The report URL keeps the {serviceId} placeholder, while the request path
                        // uses the real id from mServiceDetails, which must already be loaded when
                        // the button is pressed.
                        NetUtility.addReportUrl(params, "/services/{serviceId}/patients/close");
                        mRequestInterceptor.request(activity,
                                String.format("/weitang/services/%s/patients/close", mServiceDetails.serviceId),
                                params, ServiceInfoFragment.this, R.id.request_1);
                    }
                });
                break;
        }
    }


    @Override
    public void onSuccess(EventTypeRequest requestResult) {
        super.onSuccess(requestResult);
        switch (requestResult.getTag()) {
            case R.id.request_1://结束本次服务
                CommonUtility.UIUtility.toast(activity, "关闭成功!");
                // The current-service panel is hidden first, then the list reloads, and the
                // evaluation screen opens with mType 0 for the closed service.
                mEffectRelativeCurrentService.setVisibility(View.GONE);
                mPullRefreshListView.doPullRefreshing(true);
                DoctorEvaluateThanksActivity_.intent(activity).mType(0).mDoctor(mDoctor).mServiceId(mServiceDetails.serviceId).start();
                break;
        }
    }

    @Override
    public void onListViewItemClick(ServiceDetails entity) {
        // Rows with serviceType -1 do not open a details screen.
        if (entity.serviceType != -1) {
            //跳转服务详情
            ServiceDetailsActivity_.intent(activity).mOrderDetails(entity).mDoctor(mDoctor).start();

        }
    }

    /**
     * Any EventUpdateService reloads the list through a pull refresh.
     */
    public void onEvent(EventUpdateService eventUpdateService) {
        //刷新当前页面
        mPullRefreshListView.doPullRefreshing(true);
    }
}
