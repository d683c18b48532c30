/*
 * Shows one service of a doctor: logo, exchange count, title, summary, price and an HTML
 * description loaded into a WebView. The action button's label, enabled state and click handler
 * come from the service flags (isPublished, isExchange) and from mServiceObj
 * (hasEffectiveDaysService, isTimesExchanged, creditAmount). "times" services go through
 * singleService and all others through normal. By default, a button press reaches onClick and
 * opens SureServiceActivity_. When the service is already obtained, free and normal replace that
 * listener with one that opens a chat. newChatDoctor fills the shared threadId and mChatDoctor
 * fields, and it must run before sendMsg or ChatActivity_ use them.
 */
package com.evdetec.patient.doctor.activity;

import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.evdetec.patient.R;
import com.evdetec.patient.WBaseActivity;
import com.evdetec.patient.chat.activity.ChatActivity_;
import com.evdetec.patient.chat.activity.ChatPictureTextActivity_;
import com.evdetec.patient.doctor.entity.ChatDoctor;
import com.evdetec.patient.doctor.entity.ServiceInfo;
import com.evdetec.patient.integral.activity.MyIntegralActivity_;
import com.alnedex.common.utility.CommonUtility;
import com.alnedex.common.widget.ImageLoaderView;
import com.alnedex.common.widget.effect.button.EffectColorButton;
import com.alnedex.pd.chat.entity.ChatMessage;
import com.alnedex.pd.entity.Doctor;
import com.alnedex.pd.entity.Service;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_doctor_service_detail)
public class DoctorServiceDetailActivity extends WBaseActivity {

    @ViewById(R.id.image_service)
    ImageLoaderView mImageService;
    @ViewById(R.id.text_service_number)
    TextView        mTextServiceNumber;
    @ViewById(R.id.text_service_title)
    TextView        mTextServiceTitle;
    @ViewById(R.id.text_service_description)
    TextView        mTextServiceDescription;
    @ViewById(R.id.text_service_apple)
    TextView        mTextServiceApple;
    @ViewById(R.id.web_service_description)
    WebView         mWebServiceDescription;
    @ViewById(R.id.effectBtn_exchange_service)
    EffectColorButton mEffectBtnExchangeService;

    @Extra
    Doctor   mDoctor;
    @Extra
    Service  mServiceData;
    @Extra
    ServiceInfo mServiceObj;
    private ChatDoctor mChatDoctor;
    private String     threadId;

    @AfterViews
    void initViews() {

        initActionBar();
        // mDoctor must be passed as an extra, because its name is read here without a null check.
        mActionBar.setNavTitle(mDoctor.name+"医生");
        // Without mServiceData, no view is filled and the button keeps its layout text and
        // listener.
        if (!CommonUtility.Utility.isNull(mServiceData)) {
            initData(mServiceData);
        }
    }

