/*
 * Shows one knowledge article as a page tab and a comments tab, driven by the server's record of
 * it held in mKnowledgeInfo. initView shows a passed record at once, then always re-reads the
 * record by id and posts a read. onSuccess routes each reply by its request tag: a fetched record
 * rebuilds both fragments only when its articleUrl differs, and otherwise only the bar is redrawn.
 * Likes, bookmarks and comments update mKnowledgeInfo locally on success and post EventTypeArticle
 * with the new count or mark, while font and comment changes reach the fragments through EventBus.
 */
package com.alnedex.pd.article.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.alnedex.common.activity.PanelToolActivity;
import com.alnedex.common.event.EventTypeRequest;
import com.alnedex.common.manager.net.NetUtility;
import com.alnedex.common.manager.net.config.Params;
import com.alnedex.common.utility.CommonUtility;
import com.alnedex.pd.R;
import com.alnedex.pd.activity.PDBaseActivity;
import com.alnedex.pd.article.event.EventAddOrRemoveComment;
import com.alnedex.pd.article.event.EventRefreshLoadUrl;
import com.alnedex.pd.article.event.EventWebViewFontChange;
import com.alnedex.pd.article.fragment.ArticleCommentFragment;
import com.alnedex.pd.article.fragment.ArticleCommentFragment_;
import com.alnedex.pd.article.fragment.ArticleDetailFragment_;
import com.alnedex.pd.entity.BiBi;
import com.alnedex.pd.entity.KnowledgeInfo;
import com.alnedex.pd.knowledge.event.EventTypeArticle;
import com.alnedex.pd.receiver.event.EventTypeUpdateScore;
import com.alnedex.share.callback.ShareCallBack;
import com.alnedex.share.widget.AlnedexCustomShareBoard;
import com.tencent.smtt.sdk.WebSettings;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

import okhttp3.HttpUrl;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.OnActivityResult;
import org.androidannotations.annotations.ViewById;
import org.json.JSONObject;

/**
 * One article: its page (ArticleDetailFragment) and its comments (ArticleCommentFragment) under
 * two tabs, with a bar to comment, like, bookmark and share it; the title bar's right button
 * steps the page's font size. Opened with the article (mKnowledgeInfo) or only its id (mAid): the
 * article is read from the server (/weitang/knowledge/detail) before the page shows, and again for
 * an article a page links to (EventRefreshLoadUrl). Opening it counts a read.
 */
@EActivity(R.layout.activity_pd_article_detail_main)
public class ArticleDetailMainActivity extends PDBaseActivity implements ShareCallBack {

    /** The page's font sizes, stepped through by the title bar's right button. */
    public static final WebSettings.TextSize[] TEXTSIZES = {WebSettings.TextSize.SMALLER,
            WebSettings.TextSize.NORMAL, WebSettings.TextSize.LARGER, WebSettings.TextSize.LARGEST};

    /** The request code of the comment menu (reply or delete). */
    static final int REQUEST_COMMENT_MENU = 0;

    /**
     * The article id sent with every request; it is replaced by mKnowledgeInfo.id when a record is
     * passed and by the id of each fetched record.
     */
    @Extra
    public String mAid;
    /**
     * Stays null until request_1 succeeds when only the id was passed; until then onClick ignores
     * the bar's buttons.
     */
    @Extra
    public KnowledgeInfo mKnowledgeInfo;

    /**
     * Whether the article is a page of the app's own server: links inside it then load in the
     * same page, while links of any other page open a page of their own.
     */
    public boolean isOwnCreate;
    /** The comment tapped last: the one replied to or deleted. */
    public BiBi mCurrentOperateBibi;

    @ViewById
    RadioGroup mRadioGroupTab;
    @ViewById
    RadioButton mRadioComment;
    @ViewById
    EditText mEditComment;
    @ViewById
    ImageView mImageZan;
    @ViewById
    TextView mTextZan;
    @ViewById
    ImageView mImageFavour;

