/*
 * Shows the comment ("bibi") list for one knowledge article, chosen by the mKnowledgeId extra, and
 * lets the user post new comments, reply to others' comments and delete their own. The
 * pull-refresh base class loads the list from initUrl with initParams and binds it through
 * BiBiAdapter. A row tap opens a one-entry menu, and onSelected then either sends a delete or
 * turns the input into a reply to that row. mCurrentOperateBibi carries the tapped row through the
 * tap, the menu result, sendBiBi and the request_2 success handler, which reads it before clearing
 * it. After each successful add or delete, an EventTypeArticle carrying the new list size is
 * posted on the EventBus.
 */
package com.evdetec.patient.article.activity;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.evdetec.patient.R;
import com.evdetec.patient.application.WApplication;
import com.evdetec.patient.application.WApplication_;
import com.evdetec.patient.article.adapter.BiBiAdapter;
import com.evdetec.patient.article.event.EventTypeArticle;
import com.alnedex.common.activity.BasePullRefreshListViewActivity;
import com.alnedex.common.activity.PanelToolActivity;
import com.alnedex.common.adapter.TAdapter;
import com.alnedex.common.event.EventTypeRequest;
import com.alnedex.common.utility.CommonUtility;
import com.alnedex.common.widget.ImageLoaderView;
import com.alnedex.pd.entity.BiBi;
import com.alnedex.pd.user.entity.Patient;
import com.alnedex.pd.user.utility.UserUtility;

import de.greenrobot.event.EventBus;

import java.util.HashMap;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.OnActivityResult;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_bibi)
public class BiBiActivity extends BasePullRefreshListViewActivity<BiBi> {

    @ViewById(R.id.effectLayout_send)
    View                   mLayoutSend;
    @ViewById(R.id.et_input)
    EditText               mEtInput;
    @ViewById(R.id.img_empty)
    ImageLoaderView        mIvEmpty;
    @Bean
    UserUtility            mUserUtility;
    @Extra
    String                 mKnowledgeId;

    /**
     * Text of the last send, kept so onSuccess can build the local row, because the response is
     * only read for the new id.
     */
    private String         mContent;
    /**
     * One-entry menu arrays passed to PanelToolActivity; mMenuDeleteColor gives one ARGB color for
     * the single delete entry.
     */
    private final String[] mMenuReplay      = { "回复" };
    private final String[] mMenuDelete      = { "删除" };
    private final int[]    mMenuDeleteColor = { 0xffff0000 };
    private Patient        mPatient;
    /**
     * Row last tapped; when non-null, sendBiBi posts a reply to it instead of a top-level comment.
     */
    private BiBi           mCurrentOperateBibi;
    /**
     * Row a pending delete refers to, held apart from mCurrentOperateBibi so a later tap cannot
     * change which row request_3 removes.
     */
    private BiBi           mDeletingBibi;

    @AfterViews
    public void initView() {
        initActionBar();
        mActionBar.setNavTitle("哔哔");
        // Read once at setup; used as the author of locally added rows and to recognise the user's
        // own rows.
        mPatient = mUserUtility.getUserEntity();
        initData();
        // Registers the send button id with the application's filter keys, and onClick passes the
        // same id to doFilterLogin.
        WApplication_.getInstance().putFilterKey(activity, R.id.effectLayout_send);
    }

    @Override
    @Click({ R.id.effectLayout_send })
    public void onClick(View v) {
        // A true result consumes the click, so nothing is validated or sent.
        if (mApplication.doFilterLogin(activity, v.getId())) {
            return;
        }
        switch (v.getId()) {
            case R.id.effectLayout_send:
                String content = CommonUtility.UIUtility.getText(mEtInput);
                // Each rejection toasts and returns, using String.length: one character hits the
                // second check, 301 hits the third, 300 is accepted.
                if (TextUtils.isEmpty(content)) {
                    CommonUtility.UIUtility.toast(activity, "哔哔内容不能为空!");
                    return;
                } else if (content.length() < 2) {
                    CommonUtility.UIUtility.toast(activity, "同学，再说一点吧");
                    return;
                } else if (content.length() > 300) {
                    CommonUtility.UIUtility.toast(activity, "最多输入300字!");
                    return;
                } else {
                    sendBiBi(content);
                }
                break;
        }
        // Reached after a send and for other ids, but not after a rejected input or a filtered
        // click, which return early.
        super.onClick(v);
    }

    private void sendBiBi(String content) {

        // Disabled until onSuccess or onFail for request_2 re-enables it, so one send cannot be
        // submitted twice.
        mLayoutSend.setEnabled(false);
        mContent = content;
        HashMap<String, Object> params = CommonUtility.Utility.getJSONPostMap();
        // A reply sends the tapped row's id as commentId to the reply endpoint; a top-level
        // comment sends knowledgeId instead.
        boolean isReplyComment = !CommonUtility.Utility.isNull(mCurrentOperateBibi);
        if (isReplyComment) {
            params.put("commentId", mCurrentOperateBibi.getId());
        } else {
            params.put("knowledgeId", mKnowledgeId);
        }
        params.put("content", content);
        mRequestInterceptor.request(activity,
                isReplyComment ? "/weitang/knowledge/comment/add/comment" : "/weitang/knowledge/add/comment", params,
                this, R.id.request_2);
    }

