/*
 * Search screen that lists issues from /weitang/issue/list filtered by a keyword, 20 per page. A
 * keyword extra, when present, fills the edit text, goes into the first request's params and turns
 * on automatic loading. Otherwise the list waits for the search button. The button checks the
 * text, writes it into the base class's shared mParams and starts a pull refresh, so each later
 * page uses the new keyword.
 */
package com.evdetec.patient.question.activity;

import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.evdetec.patient.R;
import com.evdetec.patient.question.adapter.IssueAdapter;
import com.evdetec.patient.question.entity.Issue;
import com.alnedex.common.activity.BasePullRefreshListViewActivity;
import com.alnedex.common.adapter.TAdapter;
import com.alnedex.common.manager.net.NetUtility;
import com.alnedex.common.manager.net.config.Params;
import com.alnedex.common.utility.CommonUtility;
import com.alnedex.common.widget.effect.button.EffectColorButton;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_search_question)
public class SearchQuestionActivity extends BasePullRefreshListViewActivity<Issue> {
    @Extra
    public String mKeyword;

    @ViewById(R.id.edit_keyword)
    EditText mEditSearch;
    @ViewById(R.id.effectBtn_search)
    EffectColorButton mEffectBtnSearch;

    @AfterViews
    @Override
    public void initData() {
        initActionBar();
        mActionBar.setNavTitle("搜索问题");

        CommonUtility.UIUtility.showKeyboard(mEditSearch);
        if (!TextUtils.isEmpty(mKeyword)) {
            mEditSearch.setText(mKeyword);
            // Puts the cursor after the prefilled keyword so typing continues at the end.
            CommonUtility.UIUtility.setEditTextSection2End(mEditSearch);
        }
        super.initData();
    }

    @Override
    @Click({R.id.effectBtn_search})
    public void onClick(View view) {
        super.onClick(view);

        switch (view.getId()) {
            case R.id.effectBtn_search:
                String searchString = CommonUtility.UIUtility.getText(mEditSearch);
                // Empty input shows a tip and sends no request.
                if (TextUtils.isEmpty(searchString)) {
                    CommonUtility.DialogUtility.tip(activity, "请输入关键词");
                } else {
                    // Overwrites the keyword in the params the list already uses, so the refresh
                    // started next queries the new text. mKeyword itself is not updated, so
                    // isAutoLoading is unchanged.
                    mParams.put("keyword", searchString);
                    mPullRefreshListView.doPullRefreshing(true);
                    CommonUtility.UIUtility.hideKeyboard(mEditSearch);
                }
                break;
        }
    }

    @Override
    public Params initParams() {
        Params params = NetUtility.getJSONGetMap();
        // The page size comes from initPageSize, so each request asks for 20 items.
        params.put("size", initPageSize());
        if (!TextUtils.isEmpty(mKeyword)) {
            params.put("keyword", mKeyword);
        }
        return params;
    }

    @Override
    public String initUrl() {
        return "/weitang/issue/list";
    }

    @Override
    public TAdapter<Issue> initAdapter() {
        return new IssueAdapter(activity);
    }

    @Override
    public void onListViewItemClick(Issue issue) {
        QuestionDetailActivity_.intent(activity).mIssue(issue).start();
    }

    @Override
    public boolean isAutoLoading() {
        // Loads on open only when a non-empty keyword was passed in; an empty or null extra leaves
        // the list idle until a search.
        return !TextUtils.isEmpty(mKeyword);
    }

    @Override
    public int initPageSize() {
        return 20;
    }
}
