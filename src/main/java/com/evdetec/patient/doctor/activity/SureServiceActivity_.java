/*
 * Shows the screen that confirms a doctor service exchange. It reads intent extras into inherited
 * fields, fetches shared helpers and binds layout views once content is set. onCreate registers
 * the activity with a notifier before the parent's onCreate runs; setContentView then fires that
 * notifier, which calls onViewChanged to look up every view and finally initViews. IntentBuilder_
 * writes extras under the same keys injectExtras_ reads, so the two must stay in step. doSomething
 * hops onto the main thread through handler_, while delay2doSomething runs the parent logic on a
 * background thread after a 2000 ms delay.
 */
package com.evdetec.patient.doctor.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evdetec.patient.R;
import com.evdetec.patient.application.WApplication_;
import com.evdetec.patient.doctor.entity.ServiceInfo;
import com.alnedex.common.manager.net.NetManager_;
import com.alnedex.common.managergoal.ManageGoal_;
import com.alnedex.common.secret.UserSecret_;
import com.alnedex.common.task.net.RequestInterceptor_;
import com.alnedex.common.widget.ImageLoaderView;
import com.alnedex.common.widget.effect.button.EffectColorButton;
import com.alnedex.common.widget.wheel.utility.WheelViewUtility_;
import com.alnedex.pd.doctor.DoctorAvatarView;
import com.alnedex.pd.entity.Doctor;
import com.alnedex.pd.entity.Service;
import com.alnedex.pd.goal.utility.ManageGoalUtility_;
import com.alnedex.pd.user.utility.UserUtility_;
import com.alnedex.pd.utility.push.JPushUtility_;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class SureServiceActivity_
        extends SureServiceActivity
        implements HasViews, OnViewChangedListener {

    /**
     * Extra keys shared by IntentBuilder_, which writes them, and injectExtras_, which reads them.
     * Renaming one side silently drops the value, because injectExtras_ only reads keys that are
     * present.
     */
    public static final String IS_BACK_HOME_EXTRA = "isBackHome";
    public static final String M_DOCTOR_EXTRA = "mDoctor";
    public static final String M_EXCHANGE_SERVICE_EXTRA = "mExchangeService";
    public static final String M_SERVICE_INFO_EXTRA = "mServiceInfo";
    public static final String M_SINGLE_TYPE_EXTRA = "mSingleType";
    public static final String M_TYPE_EXTRA = "mType";
    /**
     * Collects view listeners. This activity registers itself in init_ and is notified each time a
     * content view is set.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    /**
     * Bound to the main looper, so work posted by doSomething runs on the UI thread whichever
     * thread calls it.
     */
    private Handler handler_ = new Handler(Looper.getMainLooper());

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Makes onViewChangedNotifier_ the current notifier so the registerOnViewChangedListener
        // call inside init_ lands in it. The previous notifier is restored after the parent's
        // onCreate, so the swap does not outlast this call.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // Runs before super.onCreate so that helpers and extras are already set when the parent's
        // onCreate executes.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Setting the layout triggers notifyViewChanged, which calls onViewChanged, so the view
        // fields stay null until this line has run.
        setContentView(R.layout.activity_doctor_sure_service);
    }

    /**
     * Fills inherited fields with shared helper instances from their getInstance_ factories, then
     * copies the intent extras. It does not touch views; those are bound later in onViewChanged.
     */
    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        mApplication = WApplication_.getInstance();
        mJPushUtility = JPushUtility_.getInstance_(this);
        mRequestInterceptor = RequestInterceptor_.getInstance_(this);
        mWheelViewUtility = WheelViewUtility_.getInstance_(this);
        mManagerGoal = ManageGoal_.getInstance_(this);
        mUserUtility = UserUtility_.getInstance_(this);
        mManageGoalUtility = ManageGoalUtility_.getInstance_(this);
        mUserSecret = UserSecret_.getInstance_(this);
        mNetManager = NetManager_.getInstance_(this);
        injectExtras_();
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Each setContentView overload notifies listeners, so onViewChanged rebinds the views to
        // the new content whichever overload is used.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static IntentBuilder_ intent(Context context) {
        return new IntentBuilder_(context);
    }

    /**
     * Uses the fragment's activity as the context and keeps the fragment, so startForResult can
     * deliver the result to it.
     */
    public static IntentBuilder_ intent(android.support.v4.app.Fragment fragment) {
        return new IntentBuilder_(fragment);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Below API level 5 the platform does not route back presses to onBackPressed, so a first,
        // non-repeated back key is forwarded here. The event still reaches the parent handler
        // afterwards.
        if (android.os.Build.VERSION.SDK_INT < 5 && ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0))) {
            onBackPressed();
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Looks up each view by id in the current content. An id missing from the layout leaves
        // the field null, and a view of another type throws ClassCastException here.
        mTextExchangeApple = ((TextView) hasViews.internalFindViewById(R.id.text_exchange_apple));
        mTextDoctorName = ((TextView) hasViews.internalFindViewById(R.id.text_doctor_name));
        mDoctorAvatar = ((DoctorAvatarView) hasViews.internalFindViewById(R.id.image_doctor_avatar));
        mTextIntegralTotal = ((TextView) hasViews.internalFindViewById(R.id.text_user_integral_total));
        mEffectBtnSureService = ((EffectColorButton) hasViews.internalFindViewById(R.id.effectBtn_sure_service));
        mTextDoctorTitle = ((TextView) hasViews.internalFindViewById(R.id.text_doctor_title));
        mTextResidue = ((TextView) hasViews.internalFindViewById(R.id.text_residue));
        mImageService = ((ImageLoaderView) hasViews.internalFindViewById(R.id.image_service));
        mButtonIntegralNotEnough = ((Button) hasViews.internalFindViewById(R.id.button_integral_not_enough));
        mTextDoctorHospital = ((TextView) hasViews.internalFindViewById(R.id.text_doctor_hospital));
        mTextServiceName = ((TextView) hasViews.internalFindViewById(R.id.text_service_name));
        mLinearIntegral = ((LinearLayout) hasViews.internalFindViewById(R.id.linear_integral));
        mTextServiceDescription = ((TextView) hasViews.internalFindViewById(R.id.text_service_description));
        mEffectBtnTips = ((EffectColorButton) hasViews.internalFindViewById(R.id.effectBtn_tips));
        mTextServiceApple = ((TextView) hasViews.internalFindViewById(R.id.text_service_apple));
        // Called only after every field above has been assigned, so initViews can use all of them.
        initViews();
    }

    private void injectExtras_() {
        // With no extras bundle nothing changes. Each field is overwritten only when its key is
        // present, so a missing extra keeps the field's current value.
        Bundle extras_ = getIntent().getExtras();
        if (extras_!= null) {
            if (extras_.containsKey(IS_BACK_HOME_EXTRA)) {
                isBackHome = extras_.getBoolean(IS_BACK_HOME_EXTRA);
            }
            if (extras_.containsKey(M_SERVICE_INFO_EXTRA)) {
                mServiceInfo = ((ServiceInfo) extras_.getSerializable(M_SERVICE_INFO_EXTRA));
            }
            if (extras_.containsKey(M_DOCTOR_EXTRA)) {
                mDoctor = ((Doctor) extras_.getSerializable(M_DOCTOR_EXTRA));
            }
            if (extras_.containsKey(M_TYPE_EXTRA)) {
                mType = extras_.getInt(M_TYPE_EXTRA);
            }
            if (extras_.containsKey(M_EXCHANGE_SERVICE_EXTRA)) {
                mExchangeService = ((Service) extras_.getSerializable(M_EXCHANGE_SERVICE_EXTRA));
            }
            if (extras_.containsKey(M_SINGLE_TYPE_EXTRA)) {
                mSingleType = extras_.getString(M_SINGLE_TYPE_EXTRA);
            }
        }
    }

    @Override
    public void setIntent(Intent newIntent) {
        super.setIntent(newIntent);
        // Re-reading the extras means a new intent overwrites the fields whose keys it carries and
        // leaves the rest as they were.
        injectExtras_();
    }

    @Override
    public void doSomething(final Service service) {
        // The parent implementation is posted to the main-thread handler, so it runs later on the
        // UI thread rather than inside this call.
        handler_.post(new Runnable() {


            @Override
            public void run() {
                SureServiceActivity_.super.doSomething(service);
            }

        }
        );
    }

    @Override
    public void delay2doSomething(final Service service) {
        // The task arguments are id, delay and serial. With an empty id and serial and a 2000 ms
        // delay, the parent method runs on a background thread about two seconds after this call.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 2000, "") {


            @Override
            public void execute() {
                try {
                    SureServiceActivity_.super.delay2doSomething(service);
                } catch (Throwable _e) {
                    // Any failure is handed to the process-wide default uncaught-exception handler
                    // instead of being lost inside the executor.
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), _e);
                }
            }

        }
        );
    }

    public static class IntentBuilder_
            extends ActivityIntentBuilder<IntentBuilder_> {

        private Fragment fragmentSupport_;

        public IntentBuilder_(Context context) {
            super(context, SureServiceActivity_.class);
        }

        public IntentBuilder_(android.support.v4.app.Fragment fragment) {
            super(fragment.getActivity(), SureServiceActivity_.class);
            fragmentSupport_ = fragment;
        }

        @Override
        public org.androidannotations.api.builder.PostActivityStarter startForResult(int requestCode) {
            // A builder created from a fragment starts the activity through that fragment, so the
            // fragment receives onActivityResult. Otherwise the context must be an Activity, or
            // the cast throws ClassCastException.
            if (fragmentSupport_!= null) {
                fragmentSupport_.startActivityForResult(intent, requestCode);
            } else {
                ((android.app.Activity) context).startActivityForResult(intent, requestCode);
            }
            return new org.androidannotations.api.builder.PostActivityStarter(context);
        }

        /**
         * Each setter stores one value under its extra key and returns the builder for chaining,
         * for example intent(ctx).mType(1).start().
         */
        public IntentBuilder_ isBackHome(boolean isBackHome) {
            return super.extra(IS_BACK_HOME_EXTRA, isBackHome);
        }

        public IntentBuilder_ mServiceInfo(ServiceInfo mServiceInfo) {
            return super.extra(M_SERVICE_INFO_EXTRA, mServiceInfo);
        }

        public IntentBuilder_ mDoctor(Doctor mDoctor) {
            return super.extra(M_DOCTOR_EXTRA, mDoctor);
        }

        public IntentBuilder_ mType(int mType) {
            return super.extra(M_TYPE_EXTRA, mType);
        }

        public IntentBuilder_ mExchangeService(Service mExchangeService) {
            return super.extra(M_EXCHANGE_SERVICE_EXTRA, mExchangeService);
        }

        public IntentBuilder_ mSingleType(String mSingleType) {
            return super.extra(M_SINGLE_TYPE_EXTRA, mSingleType);
        }

    }

    @SuppressWarnings("unchecked")
    @Override
    public <T extends android.view.View> T internalFindViewById(int id) {
        // Unchecked cast to whatever type the caller assigns. It returns null when no view has
        // that id.
        return (T) findViewById(id);
    }
}
