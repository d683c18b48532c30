/*
 * Shows one knowledge article in the base web view and lets a logged-in user like it, bookmark or
 * unbookmark it, open its comments and share it. The screen is started with either a full
 * mKnowledgeInfo, which is rendered at once, or only mAid with mExtraType set, in which case the
 * content arrives with the detail response. initView sends the detail request and a read-count
 * request, and each user action sends its own request. The request's tag, request_1 to request_5,
 * routes the response in onSuccess, which updates the local isZan and isFav flags, counters and
 * icons and posts EventTypeArticle events on EventBus. onClick's login check applies to the three
 * button ids that initView registers with putFilterKey.
 */
package com.evdetec.patient.article.activity;

import android.annotation.SuppressLint;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;

import com.evdetec.patient.MainActivity_;
import com.evdetec.patient.R;
import com.evdetec.patient.application.WApplication;
import com.evdetec.patient.article.event.EventTypeArticle;
import com.evdetec.patient.utility.PatientUtility;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeEntity;
import com.alnedex.common.event.EventTypeRequest;
import com.alnedex.common.utility.CommonUtility;
import com.alnedex.pd.activity.WebViewBaseActivity;
import com.alnedex.pd.entity.KnowledgeInfo;
import com.alnedex.pd.receiver.event.EventTypeUpdateScore;
import com.alnedex.report.ActionInfo;
import com.alnedex.share.callback.ShareCallBack;
import com.alnedex.share.commons.ShareData;
import com.alnedex.share.widget.AlnedexCustomShareBoard;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.App;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.json.JSONObject;

@SuppressLint("JavascriptInterface")
@EActivity
public class ArticleDetailActivity extends WebViewBaseActivity implements ShareCallBack, AlnedexCustomShareBoard.ShareOnClickListener {
    @Extra
    public String mAid;
    @Extra
    public KnowledgeInfo mKnowledgeInfo;
    @App
    public WApplication mApplication;
    @Extra
    public int mDataTag;
    @Extra
    public boolean mExtraType;      //表示是不是文章收藏或者通知跳转
    @Extra
    public String mEntryType;

    /**
     * Local copies of the liked and bookmarked state. initData takes them from mKnowledgeInfo, and
     * the request_3 and request_4 responses change them without reloading the article.
     */
    private boolean isZan, isFav;
    /**
     * One report object is reused for every report, and each report overwrites action_code and
     * param1. param2 is set only when mEntryType is present, so it can carry over into later
     * reports.
     */
    ActionInfo mActionInfo = new ActionInfo();

    @Click({R.id.image_operation, R.id.linear_zan, R.id.linear_bibi})
    @Override
    public void onClick(View v) {
        super.onClick(v);
        // When the login check reports that no user is logged in, only a click report with code 14
        // is saved and none of the actions run.
        boolean isNotLogin = mApplication.doFilterLogin(activity, v.getId());
        if (isNotLogin) {
            mActionInfo.action_code = 14;
            mActionInfo.param1 = "article";
            WApplication.mReport.saveOnClick(this, mActionInfo);
        } else {
            switch (v.getId()) {
                case R.id.image_operation:
                    markFav();
                    break;
                case R.id.linear_zan:
                    markLike();
                    break;
                case R.id.linear_bibi:
                    BiBiActivity_.intent(activity).mKnowledgeId(mAid).start();
                    break;
            }
        }
    }

