/*
 * Subclass that does the wiring the parent declares: it fills helper fields and intent extras,
 * binds views and listeners once a layout is set, and then calls initData. onCreate makes this
 * instance's OnViewChangedNotifier current around init_ and super.onCreate, so the listener
 * registration lands on it. setContentView then fires onViewChanged, which finds views by id,
 * routes clicks and text changes to the parent's handlers, and runs initData last. Operation
 * callbacks are posted to the main thread, upload2Server runs the parent's upload in the
 * background, and IntentBuilder_ writes extras under the same keys that injectExtras_ reads.
 */
package com.evdetec.patient.record.drug.record.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.evdetec.patient.R;
import com.evdetec.patient.application.WApplication_;
import com.evdetec.patient.record.drug.remind.content.DrugUseMomentAlarmContent;
import com.evdetec.patient.record.utility.RecordUtility_;
import com.evdetec.patient.sync.service.SyncService_;
import com.evdetec.patient.utility.WAlarmUtility_;
import com.alnedex.common.manager.net.NetManager_;
import com.alnedex.common.managergoal.ManageGoal_;
import com.alnedex.common.secret.UserSecret_;
import com.alnedex.common.task.net.RequestInterceptor_;
import com.alnedex.common.widget.InnerScrollEditText;
import com.alnedex.common.widget.ItemLayout;
import com.alnedex.common.widget.wheel.utility.WheelViewUtility_;
import com.alnedex.pd.db.entity.Drug;
import com.alnedex.pd.db.entity.Rcd;
import com.alnedex.pd.goal.utility.ManageGoalUtility_;
import com.alnedex.pd.user.utility.UserUtility_;
import com.alnedex.pd.utility.push.JPushUtility_;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class RcdDrugUseActivity_ extends RcdDrugUseActivity
    implements HasViews, OnViewChangedListener
{

    /**
     * Extra keys, each equal to its field's name; injectExtras_ and IntentBuilder_ use the same
     * strings as literals, so a rename must change all three places.
     */
    public final static String IDENTITY_KEY_EXTRA = "identity_key";
    public final static String IS_BACK_HOME_EXTRA = "isBackHome";
    public final static String M_CURRENT_CHOOSE_DRUG_EXTRA = "mCurrentChooseDrug";
    public final static String M_DRUG_USE_MOMENT_ALARM_CONTENT_EXTRA = "mDrugUseMomentAlarmContent";
    public final static String M_RCD_EXTRA = "mRcd";
    public final static String M_RMD_REMARK_EXTRA = "mRmdRemark";
    public final static String M_RMD_UUID_EXTRA = "mRmdUUID";
    public final static String M_TITLE_EXTRA = "mTitle";
    /**
     * Holds this activity as its view-changed listener; it is notified from each setContentView
     * overload.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The previous current notifier is restored after super.onCreate, so only this instance's
        // notifier receives the listener registered in init_.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Comes after super.onCreate, so views and initData are not ready while the parent's
        // onCreate runs.
        setContentView(R.layout.activity_rcd_drug_use);
    }

    /**
     * Each helper is fetched as an instance bound to this context, then the extras are copied into
     * fields; all of this happens before super.onCreate and before initData.
     */
    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        mApplication = WApplication_.getInstance();
        mUserUtility = UserUtility_.getInstance_(this);
        mManageGoalUtility = ManageGoalUtility_.getInstance_(this);
        mRequestInterceptor = RequestInterceptor_.getInstance_(this);
        mUserSecret = UserSecret_.getInstance_(this);
        mWheelViewUtility = WheelViewUtility_.getInstance_(this);
        mRecordUtility = RecordUtility_.getInstance_(this);
        mNetManager = NetManager_.getInstance_(this);
        mSyncService = SyncService_.getInstance_(this);
        mManagerGoal = ManageGoal_.getInstance_(this);
        mJPushUtility = JPushUtility_.getInstance_(this);
        mAlarmUtility = WAlarmUtility_.getInstance_(this);
        injectExtras_();
    }

    /**
     * Bound to the main looper; the operation callbacks below post through it.
     */
    private Handler handler_ = new Handler(Looper.getMainLooper());

    /**
     * Entry point for building the start intent from any context; the Fragment overload below
     * sends activity results to that fragment.
     */
    public static IntentBuilder_ intent(Context context) {
        return new IntentBuilder_(context);
    }

    public static IntentBuilder_ intent(Fragment supportFragment) {
        return new IntentBuilder_(supportFragment);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Each overload notifies listeners only after the layout is in place, which binds views
        // and runs initData; a second setContentView call would bind again and run initData again.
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

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Below API level 5 the back key is mapped to onBackPressed by hand, ignoring repeats;
        // every key still goes on to the parent's onKeyDown.
        if (android.os.Build.VERSION.SDK_INT < 5) {
            switch (keyCode) {
                case KeyEvent.KEYCODE_BACK:
                    if (event.getRepeatCount() == 0) {
                        onBackPressed();
                    }
                    break;

            }

        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // A lookup for an id absent from the layout leaves that field null; the listener blocks
        // below are skipped for absent views.
        mItemLayoutActionTime = ((ItemLayout) hasViews.internalFindViewById(R.id.itemLayout_action_time));
        mEditRemark = ((InnerScrollEditText) hasViews.internalFindViewById(R.id.innerEditText));
        mBtnDelete = hasViews.internalFindViewById(R.id.btn_delete);
        mItemLayoutDrug = ((ItemLayout) hasViews.internalFindViewById(R.id.itemLayout_drug));
        mLayoutDrugUnit = hasViews.internalFindViewById(R.id.rl_drug_unit);
        mEditDrugUnit = ((EditText) hasViews.internalFindViewById(R.id.edit_drug_unit));
        mTextDrugUnit = ((TextView) hasViews.internalFindViewById(R.id.text_drug_unit));
        // Delete, often-statement and action-time clicks all go to the same onClick, which
        // dispatches on the view's id.
        if (mBtnDelete!= null) {
            mBtnDelete.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    RcdDrugUseActivity_.this.onClick(view);
                }

            }
            );
        }
        View view_often_statement = hasViews.internalFindViewById(R.id.effectBtn_often_statement);
        if (view_often_statement!= null) {
            view_often_statement.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    RcdDrugUseActivity_.this.onClick(view);
                }

            }
            );
        }
        if (mItemLayoutActionTime!= null) {
            mItemLayoutActionTime.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    RcdDrugUseActivity_.this.onClick(view);
                }

            }
            );
        }
        // The dose box is looked up again as a TextView for the watcher; only afterTextChanged
        // forwards, and the other two callbacks are empty.
        final TextView edit_drug_unit = ((TextView) hasViews.internalFindViewById(R.id.edit_drug_unit));
        if (edit_drug_unit!= null) {
            edit_drug_unit.addTextChangedListener(new TextWatcher() {


                @Override
                public void afterTextChanged(Editable s) {
                    RcdDrugUseActivity_.this.onAfterTextChange(edit_drug_unit, s);
                }

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

            }
            );
        }
        // Runs last because initData writes to these view fields straight away.
        initData();
    }

    /**
     * Each extra is copied only when its key is present, so an absent key keeps the field's
     * current value instead of nulling it; a null Bundle leaves every field untouched.
     */
    private void injectExtras_() {
        Bundle extras_ = getIntent().getExtras();
        if (extras_!= null) {
            if (extras_.containsKey("isBackHome")) {
                isBackHome = ((boolean) extras_.getBoolean("isBackHome"));
            }
            if (extras_.containsKey("mTitle")) {
                mTitle = extras_.getString("mTitle");
            }
            if (extras_.containsKey("mRcd")) {
                mRcd = ((Rcd) extras_.getSerializable("mRcd"));
            }
            if (extras_.containsKey("mCurrentChooseDrug")) {
                mCurrentChooseDrug = ((Drug) extras_.getSerializable("mCurrentChooseDrug"));
            }
            if (extras_.containsKey("mDrugUseMomentAlarmContent")) {
                mDrugUseMomentAlarmContent = ((DrugUseMomentAlarmContent) extras_.getSerializable("mDrugUseMomentAlarmContent"));
            }
            if (extras_.containsKey("mRmdUUID")) {
                mRmdUUID = extras_.getString("mRmdUUID");
            }
            if (extras_.containsKey("mRmdRemark")) {
                mRmdRemark = extras_.getString("mRmdRemark");
            }
        }
    }

    @Override
    public void setIntent(Intent newIntent) {
        // Re-reads extras into fields on a new intent, but does not run initData again, so the
        // views keep showing the old values.
        super.setIntent(newIntent);
        injectExtras_();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            // For request code 10 the identity_key string is read from the result, with an empty
            // Bundle used when no data or extras came back, so the key is null in that case; it
            // then goes with the result code to onResult.
            case 10:
                String returnIdentityKey = null;
                Bundle resultExtra = (data!= null && data.getExtras()!= null)?data.getExtras():new Bundle();
                returnIdentityKey = resultExtra.getString("identity_key");
                onResult(resultCode, returnIdentityKey);
                break;
            default:
                break;
        }
    }

    @Override
    public void onOperateSuccess() {
        // The parent's handler runs later on the main thread, not before this method returns, so
        // it can be called from any thread.
        handler_.post(new Runnable() {


            @Override
            public void run() {
                RcdDrugUseActivity_.super.onOperateSuccess();
            }
        });
    }

    @Override
    public void onOperateFailed() {
        // Same main-thread posting as onOperateSuccess, for the failure callback.
        handler_.post(new Runnable() {


            @Override
            public void run() {
                RcdDrugUseActivity_.super.onOperateFailed();
            }
        });
    }

    @Override
    public void upload2Server() {
        // The parent's upload runs on BackgroundExecutor, off the calling thread; any throwable is
        // passed to the default uncaught-exception handler rather than dropped inside the task.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {


            @Override
            public void execute() {
                try {
                    RcdDrugUseActivity_.super.upload2Server();
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        });
    }

    /**
     * Fluent builder: each setter stores one extra under the key injectExtras_ reads and returns
     * the builder, e.g. intent(context).mRcd(rcd).start().
     */
    public static class IntentBuilder_
        extends ActivityIntentBuilder<RcdDrugUseActivity_.IntentBuilder_>
    {

        private Fragment fragmentSupport_;

        public IntentBuilder_(Context context) {
            super(context, RcdDrugUseActivity_.class);
        }

        /**
         * Takes its context from fragment.getActivity(), so the fragment must be attached; the
         * fragment is kept so that startForResult reports back to it.
         */
        public IntentBuilder_(Fragment fragment) {
            super(fragment.getActivity(), RcdDrugUseActivity_.class);
            fragmentSupport_ = fragment;
        }

        @Override
        public org.androidannotations.api.builder.PostActivityStarter startForResult(int requestCode) {
            // With a fragment the result returns to the fragment; otherwise the context must be an
            // Activity, or the cast throws ClassCastException.
            if (fragmentSupport_!= null) {
                fragmentSupport_.startActivityForResult(intent, requestCode);
            } else {
                ((android.app.Activity) context).startActivityForResult(intent, requestCode);
            }
            return new org.androidannotations.api.builder.PostActivityStarter(context);
        }

        public RcdDrugUseActivity_.IntentBuilder_ isBackHome(boolean isBackHome) {
            return super.extra("isBackHome", isBackHome);
        }

        public RcdDrugUseActivity_.IntentBuilder_ mTitle(String mTitle) {
            return super.extra("mTitle", mTitle);
        }

        public RcdDrugUseActivity_.IntentBuilder_ mRcd(Rcd mRcd) {
            return super.extra("mRcd", mRcd);
        }

        public RcdDrugUseActivity_.IntentBuilder_ mCurrentChooseDrug(Drug mCurrentChooseDrug) {
            return super.extra("mCurrentChooseDrug", mCurrentChooseDrug);
        }

        public RcdDrugUseActivity_.IntentBuilder_ mDrugUseMomentAlarmContent(DrugUseMomentAlarmContent mDrugUseMomentAlarmContent) {
            return super.extra("mDrugUseMomentAlarmContent", mDrugUseMomentAlarmContent);
        }

        public RcdDrugUseActivity_.IntentBuilder_ mRmdUUID(String mRmdUUID) {
            return super.extra("mRmdUUID", mRmdUUID);
        }

        public RcdDrugUseActivity_.IntentBuilder_ mRmdRemark(String mRmdRemark) {
            return super.extra("mRmdRemark", mRmdRemark);
        }

    }

    @SuppressWarnings("unchecked")
    @Override
    public <T extends android.view.View> T internalFindViewById(int id) {
        // The caller's expected type decides T, so asking for the wrong view type fails with a
        // ClassCastException at the assignment, not here.
        return (T) findViewById(id);
    }
}
