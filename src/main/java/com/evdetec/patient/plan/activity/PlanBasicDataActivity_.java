/*
 * Subclass of PlanBasicDataActivity that fills the base activity's collaborator fields, intent
 * extras and view fields, and sends every wired click to the base onClick. onCreate makes this
 * instance's notifier current and runs init_. init_ registers the activity as a view listener,
 * fetches each singleton with getInstance_ and reads the extras. onCreate then calls
 * super.onCreate, restores the previous notifier and sets the layout. The setContentView overrides
 * fire notifyViewChanged, which leads to onViewChanged: it looks up the views, attaches click
 * listeners and calls afterView. IntentBuilder_ stores extras under the same key constants that
 * injectExtras_ reads back, and starts the activity from a Context, a framework Fragment or a
 * support Fragment.
 */
package com.evdetec.patient.plan.activity;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.view.View;
import android.view.ViewGroup;

import com.evdetec.patient.R;
import com.alnedex.common.manager.net.NetManager_;
import com.alnedex.common.managergoal.ManageGoal_;
import com.alnedex.common.net.ApiProcess_;
import com.alnedex.common.secret.UserSecret_;
import com.alnedex.common.task.net.RequestInterceptor_;
import com.alnedex.common.widget.ItemLayout;
import com.alnedex.common.widget.effect.button.EffectColorButton;
import com.alnedex.common.widget.wheel.utility.WheelViewUtility_;
import com.alnedex.pd.goal.entity.ManageGoalEntity;
import com.alnedex.pd.goal.utility.ManageGoalUtility_;
import com.alnedex.pd.sync.service.SyncService_;
import com.alnedex.pd.user.entity.Patient;
import com.alnedex.pd.user.utility.UserUtility_;
import com.alnedex.pd.utility.push.JPushUtility_;

