/*
 * Opens a blood-sugar reading screen, with AndroidAnnotations wiring on top of
 * RcdBluetoothBloodSugarActivity. onCreate fills the base class's collaborators and Intent extras
 * before the base onCreate runs, then sets the layout. Setting the layout fires onViewChanged,
 * which binds views, attaches click listeners and finally calls initData, so initData always sees
 * bound views. Result callbacks are posted to the main thread, while upload2Server runs on a
 * background executor. IntentBuilder_ writes extras under the same keys that injectExtras_ reads
 * back.
 */
package com.evdetec.patient.bluetooth.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import com.evdetec.patient.R;
import com.evdetec.patient.application.WApplication_;
import com.evdetec.patient.record.utility.RecordUtility_;
import com.evdetec.patient.sync.service.SyncService_;
import com.alnedex.common.manager.net.NetManager_;
import com.alnedex.common.managergoal.ManageGoal_;
import com.alnedex.common.secret.UserSecret_;
import com.alnedex.common.task.net.RequestInterceptor_;
import com.alnedex.common.widget.InnerScrollEditText;
import com.alnedex.common.widget.ItemLayout;
import com.alnedex.common.widget.wheel.utility.WheelViewUtility_;
import com.alnedex.pd.db.entity.Rcd;
import com.alnedex.pd.goal.utility.ManageGoalUtility_;
import com.alnedex.pd.user.utility.UserUtility_;
import com.alnedex.pd.utility.push.JPushUtility_;

