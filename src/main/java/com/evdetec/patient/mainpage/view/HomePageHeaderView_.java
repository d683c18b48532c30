/*
 * Subclass of HomePageHeaderView that inflates view_home_page_header into itself, finds its child
 * views and wires their clicks. Construction runs init_, which briefly installs this instance's
 * own notifier so that the listener registration lands on this view, and it also fetches the user
 * utility. onFinishInflate then inflates the layout once and fires that notifier, which calls
 * onViewChanged to bind the fields, attach the click listeners and finally run afterView. The
 * build factories call onFinishInflate themselves for views created in code, while XML inflation
 * reaches it through the framework.
 */
package com.evdetec.patient.mainpage.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.evdetec.patient.R;
import com.alnedex.common.widget.image.ImageLoaderView;
import com.alnedex.pd.user.utility.UserUtility_;
import com.alnedex.pd.view.BannerView;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class HomePageHeaderView_
        extends HomePageHeaderView
        implements HasViews, OnViewChangedListener
{

    /**
     * Guards the one-time inflation, so a second onFinishInflate call (for example build followed
     * by the framework) does not add the layout twice or rebind the views.
     */
    private boolean alreadyInflated_ = false;

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public HomePageHeaderView_(Context context) {
        super(context);
        init_();
    }

    public HomePageHeaderView_(Context context, AttributeSet attrs) {
        super(context, attrs);
        init_();
    }

    /**
     * No XML inflater will call onFinishInflate on a view made here, so it is invoked directly and
     * the children exist and the fields are bound before the instance is returned.
     */
    public static HomePageHeaderView build(Context context) {
        HomePageHeaderView_ instance = new HomePageHeaderView_(context);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onFinishInflate() {
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
            inflate(getContext(), R.layout.view_home_page_header, this);
            onViewChangedNotifier_.notifyViewChanged(this);
        }
        super.onFinishInflate();
    }

    private void init_() {
        // replaceNotifier returns the notifier that was current, and registration goes to
        // whichever notifier is current. So this one is swapped in, the view registers, and the
        // previous one is put back, leaving any enclosing view's notifier untouched.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        // Assigned before inflation, so mUserUtility is already set when afterView runs at the end
        // of onViewChanged.
        mUserUtility = UserUtility_.getInstance_(getContext());
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    /**
     * The cast is unchecked, so a type that does not match the layout only fails as a
     * ClassCastException where the caller assigns the result.
     */
    public <T extends View> T internalFindViewById(int id) {
        return ((T) findViewById(id));
    }

    public static HomePageHeaderView build(Context context, AttributeSet attrs) {
        HomePageHeaderView_ instance = new HomePageHeaderView_(context, attrs);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // A view id that is absent from the inflated layout leaves its field null.
        mBannerView = ((BannerView) hasViews.internalFindViewById(R.id.mBannerView));
        mBtnSignIn = ((TextView) hasViews.internalFindViewById(R.id.mBtnSignIn));
        mImageLoaderAvatar = ((ImageLoaderView) hasViews.internalFindViewById(R.id.mImageLoaderAvatar));
        mTextUsername = ((TextView) hasViews.internalFindViewById(R.id.mTextUsername));
        mTextUseTime = ((TextView) hasViews.internalFindViewById(R.id.mTextUseTime));
        mHomeEditorRecommendView = ((HomeEditorRecommendView) hasViews.internalFindViewById(R.id.mHomeEditorRecommendView));
        // These five views are needed only to attach click listeners, so they stay local instead
        // of becoming fields.
        View infoCenterView = hasViews.internalFindViewById(R.id.mInfoCenterView);
        View layoutHealthSelfCheck = hasViews.internalFindViewById(R.id.mLayoutHealthSelfCheck);
        View layoutWeiTangService = hasViews.internalFindViewById(R.id.mLayoutWeiTangService);
        View layoutFoodLibrary = hasViews.internalFindViewById(R.id.mLayoutFoodLibrary);
        View layoutKnowledge = hasViews.internalFindViewById(R.id.mLayoutKnowledge);
        // Each listener is attached only when its view exists, so a layout without that id simply
        // has no handler for it.
        if (infoCenterView != null) {
            infoCenterView.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    // All six listeners forward to the single onClick of the base class, which has
                    // to tell the sources apart by the view it receives.
                    HomePageHeaderView_.this.onClick(view);
                }

            }
            );
        }
        if (mBtnSignIn != null) {
            mBtnSignIn.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    HomePageHeaderView_.this.onClick(view);
                }

            }
            );
        }
        if (layoutHealthSelfCheck != null) {
            layoutHealthSelfCheck.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    HomePageHeaderView_.this.onClick(view);
                }

            }
            );
        }
        if (layoutWeiTangService != null) {
            layoutWeiTangService.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    HomePageHeaderView_.this.onClick(view);
                }

            }
            );
        }
        if (layoutFoodLibrary != null) {
            layoutFoodLibrary.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    HomePageHeaderView_.this.onClick(view);
                }

            }
            );
        }
        if (layoutKnowledge != null) {
            layoutKnowledge.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    HomePageHeaderView_.this.onClick(view);
                }

            }
            );
        }
        // Runs last, so afterView sees every bound field and every click listener already in
        // place.
        afterView();
    }

}
