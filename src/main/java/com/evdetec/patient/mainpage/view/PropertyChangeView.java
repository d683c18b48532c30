/*
 * Panel with two choices, save and update, each sending one patient-service request without an
 * error display or dialog. On success it shows a loading view and asks SyncService.fetchRmd to
 * refetch for the current patient. When the refetch answers, it hides the loading view, removes
 * the panel and passes the callback a bundle whose "key" is "keep" or "update". On failure it only
 * removes the panel. Each button also reports its click, with ids that depend on whether the host
 * context is MainActivity.
 */
package com.evdetec.patient.mainpage.view;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.evdetec.patient.MainActivity;
import com.evdetec.patient.R;
import com.evdetec.patient.application.WApplication;
import com.evdetec.patient.mainpage.i.ViewClickCallback;
import com.alnedex.common.net.ApiProcess;
import com.alnedex.common.net.OnApiCallBackListener;
import com.alnedex.common.net.ServiceManager;
import com.alnedex.common.utility.CommonUtility;
import com.alnedex.common.widget.LoadingView;
import com.alnedex.pd.api.IPatientNetService;
import com.alnedex.pd.sync.IntentServiceResultReceiver;
import com.alnedex.pd.sync.service.SyncService;
import com.alnedex.pd.user.entity.Patient;
import com.alnedex.pd.user.utility.UserUtility_;
import com.alnedex.report.ActionInfo;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EViewGroup;
import org.json.JSONObject;

@EViewGroup
public class PropertyChangeView extends LinearLayout {
    /**
     * Helper that runs the requests in updatePropertyChange and keepPropertyChange.
     */
    @Bean
    ApiProcess mApiProcess;
    @Bean
    SyncService mSyncService;

    /**
     * Optional; each success path checks it for null before calling it.
     */
    public ViewClickCallback mViewClickCallback;

    /**
     * Set in afterView from the user utility and passed to fetchRmd.
     */
    Patient   mPatient;

    public PropertyChangeView(Context context) {
        super(context);
        init();
    }

    public PropertyChangeView(Context context, ViewClickCallback viewClickCallback) {
        this(context);
        mViewClickCallback = viewClickCallback;
    }

    public PropertyChangeView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    private void init() {
        // Inflates through the common utility; only the single-context constructor and the
        // callback constructor reach this.
        CommonUtility.UIUtility.inflate(R.layout.view_property_change, this);
    }

    @AfterViews
    public void afterView() {
        mPatient = UserUtility_.getInstance_(getContext()).getUserEntity();
    }

    @Click
    public void mBtnSave() {
        // The request is sent before the click is reported, and both happen on every tap.
        keepPropertyChange();
        // The host type chooses the report ids: MainActivity gets one set, any other context the
        // other.
        if (getContext() instanceof MainActivity) {
            // Tag : 个性速查表 -一直维持当前需求点击
            WApplication.mReport.saveOnClick(getContext(), new ActionInfo("10001", "1001", 506));
        } else {
            WApplication.mReport.saveOnClick(getContext(), new ActionInfo("10501", "1001", 515));
        }
    }

    @Click
    public void mBtnUpdate() {
        updatePropertyChange();
        if (getContext() instanceof MainActivity) {
            // Tag : 个性速查表 -切换当前需求点击
            WApplication.mReport.saveOnClick(getContext(), new ActionInfo("10001", "1001", 505));
        } else {
            // 食物置换 - 切换计划
            WApplication.mReport.saveOnClick(getContext(), new ActionInfo("10501", "1001", 514));
        }
    }

    private void hide() {
        CommonUtility.UIUtility.removeView(getContext(), this, R.anim.scale_fade_out);
    }

    void updatePropertyChange() {
        mApiProcess.executeWithoutShowErrorAndDialog(getContext(), ServiceManager.createService(getContext(), IPatientNetService.class).getUpdatePropertyChange(),
                new OnApiCallBackListener<JSONObject>() {
                    @Override
                    public void onSuccess(JSONObject jsonObject) {
                        // The loading view appears only after the request succeeds and covers the
                        // refetch.
                        LoadingView.show(PropertyChangeView.this.getContext());
                        mSyncService.fetchRmd(mPatient, new IntentServiceResultReceiver.Receiver() {
                            @Override
                            public void onReceiveResult(int resultCode, Bundle resultData) {
                                // Hides the loading view and the panel whatever resultCode is,
                                // then notifies the callback with "update".
                                LoadingView.hide(PropertyChangeView.this.getContext());
                                PropertyChangeView.this.hide();

                                if (mViewClickCallback != null) {
                                    Bundle bundle = new Bundle();
                                    bundle.putString("key", "update");
                                    mViewClickCallback.callback(bundle);
                                }
                            }
                        });
                    }

                    @Override
                    public void onFail(Context c, ApiProcess.Params params, JSONObject jsonObject) {
                        // Runs the listener's default failure handling before removing the panel;
                        // the callback is not called on failure.
                        super.onFail(c, params, jsonObject);
                        PropertyChangeView.this.hide();
                    }
                });
    }

    void keepPropertyChange() {
        mApiProcess.executeWithoutShowErrorAndDialog(getContext(), ServiceManager.createService(getContext(), IPatientNetService.class).getKeepPropertyChange(),
                new OnApiCallBackListener<JSONObject>() {
                    @Override
                    public void onSuccess(JSONObject jsonObject) {
                        LoadingView.show(PropertyChangeView.this.getContext());
                        mSyncService.fetchRmd(mPatient, new IntentServiceResultReceiver.Receiver() {
                            @Override
                            public void onReceiveResult(int resultCode, Bundle resultData) {
                                LoadingView.hide(PropertyChangeView.this.getContext());
                                PropertyChangeView.this.hide();
                                // Same flow as updatePropertyChange, except that the bundle
                                // carries "keep".
                                if (mViewClickCallback != null) {
                                    Bundle bundle = new Bundle();
                                    bundle.putString("key", "keep");
                                    mViewClickCallback.callback(bundle);
                                }
                            }
                        });
                    }

                    @Override
                    public void onFail(Context c, ApiProcess.Params params, JSONObject jsonObject) {
                        super.onFail(c, params, jsonObject);
                        PropertyChangeView.this.hide();
                    }
                });
    }
}