import java.util.ArrayList;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class RcdBluetoothBloodSugarActivity_
    extends RcdBluetoothBloodSugarActivity
    implements HasViews, OnViewChangedListener
{


    /**
     * Same key that onActivityResult reads, as a literal, from the result of request code 10.
     */
    public final static String IDENTITY_KEY_EXTRA = "identity_key";
    /**
     * Extra keys shared by IntentBuilder_ (writing) and injectExtras_ (reading); renaming one side
     * alone makes the extra silently absent.
     */
    public final static String M_RCD_EXTRA = "mRcd";
    public final static String IS_BACK_HOME_EXTRA = "isBackHome";
    public final static String M_TITLE_EXTRA = "mTitle";
    public final static String M_MEASURE_DATA_EXTRA = "mMeasureData";
    public final static String M_MEASURE_DATA_ACTION_TIME_EXTRA = "mMeasureDataActionTime";
    /**
     * Receives the view-changed listeners registered in init_ and fires them from every
     * setContentView overload.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    /**
     * Bound to the main looper, so anything posted through it runs on the UI thread whatever
     * thread posts it.
     */
    private Handler handler_ = new Handler(Looper.getMainLooper());

        @Override
    public void onCreate(Bundle savedInstanceState) {
        // The notifier is swapped in for init_ and the base onCreate, so any listener registered
        // in that span, including this activity's own in init_, attaches to
        // onViewChangedNotifier_; the previous one is put back right after.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // Runs before super.onCreate so the base class already has its collaborators and extras
        // when its own onCreate executes.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Must come after the notifier is restored; this call fires onViewChanged and through it
        // initData.
        setContentView(R.layout.activity_rcd_bluetooth_blood_sugar);
    }

    private void init_(Bundle savedInstanceState) {
        // Registers on whichever notifier is current, which is onViewChangedNotifier_ only because
        // onCreate swapped it in first.
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        // Created here so onViewChanged can clear and refill it without a null check.
        mMeasurePoints = new ArrayList<CheckBox>();
        mApplication = WApplication_.getInstance();
        mManageGoalUtility = ManageGoalUtility_.getInstance_(this);
        mUserUtility = UserUtility_.getInstance_(this);
        mManagerGoal = ManageGoal_.getInstance_(this);
        mUserSecret = UserSecret_.getInstance_(this);
        mNetManager = NetManager_.getInstance_(this);
        mSyncService = SyncService_.getInstance_(this);
        mRecordUtility = RecordUtility_.getInstance_(this);
        mJPushUtility = JPushUtility_.getInstance_(this);
        mRequestInterceptor = RequestInterceptor_.getInstance_(this);
        mWheelViewUtility = WheelViewUtility_.getInstance_(this);
        // Last step, so extras override nothing set above and are in place before the base
        // onCreate.
        injectExtras_();
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Each overload notifies listeners after the view tree exists, so onViewChanged can find
        // views by id.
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

    public static IntentBuilder_ intent(Fragment supportFragment) {
        return new IntentBuilder_(supportFragment);
    }

    @Override
    public boolean onKeyDown(int keyCode, android.view.KeyEvent event) {
        // The back key goes to onBackPressed only when SDK_INT is below 5, and only on the first
        // press (repeat count 0); every other key event, and back on newer platforms, goes
        // straight to the base handler.
        if ((android.os.Build.VERSION.SDK_INT< 5)&&(keyCode == KeyEvent.KEYCODE_BACK)&&(event.getRepeatCount() == 0)) {
            onBackPressed();
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Cleared first so a second setContentView does not add each check box twice.
        mMeasurePoints.clear();
        // Each lookup may give null if the current layout lacks that id; the plain field
        // assignments keep that null.
        mItemLayoutActionTime = ((ItemLayout) hasViews.internalFindViewById(R.id.itemLayout_action_time));
        mEditRemark = ((InnerScrollEditText) hasViews.internalFindViewById(R.id.innerEditText));
        mBtnDelete = hasViews.internalFindViewById(R.id.btn_delete);
        mTextBloodValue = ((TextView) hasViews.internalFindViewById(R.id.text_blood_value));
        mTextMeasurePoint = ((TextView) hasViews.internalFindViewById(R.id.text_measure_point));
        mLayoutMeasurePoint = hasViews.internalFindViewById(R.id.ll_measure_point);
        {
            View view = hasViews.internalFindViewById(R.id.itemLayout_action_time);
            mItemLayoutActionTime = ((ItemLayout) view);
        }
        {
            // Every measure-point check box found is added to mMeasurePoints in this fixed order
            // (breakfast before through morning) and routed to onCheckBoxClick; ids missing from
            // the layout are skipped, so the list can be shorter than nine.
            CheckBox checkBoxTemp = ((CheckBox) hasViews.internalFindViewById(R.id.check_breakfast_before));
            if (checkBoxTemp!= null) {
                mMeasurePoints.add(checkBoxTemp);
                checkBoxTemp.setOnClickListener(new android.view.View.OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        RcdBluetoothBloodSugarActivity_.this.onCheckBoxClick(view);
                    }

                }
                );
            }
        }
        {
            CheckBox checkBoxTemp = ((CheckBox) hasViews.internalFindViewById(R.id.check_breakfast_after));
            if (checkBoxTemp!= null) {
                mMeasurePoints.add(checkBoxTemp);
                checkBoxTemp.setOnClickListener(new android.view.View.OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        RcdBluetoothBloodSugarActivity_.this.onCheckBoxClick(view);
                    }

                }
                );
            }
        }
        {
            CheckBox checkBoxTemp = ((CheckBox) hasViews.internalFindViewById(R.id.check_lunch_before));
            if (checkBoxTemp!= null) {
                mMeasurePoints.add(checkBoxTemp);
                checkBoxTemp.setOnClickListener(new android.view.View.OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        RcdBluetoothBloodSugarActivity_.this.onCheckBoxClick(view);
                    }

                }
                );
            }
        }
        {
            CheckBox checkBoxTemp = ((CheckBox) hasViews.internalFindViewById(R.id.check_lunch_after));
            if (checkBoxTemp!= null) {
                mMeasurePoints.add(checkBoxTemp);
                checkBoxTemp.setOnClickListener(new android.view.View.OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        RcdBluetoothBloodSugarActivity_.this.onCheckBoxClick(view);
                    }

                }
                );
            }
        }
        {
            CheckBox checkBoxTemp = ((CheckBox) hasViews.internalFindViewById(R.id.check_dinner_before));
            if (checkBoxTemp!= null) {
                mMeasurePoints.add(checkBoxTemp);
                checkBoxTemp.setOnClickListener(new android.view.View.OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        RcdBluetoothBloodSugarActivity_.this.onCheckBoxClick(view);
                    }

                }
                );
            }
        }
        {
            CheckBox checkBoxTemp = ((CheckBox) hasViews.internalFindViewById(R.id.check_dinner_after));
            if (checkBoxTemp!= null) {
                mMeasurePoints.add(checkBoxTemp);
                checkBoxTemp.setOnClickListener(new android.view.View.OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        RcdBluetoothBloodSugarActivity_.this.onCheckBoxClick(view);
                    }

                }
                );
            }
        }
        {
            CheckBox checkBoxTemp = ((CheckBox) hasViews.internalFindViewById(R.id.check_sleep_before));
            if (checkBoxTemp!= null) {
                mMeasurePoints.add(checkBoxTemp);
                checkBoxTemp.setOnClickListener(new android.view.View.OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        RcdBluetoothBloodSugarActivity_.this.onCheckBoxClick(view);
                    }

                }
                );
            }
        }
        {
            CheckBox checkBoxTemp = ((CheckBox) hasViews.internalFindViewById(R.id.check_random));
            if (checkBoxTemp!= null) {
                mMeasurePoints.add(checkBoxTemp);
                checkBoxTemp.setOnClickListener(new android.view.View.OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        RcdBluetoothBloodSugarActivity_.this.onCheckBoxClick(view);
                    }

                }
                );
            }
        }
        {
            CheckBox checkBoxTemp = ((CheckBox) hasViews.internalFindViewById(R.id.check_morning));
            if (checkBoxTemp!= null) {
                mMeasurePoints.add(checkBoxTemp);
                checkBoxTemp.setOnClickListener(new android.view.View.OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        RcdBluetoothBloodSugarActivity_.this.onCheckBoxClick(view);
                    }

                }
                );
            }
        }
        {
            // The delete button, the common-statement button, the action-time row and the
            // measure-point row all share the base onClick, which must tell them apart by the
            // clicked view.
            View view = hasViews.internalFindViewById(R.id.btn_delete);
            if (view!= null) {
                view.setOnClickListener(new android.view.View.OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        RcdBluetoothBloodSugarActivity_.this.onClick(view);
                    }

                }
                );
            }
        }
        {
            View view = hasViews.internalFindViewById(R.id.effectBtn_often_statement);
            if (view!= null) {
                view.setOnClickListener(new android.view.View.OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        RcdBluetoothBloodSugarActivity_.this.onClick(view);
                    }

                }
                );
            }
        }
        {
            View view = hasViews.internalFindViewById(R.id.itemLayout_action_time);
            if (view!= null) {
                view.setOnClickListener(new android.view.View.OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        RcdBluetoothBloodSugarActivity_.this.onClick(view);
                    }

                }
                );
            }
        }
        {
            View view = hasViews.internalFindViewById(R.id.rl_measure_point);
            if (view!= null) {
                view.setOnClickListener(new android.view.View.OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        RcdBluetoothBloodSugarActivity_.this.onClick(view);
                    }

                }
                );
            }
        }
        // Called only after all views and listeners are bound; moving it earlier would let
        // initData see null view fields.
        initData();
    }

    /**
     * Copies only the extras that are present; missing keys leave a field at its current value, so
     * a long time stays 0 and objects stay null on a fresh start.
     */
    private void injectExtras_() {
        Bundle extras_ = getIntent().getExtras();
        if (extras_!= null) {
            if (extras_.containsKey(M_RCD_EXTRA)) {
                // Reading the record through getSerializable means the caller must pass an Rcd
                // that is Serializable; another type here would fail this cast with a
                // ClassCastException.
                mRcd = ((Rcd) extras_.getSerializable(M_RCD_EXTRA));
            }
            if (extras_.containsKey(IS_BACK_HOME_EXTRA)) {
                isBackHome = extras_.getBoolean(IS_BACK_HOME_EXTRA);
            }
            if (extras_.containsKey(M_TITLE_EXTRA)) {
                mTitle = extras_.getString(M_TITLE_EXTRA);
            }
            if (extras_.containsKey(M_MEASURE_DATA_EXTRA)) {
                mMeasureData = extras_.getString(M_MEASURE_DATA_EXTRA);
            }
            if (extras_.containsKey(M_MEASURE_DATA_ACTION_TIME_EXTRA)) {
                mMeasureDataActionTime = extras_.getLong(M_MEASURE_DATA_ACTION_TIME_EXTRA);
            }
        }
    }

    /**
     * Re-reading extras keeps the fields in step with a newly delivered Intent, but no view is
     * refreshed here.
     */
    @Override
    public void setIntent(Intent newIntent) {
        super.setIntent(newIntent);
        injectExtras_();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 10 is handled here; all other codes end at the base handler.
        switch (requestCode) {
            case 10 :
                // A null result Intent or null extras becomes an empty Bundle, so phrases is null
                // rather than throwing; the same holds when the key is absent, as when the user
                // cancels.
                String phrases = ((((data!= null)&&(data.getExtras()!= null))?data.getExtras():new Bundle()).getString("identity_key"));
                onResult(resultCode, phrases);
                break;
        }
    }

    /**
     * Posting through handler_ lets callers on any thread, such as the background upload, reach
     * the base UI code on the main thread; the base method runs later, not before this returns.
     */
    @Override
    public void onOperateFailed() {
        handler_.post(new Runnable() {


            @Override
            public void run() {
                RcdBluetoothBloodSugarActivity_.super.onOperateFailed();
            }

        }
        );
    }

    /**
     * Same main-thread hand-off as onOperateFailed; callers must not expect its effects to be
     * visible when this returns.
     */
    @Override
    public void onOperateSuccess() {
        handler_.post(new Runnable() {


            @Override
            public void run() {
                RcdBluetoothBloodSugarActivity_.super.onOperateSuccess();
            }

        }
        );
    }

    /**
     * The base upload runs on BackgroundExecutor with zero delay, so this returns at once and the
     * work must not touch views directly.
     */
    @Override
    public void upload2Server() {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {


            @Override
            public void execute() {
                try {
                    RcdBluetoothBloodSugarActivity_.super.upload2Server();
                } catch (Throwable e) {
                    // Any Throwable from the upload goes to the default uncaught-exception handler
                    // instead of being lost on the worker thread.
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
        );
    }

    /**
     * Fluent builder for starting this screen; each setter stores one extra under the key that
     * injectExtras_ reads back.
     */
    public static class IntentBuilder_
        extends ActivityIntentBuilder<RcdBluetoothBloodSugarActivity_.IntentBuilder_ >
    {

        /**
         * Set only by the fragment constructor; when non-null it decides which component starts
         * the activity and gets the result.
         */
        private Fragment fragmentSupport_;

        public IntentBuilder_(Context context) {
            super(context, RcdBluetoothBloodSugarActivity_.class);
        }

        public IntentBuilder_(Fragment fragment) {
            // Uses the fragment's host activity as context, so the fragment must be attached when
            // the builder is made.
            super(fragment.getActivity(), RcdBluetoothBloodSugarActivity_.class);
            fragmentSupport_ = fragment;
        }

        @Override
        public org.androidannotations.api.builder.PostActivityStarter startForResult(int requestCode) {
            // Order of choice: fragment first, then an Activity context, then any other Context.
            if (fragmentSupport_!= null) {
                fragmentSupport_.startActivityForResult(intent, requestCode);
            } else if (context instanceof android.app.Activity) {
                ((android.app.Activity) context).startActivityForResult(intent, requestCode);
            } else {
                // A non-Activity context cannot start for a result, so it falls back to a plain
                // start in a new task and no result comes back.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
            }
            return new org.androidannotations.api.builder.PostActivityStarter(context);
        }

        public RcdBluetoothBloodSugarActivity_.IntentBuilder_ mRcd(Rcd mRcd) {
            return super.extra(RcdBluetoothBloodSugarActivity_.M_RCD_EXTRA, mRcd);
        }

        /**
         * Stored as a boolean extra; if never set, isBackHome keeps its field default after
         * injection.
         */
        public RcdBluetoothBloodSugarActivity_.IntentBuilder_ isBackHome(boolean isBackHome) {
            return super.extra(RcdBluetoothBloodSugarActivity_.IS_BACK_HOME_EXTRA, isBackHome);
        }

        public RcdBluetoothBloodSugarActivity_.IntentBuilder_ mTitle(String mTitle) {
            return super.extra(RcdBluetoothBloodSugarActivity_.M_TITLE_EXTRA, mTitle);
        }

        public RcdBluetoothBloodSugarActivity_.IntentBuilder_ mMeasureData(String mMeasureData) {
            return super.extra(RcdBluetoothBloodSugarActivity_.M_MEASURE_DATA_EXTRA, mMeasureData);
        }

        /**
         * Stored as a long; injectExtras_ reads it with getLong, so the types on both sides must
         * stay the same.
         */
        public RcdBluetoothBloodSugarActivity_.IntentBuilder_ mMeasureDataActionTime(long mMeasureDataActionTime) {
            return super.extra(RcdBluetoothBloodSugarActivity_.M_MEASURE_DATA_ACTION_TIME_EXTRA, mMeasureDataActionTime);
        }

    }

    /**
     * The unchecked cast returns null for a missing id; a view of the wrong type throws
     * ClassCastException only where the caller casts or assigns it.
     */
    @SuppressWarnings("unchecked")
    @Override
    public <T extends android.view.View> T internalFindViewById(int id) {
        return (T) findViewById(id);
    }
}
