/*
 * Searches mall goods by keyword, starting with a panel of hot-search chips fetched under tag
 * request_1 instead of an automatic list load. A search can come from the Enter key, the search
 * icon or a non-link hot-search chip. Each one writes the keyword into the shared mParams, hides
 * the chip panel, shows the list and refreshes it. When the request tagged request_5 finishes with
 * an empty list, pull refresh is turned off and recommendations are fetched under request_2 and
 * shown below a header view. mIsNotData records which of the two lists is on screen, so item
 * clicks are reported with different codes.
 */
package com.evdetec.patient.mall.activity;

import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.evdetec.patient.R;
import com.evdetec.patient.application.WApplication;
import com.evdetec.patient.mall.adapter.MallListViewAdapter;
import com.evdetec.patient.mall.entity.MallHotSearch;
import com.evdetec.patient.mall.view.MallHotSearchView;
import com.evdetec.patient.mall.view.MallHotSearchView_;
import com.alnedex.common.activity.BasePullRefreshRecyclerViewActivity;
import com.alnedex.common.adapter.TRecyclerAdapter;
import com.alnedex.common.event.EventTypeRequest;
import com.alnedex.common.manager.net.NetUtility;
import com.alnedex.common.manager.net.config.Params;
import com.alnedex.common.utility.CommonUtility;
import com.alnedex.common.utility.CommonUtility.JSONObjectUtility;
import com.alnedex.common.utility.CommonUtility.UIUtility;
import com.alnedex.common.widget.CleanableEditText;
import com.alnedex.common.widget.flexlayout.FlexboxLayout;
import com.alnedex.pd.activity.WebViewHelpActivity;
import com.alnedex.pd.mall.MallGoods;
import com.alnedex.pd.utility.WebUtility;
import com.alnedex.report.ActionInfo;

import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

@EActivity
public class MallGoodsSearchActivity extends BasePullRefreshRecyclerViewActivity<MallGoods> implements MallHotSearchView.OnHotSearchListener {
    @ViewById
    CleanableEditText mEditSearch;
    @ViewById
    FlexboxLayout mFlexBoxLayoutMallSearch;
    @ViewById
    LinearLayout mLinearRecycler;
    @ViewById
    LinearLayout mLinearSearch;

    /**
     * True while the list holds recommendations after an empty search, and false while it holds
     * real search results.
     */
    boolean mIsNotData = false;
    View mHeaderView;
    /**
     * One Params object is reused for every search: each search sets its "keyword" entry and
     * initParams returns this same instance, so the list request carries the latest keyword.
     */
    Params mParams = NetUtility.getJSONGetMap();
    String mKeyword;