    @Override
    public void onSuccess(EventTypeRequest etr) {
        super.onSuccess(etr);
        switch (etr.getTag()) {
            case R.id.request_2:
                mLayoutSend.setEnabled(true);
                CommonUtility.UIUtility.toast(this, "已成功哔哔");
                // The new row is built locally from the current user, the sent text and the
                // current time instead of reloading the list.
                BiBi bibi = new BiBi();
                bibi.setUserName(mPatient.name);
                bibi.setAvatar(mPatient.avatar);
                bibi.setCreateTime(System.currentTimeMillis());
                bibi.setContent(mContent);
                bibi.setUserId(mPatient.getUserId());
                // If "domain" is absent, the chained call throws and is caught, leaving the id
                // unset; a missing "id" inside it yields 0 from optInt.
                try {
                    bibi.setId(etr.getData().optJSONObject("domain").optInt("id"));
                } catch (Exception e) {
                }

                // Reply fields come from the tapped row, read here before it is cleared further
                // down.
                if (!CommonUtility.Utility.isNull(mCurrentOperateBibi)) {
                    bibi.setParentCommentId(mCurrentOperateBibi.getId());
                    bibi.setParentCommentUserId(mCurrentOperateBibi.getUserId());
                    bibi.setParentCommentUserName(mCurrentOperateBibi.getUserName());
                }
                if (!CommonUtility.Utility.isNull(mKnowledgeId)) {
                    bibi.setKnowledgeId(Integer.parseInt(mKnowledgeId));
                }
                mEtInput.setText(null);
                // Made visible because the new row may be the list's first entry.
                mPullRefreshListView.setVisibility(View.VISIBLE);
                mDataSource.add(bibi);
                notifyAdapterDataChange();

                // Scrolls to the last position, where the row was appended.
                mPullRefreshListView.getRefreshableView().setSelection(mAdapter.getCount() - 1);
                // The event carries the article id and the new comment count, taken as the list
                // size.
                EventBus.getDefault().post(
                        new EventTypeArticle(EventTypeArticle.ArticleEventType.BIBI, mKnowledgeId, mDataSource.size()));
                // Returns the input to top-level mode, restoring the default hint.
                mCurrentOperateBibi = null;
                mEtInput.setHint("我也哔哔一下...");
                CommonUtility.UIUtility.hideKeyboard(mEtInput);
                break;
            case R.id.request_3:

                CommonUtility.UIUtility.toast(activity, "删除成功");
                // Relies on mDeletingBibi still holding the row the delete was sent for, so it is
                // cleared only after removal.
                mDataSource.remove(mDeletingBibi);
                mDeletingBibi = null;
                notifyAdapterDataChange();
                // Same count event as after an add, now with the reduced size.
                EventBus.getDefault().post(
                        new EventTypeArticle(EventTypeArticle.ArticleEventType.BIBI, mKnowledgeId, mDataSource.size()));
                break;

        }
    }

    @Override
    public void onFail(EventTypeRequest etr) {
        super.onFail(etr);
        // Only request_2 has failure handling, re-enabling the send button; a failed delete keeps
        // its row and mDeletingBibi.
        switch (etr.getTag()) {
            case R.id.request_2:
                mLayoutSend.setEnabled(true);
                break;
        }

    }

    @Override
    public HashMap<String, Object> initParams() {
        HashMap<String, Object> params = CommonUtility.Utility.getJSONGetMap();
        params.put("knowledgeId", mKnowledgeId);
        return params;
    }

    @Override
    public String initUrl() {
        return "/weitang/knowledge/comment/list";
    }

    @Override
    public TAdapter<BiBi> initAdapter() {
        return new BiBiAdapter(activity);
    }

    @Override
    public void onListViewItemClick(final BiBi bibi) {

        // 自己删哔哔
        if (bibi.getUserId() == mPatient.getUserId()) {
            PanelToolActivity.startForResult(activity, mMenuDelete, mMenuDeleteColor, 0);
        } else {
            PanelToolActivity.startForResult(activity, mMenuReplay, 0);
        }
        // Set right after the menu starts, so it is in place when onSelected receives the result.
        mCurrentOperateBibi = bibi;
    }

    @OnActivityResult(0)
    public void onSelected(int resultCode, Intent data, @OnActivityResult.Extra int identityKey) {
        // Null data means the menu closed without a choice, so the tapped row is forgotten.
        if (CommonUtility.Utility.isNull(data)) {
            mCurrentOperateBibi = null;
            return;
        }
        // When not logged in, the row stays set and the login page opens.
        if (!mUserUtility.isLogin()) {
            ((WApplication) mApplication).forward2LoginPage();
            return;
        }
        // For an own row, the row moves into mDeletingBibi and the current one is cleared, so the
        // next send is a top-level comment.
        if (!CommonUtility.Utility.isNull(mCurrentOperateBibi) && mPatient.getUserId() == mCurrentOperateBibi.getUserId()) {
            HashMap<String, Object> params = CommonUtility.Utility.getJSONPostMap();
            params.put("commentId", mCurrentOperateBibi.getId());
            mDeletingBibi = mCurrentOperateBibi;
            mCurrentOperateBibi = null;
            mRequestInterceptor.request(activity, "/weitang/knowledge/comment/delete/comment", params, this,
                    R.id.request_3);
        } else {
            // For another user's row, the row stays set, so the next send goes out as a reply; the
            // hint shows the reply target's name.
            mEtInput.requestFocus();
            CommonUtility.UIUtility.showKeyboard(mEtInput);
            mEtInput.setHint(CommonUtility.formatString("回复", mCurrentOperateBibi.getUserName(), ":"));
        }
    }
}
