/*
 * Binds the home screen fragment to its layout through the same lifecycle flow. onCreate registers
 * this object with its own notifier, and onCreateView inflates the home layout if the parent gives
 * no view. onViewCreated then notifies, so onViewChanged looks up twenty-four view fields,
 * attaches thirteen click listeners and calls afterView. Each listener forwards the clicked view
 * to the parent's single onClick method, which receives the view and can branch on its id. Eight
 * click targets are only local lookups, and onDestroyView releases the root and every bound field.
 */
package com.evdetec.patient.mainpage.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.evdetec.patient.R;
import com.evdetec.patient.infocenter.view.InfoCenterView;
import com.evdetec.patient.mainpage.view.HomeADView;
import com.alnedex.common.widget.image.ImageLoaderView;
import com.alnedex.common.widget.pullrecyclerview.PtrClassicFrameLayout;

import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class HomeFragment_
        extends HomeFragment
        implements HasViews, OnViewChangedListener {

    /**
     * Root view set by onCreateView; internalFindViewById returns null while it is null, that is,
     * before onCreateView and after onDestroyView.
     */
    private View contentView_;

    private final OnViewChangedNotifier onViewChangedNotifier_ =
            new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Swapping in onViewChangedNotifier_ makes the registration inside init_ attach to this
        // fragment's notifier only; restoring the previous notifier after super.onCreate leaves
        // any outer registration scope unaffected.
        OnViewChangedNotifier previousNotifier =
                OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // The cast to T is unchecked, so a wrong type surfaces only at the explicit casts in
        // onViewChanged, as a ClassCastException during binding.
        return (contentView_ == null ? null : (T) contentView_.findViewById(id));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // The parent's view takes priority, and R.layout.fragment_home is inflated only when it
        // returns null; the view is not attached to the container because the fragment manager
        // adds it.
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.fragment_home, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        // super runs first, so the parent still sees the fields during its own teardown; then the
        // root and all twenty-four bound fields are cleared so the old view tree is not retained,
        // and onViewChanged rebinds them for the next view.
        super.onDestroyView();
        contentView_ = null;
        mImageSignIn = null;
        mPtrClassicFrameLayout = null;
        mInfoCenterView = null;
        mLayoutStandardRate = null;
        mTextLabel = null;
        mViewNoChatThread = null;
        mImageDefault = null;
        mViewFirstInstall = null;
        mTextTips = null;
        mTextFirstInstall = null;
        mLayoutChatThreads = null;
        mChatThreadContainer = null;
        mImageNoPlan = null;
        mLayoutMyPlanContainer = null;
        mLayoutPlanContainer = null;
        mImageAlnedex = null;
        mEffectBtnUnreadCount = null;
        mHomeADView1 = null;
        mHomeADView2 = null;
        mRootView = null;
        mScrollView = null;
        mTextLabelMyControlTeacher = null;
        mViewLine3 = null;
        mImageQuickAnswer = null;
    }

    private void init_(Bundle savedInstanceState) {
        // Called from onCreate while onViewChangedNotifier_ is the current notifier, so this
        // object becomes that notifier's listener.
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Notifying after super.onViewCreated means contentView_ is already set, so every lookup
        // in onViewChanged searches the new view tree.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    /**
     * Creation path for the fragment: call builder(), optionally add arguments, then call build().
     */
    public static FragmentBuilder_ builder() {
        return new FragmentBuilder_();
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Ids absent from the layout give null and leave the field null; casts to ImageView,
        // TextView, ScrollView and the custom view types throw ClassCastException if the layout
        // uses another class for that id.
        mImageSignIn = (ImageView) hasViews.internalFindViewById(R.id.mImageSignIn);
        mPtrClassicFrameLayout = (PtrClassicFrameLayout) hasViews.internalFindViewById(R.id.mPtrClassicFrameLayout);
        mInfoCenterView = (InfoCenterView) hasViews.internalFindViewById(R.id.mInfoCenterView);
        mLayoutStandardRate = hasViews.internalFindViewById(R.id.mLayoutStandardRate);
        mTextLabel = (TextView) hasViews.internalFindViewById(R.id.mTextLabel);
        mViewNoChatThread = hasViews.internalFindViewById(R.id.mViewNoChatThread);
        mImageDefault = (ImageLoaderView) hasViews.internalFindViewById(R.id.mImageDefault);
        mViewFirstInstall = hasViews.internalFindViewById(R.id.mViewFirstInstall);
        mTextTips = (TextView) hasViews.internalFindViewById(R.id.mTextTips);
        mTextFirstInstall = (TextView) hasViews.internalFindViewById(R.id.mTextFirstInstall);
        mLayoutChatThreads = hasViews.internalFindViewById(R.id.mLayoutChatThreads);
        mChatThreadContainer = (LinearLayout) hasViews.internalFindViewById(R.id.mChatThreadContainer);
        mImageNoPlan = (ImageLoaderView) hasViews.internalFindViewById(R.id.mImageNoPlan);
        mLayoutMyPlanContainer = hasViews.internalFindViewById(R.id.mLayoutMyPlanContainer);
        mLayoutPlanContainer = (ViewGroup) hasViews.internalFindViewById(R.id.mLayoutPlanContainer);
        mImageAlnedex = (ImageLoaderView) hasViews.internalFindViewById(R.id.mImageAlnedex);
        mEffectBtnUnreadCount = (TextView) hasViews.internalFindViewById(R.id.mEffectBtnUnreadCount);
        mHomeADView1 = (HomeADView) hasViews.internalFindViewById(R.id.mHomeADView1);
        mHomeADView2 = (HomeADView) hasViews.internalFindViewById(R.id.mHomeADView2);
        mRootView = hasViews.internalFindViewById(R.id.mRootView);
        mScrollView = (ScrollView) hasViews.internalFindViewById(R.id.mScrollView);
        mTextLabelMyControlTeacher = (TextView) hasViews.internalFindViewById(R.id.mTextLabelMyControlTeacher);
        mViewLine3 = hasViews.internalFindViewById(R.id.mViewLine3);
        mImageQuickAnswer = (ImageLoaderView) hasViews.internalFindViewById(R.id.mImageQuickAnswer);
        // These eight targets are needed only to attach listeners, so they stay local and are not
        // cleared in onDestroyView.
        View linearSearch = hasViews.internalFindViewById(R.id.mLinearSearch);
        View frameTipsContainer = hasViews.internalFindViewById(R.id.mFrameTipsContainer);
        View textAllChat = hasViews.internalFindViewById(R.id.mTextAllChat);
        View viewAllChat = hasViews.internalFindViewById(R.id.mViewAllChat);
        View layoutHealthSelfCheck = hasViews.internalFindViewById(R.id.mLayoutHealthSelfCheck);
        View layoutFoodLibrary = hasViews.internalFindViewById(R.id.mLayoutFoodLibrary);
        View layoutDrug = hasViews.internalFindViewById(R.id.mLayoutDrug);
        View layoutKnowledge = hasViews.internalFindViewById(R.id.mLayoutKnowledge);
        // Each listener is attached only when its view exists and passes the clicked view
        // unchanged to the parent's onClick; for example, a tap on the drug layout arrives there
        // with view.getId() equal to R.id.mLayoutDrug.
        if (linearSearch != null) {
            linearSearch.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    HomeFragment_.this.onClick(view);
                }
            });
        }
        // Field-backed targets reuse the fields assigned above, so this null check also covers a
        // layout that lacks the id.
        if (mImageSignIn != null) {
            mImageSignIn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    HomeFragment_.this.onClick(view);
                }
            });
        }
        if (frameTipsContainer != null) {
            frameTipsContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    HomeFragment_.this.onClick(view);
                }
            });
        }
        if (mImageDefault != null) {
            mImageDefault.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    HomeFragment_.this.onClick(view);
                }
            });
        }
        if (textAllChat != null) {
            textAllChat.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    HomeFragment_.this.onClick(view);
                }
            });
        }
        if (viewAllChat != null) {
            viewAllChat.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    HomeFragment_.this.onClick(view);
                }
            });
        }
        if (mImageQuickAnswer != null) {
            mImageQuickAnswer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    HomeFragment_.this.onClick(view);
                }
            });
        }
        if (layoutHealthSelfCheck != null) {
            layoutHealthSelfCheck.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    HomeFragment_.this.onClick(view);
                }
            });
        }
        if (layoutFoodLibrary != null) {
            layoutFoodLibrary.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    HomeFragment_.this.onClick(view);
                }
            });
        }
        if (layoutDrug != null) {
            layoutDrug.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    HomeFragment_.this.onClick(view);
                }
            });
        }
        if (layoutKnowledge != null) {
            layoutKnowledge.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    HomeFragment_.this.onClick(view);
                }
            });
        }
        if (mImageNoPlan != null) {
            mImageNoPlan.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    HomeFragment_.this.onClick(view);
                }
            });
        }
        if (mImageAlnedex != null) {
            mImageAlnedex.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    HomeFragment_.this.onClick(view);
                }
            });
        }
        // afterView is called last, when all fields are bound and all thirteen listeners are
        // attached, so it can rely on both.
        afterView();
    }

    public static class FragmentBuilder_
            extends FragmentBuilder<FragmentBuilder_, HomeFragment> {

        @Override
        public HomeFragment build() {
            // The subclass is created rather than HomeFragment itself, so the binding and listener
            // wiring above take effect; the builder's args become the fragment's arguments.
            HomeFragment_ fragment_ = new HomeFragment_();
            fragment_.setArguments(args);
            return fragment_;
        }
    }
}