    // Always use the search layout regardless of the requested one
    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(R.layout.activity_mall_goods_search);
    }

    @Override
    public boolean isAutoLoading() {
        // Turns off the first automatic load, so nothing is listed until the user submits a
        // keyword.
        return false;
    }

    @AfterViews
    void afterViews() {
        setNavBack();
        super.initData();
        // The hot-search terms are handled in onSuccess under tag request_1.
        mRequestInterceptor.request(activity, "/weitang/shop/goods/hotSearch", NetUtility.getJSONGetMap(), activity, R.id.request_1);
        CommonUtility.UIUtility.showKeyboard(mEditSearch);
        // The header is inflated only once, with no parent, and onSuccess adds or removes this
        // same instance depending on whether recommendations are shown.
        mHeaderView = LayoutInflater.from(activity).inflate(R.layout.header_view_mall_recommend_goods, null);
        mEditSearch.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Only the ACTION_DOWN of Enter is acted on, so one key press does not start two
                // searches. The listener returns false on every path, so the key event is never
                // consumed here.
                if (keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN) {
                    mKeyword = UIUtility.getText(mEditSearch);
                    // An empty keyword only shows a toast, so the chip panel stays visible and no
                    // request is made.
                    if (TextUtils.isEmpty(mKeyword)) {
                        UIUtility.toast(activity, "搜索内容不能为空！");
                        return false;
                    }
                    mParams.params("keyword", mKeyword);
                    // Swaps the hot-search panel for the result list before refreshing, so the
                    // results become visible.
                    mLinearRecycler.setVisibility(View.VISIBLE);
                    mLinearSearch.setVisibility(View.GONE);
                    doRefresh();
                    WApplication.mReport.saveOnClick(activity, new ActionInfo("10113", "1001", 344, mKeyword));
                    UIUtility.hideKeyboard(mEditSearch);
                }
                return false;
            }
        });
    }

    @Override
    public Params initParams() {
        return mParams;
    }

    @Override
    public String initUrl() {
        return "/weitang/shop/goods/list";
    }

    @Override
    public TRecyclerAdapter<MallGoods> initAdapter() {
        return new MallListViewAdapter(activity);
    }

    @Override
    public void onListViewItemClick(MallGoods entity) {
        MallDetailActivity_.intent(activity).mMallGoods(entity).start();
        // The same click is reported with code "1002" when the item came from the recommendations
        // and "1001" when it came from search results.
        if (mIsNotData) {
            WApplication.mReport.saveOnClick(activity, new ActionInfo("10113", "1002", 223, CommonUtility.formatString(entity.getId()), entity.getTitle()));
        } else {
            WApplication.mReport.saveOnClick(activity, new ActionInfo("10113", "1001", 223, CommonUtility.formatString(entity.getId()), entity.getTitle()));
        }
    }

    @Override
    @Click({R.id.ll_nav_left, R.id.mImgSearch})
    public void onClick(View view) {
        super.onClick(view);
        if (view.getId() == R.id.ll_nav_left) {
            finish();
        } else if (view.getId() == R.id.mImgSearch) {
            // Runs the same validation, keyword update, panel swap, refresh, report and keyboard
            // hiding as the Enter-key path.
            mKeyword = UIUtility.getText(mEditSearch);
            if (TextUtils.isEmpty(mKeyword)) {
                UIUtility.toast(activity, "搜索内容不能为空！");
                return;
            }
            mParams.params("keyword", mKeyword);
            mLinearRecycler.setVisibility(View.VISIBLE);
            mLinearSearch.setVisibility(View.GONE);
            doRefresh();
            WApplication.mReport.saveOnClick(activity, new ActionInfo("10113", "1001", 344, mKeyword));
            UIUtility.hideKeyboard(mEditSearch);
        }
    }

    @Override
    public View initHeaderView() {
        return super.initHeaderView();
    }

    @Override
    public boolean isHideNoMore() {
        // Returning true hides the list's end-of-data footer on this screen.
        return true;
    }

    @Override
    protected void onResume() {
        WApplication.mReport.saveOnClick(activity, new ActionInfo("10113", "1000", 88));
        super.onResume();
    }

    @Override
    public void onSuccess(EventTypeRequest event) {
        super.onSuccess(event);
        int tag = event.getTag();
        if (R.id.request_1 == tag) {
            List<MallHotSearch> tempList = JSONObjectUtility.convertJSONArray2Array(event.getData().optJSONArray("itemList"), MallHotSearch.class);
            // Chips are built only when the hot-search list has entries, so an empty reply leaves
            // the flex layout empty.
            if (tempList.size() > 0) {
                initHotSearch(tempList);
            }
        } else if (R.id.request_5 == tag) {
            // An empty result, for example a keyword matching no goods, disables pull refresh and
            // fetches recommendations instead.
            if (mDataSource.size() == 0) {
                mIsNotData = true;
                super.setPullRefreshEnable(false);
                getNotSearchRecommend();
            } else {
                super.setPullRefreshEnable(true);
                mIsNotData = false;
                // A non-empty result restores pull refresh and removes the recommendation header
                // if an earlier empty search had added it.
                if (mAdapter.getHeadSize() != 0) {
                    mAdapter.removeHeader(mHeaderView);
                }
            }
        } else if (R.id.request_2 == tag) {
            List<MallGoods> tempGoodsList = JSONObjectUtility.convertJSONArray2Array(event.getData().optJSONArray("itemList"), MallGoods.class);
            if (tempGoodsList.size() > 0) {
                // The recommendations replace the list contents. The header is added only when the
                // adapter has none, so a repeated empty search does not add it twice.
                mDataSource.clear();
                mDataSource.addAll(tempGoodsList);
                if (mAdapter.getHeadSize() == 0) {
                    mAdapter.addHeader(mHeaderView);
                }
                notifyAdapterDataChange();
            } else {
                // When no recommendations come back either, the header is removed.
                mAdapter.removeHeader(mHeaderView);
            }
        }
    }

    private void getNotSearchRecommend() {
        Params params = NetUtility.getJSONGetMap();
        mRequestInterceptor.request(activity, "/weitang/shop/goods/notSearchRecommend", params, this, R.id.request_2);
    }

    private void initHotSearch(List<MallHotSearch> mallHotSearches) {
        for (int i = 0; i < mallHotSearches.size(); i++) {
            MallHotSearch mallHotSearch = mallHotSearches.get(i);
            MallHotSearchView mallHotSearchView = MallHotSearchView_.build(activity);
            // The loop index is passed with each term, so every chip also receives its position in
            // the list.
            mallHotSearchView.setData(mallHotSearch, i);
            mallHotSearchView.setOnHotSearchListener(this);
            mFlexBoxLayoutMallSearch.addView(mallHotSearchView);
        }
    }

    @Override
    public void onClickSearch(String url, boolean isUrl) {
        // When isUrl is true the argument is a link. Links ending in "pdf" or "apk" go to an
        // external ACTION_VIEW intent. Other links are first offered to WebUtility, and they open
        // in the in-app web page only when it does not handle them and they do not start with
        // "jsbridge".
        if (isUrl) {
            WApplication.mReport.saveOnClick(activity, new ActionInfo("10113", "1003", 345, url));
            if (url.endsWith("pdf") || url.endsWith("apk")) {
                Uri uri = Uri.parse(url);
                Intent it = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(it);
            } else if (!parseUrl(url)&&!url.startsWith("jsbridge")) {
                WebViewHelpActivity.go2Page(activity, null, url);
            }
        } else {
            // For a plain chip the argument is the keyword text itself. It is put into the box
            // with the cursor at the end and searched like a typed keyword, but this path sends no
            // search report and does not hide the keyboard.
            mEditSearch.setText(url);
            mEditSearch.setSelection(url.length());
            mKeyword = UIUtility.getText(mEditSearch);
            if (TextUtils.isEmpty(mKeyword)) {
                UIUtility.toast(activity, "搜索内容不能为空！");
            } else {
                mParams.params("keyword", mKeyword);
                mLinearRecycler.setVisibility(View.VISIBLE);
                mLinearSearch.setVisibility(View.GONE);
                doRefresh();
            }
        }
    }

    private boolean parseUrl(String url) {
        // Passes false as the third argument, and the boolean returned decides whether
        // onClickSearch falls back to the web page.
        return WebUtility.go2SpecActivity(activity, url, false);
    }
}
