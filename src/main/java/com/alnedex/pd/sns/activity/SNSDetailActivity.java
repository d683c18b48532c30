/*
 * Loads one post's detail once the views are ready and keeps it in mTrend, while the base list
 * class pages through the post's comments below a header view. Until that detail arrives, mTrend
 * stays null and every tap in onClick is ignored. Each action is a request whose answer comes back
 * to onSuccess under its own tag: request_1 for the detail, request_2 for delete, request_3 for
 * like and request_4 for a new comment. Likes and comments change mTrend locally and redraw the
 * header through showTrend instead of fetching the post again.
 */
package com.alnedex.pd.sns.activity;

import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.alnedex.common.activity.BasePullRefreshRecyclerViewActivity;
import com.alnedex.common.adapter.TRecyclerAdapter;
import com.alnedex.common.event.EventTypeRequest;
import com.alnedex.common.manager.net.NetUtility;
import com.alnedex.common.manager.net.config.Params;
import com.alnedex.common.utility.CommonUtility;
import com.alnedex.common.widget.image.ImageLoaderView;
import com.alnedex.pd.R;
import com.alnedex.pd.sns.adapter.SNSTrendAdapter;
import com.alnedex.pd.sns.entity.SNSComment;
import com.alnedex.pd.sns.entity.SNSTrend;
import com.alnedex.pd.sns.event.SNSOperateEvent;
import com.alnedex.pd.user.utility.UserUtility;

import de.greenrobot.event.EventBus;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.ViewById;
import org.joda.time.DateTime;

/**
 * A community post (mTrendId, from /weitang/bbs/trends/detail) above its comments
 * (/weitang/bbs/trends/comments), with a bar to like it and to comment. The writer's avatar opens
 * their page; the writer may delete the post (the title bar's "删除").
 */
@EActivity
public class SNSDetailActivity extends BasePullRefreshRecyclerViewActivity<SNSComment> {

    /**
     * Read from the intent; every request here sends it as trendId, so the detail, the comment
     * list and each action all name the same post.
     */
    @Extra
    long mTrendId;

    @Bean
    UserUtility mUserUtility;

    @ViewById
    EditText mEditComment;
    @ViewById
    TextView mTextPraise;

    /**
     * Inflated by initHeaderView from the same layout as a row of the post list, so
     * SNSTrendAdapter.showTrend can fill it.
     */
    private View mHeaderView;
    /**
     * Null until the detail request answers with a domain that converts; the guard in onClick
     * depends on this.
     */
    private SNSTrend mTrend;

    @Override
    public void setContentView(int layoutResID) {
        // The given layout id is ignored: whatever a caller passes, the detail layout is set.
        super.setContentView(R.layout.activity_pd_sns_detail);
    }

    @AfterViews
    void initView() {
        // initData has to run first, because mHeaderView is assigned only in initHeaderView and
        // the avatar lookup below dereferences it.
        initData();
        initActionBar();
        mActionBar.setNavTitle("动态详情");
        // The like and send ids are registered here, and onClick later passes each clicked id to
        // doFilterLogin before acting.
        mApplication.putFilterKey(activity, R.id.mTextPraise);
        mApplication.putFilterKey(activity, R.id.mTextSend);
        // The avatar is not in the @Click list, so it reaches onClick only through this listener.
        mHeaderView.findViewById(R.id.mImageAvatar).setOnClickListener(this);
        // The post itself is fetched only here; its answer, tagged request_1, fills mTrend in
        // onSuccess.
        mRequestInterceptor.request(activity, "/weitang/bbs/trends/detail", NetUtility.getJSONGetMap().params("trendId", mTrendId),
                this, R.id.request_1, false);
    }

    @Override
    public String initUrl() {
        // Comments are paged from this address, with the same trendId that initParams supplies.
        return "/weitang/bbs/trends/comments";
    }

    @Override
    public Params initParams() {
        return NetUtility.getJSONGetMap().params("trendId", mTrendId);
    }

    @Override
    public View initHeaderView() {
        mHeaderView = CommonUtility.UIUtility.inflate(activity, R.layout.item_pd_sns_trend);
        return mHeaderView;
    }

    @Override
    public TRecyclerAdapter<SNSComment> initAdapter() {
        return new CommentAdapter();
    }

    /**
     * Redraws the whole header from mTrend after each change, and the like label follows
     * isPraised. The delete button is only ever shown, never hidden, and only when the post's
     * userId equals the signed-in user's id.
     */
    private void showTrend() {
        SNSTrendAdapter.showTrend(mHeaderView, mTrend);
        mTextPraise.setText(mTrend.isPraised ? "已赞" : "赞");
        if (mTrend.userId == mUserUtility.getUserEntity().getUserId()) {
            mActionBar.setTextNavRight("删除");
        }
    }