    private void initData(Service service) {
        mImageService.loadImage(service.logo);
        // The "redeemed" count is shown only when it is above zero; otherwise the view keeps its
        // layout visibility.
        if (service.exchangeAmount > 0) {
            mTextServiceNumber.setVisibility(View.VISIBLE);
            mTextServiceNumber.setText(service.exchangeAmount + "已兑换");
        }
        mTextServiceTitle.setText(service.serviceName);
        mTextServiceDescription.setText(service.description);
        mTextServiceApple.setText(service.salesPrice);
        // Links inside the description are loaded in this same WebView rather than handed off to
        // another app.
        mWebServiceDescription.setWebViewClient(new WebViewClient() {
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                // 如果不需要其他对点击链接事件的处理返回true，否则返回false
                return true;
            }
        });
        // This reads mServiceData rather than the service parameter, which is the same object
        // because initViews is the only caller.
        mWebServiceDescription.loadUrl(mServiceData.descriptionUrl);
        if (DoctorServicesMainActivity.TIMES.equals(mServiceData.billingType)) {
            singleService(mServiceData);
        } else {
            normal(mServiceData);
        }

    }

    @Override
    @Click(R.id.effectBtn_exchange_service)
    public void onClick(View v) {

        super.onClick(v);
        switch (v.getId()) {
        case R.id.effectBtn_exchange_service:
            // Both branches open the confirm screen with the same extras; only the billing type
            // passed as mSingleType differs.
            if (DoctorServicesMainActivity.TIMES.equals(mServiceData.billingType)) {
                SureServiceActivity_.intent(activity).mDoctor(mDoctor).mExchangeService(mServiceData)
                        .mSingleType(DoctorServicesMainActivity.TIMES).mServiceInfo(mServiceObj).mType(1).start();
            } else {
                SureServiceActivity_.intent(activity).mDoctor(mDoctor).mExchangeService(mServiceData)
                .mSingleType(DoctorServicesMainActivity.DAYS).mServiceInfo(mServiceObj).mType(1).start();
            }
            
            break;
        default:
            break;
        }

    }

    /**
     * If mServiceObj is missing, the button stays in its layout state. With an active days
     * service, only the label changes and the default listener still leads to onClick. Otherwise,
     * a times service that was already exchanged goes through normal's credit check, and one that
     * was not goes through free, which has no credit check.
     */
    private void singleService(final Service service) {

        if (CommonUtility.Utility.isNull(mServiceObj)) {
            return;
        }
        if (mServiceObj.hasEffectiveDaysService) {
            mEffectBtnExchangeService.setText("立即获取");
        } else {
            if (mServiceObj.isTimesExchanged) {
                normal(service);
            } else {
                free(service);
            }
        }

    }

    /**
     * free matches normal except that an unobtained published service is offered directly, with no
     * credit comparison.
     */
    private void free(final Service service) {

        if (service.isPublished) {
            // setOnClickListener replaces the listener that routes presses to onClick, so an
            // obtained service opens a chat instead of the confirm screen.
            if (service.isExchange) {
                mEffectBtnExchangeService.setText("已获取");
                mEffectBtnExchangeService.setEnabled(true);
                mEffectBtnExchangeService.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        if (DoctorServicesMainActivity.TIMES.equals(mServiceData.billingType)) {
                            // For times services, a name containing the picture-text consult label
                            // opens the picture-text chat by doctor user id. Any other times
                            // service creates the thread, sends a type 11 message with empty
                            // content, and then opens the chat.
                            if (service.serviceName.contains("图文咨询")) {
                                ChatPictureTextActivity_.intent(activity).mDoctorUserId(mDoctor.userId).start();
                            } else {
                                // newChatDoctor must come before sendMsg, because sendMsg is
                                // passed the threadId field that newChatDoctor assigns.
                                newChatDoctor();
                                sendMsg(11, "", 0, threadId);
                                ChatActivity_.intent(activity).mChatDoctor(mChatDoctor).start();
                            }
                        } else {
                            newChatDoctor();
                            ChatActivity_.intent(activity).mChatDoctor(mChatDoctor).start();
                        }
                    };
                });
            } else {
                mEffectBtnExchangeService.setText("立即获取");
                mEffectBtnExchangeService.setEnabled(true);
            }

        } else {
            mEffectBtnExchangeService.setText("未开通");
            mEffectBtnExchangeService.setEnabled(false);
        }
    }

    private void normal(final Service service) {

        if (service.isPublished) {
            if (service.isExchange) {
                mEffectBtnExchangeService.setText("已获取");
                mEffectBtnExchangeService.setEnabled(true);
                mEffectBtnExchangeService.setOnClickListener(new View.OnClickListener() {

                    public void onClick(View v) {
                        if (DoctorServicesMainActivity.TIMES.equals(mServiceData.billingType)) {
                            if (service.serviceName.contains("图文咨询")) {
                                ChatPictureTextActivity_.intent(activity).mDoctorUserId(mDoctor.userId).start();
                            } else {
                                newChatDoctor();
                                sendMsg(11, "", 0, threadId);
                                ChatActivity_.intent(activity).mChatDoctor(mChatDoctor).start();
                            }
                        } else {
                            newChatDoctor();
                            ChatActivity_.intent(activity).mChatDoctor(mChatDoctor).start();
                        }
                    };
                });
            } else {
                // Without mServiceObj the button is left in its layout state, as in singleService.
                if (CommonUtility.Utility.isNull(mServiceObj)) {
                    return;
                }
                // salesPrice must be a plain integer string for parseInt. For example,
                // creditAmount 30 and salesPrice "50" give "积分不够", and the button then opens the
                // points screen. The enabled state is not changed in that case.
                if (mServiceObj.creditAmount < Integer.parseInt(service.salesPrice)) {
                    mEffectBtnExchangeService.setText("积分不够");
                    mEffectBtnExchangeService.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View v) {
                            MyIntegralActivity_.intent(activity).start();
                        };
                    });
                } else {
                    mEffectBtnExchangeService.setText("立即获取");
                    mEffectBtnExchangeService.setEnabled(true);
                }
            }
        } else {
            mEffectBtnExchangeService.setText("未开通");
            mEffectBtnExchangeService.setEnabled(false);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // After the base class finishes, the WebView's form data is cleared, the view is
        // destroyed, and the field is set to null.
        mWebServiceDescription.clearFormData();
        mWebServiceDescription.destroy();
        mWebServiceDescription = null;
    }

    /**
     * Packages a message from the patient to the doctor on the given thread, passing the type,
     * content, time value and optional extra straight through.
     */
    private void sendMsg(int messageType, String content, int chatContentTime,
            ChatMessage.ChatMessageExtra chatMessageExtra, String threadId) {
        ChatMessage.packageMessage(this, null, mDoctor.userId, mPatient.getUserId(), messageType, content, threadId,
                chatContentTime, chatMessageExtra);
    }

    /**
     * Convenience overload that sends with no extra.
     */
    private void sendMsg(int messageType, String content, int chatContentTime, String threadId) {
        this.sendMsg(messageType, content, chatContentTime, null, threadId);
    }

    private void newChatDoctor() {

        // The thread id is derived from the patient and doctor user ids, and the chat target holds
        // just this one doctor.
        threadId = ChatDoctor.getThreadId(mPatient.getUserId(), mDoctor.getUserId());
        mChatDoctor = new ChatDoctor();
        mChatDoctor.threadId = threadId;
        mChatDoctor.users = new Doctor[] { mDoctor };
    }
}
