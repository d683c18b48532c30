/*
 * Searches knowledge articles by keyword and lists the results through the pull-to-refresh base
 * class. afterViews sets up the base data, the adapter and a text listener, places any passed-in
 * word in the field, and requests the hot-article list once. Each non-empty edit stores the text
 * in mWord, writes it into mParams and the adapter, then calls getData. onSuccess shows either the
 * result list or the no-data view. Clearing the field hides both and shows the hot articles again.
 * mWord, mParams and mAdapter are shared between initParams, initAdapter and the listener.
 */
package com.evdetec.patient.knowledge.activity;

import android.text.Editable;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evdetec.patient.R;
import com.alnedex.common.activity.BasePullRefreshRecyclerViewActivity;
import com.alnedex.common.adapter.TRecyclerAdapter;
import com.alnedex.common.event.EventTypeRequest;
import com.alnedex.common.manager.net.NetUtility;
import com.alnedex.common.manager.net.config.Params;
import com.alnedex.common.net.OnApiCallBackListener;
import com.alnedex.common.net.ServiceManager;
import com.alnedex.common.utility.CommonUtility;
import com.alnedex.common.widget.CleanableEditText;
import com.alnedex.common.widget.LoadingView;
import com.alnedex.common.widget.effect.button.BaseEditText;
import com.alnedex.pd.api.IArticleService;
import com.alnedex.pd.article.activity.ArticleDetailMainActivity_;
import com.alnedex.pd.entity.KnowledgeInfo;
import com.alnedex.pd.entity.SearchKnowledgeInfo;
import com.alnedex.pd.knowledge.adapter.ArticleSearchAdapter;
import com.alnedex.pd.view.empty.SearchNoDataView;
import com.alnedex.pd.view.search.ArticleSearchItemView;
import com.alnedex.pd.view.search.ArticleSearchItemView_;

import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.ViewById;
import org.json.JSONArray;
import org.json.JSONObject;

@EActivity
public class KnowledgeBookArticleSearchActivity extends BasePullRefreshRecyclerViewActivity<SearchKnowledgeInfo> {

    /**
     * Declared in this class as well, so code here uses this field; initAdapter returns the same
     * instance to the base class.
     */
    private ArticleSearchAdapter mAdapter;
    @ViewById CleanableEditText mEditSearch;
    @ViewById SearchNoDataView mSearchNoDataView;
    @ViewById TextView mTextSearch;
    @ViewById View mLayoutCleanEdit;

    @ViewById LinearLayout mAddHotArticle;
    @ViewById View mLayoutHotArticle;
    @Extra String mWord;

    /**
     * Assigned only in initParams; the listener writes each new keyword into it in place.
     */
    Params mParams;

    // Always uses the search layout, whatever layout the base class asks for
    @Override
    public void setContentView(int layoutResId) {
        super.setContentView(R.layout.activity_knowledge_book_article_search);
    }

    @Override
    public boolean isAutoLoading() {
        return false;
    }

    @AfterViews
    void afterViews() {
        super.initData();
        mAdapter = new ArticleSearchAdapter(activity);
        mEditSearch.addCustomTextChangedListener(new SearchTextChangedListener());
        if (!CommonUtility.Utility.isNull(mWord)) {
            mEditSearch.setText(mWord);
        }
        getHotArticles();
    }

    @Click
    public void mTextSearch() {
        finish();
    }

    @Click
    public void mLayoutCleanEdit() {
        mEditSearch.setText("");
    }

    @Override
    public Params initParams() {
        mParams = NetUtility.getJSONCacheGetMap(activity);
        // mWord may still be null here when no word was passed and nothing has been typed.
        mParams.params("keyWord", mWord);
        return mParams;
    }

    @Override
    public String initUrl() {
        return "/weitang/knowledge/query/knowledges/list";
    }

    @Override
    public TRecyclerAdapter<SearchKnowledgeInfo> initAdapter() {
        if (null == mAdapter) {
            mAdapter = new ArticleSearchAdapter(activity);
        }
        // An empty word is not passed on, so the adapter keeps whatever word it last received.
        if (!TextUtils.isEmpty(mWord)) {
            mAdapter.updateWord(mWord);
        }
        return mAdapter;
    }

    @Override
    public void onListViewItemClick(SearchKnowledgeInfo entity) {
        super.onListViewItemClick(entity);
        // The entity id is turned into a string for the detail screen's mAid extra.
        ArticleDetailMainActivity_.intent(activity).mAid(CommonUtility.formatString(entity.getId())).start();
    }

    @Override
    public void onSuccess(EventTypeRequest event) {
        // Hides the loading view the listener shows before getData. The adapter is given the
        // current word before the base class applies the new data.
        LoadingView.hide(activity);
        mAdapter.updateWord(mWord);
        super.onSuccess(event);
        // For example, a keyword with 0 matches hides the list and shows the no-data view; 1 or
        // more matches do the reverse.
        if (mDataSource.size() > 0) {
            mLayoutContainer.setVisibility(View.VISIBLE);
            mSearchNoDataView.setVisibility(View.GONE);
        } else {
            mLayoutContainer.setVisibility(View.GONE);
            mSearchNoDataView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Only afterTextChanged acts; the other two callbacks are left empty.
     */
    class SearchTextChangedListener implements BaseEditText.CustomTextWatcher {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // Search as the user types; an empty field shows the hot articles again
            if (!TextUtils.isEmpty(s)) {
                mLayoutCleanEdit.setVisibility(View.VISIBLE);
                mWord = s.toString();
                // Updating the shared params object means the following getData call requests the
                // new keyword.
                mParams.params("keyWord", mWord);
                mAdapter.updateWord(mWord);
                LoadingView.show(activity);
                getData();
                mLayoutContainer.setVisibility(View.VISIBLE);
                mLayoutHotArticle.setVisibility(View.GONE);
            } else {
                mLayoutCleanEdit.setVisibility(View.GONE);
                mLayoutContainer.setVisibility(View.GONE);
                mSearchNoDataView.setVisibility(View.GONE);
                mLayoutHotArticle.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Fetches the hot articles without error tips or a dialog and appends one item view per
     * article to mAddHotArticle. A response without itemList, or with an empty or null list, adds
     * nothing.
     */
    private void getHotArticles() {
        mApiProcess.executeWithoutShowErrorAndDialog(activity, ServiceManager.createService(activity, IArticleService.class).getHotList(), new OnApiCallBackListener<JSONObject>() {
            @Override
            public void onSuccess(JSONObject jo) {
                if (jo.has("itemList")) {
                    JSONArray ja = jo.optJSONArray("itemList");
                    List<KnowledgeInfo> mArticles = CommonUtility.JSONObjectUtility.convertJSONArray2Array(ja, KnowledgeInfo.class);
                    if (!(mArticles == null || mArticles.size() <= 0)) {
                        // Counts the views built, so only the first one hides its divider.
                        int n = 0;
                        for (KnowledgeInfo info : mArticles) {
                            ArticleSearchItemView view = ArticleSearchItemView_.build(activity);
                            // The first item has no divider line
                            if (n == 0) {
                                view.hideLine();
                            }
                            n += 1;
                            // Uses the word current when the response arrives, which may be null.
                            view.setData(info, mWord);
                            mAddHotArticle.addView(view);
                        }
                    }
                }
            }
        });
    }
}
