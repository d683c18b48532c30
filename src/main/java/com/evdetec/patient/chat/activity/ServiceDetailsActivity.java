/*
 * Shows one service order and the actions it allows. afterView draws the given mOrderDetails at
 * once, or calls getService; onSuccess then searches the returned list for the id in mServiceId
 * and hands the match to showService. showService also builds mDoctor from the order when none was
 * passed, and the chat and rating buttons rely on it. An update event reruns the same lookup with
 * the current service's id.
 */
package com.evdetec.patient.chat.activity;

import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.evdetec.patient.R;
import com.evdetec.patient.WBaseActivity;
import com.evdetec.patient.doctor.activity.DoctorEvaluateThanksActivity_;
import com.alnedex.common.event.EventTypeRequest;
import com.alnedex.common.manager.net.NetUtility;
import com.alnedex.common.utility.CommonUtility;
import com.alnedex.common.widget.image.ImageLoaderView;
import com.alnedex.pd.chat.entity.ChatMsgService;
import com.alnedex.pd.chat.entity.ChatThreadEntity;
import com.alnedex.pd.chat.entity.ServiceDetails;
import com.alnedex.pd.chat.fragment.BaseServiceInfoFragment;
import com.alnedex.pd.entity.Doctor;
import com.alnedex.pd.service.event.EventUpdateService;
import com.alnedex.py.web.WebOperateActivity;

import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.ViewById;

/**
 * One of the patient's services with a doctor: the doctor, the service's name, billing, price and
 * state. It is given (mOrderDetails), or only its id (mServiceId: a push, a private letter, the
 * services list), then the newest of the patient's services with that id (~/services/order/list).
 * From here: the service's description page, the chat with the doctor, and, once the service
 * ended without a rating, rating the doctor.
 */
@EActivity(R.layout.activity_service_details)
public class ServiceDetailsActivity extends WBaseActivity {

    /**
     * Either this or mServiceId has to be set; with neither, getService still runs but nothing
     * matches and only the toast appears.
     */
    @Extra
    ServiceDetails mOrderDetails;
    /**
     * Optional; when null, showService builds one from the order's doctor fields.
     */
    @Extra
    Doctor         mDoctor;
    @Extra
    String         mServiceId;

    @ViewById
    ImageLoaderView mImageDoctorAvatar;
    @ViewById
    TextView        mTextDoctorName, mTextHospital, mTextServiceName, mTextBilling, mTextPrice, mTextStatus, mTextDescription;
    @ViewById
    Button          mBtnChat, mBtnEvaluate;

    @AfterViews
    public void afterView() {
        initActionBar();
        mActionBar.setNavTitle("服务详情");
        if (mOrderDetails != null) {
            showService();
        } else {
            getService();
        }
    }

    /** The patient's services; the one with mServiceId is shown when the answer comes. */
    void getService() {
        // Fetches the whole list of services rather than one; the match by id happens in
        // onSuccess.
        mRequestInterceptor.request(activity, BaseServiceInfoFragment.URL_SERVICES, NetUtility.getJSONGetMap(), this, R.id.request_1);
    }

    @Override
    public void onSuccess(EventTypeRequest eventTypeRequest) {
        super.onSuccess(eventTypeRequest);
        if (eventTypeRequest.getTag() == R.id.request_1) {
            List<ServiceDetails> services = CommonUtility.JSONObjectUtility.convertJSONArray2Array(
                    eventTypeRequest.getData().optJSONArray("itemList"), ServiceDetails.class);
            for (ServiceDetails service : services) {
                // mServiceId is a string, so serviceId is turned into text first: a serviceId of
                // 42 matches "42". The first match in the list is shown, and the loop stops there.
                if (String.valueOf(service.serviceId).equals(mServiceId)) {
                    mOrderDetails = service;
                    showService();
                    return;
                }
            }
            // With no match showService is not called, so mOrderDetails keeps its earlier value
            // and nothing new is drawn.
            CommonUtility.UIUtility.toast(activity, "没有找到这项服务");
        }
    }

    private void showService() {
        if (mDoctor == null) {
            mDoctor = new Doctor();
            mDoctor.userId = mOrderDetails.doctorUserId;
            mDoctor.name = mOrderDetails.doctorName;
            mDoctor.avatar = mOrderDetails.doctorAvatar;
        }
        if (TextUtils.isEmpty(mOrderDetails.doctorAvatar)) {
            mImageDoctorAvatar.loadLocalDrawable(R.drawable.pd_view_doctor_avatar);
        } else {
            mImageDoctorAvatar.loadImage(mOrderDetails.doctorAvatar);
        }
        mTextDoctorName.setText(mDoctor.name);
        mTextHospital.setText(mOrderDetails.hospitalName);
        mTextServiceName.setText(mOrderDetails.serviceName);
        mTextBilling.setText(getBillingText(mOrderDetails));
        // Orders paid with points show a label in place of a price; otherwise the amount in yuan
        // follows the ¥ sign.
        mTextPrice.setText(mOrderDetails.isExchange ? "积分兑换" : CommonUtility.formatString("¥", mOrderDetails.getDueAmountYuan()));
        mTextStatus.setText(mOrderDetails.isClosed() ? R.string.pd_chat_service_closed : R.string.pd_chat_service_going);
        mBtnChat.setVisibility(View.VISIBLE);
        mTextDescription.setVisibility(TextUtils.isEmpty(mOrderDetails.descriptionUrl) ? View.GONE : View.VISIBLE);
        // Rating is offered only for a closed service with no comment yet; the rating button goes
        // away on a later refresh once the fetched order reports hasComment.
        mBtnEvaluate.setVisibility(mOrderDetails.isClosed() && !mOrderDetails.hasComment ? View.VISIBLE : View.GONE);
    }

    private static String getBillingText(ServiceDetails service) {
        // Telephone services are checked first, by serviceType, and bill by minutes. The rest go
        // by billingType: per consultation, or else a period counted in months when
        // isGuanJiaService holds and in days otherwise, so billingNum 3 of a day-based service
        // reads as 3 days.
        if (ChatMsgService.isTelService(service.serviceType)) {
            return CommonUtility.formatString("电话咨询 ", service.billingNum, "分钟");
        } else if (ChatMsgService.isSingleService(service.billingType)) {
            return "按次咨询";
        }
        return CommonUtility.formatString("包时段服务 ", service.billingNum, ChatMsgService.isGuanJiaService(service.billingType) ? "个月" : "天");
    }

    @Click
    void mTextDescription() {
        WebOperateActivity.go2Page(activity, mOrderDetails.serviceName, mOrderDetails.descriptionUrl);
    }

    @Click
    void mBtnChat() {
        // The thread is looked up from the doctor's user id, so this needs mDoctor, which
        // showService fills when it was not passed.
        ChatActivity_.intent(activity)
                .mChatThreadEntity(ChatThreadEntity.getChatThreadEntity(activity, mDoctor.getUserId(), mDoctor.name, mDoctor.avatar))
                .start();
    }

    @Click
    void mBtnEvaluate() {
        DoctorEvaluateThanksActivity_.intent(activity).mType(0).mDoctor(mDoctor).mServiceId(mOrderDetails.serviceId).start();
    }

    /** A rating (or another change of a service) was sent: the service is asked for again. */
    public void onEventMainThread(EventUpdateService event) {
        if (mOrderDetails != null) {
            // mServiceId is reset from the current order so that the refetch finds this same
            // service even when the screen was opened with the order itself; with no order shown
            // yet, there is nothing to refresh.
            mServiceId = String.valueOf(mOrderDetails.serviceId);
            getService();
        }
    }
}
