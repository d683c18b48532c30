/*
 * Shows a pull-to-refresh list of mall goods in one of two modes, chosen by whether a MallCategory
 * arrives in the CATEGORY argument. With no category it is the home list: a two-column grid, the
 * home header, and a footer that forwards to the parent fragment's all-goods page; it refreshes as
 * soon as its views are bound. With a category it uses the base layout manager, header and footer,
 * the list adapter, the visible sort bar and the category URL, and it sends categoryId and
 * sortConfigId. Each init* override makes its choice from that same null check on mMallCategory.
 * The sort tabs update mMallSort and the shared request params, then start a refresh.
 */
package com.evdetec.patient.mall.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evdetec.patient.MainActivity;
import com.evdetec.patient.MainActivity_;
import com.evdetec.patient.R;
import com.evdetec.patient.application.WApplication;
import com.evdetec.patient.mall.activity.MallDetailActivity_;
import com.evdetec.patient.mall.adapter.MallGridViewAdapter;
import com.evdetec.patient.mall.adapter.MallListViewAdapter;
import com.evdetec.patient.mall.entity.MallCategory;
import com.evdetec.patient.mall.entity.MallSort;
import com.evdetec.patient.mall.view.MallHomePageFooter;
import com.evdetec.patient.mall.view.MallHomePageFooter_;
import com.evdetec.patient.mall.view.MallHomePageHeader42_;
import com.alnedex.common.adapter.TRecyclerAdapter;
import com.alnedex.common.event.EventTypeRequest;
import com.alnedex.common.fragment.BasePullRefreshRecyclerViewFragment;
import com.alnedex.common.manager.net.NetUtility;
import com.alnedex.common.manager.net.config.Params;
import com.alnedex.common.utility.CommonUtility;
import com.alnedex.common.widget.bottombar.BottomBar;
import com.alnedex.common.widget.image.ImageLoaderView;
import com.alnedex.common.widget.pullrecyclerview.recyclerview.RecyclerAdapterWithHF;
import com.alnedex.common.widget.scrollablelayout.ScrollableHelper;
import com.alnedex.pd.mall.MallGoods;
import com.alnedex.report.ActionInfo;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;

@EFragment
public class MallMainFragment extends BasePullRefreshRecyclerViewFragment<MallGoods> implements MallHomePageFooter.OnAllGoodsListener, ScrollableHelper.ScrollableContainer {
    @ViewById
    LinearLayout mLinearSynthesize;
    @ViewById
    LinearLayout mLinearPopularity;
    @ViewById
    LinearLayout mLinearPrice;
    @ViewById
    LinearLayout mLinearSort;

    @ViewById
    TextView mTextSynthesize;
    @ViewById
    TextView mTextPopularity;
    @ViewById
    TextView mTextPrice;

    @ViewById
    ImageLoaderView mImageMallPriceUp;
    @ViewById
    ImageLoaderView mImageMallPriceDown;

    @ViewById
    RecyclerView mRecyclerView;

    private MallCategory mMallCategory;
    private MallSort mMallSort;

    /**
     * mFlagOne and mFlagTwo mark the synthesize and popularity tabs as selected; mFlagOne starts
     * true because the sort id starts at 1. mFlagThree holds the price direction: it is true after
     * a price click that chose id 3 and false after one that chose 4.
     */
    private boolean mFlagOne = true;
    private boolean mFlagTwo;
    private boolean mFlagThree;

    public static final String CATEGORY = "CATEGORY";

