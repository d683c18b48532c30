/*
 * Lists recommended users from a plain GET request and lets each row follow its user directly.
 * follow() passes the Recommend itself along with the request, so the answer under request_1
 * carries back that exact item. onSuccess then removes it from the list and posts
 * SocialAttentionStatusEvent. A tap elsewhere on a row opens the user's page by id.
 */
package com.alnedex.pd.social.activity;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alnedex.common.activity.BasePullRefreshRecyclerViewActivity;
import com.alnedex.common.adapter.TRecyclerAdapter;
import com.alnedex.common.event.EventTypeRequest;
import com.alnedex.common.manager.net.NetUtility;
import com.alnedex.common.manager.net.config.Params;
import com.alnedex.common.widget.image.ImageLoaderView;
import com.alnedex.pd.R;
import com.alnedex.pd.sns.activity.SNSPersonalPageActivity_;
import com.alnedex.pd.social.entity.Recommend;
import com.alnedex.pd.social.event.SocialAttentionStatusEvent;

import de.greenrobot.event.EventBus;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;

/**
 * Fellow patients the community recommends (/weitang/bbs/users/recommend): avatar, name and why;
 * "关注" follows one (who then leaves the list), a tapped one opens their page.
 */
@EActivity
public class SocialRecommendActivity extends BasePullRefreshRecyclerViewActivity<Recommend> {

    @AfterViews
    void initView() {
        initData();
        initActionBar();
        mActionBar.setNavTitle("推荐糖友");
    }

    @Override
    public String initUrl() {
        return "/weitang/bbs/users/recommend";
    }

    @Override
    public Params initParams() {
        return NetUtility.getJSONGetMap();
    }

    @Override
    public int initPageSize() {
        return 0;
    }

    @Override
    public TRecyclerAdapter<Recommend> initAdapter() {
        return new RecommendAdapter();
    }

    @Override
    public void onListViewItemClick(Recommend recommend) {
        // getUserId goes into mPassiveId, which SNSPersonalPageActivity turns into text whatever
        // its type.
        SNSPersonalPageActivity_.intent(activity).mPassiveId(recommend.getUserId()).start();
    }

    private void follow(Recommend recommend) {
        // The recommend is handed to the interceptor so the answer can return it through
        // event.getObject().
        mRequestInterceptor.request(activity, recommend, "/weitang/bbs/follow/add",
                NetUtility.getJSONPostMap().params("passiveId", recommend.getUserId()), this, R.id.request_1, true, false);
    }

    @Override
    public void onSuccess(EventTypeRequest event) {
        super.onSuccess(event);
        if (event.getTag() == R.id.request_1) {
            // Removing by that object takes the followed user out of the list without a reload,
            // and the remaining rows move up.
            mDataSource.remove(event.getObject());
            notifyAdapterDataChange();
            // The same event SNSPersonalPageActivity posts after a follow change.
            EventBus.getDefault().post(new SocialAttentionStatusEvent());
        }
    }

    class RecommendAdapter extends TRecyclerAdapter<Recommend> {

        RecommendAdapter() {
            super(activity, ViewHolderRecommend.class);
        }

        /**
         * Views are found once per row in createViewAndMapHolder; populateItemView fills them for
         * whichever recommend the row now shows.
         */
        class ViewHolderRecommend extends TRecyclerAdapter<Recommend>.ViewHolderObj {

            ImageLoaderView mImageAvatar;
            TextView mTextName;
            TextView mTextReason;
            TextView mTextFollow;

            @Override
            protected void populateItemView(RecyclerView.ViewHolder holder, final Recommend recommend, int position) {
                mImageAvatar.loadImage(recommend.getAvatar(), R.drawable.pd_view_user_avatar);
                mTextName.setText(recommend.getName());
                mTextReason.setText(recommend.getRecommendReason());
                // A new listener replaces the old one on each bind, so a recycled row follows the
                // user it now shows; recommend is final so the anonymous listener can capture it.
                mTextFollow.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        follow(recommend);
                    }
                });
            }

            @Override
            protected View createViewAndMapHolder(ViewGroup parent, int viewType) {
                View view = mInflater.inflate(R.layout.item_pd_social_recommend, parent, false);
                mImageAvatar = (ImageLoaderView) view.findViewById(R.id.mImageAvatar);
                mTextName = (TextView) view.findViewById(R.id.mTextName);
                mTextReason = (TextView) view.findViewById(R.id.mTextReason);
                mTextFollow = (TextView) view.findViewById(R.id.mTextFollow);
                return view;
            }
        }
    }
}
