/*
 * Shows a paged, pull-to-refresh list of KnowledgeInfo items for one category, with the base
 * activity driving loading from initUrl, initParams and initPageSize. A header describing the
 * category is added only when no title extra was passed. Tapping an item's appreciate control
 * sends a POST request and, on success, bumps that item's count in place. onEvent keeps list items
 * in step with changes reported for an article, such as comments, bookmarks, appreciations and
 * reads.
 */
package com.evdetec.patient.donuts.activity;

import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.evdetec.patient.R;
import com.evdetec.patient.donuts.adapter.DonutsCategorySubContentAdapter;
import com.alnedex.common.activity.BasePullRefreshListViewActivity;
import com.alnedex.common.adapter.TAdapter;
import com.alnedex.common.event.EventTypeRequest;
import com.alnedex.common.manager.net.NetUtility;
import com.alnedex.common.manager.net.config.Params;
import com.alnedex.common.utility.CommonUtility;
import com.alnedex.common.widget.image.ImageLoaderView;
import com.alnedex.pd.article.activity.ArticleDetailMainActivity_;
import com.alnedex.pd.entity.KnowledgeInfo;
import com.alnedex.pd.entity.KnowledgeType;
import com.alnedex.pd.knowledge.event.EventTypeArticle;

import java.util.HashMap;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;

@EActivity(R.layout.activity_common_pull_listview)
public class DonutsCategoryActivity extends BasePullRefreshListViewActivity<KnowledgeInfo> implements View.OnClickListener, DonutsCategorySubContentAdapter.ZanCallBack {

    /**
     * Injected from the launching intent. mData is dereferenced without a check, so it must be
     * supplied.
     */
    @Extra
    KnowledgeType mData;
    @Extra
    String mTitle;
    private String mCategoryId;
    private ImageLoaderView mHeadPic;
    private TextView mCategoryTitleTextView;
    private TextView mCategoryDescTextView;
    private KnowledgeInfo mZanKnowledgeInfo;


    /**
     * Falls back to a fixed nav title when no title extra is given. mCategoryId is copied from the
     * extra before the base initialization runs.
     */
    @Override
    @AfterViews
    public void initData() {
        initActionBar();
        if (!CommonUtility.Utility.isNull(mTitle)) {
            mActionBar.setNavTitle(mTitle);
        } else {
            mActionBar.setNavTitle("甜甜圈");
        }
        mCategoryId = mData.id;
        super.initData();

    }

    @Override
    public View initHeaderView() {
        // Returns null, meaning no header, whenever a title was passed in.
        View mHeadView = null;
        if (CommonUtility.Utility.isNull(mTitle)) {
            mHeadView = getLayoutInflater().inflate(R.layout.head_donuts_category_view, null);
            mHeadPic = (ImageLoaderView) mHeadView.findViewById(R.id.iv_header);
            mCategoryTitleTextView = (TextView) mHeadView.findViewById(R.id.tv_category_title);
            mCategoryDescTextView = (TextView) mHeadView.findViewById(R.id.tv_category_desc);
            mHeadPic.loadImage(mData.picUrl);
            mCategoryTitleTextView.setText(mData.name);
            String desc = mData.description;
            // An empty or null description is replaced by a fixed placeholder text.
            if (TextUtils.isEmpty(desc)) {
                desc = "小编今天偷懒没有写推荐语呢!";
            }
            mCategoryDescTextView.setText(desc);
        }
        return mHeadView;
    }

    @Override
    public void onSuccess(EventTypeRequest event) {
        super.onSuccess(event);
        // Only the appreciate request, tagged request_2, gets handling here beyond the base class.
        switch (event.getTag()) {
            case R.id.request_2:
                // Finds the item remembered by zan and increments its count parsed as an int, for
                // example "12" becomes "13". A non-numeric count makes parseInt throw.
                if (mDataSource != null && !mDataSource.isEmpty() && mZanKnowledgeInfo != null) {
                    for (int i = 0; i < mDataSource.size(); i++) {
                        KnowledgeInfo bean = mDataSource.get(i);
                        if (bean.id.equals(mZanKnowledgeInfo.id)) {
                            int appreciateCount = Integer.parseInt(bean.getAppreciateCount()) + 1;
                            bean.setAppreciateCount(appreciateCount + "");
                            bean.isAppreciated = true;
                            mAdapter.notifyDataSetChanged();
                            // Stops at the first id match after refreshing the adapter.
                            break;
                        }
                    }
                }
                break;
        }
    }

    @Override
    public Params initParams() {
        // GET parameters for each page, filtered by the current category.
        Params params = NetUtility.getJSONGetMap();
        params.put("categoryId", mCategoryId);
        return params;
    }

    @Override
    public String initUrl() {
        return "/weitang/knowledge/list";
    }

    @Override
    public TAdapter initAdapter() {
        // The adapter reports appreciate taps back through this activity's zan method.
        DonutsCategorySubContentAdapter adapter = new DonutsCategorySubContentAdapter(activity);
        adapter.setZanCallBack(this);
        return adapter;
    }

    @Override
    public void onListViewItemClick(KnowledgeInfo entity) {
        // Tags the item with the current category before opening the detail screen.
        entity.categoryId = mCategoryId;
        ArticleDetailMainActivity_.intent(activity).mKnowledgeInfo(entity).start();
    }

    @Override
    public int initPageSize() {
        return 10;
    }

    @Override
    public void zan(KnowledgeInfo infoData) {
        // Only the latest tapped item is tracked; a new call replaces it before any earlier
        // response arrives.
        mZanKnowledgeInfo = infoData;
        HashMap<String, Object> params = NetUtility.getJSONPostMap();
        String id = infoData.id;
        params.put("knowledgeId", id);
        // Tagged request_2 so onSuccess can tell this response apart.
        mRequestInterceptor.request(activity, "/weitang/knowledge/add/appreciate", params, this, R.id.request_2, true);
    }

    /**
     * Handles article events by updating the first item with a matching id, then refreshing the
     * list once.
     */
    public void onEvent(EventTypeArticle event) {
        if (mDataSource == null || mDataSource.isEmpty()) {
            return;
        }
        String id = event.id;
        for (int i = 0; i < mDataSource.size(); i++) {
            KnowledgeInfo knowledgeInfo = mDataSource.get(i);
            String aid = knowledgeInfo.id;
            if (aid.equals(id)) {
                switch (event.actionType) {
                    case BIBI:
                        knowledgeInfo.commentCount = String.valueOf(event.value);
                        break;
                    case FAV:
                        knowledgeInfo.isBookmarked = event.isFav;
                        break;
                    case ZAN:
                        // Sets the count to the event's absolute value instead of incrementing it.
                        knowledgeInfo.setAppreciateCount(String.valueOf(event.value));
                        knowledgeInfo.isAppreciated = true;
                        break;
                    case READ:
                        // An empty read count counts as 0, so "" becomes formatString(1) and "5"
                        // becomes formatString(6).
                        int readCount = TextUtils.isEmpty(knowledgeInfo.readCount) ? 0 : Integer.parseInt(knowledgeInfo.readCount);
                        knowledgeInfo.readCount = CommonUtility.formatString(readCount + 1);
                        break;
                }
                mAdapter.notifyDataSetChanged();
                break;
            }
        }
    }
}
