/*
 * Renders a list of ServiceDetails as rows showing a coloured square, a service name, the
 * provider's avatar, name and role, and either a status label or a status button. populateItemView
 * picks one of two bindings: entries with serviceType -1 read everything from their nested
 * NewServiceDetails, and all others read the flat fields. The bound ServiceDetails is attached to
 * the status button, so onClick can read it back and choose between a web evaluation page, the
 * in-app evaluation screen, a confirmed close request, or a chat. A successful close sets isClosed
 * to 1 and calls notifyDataSetChanged so the row is bound again.
 */
package com.evdetec.patient.personal.adpter;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.evdetec.patient.R;
import com.evdetec.patient.application.WApplication;
import com.evdetec.patient.chat.activity.ChatActivity_;
import com.evdetec.patient.doctor.activity.DoctorEvaluateThanksActivity_;
import com.alnedex.common.adapter.TAdapter;
import com.alnedex.common.handler.RequestHandler;
import com.alnedex.common.handler.callback.HandlerCallback;
import com.alnedex.common.manager.net.NetUtility;
import com.alnedex.common.task.net.RequestInterceptor_;
import com.alnedex.common.utility.CommonUtility;
import com.alnedex.common.widget.DialogExt;
import com.alnedex.common.widget.ItemLayout;
import com.alnedex.common.widget.effect.button.EffectColorButton;
import com.alnedex.pd.chat.entity.ChatMsgService;
import com.alnedex.pd.chat.entity.ChatThreadEntity;
import com.alnedex.pd.chat.entity.NewServiceDetails;
import com.alnedex.pd.chat.entity.ServiceDetails;
import com.alnedex.pd.entity.Doctor;
import com.alnedex.py.web.WebOperateActivity_;
import com.alnedex.report.ActionInfo;

import java.util.HashMap;

/**
 * Each row is handled by a MyServiceViewHolder instance, which the adapter is given as a class
 * rather than constructed here.
 */
public class MyServiceAdapter extends TAdapter<ServiceDetails> {

    public MyServiceAdapter(Context context) {
        super(context, MyServiceViewHolder.class);
    }

    /**
     * Rows are reused, so populateItemView sets the visibility of both the status label and the
     * status button in every branch, so that no state from an earlier item carries over.
     */
    public class MyServiceViewHolder extends ViewHolderObj implements View.OnClickListener {
        View mViewSquare;
        TextView mTextServiceName;
        ItemLayout mItemLayout;
        TextView mTextOngoing;
        EffectColorButton mEffectColorBtnStatus;
        /**
         * Each colour field is a two-entry array passed to setBgColor; the white array repeats one
         * colour so both entries match, while the green array pairs the theme colour with the
         * theme press colour.
         */
        private int[] mWhiteColor;
        private int[] mNormalGreenColor;

        public MyServiceViewHolder() {
            super();
            // Colours are resolved once per holder here, not on every bind.
            int normalGreen = _context.getResources().getColor(R.color.theme_color);
            int whiteColor = _context.getResources().getColor(R.color.white);
            mNormalGreenColor = new int[]{normalGreen, _context.getResources().getColor(R.color.theme_press_color)};
            mWhiteColor = new int[]{whiteColor, whiteColor};
        }