    /**
     * Both fragments are null until the first showArticle and are always replaced together, so a
     * non-null mDetailFragment means mCommentFragment is set too.
     */
    private Fragment mDetailFragment;
    private Fragment mCommentFragment;
    /**
     * The comment total shown on the tab; changeCommentCount copies it back into
     * mKnowledgeInfo.commentCount.
     */
    private int mCommentCount;
    /** Index in TEXTSIZES of the page's font size. */
    private int mFontSize = 1;

    @AfterViews
    void initView() {
        initActionBar();
        mActionBar.setNavTitle("文章详情");
        mActionBar.setTextNavRight("字号");
        // onClick passes these ids to doFilterLogin and stops the click when it returns true.
        mApplication.putFilterKey(activity, R.id.mTextSend);
        mApplication.putFilterKey(activity, R.id.mLayoutZan);
        mApplication.putFilterKey(activity, R.id.mImageFavour);
        mRadioGroupTab.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                showTab(checkedId == R.id.mRadioComment);
            }
        });
        // A passed record shows the page before the server answers; the fetch below still runs and
        // refreshes the bar from the reply.
        if (mKnowledgeInfo != null) {
            mAid = mKnowledgeInfo.id;
            showArticle();
        }
        fetchArticle(mAid);
        // Runs whether or not the fetch succeeds; its reply is handled as request_2.
        addReadCount();
    }

    /** Reads the article (the page waits for it when only its id is known). */
    private void fetchArticle(String aid) {
        Params params = NetUtility.getJSONGetMap();
        params.put("knowledgeId", aid);
        // The last flag is true only while no record is known yet.
        mRequestInterceptor.request(activity, "/weitang/knowledge/detail", params, this, R.id.request_1, mKnowledgeInfo == null);
    }

    private void addReadCount() {
        Params params = NetUtility.getJSONPostMap();
        params.put("knowledgeId", mAid);
        mRequestInterceptor.request(activity, "/weitang/knowledge/add/read/count", params, this, R.id.request_2, false);
    }

    /** Shows mKnowledgeInfo: the bar, and both tabs made anew for it. */
    private void showArticle() {
        HttpUrl articleUrl = HttpUrl.parse(mKnowledgeInfo.articleUrl);
        HttpUrl serverUrl = HttpUrl.parse(mNetManager.getBaseRequestPath());
        // True only when both URLs parse and their hosts match; HttpUrl.parse gives null for a
        // non-HTTP or malformed URL, which makes this false.
        isOwnCreate = articleUrl != null && serverUrl != null && articleUrl.host().equals(serverUrl.host());
        showBar();
        Bundle arguments = new Bundle();
        arguments.putString(ArticleCommentFragment.KNOWLEDGE_ID, mAid);
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        // On a later call the old pair is removed in the same transaction, so the container never
        // holds two article pages.
        if (mDetailFragment != null) {
            transaction.remove(mDetailFragment).remove(mCommentFragment);
        }
        mDetailFragment = ArticleDetailFragment_.builder().build();
        mCommentFragment = ArticleCommentFragment_.builder().arg(arguments).build();
        // The comments fragment is added hidden, so the page tab is the one visible.
        transaction.add(R.id.mLayoutFragment, mDetailFragment).add(R.id.mLayoutFragment, mCommentFragment).hide(mCommentFragment);
        // commitNow runs synchronously, so both fragments exist before the check below can fire
        // showTab.
        transaction.commitNow();
        // RadioGroup calls its listener only when the checked id changes, so this resets to the
        // page tab only if comments were showing.
        mRadioGroupTab.check(R.id.mRadioArticle);
    }

    private void showTab(boolean comments) {
        // Taps before the first showArticle have no fragments to switch and are ignored.
        if (mDetailFragment == null) return;
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        if (comments) {
            transaction.hide(mDetailFragment).show(mCommentFragment);
        } else {
            transaction.hide(mCommentFragment).show(mDetailFragment);
        }
        transaction.commit();
    }

    /** The counts and marks of the bar. */
    private void showBar() {
        mImageZan.setImageResource(mKnowledgeInfo.isAppreciated ? R.drawable.icon_webview_good_checked : R.drawable.icon_webview_good);
        // An empty or "0" count shows the word for like instead of a number; "12" shows as 12.
        mTextZan.setText(TextUtils.isEmpty(mKnowledgeInfo.appreciateCount) || "0".equals(mKnowledgeInfo.appreciateCount)
                ? "赞" : mKnowledgeInfo.appreciateCount);
        mImageFavour.setImageResource(mKnowledgeInfo.isBookmarked ? R.drawable.icon_webview_favour : R.drawable.icon_webview_unfavour);
        mCommentCount = parseCount(mKnowledgeInfo.commentCount);
        showCommentCount();
    }

    private void showCommentCount() {
        // Zero or a negative count shows only the label.
        mRadioComment.setText(mCommentCount > 0 ? CommonUtility.formatString("评论 ", mCommentCount) : "评论");
    }

    private static int parseCount(String count) {
        // Null or empty gives 0; otherwise the string is read as a decimal, e.g. "7" gives 7.
        return TextUtils.isEmpty(count) ? 0 : Integer.parseInt(count);
    }

    @Click({R.id.mTextSend, R.id.mLayoutZan, R.id.mImageFavour, R.id.mImageShare})
    @Override
    public void onClick(View v) {
        super.onClick(v);
        // Checked before the record and login guards, so the font button works while the article
        // is still loading.
        if (v.getId() == R.id.ll_nav_right) {
            changeFontSize();
            return;
        }
        if (mKnowledgeInfo == null || mApplication.doFilterLogin(activity, v.getId())) {
            return;
        }
        switch (v.getId()) {
            case R.id.mTextSend:
                sendComment();
                break;
            case R.id.mLayoutZan:
                // An article already liked only shows a toast and sends nothing.
                if (mKnowledgeInfo.isAppreciated) {
                    CommonUtility.UIUtility.toast(activity, "已经赞过了");
                } else {
                    Params params = NetUtility.getJSONPostMap();
                    params.put("knowledgeId", mAid);
                    mRequestInterceptor.request(activity, "/weitang/knowledge/add/appreciate", params, this, R.id.request_3, true);
                }
                break;
            case R.id.mImageFavour:
                // The same path adds (POST) or removes (DELETE) the bookmark.
                Params params = mKnowledgeInfo.isBookmarked ? NetUtility.getJSONDeleteMap() : NetUtility.getJSONPostMap();
                List<String> articleIds = new ArrayList<String>();
                articleIds.add(mAid);
                // The id is sent as a one-element list.
                params.put("articleId", articleIds);
                mRequestInterceptor.request(activity, "/weitang/knowledge/bookmark", params, this, R.id.request_4, true);
                break;
            case R.id.mImageShare:
                // The small picture is preferred; the full picture is used when the small one is
                // empty.
                AlnedexCustomShareBoard.showWebShareBoard(activity, this, mKnowledgeInfo.title, mKnowledgeInfo.excerpt,
                        TextUtils.isEmpty(mKnowledgeInfo.picUrlSmall) ? mKnowledgeInfo.picUrl : mKnowledgeInfo.picUrlSmall,
                        mKnowledgeInfo.articleUrl);
                break;
        }
    }

    /** The page's next font size (after the largest, the smallest). */
    private void changeFontSize() {
        // Wraps around: from 3 (LARGEST) the next is 0 (SMALLER); from the start value 1 the first
        // tap gives 2 (LARGER).
        mFontSize = (mFontSize + 1) % TEXTSIZES.length;
        // Only the index is posted; listeners map it through TEXTSIZES.
        EventBus.getDefault().post(new EventWebViewFontChange(mFontSize));
    }

    /** Sends the comment typed (2 to 300 characters), as a reply when a comment was picked to answer. */
    private void sendComment() {
        String content = CommonUtility.UIUtility.getText(mEditComment);
        if (content.length() < 2) {
            CommonUtility.UIUtility.toast(activity, "评论至少两个字");
            return;
        }
        if (content.length() > 300) {
            CommonUtility.UIUtility.toast(activity, "评论最多300字");
            return;
        }
        Params params = NetUtility.getJSONPostMap();
        params.put("content", content);
        // A reply is keyed by the picked comment's id and goes to the comment endpoint; a plain
        // comment is keyed by the article id.
        if (mCurrentOperateBibi != null) {
            params.put("commentId", mCurrentOperateBibi.getId());
        } else {
            params.put("knowledgeId", mAid);
        }
        // The text rides along as the request object, so request_5 reads it back from
        // event.getObject(); mCurrentOperateBibi is kept until success to fill the parent fields.
        mRequestInterceptor.request(activity, content, mCurrentOperateBibi != null ? "/weitang/knowledge/comment/add/comment"
                : "/weitang/knowledge/add/comment", params, this, R.id.request_5, true, false);
    }

    /** A choice of the comment menu: delete my comment, or answer someone else's. */
    @OnActivityResult(REQUEST_COMMENT_MENU)
    void onCommentMenu(int resultCode) {
        // A cancelled menu clears the picked comment, so the next send is a plain comment rather
        // than a reply.
        if (resultCode != PanelToolActivity.RESULT_SELECTED || mCurrentOperateBibi == null) {
            mCurrentOperateBibi = null;
            return;
        }
        // Only a comment whose user id is the current patient's is deleted; with mPatient null the
        // reply branch runs.
        if (mPatient != null && mCurrentOperateBibi.getUserId() == mPatient.getUserId()) {
            Params params = NetUtility.getJSONPostMap();
            params.put("commentId", mCurrentOperateBibi.getId());
            // The BiBi is the request object, so request_6 can pass it to changeCommentCount; the
            // pick is cleared at once since a delete needs no more input.
            mRequestInterceptor.request(activity, mCurrentOperateBibi, "/weitang/knowledge/comment/delete/comment", params,
                    this, R.id.request_6, true, false);
            mCurrentOperateBibi = null;
        } else {
            // mCurrentOperateBibi stays set here, which makes the next sendComment a reply to it.
            mEditComment.setHint(CommonUtility.formatString("回复", mCurrentOperateBibi.getUserName(), ":"));
            mEditComment.requestFocus();
            CommonUtility.UIUtility.showKeyboard(mEditComment);
        }
    }

    @Override
    public void onSuccess(EventTypeRequest event) {
        super.onSuccess(event);
        JSONObject data = event.getData();
        switch (event.getTag()) {
            case R.id.request_1:
                KnowledgeInfo info = CommonUtility.JSONObjectUtility.convertJSONObject2Obj(data.optJSONObject("domain"), KnowledgeInfo.class);
                // A reply without a usable domain closes the screen.
                if (info == null) {
                    CommonUtility.UIUtility.toast(activity, "未找到这篇文章");
                    finish();
                    return;
                }
                // True on the first load, or when a linked article has a different articleUrl; a
                // refetch of the same URL, as after a passed record, redraws only the bar and does
                // not reload the page.
                boolean isNewPage = mKnowledgeInfo == null || !TextUtils.equals(info.articleUrl, mKnowledgeInfo.articleUrl);
                mKnowledgeInfo = info;
                mAid = info.id;
                if (isNewPage) {
                    showArticle();
                } else {
                    showBar();
                }
                break;
            case R.id.request_2:
                // The posted read count is the local readCount plus one, not a server value; with
                // no record yet it is 0 + 1 = 1.
                EventBus.getDefault().post(new EventTypeArticle(EventTypeArticle.ArticleEventType.READ, mAid, parseCount(mKnowledgeInfo == null ? null : mKnowledgeInfo.readCount) + 1));
                break;
            case R.id.request_3:
                mKnowledgeInfo.isAppreciated = true;
                // The like count is bumped locally, e.g. "4" becomes "5", and the like mark set,
                // without a refetch.
                mKnowledgeInfo.appreciateCount = String.valueOf(parseCount(mKnowledgeInfo.appreciateCount) + 1);
                showBar();
                EventBus.getDefault().post(new EventTypeArticle(EventTypeArticle.ArticleEventType.ZAN, mAid, parseCount(mKnowledgeInfo.appreciateCount)));
                break;
            case R.id.request_4:
                // Flipped from the mark that chose POST or DELETE when the request was sent.
                mKnowledgeInfo.isBookmarked = !mKnowledgeInfo.isBookmarked;
                showBar();
                CommonUtility.UIUtility.toast(activity, mKnowledgeInfo.isBookmarked ? "已收藏" : "已取消收藏");
                EventBus.getDefault().post(new EventTypeArticle(EventTypeArticle.ArticleEventType.FAV, mAid, mKnowledgeInfo.isBookmarked));
                break;
            case R.id.request_5:
                BiBi bibi = new BiBi();
                // The new comment's id is domain.id, or 0 when the reply has no domain.
                bibi.setId(data.optJSONObject("domain") == null ? 0 : data.optJSONObject("domain").optInt("id"));
                // Expects mAid to hold a decimal number.
                bibi.setKnowledgeId(Integer.parseInt(mAid));
                bibi.setContent((String) event.getObject());
                bibi.setCreateTime(System.currentTimeMillis());
                bibi.setUserId(mPatient.getUserId());
                bibi.setUserName(mPatient.name);
                bibi.setAvatar(mPatient.avatar);
                if (mCurrentOperateBibi != null) {
                    bibi.setParentCommentId(mCurrentOperateBibi.getId());
                    bibi.setParentCommentUserId(mCurrentOperateBibi.getUserId());
                    bibi.setParentCommentUserName(mCurrentOperateBibi.getUserName());
                }
                // Clearing the pick and the input after success makes the next send a plain
                // comment again; the comments tab is then shown.
                mCurrentOperateBibi = null;
                mEditComment.setText(null);
                mEditComment.setHint("写评论...");
                CommonUtility.UIUtility.hideKeyboard(mEditComment);
                mRadioGroupTab.check(R.id.mRadioComment);
                changeCommentCount(true, bibi);
                break;
            case R.id.request_6:
                CommonUtility.UIUtility.toast(activity, "删除成功");
                changeCommentCount(false, (BiBi) event.getObject());
                break;
            // The reply to the share reward made in onResult.
            case R.id.request_7:
                EventBus.getDefault().post(new EventTypeUpdateScore());
                break;
        }
    }

    private void changeCommentCount(boolean isAdd, BiBi bibi) {
        // Adds or subtracts one, e.g. 3 comments become 4 after a send and 2 after a delete.
        mCommentCount += isAdd ? 1 : -1;
        mKnowledgeInfo.commentCount = String.valueOf(mCommentCount);
        showCommentCount();
        // EventAddOrRemoveComment carries the comment itself, while EventTypeArticle carries the
        // new total.
        EventBus.getDefault().post(new EventAddOrRemoveComment(isAdd, bibi));
        EventBus.getDefault().post(new EventTypeArticle(EventTypeArticle.ArticleEventType.BIBI, mAid, mCommentCount));
    }

    /** A page asked for another article (alnedex://articles/&lt;id&gt;): it replaces this one. */
    public void onEvent(EventRefreshLoadUrl event) {
        // The event's value is used as the article id; its record comes back as request_1, where a
        // different articleUrl rebuilds both tabs.
        fetchArticle(event.getmUrl());
    }

    /**
     * The share tag is not used here.
     */
    @Override
    public void getShareTag(String tag) {
    }

    /** A shared article earns points. */
    @Override
    public void onResult(com.umeng.socialize.bean.SHARE_MEDIA platform) {
        // Sent after every share result this method gets; on success, request_7 posts
        // EventTypeUpdateScore.
        mRequestInterceptor.request(activity, "/weitang/credits/patients/promotions/share_article", NetUtility.getJSONPostMap(),
                this, R.id.request_7, false);
    }
}