    @Click({R.id.linear_share})
    public void shareClick(View v) {
        switch (v.getId()) {
            case R.id.linear_share:
                // Sharing does nothing until article data with a URL exists, for example while an
                // mExtraType entry is still waiting for its detail response.
                if (CommonUtility.Utility.isNull(mKnowledgeInfo) || CommonUtility.Utility.isNull(mKnowledgeInfo.articleUrl)) return;

                AlnedexCustomShareBoard shareBoard = new AlnedexCustomShareBoard(activity, mApplication.getShareConfig());
                shareBoard.setShareOnClickListener(this);

                String article_url;
                // The user id, or x when logged out, is appended with "&", so articleUrl is
                // expected to already carry a query string.
                if (mUserUtility.isLogin()) {
                    article_url = new StringBuilder(mKnowledgeInfo.articleUrl.trim()).append("&suid=").append(mPatient.getUserIdStr()).toString();
                } else {
                    article_url = new StringBuilder(mKnowledgeInfo.articleUrl.trim()).append("&suid=x").toString();
                }

                Log.e("mark", "mData.article_url:" + article_url);
                String title = mKnowledgeInfo.title;
                String excerpt = mKnowledgeInfo.excerpt;
                String pic_url = mKnowledgeInfo.picUrlSmall;
                // The small picture is preferred, and the full picture is used only when the small
                // one is missing.
                if (CommonUtility.Utility.isNull(pic_url) && !CommonUtility.Utility.isNull(mKnowledgeInfo.picUrl)) {
                    pic_url = mKnowledgeInfo.picUrl;
                }
                ShareData shareData = new ShareData(title, excerpt, R.drawable.ic_launcher, pic_url, article_url);
                shareBoard.setShareContent(shareData);
                shareBoard.setShareCallBack(this);
                shareBoard.showAtLocation(getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
                break;
        }
    }

    @AfterViews
    public void initView() {
        super.init();
        Log.e("mark", "mAid:" + mAid + ";extraType:" + mExtraType);
        // With mExtraType set only the id is known, so nothing is rendered until request_1
        // returns. Otherwise the passed article supplies mAid and is rendered right away, and the
        // detail response later renders it again with fresh data.
        if (mExtraType) {
            Log.e("mark", "文章收藏或者通知跳转过来");
        } else {
            Log.e("mark", "学知识或者甜甜圈跳转过来");
            if (mKnowledgeInfo != null) {
                mAid = mKnowledgeInfo.id;
                //条目统计
                mActionInfo.action_code = 13;
                mActionInfo.param1 = new StringBuffer().append(mAid).append(",").append(mKnowledgeInfo.categoryId).append(",").append(mKnowledgeInfo.articleUrl).toString();
                if (!CommonUtility.Utility.isNull(mEntryType)) {
                    mActionInfo.param2 = mEntryType;
                }
                WApplication.mReport.saveOnClick(this, mActionInfo);
                initData();
            }
        }
        // Both requests send mAid, so in the non-extra path it has to be taken from mKnowledgeInfo
        // before this point.
        initArticleDetail();
        addReadCount();
        // These ids are the ones onClick passes to doFilterLogin.
        mApplication.putFilterKey(activity, R.id.image_operation);
        mApplication.putFilterKey(activity, R.id.linear_zan);
        mApplication.putFilterKey(activity, R.id.linear_bibi);
    }


    private void initArticleDetail() {
        HashMap<String, Object> params = CommonUtility.Utility.getJSONGetMap();
        params.put("knowledgeId", mAid);
        mRequestInterceptor.request(activity, "/weitang/knowledge/detail", params, this, R.id.request_1, true);
    }

    @Override
    public void onSuccess(EventTypeRequest event) {
        JSONObject jsonObject = event.getData();
        switch (event.getTag()) {
            case R.id.request_1:
                // A missing body or a missing domain object closes the screen with a toast. The
                // break keeps execution from reaching initData with no article.
                if (jsonObject == null) {
                    CommonUtility.UIUtility.toast(activity, "未找到指定的文章数据!!");
                    finish();
                    break;
                }
                JSONObject articleJSONObject = jsonObject.optJSONObject("domain");
                if (articleJSONObject == null) {
                    CommonUtility.UIUtility.toast(activity, "未找到指定的文章数据!!");
                    finish();
                    break;
                }
                mKnowledgeInfo = CommonUtility.JSONObjectUtility.convertJSONObject2Obj(articleJSONObject, KnowledgeInfo.class);
                // A screen started with only an id reports its view here, once the article is
                // known, with an empty category field.
                if (mExtraType && mKnowledgeInfo != null) {
                    mAid = mKnowledgeInfo.id;
                    //条目统计
                    mActionInfo.action_code = 13;
                    mActionInfo.param1 = new StringBuffer().append(mAid).append(",").append("").append(",").append(mKnowledgeInfo.articleUrl).toString();
                    WApplication.mReport.saveOnClick(this, mActionInfo);
                }

                initData();
                break;

            case R.id.request_2:
                int count;
                // In the mExtraType path the read request may return before the detail request,
                // and without article data nothing is posted. The count sent is the locally known
                // count plus one, so "41" gives 42 and an empty count gives 1.
                if (mKnowledgeInfo == null) break;
                if (!CommonUtility.Utility.isNull(mKnowledgeInfo.readCount)) {
                    count = Integer.parseInt(mKnowledgeInfo.readCount) + 1;
                } else {
                    count = 1;
                }
                EventBus.getDefault().post(new EventTypeArticle(EventTypeArticle.ArticleEventType.READ, mAid, count));
                break;

            case R.id.request_3:
                int appreciateCount;
                // The like count is raised locally instead of being read from the response: "12"
                // becomes 13, an empty count becomes 1, and the new number replaces the
                // placeholder text.
                if (!CommonUtility.Utility.isNull(mKnowledgeInfo.appreciateCount)) {
                    appreciateCount = Integer.parseInt(mKnowledgeInfo.appreciateCount) + 1;

                } else {
                    appreciateCount = 1;
                }
                mKnowledgeInfo.appreciateCount = "" + appreciateCount;
                mTextZan.setText(String.valueOf(appreciateCount));
                mImageZan.setImageResource(R.drawable.icon_webview_good_checked);
                isZan = true;

                EventBus.getDefault().post(new EventTypeArticle(EventTypeArticle.ArticleEventType.ZAN, mAid, appreciateCount));
                break;

            case R.id.request_4:
                // markFav sent a delete when the article was bookmarked and a post otherwise, so a
                // successful response simply flips the flag and the icon.
                isFav = !isFav;
                CommonUtility.UIUtility.toast(activity, isFav ? "文章收藏成功!" : "取消收藏成功");
                mImageOperation.setImageResource(isFav ? R.drawable.icon_webview_favour : R.drawable.icon_webview_unfavour);

                EventBus.getDefault().post(new EventTypeArticle(EventTypeArticle.ArticleEventType.FAV, mAid, isFav));
                break;

            case R.id.request_5:
                // After the share-credit request succeeds, an EventTypeUpdateScore event with no
                // data is posted.
                EventBus.getDefault().post(new EventTypeUpdateScore());
                break;

        }
    }


    private void addReadCount() {
        HashMap<String, Object> params = CommonUtility.Utility.getJSONPostMap();
        params.put("knowledgeId", mAid);
        mRequestInterceptor.request(activity, "/weitang/knowledge/add/read/count", params, this, R.id.request_2, false);
    }

    private void initData() {
        // Requires a non-null mKnowledgeInfo, which both callers ensure before calling.
        isZan = mKnowledgeInfo.isAppreciated;
        if (isZan) mImageZan.setImageResource(R.drawable.icon_webview_good_checked);

        isFav = mKnowledgeInfo.isBookmarked;
        if (isFav) {
        mImageOperation.setImageResource(R.drawable.icon_webview_favour);
        }else{
            mImageOperation.setImageResource(R.drawable.icon_webview_unfavour);
        }

        String appreciate_count = mKnowledgeInfo.appreciateCount;
        // A null, empty or "0" count shows a prompt text instead of a number, for both likes and
        // comments.
        mTextZan.setText(TextUtils.isEmpty(appreciate_count) || "0".equals(appreciate_count) ? "赞一个" : appreciate_count);
        String comment_count = mKnowledgeInfo.commentCount;
        mTextBiBi.setText(TextUtils.isEmpty(comment_count) || "0".equals(comment_count) ? "哔哔一下" : comment_count);

        String article_url = mKnowledgeInfo.articleUrl;
        // The article page is loaded last, after the icons and counters have been set.
        mWebView.loadUrl(article_url);

    }

    private void backOperate() {
        MainActivity_.intent(activity).mIndexID(R.id.radiobtn_donut).start();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first back key event closes the screen. Repeated events while the key is held
        // go to the default handling.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0)) {
            this.finish();
            return true;
        } else
            return super.onKeyDown(keyCode, event);
    }