        @Override
        protected void populateItemView(View convertView, final ServiceDetails serviceDetails, int position) {
            // Attaching the item to the button is what lets onClick recover the ServiceDetails
            // through getObjFromView, with no position lookup.
            CommonUtility.UIUtility.setObj2View(mEffectColorBtnStatus, serviceDetails);
            // serviceType -1 marks a new-style service
            if (serviceDetails.serviceType == -1) {
                final NewServiceDetails newServiceDetails = serviceDetails.getNewServiceDetails();
                mViewSquare.setBackgroundColor(_context.getResources().getColor(R.color.theme_color));
                mTextServiceName.setText(newServiceDetails.getTagName());
                // In this branch the name, role and avatar all come from the nested summary
                // object, and the hospital line is hidden.
                mItemLayout.getImageLeft().loadImage(newServiceDetails.getJkglsSummary().getAvatar());
                mItemLayout.getTextLeft1().setText(newServiceDetails.getJkglsSummary().getName());
                mItemLayout.getTextLeft1().setMaxEms(5);
                mItemLayout.getTextLeft2().setText(Doctor.getRoleName(_context, newServiceDetails.getJkglsSummary().getRole()));
                mItemLayout.getTextLeft3().setVisibility(View.GONE);
                if (newServiceDetails.getStatus() == 2) {
                    mEffectColorBtnStatus.setVisibility(View.GONE);
                    mTextOngoing.setVisibility(View.VISIBLE);
                    // The status is used as a one-based index into NEW_SERVICE_STATUS, so status 2
                    // reads the entry at index 1.
                    mTextOngoing.setText(NewServiceDetails.NEW_SERVICE_STATUS[newServiceDetails.getStatus() - 1]);
                } else if (newServiceDetails.getStatus() == 3 || newServiceDetails.getStatus() == 4) {
                    if (newServiceDetails.getIsComment() == 0) {
                        mEffectColorBtnStatus.setVisibility(View.VISIBLE);
                        mTextOngoing.setVisibility(View.GONE);
                        mEffectColorBtnStatus.setText("评价");
                        mEffectColorBtnStatus.isJustBorder(false);
                        mEffectColorBtnStatus.setBgColor(mNormalGreenColor);
                        mEffectColorBtnStatus.setTextColor(mWhiteColor[0]);
                    } else {
                        mEffectColorBtnStatus.setVisibility(View.GONE);
                        mTextOngoing.setText("已评价");
                        mTextOngoing.setVisibility(View.VISIBLE);
                    }
                } else {
                    // Any other status hides both the label and the button.
                    mEffectColorBtnStatus.setVisibility(View.GONE);
                    mTextOngoing.setVisibility(View.GONE);
                }
            } else {
                // The square is recoloured only when a colour string exists for this service type;
                // Color.parseColor receives that string as returned.
                if (!CommonUtility.Utility.isNull(ChatMsgService.getServiceColorByType(serviceDetails.serviceType))) {
                    mViewSquare.setBackgroundColor(Color.parseColor(ChatMsgService.getServiceColorByType(serviceDetails.serviceType)));
                }

                mTextServiceName.setText(serviceDetails.serviceName);
                mItemLayout.getImageLeft().loadImage(serviceDetails.doctorAvatar);
                mItemLayout.getTextLeft1().setText(serviceDetails.doctorName);
                mItemLayout.getTextLeft1().setMaxEms(5);
                mItemLayout.getTextLeft2().setText(Doctor.getRoleName(_context, serviceDetails.role));
                // Set back to VISIBLE because the new-style branch hides this view on reused rows.
                mItemLayout.getTextLeft3().setVisibility(View.VISIBLE);
                mItemLayout.getTextLeft3().setText(serviceDetails.hospitalName);
                mItemLayout.getTextLeft3().setMaxEms(12);
                CommonUtility.UIUtility.setObj2View(mEffectColorBtnStatus, serviceDetails);
                // Closed services show either the evaluated label or a filled evaluate button,
                // depending on hasComment.
                if (serviceDetails.isClosed()) {
                    mTextOngoing.setVisibility(View.GONE);
                    if (serviceDetails.hasComment) {
                        mEffectColorBtnStatus.setVisibility(View.GONE);
                        mTextOngoing.setText("已评价");
                        mTextOngoing.setVisibility(View.VISIBLE);
                    } else {
                        mEffectColorBtnStatus.setVisibility(View.VISIBLE);
                        mEffectColorBtnStatus.setText("评价");
                        mEffectColorBtnStatus.isJustBorder(false);
                        mEffectColorBtnStatus.setBgColor(mNormalGreenColor);
                        mEffectColorBtnStatus.setTextColor(mWhiteColor[0]);
                    }
                } else if (ChatMsgService.isGuanJiaService(serviceDetails.billingType) || ChatMsgService.isTelService(serviceDetails.serviceType)) {
                    mTextOngoing.setText("进行中");
                    mTextOngoing.setVisibility(View.VISIBLE);
                    mEffectColorBtnStatus.setVisibility(View.GONE);
                } else {
                    mEffectColorBtnStatus.setText("结束");
                    mTextOngoing.setVisibility(View.GONE);
                    mEffectColorBtnStatus.setVisibility(View.VISIBLE);
                    mEffectColorBtnStatus.isJustBorder(true);
                    mEffectColorBtnStatus.setBgColor(mNormalGreenColor);
                    mEffectColorBtnStatus.setTextColor(mNormalGreenColor[0]);
                }
            }
        }