import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class PlanBasicDataActivity_ extends PlanBasicDataActivity implements HasViews, OnViewChangedListener {
    /**
     * Extra keys shared by IntentBuilder_ and injectExtras_; a value written under one key is read
     * back only if both sides use the same constant.
     */
    public static final String M_EXTRA_ACTION_EXTRA = "mExtraAction";
    public static final String M_PATIENT_ID_EXTRA = "mPatientId";
    public static final String M_PATIENT_EXTRA = "mPatient";
    public static final String M_MANAGE_GOAL_ENTITY_EXTRA = "mManageGoalEntity";
    public static final String IS_BACK_HOME_EXTRA = "isBackHome";
    /**
     * Per-instance notifier; it holds this activity as its listener and is fired by each
     * setContentView override below.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // registerOnViewChangedListener in init_ attaches to whichever notifier is current, so
        // this instance's notifier must be current while init_ runs. The previous one is restored
        // right after.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // init_ runs before super.onCreate, so the collaborators and extras are already set when
        // the base class's onCreate runs.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Runs after the notifier is restored; the override below fires onViewChanged, which binds
        // the views and calls afterView.
        setContentView(R.layout.activity_plan_basic_data);
    }

    @Override
    public <T extends View>T internalFindViewById(int id) {
        // Unchecked cast: the caller's target type decides T, so a mismatched view type fails with
        // ClassCastException where the result is used, not here.
        return (T)findViewById(id);
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        mRequestInterceptor = RequestInterceptor_.getInstance_(this);
        mApiProcess = ApiProcess_.getInstance_(this);
        mUserSecret = UserSecret_.getInstance_(this);
        mWheelViewUtility = WheelViewUtility_.getInstance_(this);
        mNetManager = NetManager_.getInstance_(this);
        mUserUtility = UserUtility_.getInstance_(this);
        mJPushUtility = JPushUtility_.getInstance_(this);
        mManagerGoal = ManageGoal_.getInstance_(this);
        mManageGoalUtility = ManageGoalUtility_.getInstance_(this);
        mWheelViewUtility = WheelViewUtility_.getInstance_(this);
        mSyncService = SyncService_.getInstance_(this);
        // Extras are read last, once every collaborator field is assigned.
        injectExtras_();
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Each setContentView variant notifies, so any layout change binds the view fields again,
        // re-attaches the listeners and calls afterView again.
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

    /**
     * Entry points for building a launch intent; chain the extra setters, then start or
     * startForResult.
     */
    public static PlanBasicDataActivity_.IntentBuilder_ intent(Context context) {
        return new PlanBasicDataActivity_.IntentBuilder_(context);
    }

    public static PlanBasicDataActivity_.IntentBuilder_ intent(Fragment fragment) {
        return new PlanBasicDataActivity_.IntentBuilder_(fragment);
    }

    public static PlanBasicDataActivity_.IntentBuilder_ intent(android.support.v4.app.Fragment supportFragment) {
        return new PlanBasicDataActivity_.IntentBuilder_(supportFragment);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Each lookup yields null when the id is not in the current layout; the null checks below
        // then skip the listener for that view.
        mItemLayoutBirthday = ((ItemLayout) hasViews.internalFindViewById(R.id.mItemLayoutBirthday));
        mItemLayoutHW = ((ItemLayout) hasViews.internalFindViewById(R.id.mItemLayoutHW));
        mItemLayoutExerciseIntensity = ((ItemLayout) hasViews.internalFindViewById(R.id.mItemLayoutExerciseIntensity));
        mItemLayoutDiabetesType = ((ItemLayout) hasViews.internalFindViewById(R.id.mItemLayoutDiabetesType));
        mItemLayoutTreatmentPlan = ((ItemLayout) hasViews.internalFindViewById(R.id.mItemLayoutTreatmentPlan));
        mEffectBtnGetSuggestPlan = ((EffectColorButton) hasViews.internalFindViewById(R.id.mEffectBtnGetSuggestPlan));
        View llNavLeft = hasViews.internalFindViewById(R.id.ll_nav_left);
        if (llNavLeft!= null) {
            llNavLeft.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    // Every listener in this method forwards to the same onClick of the activity,
                    // so that method must tell the views apart itself.
                    PlanBasicDataActivity_.this.onClick(view);
                }

            }
            );
        }
        if (mItemLayoutBirthday!= null) {
            mItemLayoutBirthday.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    PlanBasicDataActivity_.this.onClick(view);
                }

            }
            );
        }
        if (mItemLayoutHW!= null) {
            mItemLayoutHW.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    PlanBasicDataActivity_.this.onClick(view);
                }

            }
            );
        }
        if (mItemLayoutExerciseIntensity!= null) {
            mItemLayoutExerciseIntensity.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    PlanBasicDataActivity_.this.onClick(view);
                }

            }
            );
        }
        if (mItemLayoutDiabetesType!= null) {
            mItemLayoutDiabetesType.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    PlanBasicDataActivity_.this.onClick(view);
                }

            }
            );
        }
        if (mItemLayoutTreatmentPlan!= null) {
            mItemLayoutTreatmentPlan.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    PlanBasicDataActivity_.this.onClick(view);
                }

            }
            );
        }
        if (mEffectBtnGetSuggestPlan!= null) {
            mEffectBtnGetSuggestPlan.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    PlanBasicDataActivity_.this.onClick(view);
                }

            }
            );
        }
        // afterView runs only after all view fields are assigned and the listeners attached.
        afterView();
    }

    private void injectExtras_() {
        // With no extras at all, each extra field keeps its default value.
        Bundle extras_ = getIntent().getExtras();
        if (extras_ != null) {
            // Each containsKey check means a missing key leaves the field as it was rather than
            // resetting it to false or null.
            if (extras_.containsKey(IS_BACK_HOME_EXTRA)) {
                isBackHome = extras_.getBoolean(IS_BACK_HOME_EXTRA);
            }
            if (extras_.containsKey(M_PATIENT_EXTRA)) {
                // The stored Serializable is cast directly, so a value of another type under this
                // key throws ClassCastException.
                mPatient = ((Patient) extras_.getSerializable(M_PATIENT_EXTRA));
            }
            if (extras_.containsKey(M_MANAGE_GOAL_ENTITY_EXTRA)) {
                mManageGoalEntity = ((ManageGoalEntity) extras_.getSerializable(M_MANAGE_GOAL_ENTITY_EXTRA));
            }
            if (extras_.containsKey(M_PATIENT_ID_EXTRA)) {
                mPatientId = extras_.getString(M_PATIENT_ID_EXTRA);
            }
            if (extras_.containsKey(M_EXTRA_ACTION_EXTRA)) {
                mExtraAction = extras_.getString(M_EXTRA_ACTION_EXTRA);
            }
        }
    }

    @Override
    public void setIntent(Intent newIntent) {
        super.setIntent(newIntent);
        // Extras are injected again for the new intent; keys absent from it keep the values taken
        // from the earlier intent.
        injectExtras_();
    }

    /**
     * Builds the intent for PlanBasicDataActivity_ and remembers an optional fragment, so a result
     * goes back to the fragment that asked for it.
     */
    public static class IntentBuilder_
        extends ActivityIntentBuilder<PlanBasicDataActivity_.IntentBuilder_>
    {

        private Fragment fragment_;
        private android.support.v4.app.Fragment fragmentSupport_;

        public IntentBuilder_(Context context) {
            super(context, PlanBasicDataActivity_.class);
        }

        public IntentBuilder_(Fragment fragment) {
            super(fragment.getActivity(), PlanBasicDataActivity_.class);
            fragment_ = fragment;
        }

        public IntentBuilder_(android.support.v4.app.Fragment fragment) {
            super(fragment.getActivity(), PlanBasicDataActivity_.class);
            fragmentSupport_ = fragment;
        }

        @Override
        public PostActivityStarter startForResult(int requestCode) {
            // Dispatch order is support fragment, then framework fragment, then an Activity
            // context, then any other context. Before SDK 16 the lastOptions bundle is dropped,
            // because the overloads that take options need that level.
            if(fragmentSupport_!= null) {
                fragmentSupport_.startActivityForResult(intent, requestCode);
            } else {
                if(fragment_!= null) {
                    if (Build.VERSION.SDK_INT >= 16) {
                        fragment_.startActivityForResult(intent, requestCode, lastOptions);
                    } else {
                        fragment_.startActivityForResult(intent, requestCode);
                    }
                } else {
                    if (context instanceof Activity) {
                        Activity activity = ((Activity) context);
                        ActivityCompat.startActivityForResult(activity, intent, requestCode, lastOptions);
                    } else {
                        if (Build.VERSION.SDK_INT >= 16) {
                            context.startActivity(intent, lastOptions);
                        } else {
                            context.startActivity(intent);
                        }
                    }
                }
            }
            return new PostActivityStarter(context);
        }

        /**
         * 是否返回首页
         */
        public PlanBasicDataActivity_.IntentBuilder_ isBackHome(boolean isBackHome) {
            // Each extra setter returns the builder so calls can be chained, for example
            // intent(ctx).mPatientId(id).isBackHome(true).start().
            return super.extra(IS_BACK_HOME_EXTRA, isBackHome);
        }

        /**
         * 用户
         */
        public PlanBasicDataActivity_.IntentBuilder_ mPatient(Patient mPatient) {
            return super.extra(M_PATIENT_EXTRA, mPatient);
        }

        public PlanBasicDataActivity_.IntentBuilder_ mManageGoalEntity(ManageGoalEntity mManageGoalEntity) {
            // Stored as Serializable and read back with getSerializable in injectExtras_.
            return super.extra(M_MANAGE_GOAL_ENTITY_EXTRA, mManageGoalEntity);
        }

        /**
         * 用户ID
         */
        public PlanBasicDataActivity_.IntentBuilder_ mPatientId(String mPatientId) {
            return super.extra(M_PATIENT_ID_EXTRA, mPatientId);
        }

        public PlanBasicDataActivity_.IntentBuilder_ mExtraAction(String mExtraAction) {
            // Read into the mExtraAction field; only a present key is copied.
            return super.extra(M_EXTRA_ACTION_EXTRA, mExtraAction);
        }

    }

}
