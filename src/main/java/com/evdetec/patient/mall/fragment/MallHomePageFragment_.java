/*
 * Extends MallHomePageFragment with its view binding and dependency setup. onCreate installs a
 * private notifier, and init_ registers this fragment on it and fills the helper fields.
 * onCreateView then inflates fragment_mall_home_page unless the parent already returned a view.
 * Once the view exists, onViewCreated fires the notifier, which calls onViewChanged: it binds
 * every view field, collects the recommendation images, attaches click listeners, and finally runs
 * afterViews. View lookups go through the held content view, so they return null before
 * onCreateView and after onDestroyView.
 */
package com.evdetec.patient.mall.fragment;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evdetec.patient.R;
import com.evdetec.patient.views.CustomTextView;
import com.alnedex.common.manager.net.NetManager_;
import com.alnedex.common.net.ApiProcess_;
import com.alnedex.common.task.net.RequestInterceptor_;
import com.alnedex.common.widget.effect.button.EffectColorButton;
import com.alnedex.common.widget.image.ImageLoaderView;
import com.alnedex.common.widget.scrollablelayout.ScrollableLayout;
import com.alnedex.common.widget.tablayout.SlidingTabLayout;
import com.alnedex.pd.goal.utility.ManageGoalUtility_;
import com.alnedex.pd.user.utility.UserUtility_;
import com.alnedex.pd.view.BannerView;

import java.util.ArrayList;