        @Override
        protected View createViewAndMapHolder() {
            // The layout is inflated with no parent, and the subviews are looked up once here and
            // kept in the holder's fields for every later bind.
            View convertView = mInflater.inflate(R.layout.item_my_service, null);
            mViewSquare = convertView.findViewById(R.id.view_square);
            mTextServiceName = (TextView) convertView.findViewById(R.id.text_service_name);
            mItemLayout = (ItemLayout) convertView.findViewById(R.id.itemLayout_doctor);
            mItemLayout.getImageLeft().setScaleType(ImageView.ScaleType.CENTER_CROP);
            mTextOngoing = (TextView) convertView.findViewById(R.id.text_ongoing);
            mEffectColorBtnStatus = (EffectColorButton) convertView.findViewById(R.id.effectLinear_status);
            // Only the status button is clickable; the holder is its listener and reads the row
            // data from the clicked view.
            mEffectColorBtnStatus.setOnClickListener(this);
            return convertView;
        }

        @Override
        public void onClick(View view) {
            // The branch order matters: a non-empty new-service content wins over the closed
            // check, so these items always open the web page.
            final ServiceDetails serviceDetails = (ServiceDetails) CommonUtility.UIUtility.getObjFromView(view);
            if (!TextUtils.isEmpty(serviceDetails.getNewServiceContent())) {
                NewServiceDetails newServiceDetails = serviceDetails.getNewServiceDetails();
                // The web evaluation URL is formatted from the service code number and the
                // summary's id.
                String url = String.format("http://www.service.example/webapp/app/index.html#/service/evaluate/%s/%s", newServiceDetails.getCodeNo(), newServiceDetails.getJkglsSummary().getId());
                WebOperateActivity_.intent(_context).mUrl(url).start();
            } else if (serviceDetails.isClosed()) {
                // Clicking a closed service that already has a comment does nothing.
                if (!serviceDetails.hasComment) {
                    // The evaluation screen receives a Doctor copied field by field from the
                    // service row, with type 0 and the service id.
                    Doctor mDoctor = new Doctor();
                    mDoctor.name = serviceDetails.doctorName;
                    mDoctor.userId = serviceDetails.doctorUserId;
                    mDoctor.setHospitalName(serviceDetails.hospitalName);
                    mDoctor.avatar = serviceDetails.doctorAvatar;
                    mDoctor.role = serviceDetails.role;
                    DoctorEvaluateThanksActivity_.intent(_context).mType(0).mDoctor(mDoctor).mServiceId(serviceDetails.serviceId).start();
                }
            } else if (ChatMsgService.isSingleService(serviceDetails.billingType) && !ChatMsgService.isTelService(serviceDetails.serviceType)) {
                final DialogExt dialogExt = CommonUtility.DialogUtility.confirm(_context, "确定结束本次服务?");
                dialogExt.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The dialog is dismissed before the network request is sent.
                        dialogExt.dismiss();
                        closeService(serviceDetails);
                    }
                });
            } else {
                // Every other click first records report action 64 and then opens a chat thread
                // with the service's doctor.
                ActionInfo actionInfo = new ActionInfo(64);
                WApplication.mReport.saveOnClick(_context, actionInfo);
                ChatActivity_.intent(_context).mChatThreadEntity(ChatThreadEntity.getChatThreadEntity(_context, serviceDetails.doctorUserId, serviceDetails.doctorName)).start();
            }
        }

        /**
         * Sends a JSON POST to the close endpoint with the service id put into the path, and
         * registers the unformatted path template as the report URL. Only success is handled here:
         * the cached item is marked closed, and the adapter is refreshed so the row shows the
         * evaluate button.
         */
        private void closeService(final ServiceDetails serviceDetails) {
            HashMap<String, Object> params = NetUtility.getJSONPostMap();
            NetUtility.addReportUrl(params, "/services/{serviceId}/patients/close");
            String url = "/weitang/services/%s/patients/close";
            RequestInterceptor_.getInstance_(_context).requestByHandler(String.format(url, serviceDetails.serviceId), params, false, new RequestHandler(_context, new HandlerCallback() {
                @Override
                public void onSuccess(Object result) {
                    CommonUtility.UIUtility.toast(_context, "结束服务成功");
                    // Mutating the shared item in place lets the refresh show the new state
                    // without reloading the list.
                    serviceDetails.isClosed = 1;
                    notifyDataSetChanged();
                }
            }));
        }
    }
}
