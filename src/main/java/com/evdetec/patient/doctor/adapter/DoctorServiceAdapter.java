/*
 * Lists a doctor's services, filling each row's text and image and an exchange button whose label,
 * enabled state and click action depend on the service and on the ServiceInfo passed to setData.
 * The type given at construction picks the branch: "times" runs singleService and anything else
 * runs normal, while singleService can fall through to normal or free. populateItemView first
 * gives the button a listener that opens SureServiceActivity_, and a later branch may replace it,
 * since a view keeps only its last click listener. Clicks that need the host go through
 * ExChangeServiceInterface and do nothing when none is set.
 */
package com.evdetec.patient.doctor.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.evdetec.patient.R;
import com.evdetec.patient.doctor.activity.DoctorServiceDetailActivity_;
import com.evdetec.patient.doctor.activity.SureServiceActivity_;
import com.evdetec.patient.doctor.entity.ServiceInfo;
import com.alnedex.common.adapter.TAdapter;
import com.alnedex.common.utility.CommonUtility;
import com.alnedex.common.widget.ImageLoaderView;
import com.alnedex.common.widget.effect.button.EffectColorButton;
import com.alnedex.pd.entity.Doctor;
import com.alnedex.pd.entity.Service;

public class DoctorServiceAdapter extends TAdapter<Service> {
    private Context mContext;
    private Doctor mDoctor;
    private String mType;
    private ServiceInfo mServiceObj;
    /**
     * Optional callback. Every click handler checks it for null first, so while it is unset those
     * buttons do nothing.
     */
    private ExChangeServiceInterface mExChangeServiceInterface;

    public DoctorServiceAdapter(Context con, Doctor doctor, String type) {
        super(con, DoctorServiceHolder.class);
        mContext = con;
        mDoctor = doctor;
        mType = type;
    }

    /**
     * Should be set before rows are shown, because the button rules read mServiceObj. While it is
     * null, singleService changes nothing, and normal leaves an unexchanged row's label and
     * enabled state as they were.
     */
    public void setData(ServiceInfo serviceObj) {
        mServiceObj = serviceObj;
    }

    public void setExChangeServiceInterface(ExChangeServiceInterface mExChangeServiceInterface) {
        this.mExChangeServiceInterface = mExChangeServiceInterface;
    }

    class DoctorServiceHolder extends ViewHolderObj {
        ImageView imageDetail;
        TextView textServiceName;
        TextView textServiceNumber;
        TextView textDescription;
        TextView textExchangeApple;
        ImageLoaderView imageServiceLogo;
        EffectColorButton mEffectBtnExchange;
        View mEffectBtnFirstFree;

        public DoctorServiceHolder() {
            super();
        }