    @Click({R.id.mTextPraise, R.id.mTextSend})
    @Override
    public void onClick(View v) {
        super.onClick(v);
        // super.onClick runs before this guard, so the base class still sees every click. Taps
        // return early until the detail has loaded, and whenever doFilterLogin returns true.
        if (mTrend == null || mApplication.doFilterLogin(activity, v.getId())) {
            return;
        }
        switch (v.getId()) {
            // Deleting sends request_2; the page closes only when its answer arrives.
            case R.id.ll_nav_right:
                mRequestInterceptor.request(activity, "/weitang/bbs/trends/delete", NetUtility.getJSONPostMap().params("trendId", mTrendId),
                        this, R.id.request_2, true);
                break;
            case R.id.mImageAvatar:
                SNSPersonalPageActivity_.intent(activity).mPassiveId(mTrend.userId).start();
                break;
            case R.id.mTextPraise:
                // A like is sent once at most: a post already liked ignores the tap, and no
                // request here removes a like.
                if (!mTrend.isPraised) {
                    mRequestInterceptor.request(activity, "/weitang/bbs/trends/praise", NetUtility.getJSONPostMap().params("trendId", mTrendId),
                            this, R.id.request_3, true);
                }
                break;
            case R.id.mTextSend:
                String content = CommonUtility.UIUtility.getText(mEditComment);
                // Empty input, such as nothing typed, shows a prompt instead of sending anything.
                if (TextUtils.isEmpty(content)) {
                    CommonUtility.UIUtility.toast(activity, "说点什么吧");
                } else {
                    mRequestInterceptor.request(activity, "/weitang/bbs/trends/comment/add",
                            NetUtility.getJSONPostMap().params("trendId", mTrendId).params("content", content), this, R.id.request_4, true);
                }
                break;
        }
    }

    @Override
    public void onSuccess(EventTypeRequest event) {
        super.onSuccess(event);
        switch (event.getTag()) {
            case R.id.request_1:
                // If the domain does not convert, mTrend stays null, nothing is drawn and later
                // taps stay ignored.
                mTrend = CommonUtility.JSONObjectUtility.convertJSONObject2Obj(event.getData().optJSONObject("domain"), SNSTrend.class);
                if (mTrend != null) {
                    showTrend();
                }
                break;
            case R.id.request_2:
                CommonUtility.UIUtility.toast(activity, "已删除");
                // SNSTrendListActivity and SNSMainPageFragment handle this event with a refresh,
                // so their lists drop the deleted post.
                EventBus.getDefault().post(new SNSOperateEvent(SNSOperateEvent.OPERATE_DELETE));
                finish();
                break;
            case R.id.request_3:
                // The count is raised locally instead of refetched: a post with 4 likes now holds
                // 5 and shows as liked.
                mTrend.isPraised = true;
                mTrend.praiseCount++;
                showTrend();
                break;
            case R.id.request_4:
                SNSComment comment = CommonUtility.JSONObjectUtility.convertJSONObject2Obj(event.getData().optJSONObject("domain"), SNSComment.class);
                // The new comment goes in at index 0, the top of the list, without reloading the
                // pages; commentCount rises by one to match, so 2 becomes 3.
                mDataSource.add(0, comment);
                notifyAdapterDataChange();
                mTrend.commentCount++;
                showTrend();
                // The box is cleared and the keyboard hidden only after a successful send, so the
                // text stays if the send fails.
                mEditComment.setText(null);
                CommonUtility.UIUtility.hideKeyboard(mEditComment);
                break;
        }
    }

    /** The comments: avatar, name, when and what. */
    class CommentAdapter extends TRecyclerAdapter<SNSComment> {

        CommentAdapter() {
            super(activity, ViewHolderComment.class);
        }

        /**
         * Holds views found once per row in createViewAndMapHolder; populateItemView then only
         * fills them for each comment bound.
         */
        class ViewHolderComment extends TRecyclerAdapter<SNSComment>.ViewHolderObj {

            ImageLoaderView mImageAvatar;
            TextView mTextName;
            TextView mTextTime;
            TextView mTextContent;

            @Override
            protected void populateItemView(RecyclerView.ViewHolder holder, SNSComment comment, int position) {
                mImageAvatar.loadImage(comment.avatar, R.drawable.pd_view_user_avatar);
                mTextName.setText(comment.userName);
                // createTime is read as milliseconds since the epoch and shown in the device's
                // zone as month/day hour:minute, unlike the MM-dd form that posts use.
                mTextTime.setText(new DateTime(comment.createTime).toString("MM/dd HH:mm"));
                mTextContent.setText(comment.content);
            }

            @Override
            protected View createViewAndMapHolder(ViewGroup parent, int viewType) {
                View view = mInflater.inflate(R.layout.item_pd_article_comment, parent, false);
                mImageAvatar = (ImageLoaderView) view.findViewById(R.id.mImageAvatar);
                mTextName = (TextView) view.findViewById(R.id.mTextName);
                mTextTime = (TextView) view.findViewById(R.id.mTextTime);
                mTextContent = (TextView) view.findViewById(R.id.mTextContent);
                return view;
            }
        }
    }
}