    /**
     * Nothing is sent without a network connection, and a second like is refused locally with a
     * toast because isZan is already set.
     */
    protected void markLike() {
        if (mNetManager.checkNetworkAndShowWhenUnAvailable()) {
            if (isZan) {
                CommonUtility.UIUtility.toast(this, R.string.already_zan);
            } else {
                zan();
            }
        }
    }

    public void zan() {
        HashMap<String, Object> params = CommonUtility.Utility.getJSONPostMap();
        params.put("knowledgeId", mAid);
        mRequestInterceptor.request(activity, "/weitang/knowledge/add/appreciate", params, this, R.id.request_3, true);
    }

    private void markFav() {
        if (mNetManager.checkNetworkAndShowWhenUnAvailable()) {
            //该状态取反操作
            String url;
            // The path is the same in both states. Only the params map differs: a delete map
            // removes the bookmark and a post map adds it.
            if (isFav) {
                url = "/weitang/knowledge/bookmark";
            } else {
                url = "/weitang/knowledge/bookmark";
            }
            HashMap<String, Object> params;
            if (isFav) {
                params = CommonUtility.Utility.getJSONDeleteMap();
            } else {
                params = CommonUtility.Utility.getJSONPostMap();
            }
            List<String> articleIds = new ArrayList<>();
            articleIds.add(mAid);
            // The id is sent as a one-element list under articleId.
            params.put("articleId", articleIds);
            mRequestInterceptor.request(activity, url, params, this, R.id.request_4, true);
        }
    }

    @Override
    public void onShareStart() {

    }

    @Override
    public void onComplete(SHARE_MEDIA platform, int eCode, SocializeEntity entity) {
        // The credit request is sent whenever a share completes, whatever the platform or eCode,
        // and its response is routed to request_5.
        HashMap<String, Object> params = CommonUtility.Utility.getJSONPostMap();
        mRequestInterceptor.request(activity, "/weitang/credits/patients/promotions/share_article", params, this, R.id.request_5);
    }

    @Override
    public void getShareTag(String tag) {

    }

    public void onEvent(EventTypeArticle eventTypeArticle) {
        // Only BIBI events are handled, by setting the comment counter to the event's value. Other
        // event types are ignored.
        switch (eventTypeArticle.actionType) {
            case BIBI:
                mTextBiBi.setText(String.valueOf(eventTypeArticle.value));
                break;
        }
    }

    @Override
    public boolean parseUrl(String url) {
        // Links from the web view are passed to PatientUtility.WebUtility.go2SpecActivity, and its
        // result is returned unchanged.
        return PatientUtility.WebUtility.go2SpecActivity(activity, url);
    }
}