    /**
     * Set to true once a request tagged R.id.request_5 succeeds, and never reset in this class.
     */
    public boolean mIsComplete;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_mall_main, null);
    }

    @AfterViews
    void afterViews() {
        // getArguments() is dereferenced, so the fragment needs an arguments bundle; if CATEGORY
        // is absent the result is null, which selects home mode.
        mMallCategory = (MallCategory) getArguments().getSerializable(CATEGORY);
        // Sort id 1 matches the synthesize tab, which starts selected.
        mMallSort = new MallSort();
        mMallSort.setId(1);
        // Only home mode starts loading here; category mode waits for a sort-tab click or an
        // outside call to refreshData.
        if (CommonUtility.Utility.isNull(mMallCategory)) {
            refreshData();
        }
        // The bottom-bar behaviour is attached only when the host activity is MainActivity_, since
        // the listener casts the activity to MainActivity.
        if (activity instanceof MainActivity_) {
            mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                    super.onScrollStateChanged(recyclerView, newState);
                }

                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    super.onScrolled(recyclerView, dx, dy);
                    // A positive dy (content moving up) shows the bottom bar; any other delta,
                    // including 0, hides it.
                    if (dy > 0) {
                        ((BottomBar) ((MainActivity) activity).getBottomMenu()).show();
                    } else {
                        ((BottomBar) ((MainActivity) activity).getBottomMenu()).hide();
                    }
                }
            });
        }
    }

    /**
     * Reinitialises the base-class data and then triggers the pull container's refresh.
     */
    public void refreshData() {
        super.initData();
        mLayoutContainer.autoRefresh();
    }

    @Override
    public boolean isEnable() {
        return true;
    }

    /**
     * Creates a category if there is none, so later initParams and initUrl calls take the category
     * path; for example, Banner(7) on the home list makes the next params carry categoryId 7.
     */
    public void Banner(int category_id) {
        if (mMallCategory == null) {
            mMallCategory = new MallCategory();
        }
        mMallCategory.setId(category_id);
    }

    public boolean getIsComplete() {
        return mIsComplete;
    }

    /**
     * Unlike Banner, this does nothing when no category exists, so it never switches the fragment
     * out of home mode.
     */
    public void setCategoryId(int id) {
        if (!CommonUtility.Utility.isNull(mMallCategory)) {
            mMallCategory.setId(id);
        }
    }

    @Override
    public void onSuccess(EventTypeRequest mEventTypeRequest) {
        if (mEventTypeRequest.getTag() == R.id.request_5) {
            mIsComplete = true;
        }
        super.onSuccess(mEventTypeRequest);
    }

    @Override
    public Params initParams() {
        Params mParams = NetUtility.getJSONGetMap();
        // Home mode sends neither key. Both objects must be present, and mMallSort is created in
        // afterViews.
        if (!CommonUtility.Utility.isNull(mMallCategory) && !CommonUtility.Utility.isNull(mMallSort)) {
            mParams.put("categoryId", mMallCategory.getId());
            mParams.put("sortConfigId", mMallSort.getId());
        }
        return mParams;
    }

    @Override
    public RecyclerView.LayoutManager initLayoutManager() {
        if (CommonUtility.Utility.isNull(mMallCategory)) {
            GridLayoutManager manager = new GridLayoutManager(activity, 2);
            // Header and footer rows span both columns, so they show full width; goods rows take
            // one column each.
            manager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    try {
                        RecyclerAdapterWithHF adapterWithHF = (RecyclerAdapterWithHF) mRecyclerView.getAdapter();
                        return (adapterWithHF.isHeader(position) || adapterWithHF.isFooter(position)) ? 2 : 1;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    return 1;
                }
            });
            return manager;
        } else {
            return super.initLayoutManager();
        }
    }

    @Override
    public String initUrl() {
        return !CommonUtility.Utility.isNull(mMallCategory) ? "/weitang/shop/goods/list" : "/weitang/shop/goods/home/list";
    }

    @Override
    public View initHeaderView() {
        View headerView;
        if (!CommonUtility.Utility.isNull(mMallCategory)) {
            // The sort bar is shown only in category mode, where sortConfigId is sent.
            mLinearSort.setVisibility(View.VISIBLE);
            headerView = super.initHeaderView();
        } else {
            headerView = MallHomePageHeader42_.build(activity);
            mLinearSort.setVisibility(View.GONE);
        }
        return headerView;
    }

    @Override
    public View initFootView() {
        View view;
        if (CommonUtility.Utility.isNull(mMallCategory)) {
            // This footer calls back into goToAllGoods through the listener registered on the next
            // line.
            view = MallHomePageFooter_.build(activity);
            ((MallHomePageFooter) view).setOnAllGoodsListener(this);
        } else {
            view = super.initFootView();
        }
        return view;
    }

    @Override
    public boolean isHideNoMore() {
        return true;
    }

    @Override
    public TRecyclerAdapter<MallGoods> initAdapter() {
        // Home mode uses the grid adapter to match the two-column GridLayoutManager; category mode
        // uses the list adapter.
        return CommonUtility.Utility.isNull(mMallCategory) ? new MallGridViewAdapter(activity) : new MallListViewAdapter(activity);
    }

    @Override
    public void onListViewItemClick(MallGoods entity) {
        MallDetailActivity_.intent(activity).mMallGoods(entity).start();
        // Logs the click with the goods id, formatted as text, and its title after the detail
        // screen is launched.
        WApplication.mReport.saveOnClick(activity, new ActionInfo("10053", "1002", 223, CommonUtility.formatString(entity.getId()), entity.getTitle()));
    }

    @Override
    @Click({R.id.mLinearSynthesize, R.id.mLinearPopularity, R.id.mLinearPrice})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.mLinearSynthesize:
                mImageMallPriceUp.loadLocalDrawable(R.drawable.icon_mall_price_gray_up);
                mImageMallPriceDown.loadLocalDrawable(R.drawable.icon_mall_price_gray_down);
                mTextSynthesize.setTextColor(getContext().getResources().getColor(R.color.theme_color));
                mTextPopularity.setTextColor(getContext().getResources().getColor(R.color.c_666));
                mTextPrice.setTextColor(getContext().getResources().getColor(R.color.c_666));
                // The id is reset only when switching from another tab; clicking the selected tab
                // again still reaches the refresh below.
                if (!mFlagOne) {
                    mMallSort.setId(1);
                }
                mFlagOne = true;
                mFlagTwo = false;

                break;
            case R.id.mLinearPopularity:
                // Popularity clears only mFlagOne. mFlagThree is left unchanged, so the next price
                // click continues from the last price direction.
                mFlagOne = false;
                mImageMallPriceUp.loadLocalDrawable(R.drawable.icon_mall_price_gray_up);
                mImageMallPriceDown.loadLocalDrawable(R.drawable.icon_mall_price_gray_down);
                mTextPopularity.setTextColor(getContext().getResources().getColor(R.color.theme_color));
                mTextSynthesize.setTextColor(getContext().getResources().getColor(R.color.c_666));
                mTextPrice.setTextColor(getContext().getResources().getColor(R.color.c_666));
                if (!mFlagTwo) {
                    mMallSort.setId(2);
                }
                mFlagTwo = true;
                break;
            case R.id.mLinearPrice:
                mFlagOne = false;
                mFlagTwo = false;
                // The icons are chosen before mFlagThree flips. Starting from false, the first
                // click shows green up with id 3, and the second shows green down with id 4.
                if (mFlagThree) {
                    mImageMallPriceUp.loadLocalDrawable(R.drawable.icon_mall_price_gray_up);
                    mImageMallPriceDown.loadLocalDrawable(R.drawable.icon_mall_price_green_down);
                } else {
                    mImageMallPriceUp.loadLocalDrawable(R.drawable.icon_mall_price_green_up);
                    mImageMallPriceDown.loadLocalDrawable(R.drawable.icon_mall_price_gray_down);
                }
                mTextPrice.setTextColor(getContext().getResources().getColor(R.color.theme_color));
                mTextPopularity.setTextColor(getContext().getResources().getColor(R.color.c_666));
                mTextSynthesize.setTextColor(getContext().getResources().getColor(R.color.c_666));
                mFlagThree = !mFlagThree;
                if (mFlagThree) {
                    mMallSort.setId(3);
                } else {
                    mMallSort.setId(4);
                }
                break;
            default:
                break;
        }
        // Writes the chosen id into the request params held by the base class, so the refresh on
        // the next line uses the new sort.
        mParams.put("sortConfigId", mMallSort.getId());
        mLayoutContainer.autoRefresh();
    }

    /**
     * Enables or disables all three sort tabs together.
     */
    private void tabEnable(boolean flag) {
        mLinearPopularity.setClickable(flag);
        mLinearPrice.setClickable(flag);
        mLinearSynthesize.setClickable(flag);
    }

    /**
     * The footer listener lands here. The parent must be a MallHomePageFragment42, or the cast
     * throws ClassCastException.
     */
    @Override
    public void goToAllGoods() {
        ((MallHomePageFragment42) getParentFragment()).goToAllGoodsFragment();
    }

    /**
     * Gives ScrollableHelper the recycler view whose scroll position it reads.
     */
    @Override
    public View getScrollableView() {
        return mRecyclerView;
    }
}
