/*
 * Subclass of RegisterCheckView that carries out its annotations: it inflates
 * R.layout.view_register_check into itself, binds the annotated and inherited view fields, and
 * routes clicks on the six type layouts to onClick. It also runs getLocationLoop on
 * BackgroundExecutor. Construction registers this object with its own OnViewChangedNotifier;
 * onFinishInflate then inflates once and fires that notifier, and onViewChanged does the binding
 * before calling init() and initData(). The constructor alone inflates nothing, so build(context)
 * calls onFinishInflate straight away.
 */
package com.evdetec.patient.access.register.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evdetec.patient.R;
import com.alnedex.common.widget.ImageLoaderView;
import com.alnedex.common.widget.effect.layout.EffectColorLinearLayout;

import java.util.ArrayList;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

@TargetApi(11)
public final class RegisterCheckView_
    extends RegisterCheckView
    implements HasViews, OnViewChangedListener
{

    /**
     * Set on the first onFinishInflate so that later calls skip inflation and binding instead of
     * adding the layout's children a second time.
     */
    private boolean alreadyInflated_ = false;
    /**
     * Per-instance notifier, so only this view's listener is told when its own layout has been
     * inflated.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public RegisterCheckView_(Context context) {
        super(context);
        init_();
    }

    /**
     * Returns a fully inflated and bound view. Its static type is RegisterCheckView, but the
     * object is this subclass, so the getLocationLoop override still applies.
     */
    public static RegisterCheckView build(Context context) {
        RegisterCheckView_ instance = new RegisterCheckView_(context);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onFinishInflate() {
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
            // Inflating with this as parent adds the layout's children to the view; the notify
            // right after triggers onViewChanged, so all binding is done before
            // super.onFinishInflate runs.
            inflate(getContext(), R.layout.view_register_check, this);
            onViewChangedNotifier_.notifyViewChanged(this);
        }
        super.onFinishInflate();
    }

    private void init_() {
        // registerOnViewChangedListener is static and adds to whichever notifier is current. The
        // instance notifier is therefore swapped in only for that call, and the previous one is
        // restored so an enclosing construction keeps its own.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        // The list must exist before any binding so that onViewChanged can fill it.
        mDiabetesTypes = new ArrayList<EffectColorLinearLayout>();
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Clearing first means a repeated notification rebuilds the list instead of appending
        // duplicates.
        mDiabetesTypes.clear();
        // These five fields belong to BaseRegisterView and are bound from this same layout;
        // findViewById returns null for an id the layout lacks, leaving that field null.
        mLayoutBodyBeforeAnimation = ((ViewGroup) hasViews.internalFindViewById(R.id.ll_male_body));
        mImageBody = ((ImageLoaderView) hasViews.internalFindViewById(R.id.image_body));
        mViewContent = hasViews.internalFindViewById(R.id.ll_content_view);
        mLayoutBodyAfterAnimation = ((ViewGroup) hasViews.internalFindViewById(R.id.ll_body_after_animation));
        mImageHeader = ((ImageLoaderView) hasViews.internalFindViewById(R.id.image_header));
        mTextDiabetesType = ((TextView) hasViews.internalFindViewById(R.id.text_diabetes_type));
        {
            // Each type layout that is found is appended to mDiabetesTypes and given a listener
            // that calls onClick with the layout itself as v; onClick relies on this when it casts
            // v back to EffectColorLinearLayout. Absent ids are skipped, so the list can hold
            // fewer than six.
            View view = hasViews.internalFindViewById(R.id.effectLayout_type_1);
            if (((EffectColorLinearLayout) view) != null) {
                mDiabetesTypes.add(((EffectColorLinearLayout) view));
                ((EffectColorLinearLayout) view).setOnClickListener(new View.OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        RegisterCheckView_.this.onClick(view);
                    }

                }
                );
            }
        }
        {
            View view = hasViews.internalFindViewById(R.id.effectLayout_type_2);
            if (((EffectColorLinearLayout) view) != null) {
                mDiabetesTypes.add(((EffectColorLinearLayout) view));
                ((EffectColorLinearLayout) view).setOnClickListener(new View.OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        RegisterCheckView_.this.onClick(view);
                    }

                }
                );
            }
        }
        {
            View view = hasViews.internalFindViewById(R.id.effectLayout_type_gestation);
            if (((EffectColorLinearLayout) view) != null) {
                mDiabetesTypes.add(((EffectColorLinearLayout) view));
                ((EffectColorLinearLayout) view).setOnClickListener(new View.OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        RegisterCheckView_.this.onClick(view);
                    }

                }
                );
            }
        }
        {
            View view = hasViews.internalFindViewById(R.id.effectLayout_type_special);
            if (((EffectColorLinearLayout) view) != null) {
                mDiabetesTypes.add(((EffectColorLinearLayout) view));
                ((EffectColorLinearLayout) view).setOnClickListener(new View.OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        RegisterCheckView_.this.onClick(view);
                    }

                }
                );
            }
        }
        {
            View view = hasViews.internalFindViewById(R.id.effectLayout_type_early);
            if (((EffectColorLinearLayout) view) != null) {
                mDiabetesTypes.add(((EffectColorLinearLayout) view));
                ((EffectColorLinearLayout) view).setOnClickListener(new View.OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        RegisterCheckView_.this.onClick(view);
                    }

                }
                );
            }
        }
        {
            View view = hasViews.internalFindViewById(R.id.effectLayout_type_unknown);
            if (((EffectColorLinearLayout) view) != null) {
                mDiabetesTypes.add(((EffectColorLinearLayout) view));
                ((EffectColorLinearLayout) view).setOnClickListener(new View.OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        RegisterCheckView_.this.onClick(view);
                    }

                }
                );
            }
        }
        // Runs last so that init() and initData() see every field bound; initData then starts
        // getLocationLoop.
        init();
        initData();
    }

    @Override
    public void getLocationLoop() {
        // Replaces the inherited getLocationLoop with a BackgroundExecutor task that runs it, so
        // the call from initData returns at once.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {


            @Override
            public void execute() {
                try {
                    RegisterCheckView_.super.getLocationLoop();
                } catch (Throwable e) {
                    // Any failure goes to the default uncaught exception handler, as a crash of
                    // this thread would, instead of being lost inside the executor.
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
        )
        ;
    }

    @SuppressWarnings("unchecked")
    @Override
    public <T extends android.view.View> T internalFindViewById(int id) {
        // Unchecked cast: if a view's class differs from the field's type, ClassCastException is
        // thrown where the result is assigned in onViewChanged.
        return (T) findViewById(id);
    }
}