        @Override
        protected void populateItemView(View convertView, final Service service, int position) {
            textServiceName.setText(service.serviceName);
            // A positive count shows, for example, "12人已兑换" for exchangeAmount 12. Zero or less
            // clears the text and uses GONE, so the line takes no space.
            if(service.exchangeAmount > 0) {
                textServiceNumber.setVisibility(View.VISIBLE);
                textServiceNumber.setText(service.exchangeAmount + "人已兑换");
            } else {
                textServiceNumber.setText("");
                textServiceNumber.setVisibility(View.GONE);
            }
            textDescription.setText(service.description);
            textExchangeApple.setText(service.salesPrice);
            imageServiceLogo.loadImage(service.logo);
            if ("times".equals(mType)) {
                // Default listener that opens the confirm screen with single type "times" and
                // mType 1. singleService may replace it below.
                mEffectBtnExchange.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        SureServiceActivity_.intent(mContext).mDoctor(mDoctor).mExchangeService(service).mSingleType("times").mServiceInfo(mServiceObj).mType(1).start();
                    }
                });
                singleService(service);
            } else {
                // Other types pass "days" instead. normal may replace this listener for services
                // that are already exchanged.
                mEffectBtnExchange.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        SureServiceActivity_.intent(mContext).mDoctor(mDoctor).mExchangeService(service).mSingleType("days").mServiceInfo(mServiceObj).mType(1).start();
                    }
                });
                normal(service);
            }
            // The details icon opens DoctorServiceDetailActivity_ with the same service, doctor
            // and ServiceInfo.
            imageDetail.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    DoctorServiceDetailActivity_.intent(mContext).mServiceData(service).mDoctor(mDoctor).mServiceObj(mServiceObj).start();
                }
            });
        }

        private void singleService(final Service service) {
            // With no ServiceInfo, the row keeps the listener and label set earlier and nothing
            // below runs.
            if (!CommonUtility.Utility.isNull(mServiceObj)) {
                // The first-free marker shows only while the times service has not yet been
                // exchanged.
                if (!mServiceObj.isTimesExchanged) {
                    mEffectBtnFirstFree.setVisibility(View.VISIBLE);
                } else {
                    mEffectBtnFirstFree.setVisibility(View.GONE);
                }
                // An effective days service outranks the other checks. The button is enabled, and
                // a click calls graphicConsulting when the service name contains "图文咨询", otherwise
                // sugarGoal.
                if (mServiceObj.hasEffectiveDaysService) {
                    mEffectBtnExchange.setText("立即获取");
                    mEffectBtnExchange.setEnabled(true);
                    mEffectBtnExchange.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (!CommonUtility.Utility.isNull(mExChangeServiceInterface)) {
                                if (service.serviceName.contains("图文咨询")) {
                                    mExChangeServiceInterface.graphicConsulting();
                                } else {
                                    mExChangeServiceInterface.sugarGoal();
                                }
                            }
                        }
                    });
                } else if (mServiceObj.isTimesExchanged) {
                    // Times services already exchanged follow the normal rules; the remaining case
                    // uses free, which skips the credit comparison.
                    normal(service);
                } else {
                    free(service);
                }
            }
        }

        private void free(final Service service) {
            // Unpublished gives a disabled "未开通" button and full gives a disabled "已满员". Already
            // exchanged gives "已获取" with a listener that calls privateControlGoal; otherwise the
            // button shows "立即获取", stays enabled and keeps the earlier listener.
            if (service.isPublished) {
                if (service.isFull) {
                    mEffectBtnExchange.setText("已满员");
                    mEffectBtnExchange.setEnabled(false);
                } else {
                    if (service.isExchange) {
                        mEffectBtnExchange.setText("已获取");
                        mEffectBtnExchange.setEnabled(true);
                        mEffectBtnExchange.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (!CommonUtility.Utility.isNull(mExChangeServiceInterface)) {
                                    mExChangeServiceInterface.privateControlGoal();
                                }
                            }
                        });
                    } else {
                        mEffectBtnExchange.setText("立即获取");
                        mEffectBtnExchange.setEnabled(true);
                    }

                }
            } else {
                mEffectBtnExchange.setText("未开通");
                mEffectBtnExchange.setEnabled(false);
            }
        }

        private void normal(final Service service) {
            // Same outcomes as free, except that the unexchanged case is labelled only when
            // mServiceObj is set.
            if (service.isPublished) {
                if (service.isFull) {
                    mEffectBtnExchange.setText("已满员");
                    mEffectBtnExchange.setEnabled(false);
                } else {
                    if (service.isExchange) {
                        mEffectBtnExchange.setText("已获取");
                        mEffectBtnExchange.setEnabled(true);
                        mEffectBtnExchange.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (!CommonUtility.Utility.isNull(mExChangeServiceInterface)) {
                                    mExChangeServiceInterface.privateControlGoal();
                                }
                            }
                        });
                    } else {
                        if (!CommonUtility.Utility.isNull(mServiceObj)) {
                            // salesPrice is parsed with Integer.parseInt, so a non-numeric price
                            // throws NumberFormatException. Either branch sets "立即获取" and enables
                            // the button.
                            if (mServiceObj.creditAmount < Integer.parseInt(service.salesPrice)) {
                                mEffectBtnExchange.setText("立即获取");
                                mEffectBtnExchange.setEnabled(true);
                            } else {
                                mEffectBtnExchange.setText("立即获取");
                                mEffectBtnExchange.setEnabled(true);
                            }
                        }
                    }
                }
            } else {
                mEffectBtnExchange.setText("未开通");
                mEffectBtnExchange.setEnabled(false);
            }
        }

        @Override
        protected View createViewAndMapHolder() {
            // Views are looked up once when a row is inflated; populateItemView only changes their
            // contents and listeners.
            View view = mInflater.inflate(R.layout.item_doctor_service, null);
            imageDetail = (ImageView) view.findViewById(R.id.image_detail);
            imageServiceLogo = (ImageLoaderView) view.findViewById(R.id.image_service);
            textServiceName = (TextView) view.findViewById(R.id.text_service_title);
            textServiceNumber = (TextView) view.findViewById(R.id.text_service_number);
            textDescription = (TextView) view.findViewById(R.id.text_service_description);
            textExchangeApple = (TextView) view.findViewById(R.id.text_service_apple);
            mEffectBtnExchange = (EffectColorButton) view.findViewById(R.id.effectBtn_exchange);
            mEffectBtnFirstFree = view.findViewById(R.id.effectBtn_first_free);
            return view;
        }

    }

    /**
     * Callbacks to the host for button actions the adapter does not handle itself. Each is called
     * only from a click listener, after a null check.
     */
    public interface ExChangeServiceInterface {
        public void graphicConsulting();

        public void sugarGoal();

        public void privateControlGoal();
    }
}