import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class MallHomePageFragment_ extends com.evdetec.patient.mall.fragment.MallHomePageFragment implements HasViews, OnViewChangedListener {

    private View contentView_;
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Swapping in onViewChangedNotifier_ makes the registration in init_ attach to this
        // fragment's own notifier. Whatever notifier was current before is restored after
        // super.onCreate.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // init_ runs before super.onCreate, so the helper fields and the user entity are ready
        // when the parent's onCreate runs.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    public View findViewById(int id) {
        // Returns null while no content view is held, that is, before onCreateView and after
        // onDestroyView.
        return (contentView_ == null)?null:contentView_.findViewById(id);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A view returned by the parent takes priority, and the layout is inflated only when the
        // parent returns null. attachToRoot is false because the container adds the returned view
        // itself.
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.fragment_mall_home_page, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        // Cleared before calling super, so findViewById returns null as soon as the view is gone.
        contentView_ = null;
        super.onDestroyView();
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        // A fresh list on each creation. onViewChanged also clears it before refilling, so a
        // recreated view does not duplicate entries.
        mAlnedexRecommend = new ArrayList<ImageLoaderView>();
        // Dependencies are fetched here through getInstance_ with the activity, before any view
        // exists, so they are usable from onCreate onward.
        mApiProcess = ApiProcess_.getInstance_(getActivity());
        mManageGoalUtility = ManageGoalUtility_.getInstance_(getActivity());
        mNetManager = NetManager_.getInstance_(getActivity());
        mRequestInterceptor = RequestInterceptor_.getInstance_(getActivity());
        mUserUtility = UserUtility_.getInstance_(getActivity());
        // initUserEntity runs last, after every helper field above has been assigned.
        initUserEntity();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Fires after super.onViewCreated, so the parent's own view setup finishes before fields
        // are bound and afterViews runs.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static MallHomePageFragment_.FragmentBuilder_ builder() {
        return new MallHomePageFragment_.FragmentBuilder_();
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Cleared so that a recreated view replaces the old recommendation images instead of
        // appending to them.
        mAlnedexRecommend.clear();
        // Fields are bound by id from the current content view. An id absent from the layout
        // leaves its field null instead of throwing.
        mImageCar = ((ImageLoaderView) hasViews.internalFindViewById(R.id.mImageCar));
        mBannerView = ((BannerView) hasViews.internalFindViewById(R.id.mBannerView));
        mTabLayout = ((SlidingTabLayout) hasViews.internalFindViewById(R.id.mTabLayout));
        mLayoutNotification = hasViews.internalFindViewById(R.id.mLayoutNotification);
        mImageLoaderSearch = ((ImageLoaderView) hasViews.internalFindViewById(R.id.mImageLoaderSearch));
        mScrollableLayout = ((ScrollableLayout) hasViews.internalFindViewById(R.id.mScrollableLayout));
        mTextNotification = ((CustomTextView) hasViews.internalFindViewById(R.id.mTextNotification));
        mLinearBack = hasViews.internalFindViewById(R.id.mLinearBack);
        mEffectBtnCart = ((EffectColorButton) hasViews.internalFindViewById(R.id.mEffectBtnCart));
        mTextSearch = ((TextView) hasViews.internalFindViewById(R.id.mTextSearch));
        mViewNav = hasViews.internalFindViewById(R.id.mViewNav);
        mViewPager = ((ViewPager) hasViews.internalFindViewById(R.id.mViewPager));
        {
            // The recommendation images are added in fixed order, One to Five, so index 0 is
            // mImageOne when all five exist. A missing one is skipped and later indices shift
            // down; without mImageTwo, mImageThree sits at index 1.
            ImageLoaderView imageLoaderView = ((ImageLoaderView) hasViews.internalFindViewById(R.id.mImageOne));
            if (imageLoaderView!= null) {
                mAlnedexRecommend.add(imageLoaderView);
                // All five images share onRecommendClick, which receives the tapped view so it can
                // tell them apart.
                imageLoaderView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        MallHomePageFragment_.this.onRecommendClick(view);
                    }

                }
                );
            }
        }
        {
            ImageLoaderView imageLoaderView = ((ImageLoaderView) hasViews.internalFindViewById(R.id.mImageTwo));
            if (imageLoaderView!= null) {
                mAlnedexRecommend.add(imageLoaderView);
                imageLoaderView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        MallHomePageFragment_.this.onRecommendClick(view);
                    }

                }
                );
            }
        }
        {
            ImageLoaderView imageLoaderView = ((ImageLoaderView) hasViews.internalFindViewById(R.id.mImageThree));
            if (imageLoaderView!= null) {
                mAlnedexRecommend.add(imageLoaderView);
                imageLoaderView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        MallHomePageFragment_.this.onRecommendClick(view);
                    }

                }
                );
            }
        }
        {
            ImageLoaderView imageLoaderView = ((ImageLoaderView) hasViews.internalFindViewById(R.id.mImageFour));
            if (imageLoaderView!= null) {
                mAlnedexRecommend.add(imageLoaderView);
                imageLoaderView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        MallHomePageFragment_.this.onRecommendClick(view);
                    }

                }
                );
            }
        }
        {
            ImageLoaderView imageLoaderView = ((ImageLoaderView) hasViews.internalFindViewById(R.id.mImageFive));
            if (imageLoaderView!= null) {
                mAlnedexRecommend.add(imageLoaderView);
                imageLoaderView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        MallHomePageFragment_.this.onRecommendClick(view);
                    }

                }
                );
            }
        }
        {
            // The cart, search, orders, coupon, Xb and paper areas, plus mLinearBack below, all
            // route to the single onClick(View), which must distinguish them by the view passed
            // in.
            View view = hasViews.internalFindViewById(R.id.mEffectRelativeCart);
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        MallHomePageFragment_.this.onClick(view);
                    }

                }
                );
            }
        }
        {
            View view = hasViews.internalFindViewById(R.id.mLayoutSearchGoods);
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        MallHomePageFragment_.this.onClick(view);
                    }

                }
                );
            }
        }
        {
            View view = hasViews.internalFindViewById(R.id.mLinearMyOrders);
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        MallHomePageFragment_.this.onClick(view);
                    }

                }
                );
            }
        }
        {
            View view = hasViews.internalFindViewById(R.id.mLinearCoupon);
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        MallHomePageFragment_.this.onClick(view);
                    }

                }
                );
            }
        }
        {
            View view = hasViews.internalFindViewById(R.id.mLinearXb);
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        MallHomePageFragment_.this.onClick(view);
                    }

                }
                );
            }
        }
        {
            View view = hasViews.internalFindViewById(R.id.mLinearPaper);
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        MallHomePageFragment_.this.onClick(view);
                    }

                }
                );
            }
        }
        // Reuses the field bound above instead of a second lookup, with the same null guard.
        if (mLinearBack!= null) {
            mLinearBack.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    MallHomePageFragment_.this.onClick(view);
                }

            }
            );
        }
        // afterViews runs only after every field and listener above is in place.
        afterViews();
    }

    /**
     * Arguments collected through FragmentBuilder are attached to a new MallHomePageFragment_ in
     * build, which returns it typed as the parent class.
     */
    public static class FragmentBuilder_
        extends FragmentBuilder<MallHomePageFragment_.FragmentBuilder_, MallHomePageFragment>
    {


        @Override
        public MallHomePageFragment build() {
            MallHomePageFragment_ fragment_ = new MallHomePageFragment_();
            // Sets the arguments at creation, before the fragment can be added anywhere.
            fragment_.setArguments(args);
            return fragment_;
        }
    }

    @SuppressWarnings("unchecked")
    @Override
    public <T extends android.view.View> T internalFindViewById(int id) {
        // Unchecked cast to the caller's expected type, so a mismatched type surfaces as a
        // ClassCastException where the result is used.
        return (T) findViewById(id);
    }
}
