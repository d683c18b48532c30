/*
 * Subclass of RcdMoodActivity that carries out the wiring its annotations ask for: it looks up
 * views, attaches click listeners, fills shared singleton fields and reads intent extras, then
 * calls initData once the layout is in place. onCreate fills fields and extras before the base
 * onCreate runs, and setContentView notifies onViewChanged, which binds the views and starts
 * initData. Save callbacks are posted to the main thread and the upload runs on a background
 * executor. Other screens open this one through the nested IntentBuilder_, passing the record,
 * title and back-home flag as extras that injectExtras_ reads.
 */
package com.evdetec.patient.record.more.mood.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;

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

public final class RcdMoodActivity_ extends RcdMoodActivity implements HasViews, OnViewChangedListener {

    /**
     * Extra keys; the three read by injectExtras_ match the setters on IntentBuilder_, and
     * IDENTITY_KEY_EXTRA is read only from result intents in onActivityResult.
     */
    public final static String IS_BACK_HOME_EXTRA = "isBackHome";

    public final static String M_TITLE_EXTRA      = "mTitle";

    public final static String IDENTITY_KEY_EXTRA  = "identity_key";

    public final static String M_RCD_EXTRA        = "mRcd";
    /**
     * Collects listeners registered during init_ and calls them each time setContentView runs.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    /**
     * Bound to the main looper, so runnables posted from any thread run on the UI thread.
     */
    private Handler handler_ = new Handler(Looper.getMainLooper());

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // This activity's notifier is made the current one only while init_ and the base onCreate
        // run, so listeners registered then attach here; the previous notifier is restored
        // afterwards.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // The layout is set last, after fields and extras are ready, because it triggers
        // onViewChanged and therefore initData.
        setContentView(R.layout.activity_rcd_mood);
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        // Starts empty; onViewChanged fills it once the views exist.
        mRadioButtons = new ArrayList<RadioButton>();
        mApplication = WApplication_.getInstance();
        mNetManager = NetManager_.getInstance_(this);
        mWheelViewUtility = WheelViewUtility_.getInstance_(this);
        mUserUtility = UserUtility_.getInstance_(this);
        mRequestInterceptor = RequestInterceptor_.getInstance_(this);
        mRecordUtility = RecordUtility_.getInstance_(this);
        mManagerGoal = ManageGoal_.getInstance_(this);
        mUserSecret = UserSecret_.getInstance_(this);
        mJPushUtility = JPushUtility_.getInstance_(this);
        mSyncService = SyncService_.getInstance_(this);
        mManageGoalUtility = ManageGoalUtility_.getInstance_(this);
        // Extras are read last, after the shared objects above are assigned.
        injectExtras_();
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Each setContentView overload notifies the listeners, so every way of setting the content
        // rebinds the views.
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
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is forwarded to onBackPressed only on SDK levels below 5; on later levels
        // only super.onKeyDown runs, and the platform handles back itself.
        if (android.os.Build.VERSION.SDK_INT < 5 && keyCode == KeyEvent.KEYCODE_BACK && event
                .getRepeatCount() == 0) {
            onBackPressed();
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Cleared so a second setContentView does not leave duplicate buttons in the list.
        mRadioButtons.clear();
        mBtnDelete = hasViews.internalFindViewById(R.id.btn_delete);
        mEditRemark = (InnerScrollEditText) hasViews.internalFindViewById(R.id.innerEditText);
        mItemLayoutActionTime = (ItemLayout) hasViews.internalFindViewById(R.id.itemLayout_action_time);
        mRadioHapply = (RadioButton) hasViews.internalFindViewById(R.id.radio_happly);
        mRadioAngry = (RadioButton) hasViews.internalFindViewById(R.id.radio_angry);
        mRadioSad = (RadioButton) hasViews.internalFindViewById(R.id.radio_sad);
        mRadioNoraml = (RadioButton) hasViews.internalFindViewById(R.id.radio_normal);
        mRadioMelancholia = (RadioButton) hasViews.internalFindViewById(R.id.radio_melancholia);
        // Each lookup is null-checked, so a layout missing a view leaves that field null and binds
        // no listener for it; buttons are added in the order happy, normal, sad, melancholia,
        // angry.
        if (mRadioHapply != null) {
            mRadioButtons.add(mRadioHapply);
            // Every mood button routes to onRadioButtonClick, which keeps a single selection.
            mRadioHapply.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    RcdMoodActivity_.this.onRadioButtonClick(view);
                }
            });
        }
        if (mRadioNoraml != null) {
            mRadioButtons.add(mRadioNoraml);
            mRadioNoraml.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    RcdMoodActivity_.this.onRadioButtonClick(view);
                }
            });
        }
        if (mRadioSad != null) {
            mRadioButtons.add(mRadioSad);
            mRadioSad.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    RcdMoodActivity_.this.onRadioButtonClick(view);
                }
            });
        }
        if (mRadioMelancholia != null) {
            mRadioButtons.add(mRadioMelancholia);
            mRadioMelancholia.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    RcdMoodActivity_.this.onRadioButtonClick(view);
                }
            });
        }
        if (mRadioAngry != null) {
            mRadioButtons.add(mRadioAngry);
            mRadioAngry.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    RcdMoodActivity_.this.onRadioButtonClick(view);
                }
            });
        }
        if (mBtnDelete != null) {
            // The delete button, the phrase button and the time row all go to onClick, where
            // RcdMoodActivity handles the time row and passes the others to the base class.
            mBtnDelete.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    RcdMoodActivity_.this.onClick(view);
                }
            });
        }
        View view_effectBtn_often_statement = hasViews.internalFindViewById(R.id.effectBtn_often_statement);
        if (view_effectBtn_often_statement != null) {
            view_effectBtn_often_statement.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    RcdMoodActivity_.this.onClick(view);
                }
            });
        }
        if (mItemLayoutActionTime != null) {
            mItemLayoutActionTime.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    RcdMoodActivity_.this.onClick(view);
                }
            });
        }
        // initData runs only here, after every field above is bound, because it reads the buttons
        // and the time row.
        initData();
    }

    private void injectExtras_() {
        Bundle extras_ = getIntent().getExtras();
        if (extras_ != null) {
            // Each extra is applied only when present, so an absent key leaves its field
            // unchanged; the record arrives as a Serializable.
            if (extras_.containsKey(M_RCD_EXTRA)) {
                mRcd = ((Rcd) extras_.getSerializable(M_RCD_EXTRA));
            }
            if (extras_.containsKey(M_TITLE_EXTRA)) {
                mTitle = extras_.getString(M_TITLE_EXTRA);
            }
            if (extras_.containsKey(IS_BACK_HOME_EXTRA)) {
                isBackHome = extras_.getBoolean(IS_BACK_HOME_EXTRA);
            }
        }
    }

    @Override
    public void setIntent(Intent newIntent) {
        // Replacing the intent reads its extras again, so the fields follow the newest intent.
        super.setIntent(newIntent);
        injectExtras_();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 10:
                // A null result intent or null extras becomes an empty bundle, so phrases is null
                // instead of throwing; request code 10 is the only one handled.
                Bundle extras = (data != null && data.getExtras() != null) ? data.getExtras() : new Bundle();
                String phrases = extras.getString(IDENTITY_KEY_EXTRA);
                onResult(resultCode, phrases);
                break;
            default:
                break;
        }
    }

    @Override
    public void onOperateFailed() {
        // The base failure and success callbacks are deferred onto the main thread, so they run on
        // the UI thread whichever thread calls them.
        handler_.post(new Runnable() {

            @Override
            public void run() {
                RcdMoodActivity_.super.onOperateFailed();
            }
        });
    }

    @Override
    public void onOperateSuccess() {
        handler_.post(new Runnable() {

            @Override
            public void run() {
                RcdMoodActivity_.super.onOperateSuccess();
            }
        });
    }

    @Override
    public void upload2Server() {
        // The base upload runs off the UI thread, and any Throwable is handed to the default
        // uncaught-exception handler instead of being lost inside the executor.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {

            @Override
            public void execute() {
                try {
                    RcdMoodActivity_.super.upload2Server();
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    public static class IntentBuilder_ extends ActivityIntentBuilder<IntentBuilder_> {

        /**
         * Set only by the Fragment constructor, and decides which object starts the activity for a
         * result.
         */
        private Fragment fragmentSupport_;

        public IntentBuilder_(Context context) {
            super(context, RcdMoodActivity_.class);
        }

        public IntentBuilder_(Fragment fragment) {
            // The fragment must already be attached, since its activity is used as the context.
            super(fragment.getActivity(), RcdMoodActivity_.class);
            fragmentSupport_ = fragment;
        }

        @Override
        public org.androidannotations.api.builder.PostActivityStarter startForResult(int requestCode) {
            // Starting through the fragment sends the result to the fragment's onActivityResult;
            // otherwise the context must be an Activity for the cast to hold.
            if (fragmentSupport_ != null) {
                fragmentSupport_.startActivityForResult(intent, requestCode);
            } else {
                ((android.app.Activity) context).startActivityForResult(intent, requestCode);
            }
            return new org.androidannotations.api.builder.PostActivityStarter(context);
        }

        /**
         * Each setter stores one extra under the key injectExtras_ reads and returns the builder
         * for chaining.
         */
        public IntentBuilder_ mRcd(Rcd mRcd) {
            return super.extra(M_RCD_EXTRA, mRcd);
        }

        public IntentBuilder_ mTitle(String mTitle) {
            return super.extra(M_TITLE_EXTRA, mTitle);
        }

        public IntentBuilder_ isBackHome(boolean isBackHome) {
            return super.extra(IS_BACK_HOME_EXTRA, isBackHome);
        }
    }

    @SuppressWarnings("unchecked")
    @Override
    public <T extends android.view.View> T internalFindViewById(int id) {
        // The cast is unchecked, so asking for the wrong view type fails only where the result is
        // used, not here.
        return (T) findViewById(id);
    }
}
