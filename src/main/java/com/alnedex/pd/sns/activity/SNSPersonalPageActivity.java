/*
 * Shows one user's page: a detail request made once the views exist fills the header, and the
 * inherited post list is narrowed to the same user. Every request keys on userId(), the text form
 * of mPassiveId. isFollowed holds the last known follow state and picks which follow request a tap
 * on mTextFollow sends. Each answer redraws the button through showFollow.
 */
package com.alnedex.pd.sns.activity;

import android.view.View;
import android.widget.TextView;

import com.alnedex.common.event.EventTypeRequest;
import com.alnedex.common.manager.net.NetUtility;
import com.alnedex.common.manager.net.config.Params;
import com.alnedex.common.utility.CommonUtility;
import com.alnedex.common.widget.image.ImageLoaderView;
import com.alnedex.pd.R;
import com.alnedex.pd.social.event.SocialAttentionStatusEvent;
import com.alnedex.pd.user.utility.UserUtility;

import de.greenrobot.event.EventBus;

import java.io.Serializable;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.json.JSONObject;

/**
 * A user's page in the community (mPassiveId: the user's id, as a number or its text), from
 * /weitang/bbs/users/detail: avatar, name, how many posts, follows and followers, and a button to
 * follow them or stop (not on one's own page); their posts below.
 */
@EActivity
public class SNSPersonalPageActivity extends SNSTrendListActivity {

    /**
     * Serializable so callers may pass the id as a number or as text; userId() turns either into
     * the same string, so 42 and "42" both give "42".
     */
    @Extra
    Serializable mPassiveId;

    @Bean
    UserUtility mUserUtility;

    private View mHeaderView;
    private TextView mTextFollow;
    /**
     * Starts false, so a tap made before the detail answers sends follow/add.
     */
    private boolean isFollowed;

    @AfterViews
    void initView() {
        initData();
        initActionBar();
        mActionBar.setNavTitle("个人主页");
        // mHeaderView is set only by initHeaderView, so this relies on initData having inflated
        // the header first.
        mTextFollow = (TextView) mHeaderView.findViewById(R.id.mTextFollow);
        // The own-page check compares text forms, which is why both ids pass through
        // String.valueOf.
        boolean isMe = userId().equals(String.valueOf(mUserUtility.getUserEntity().getUserId()));
        mTextFollow.setVisibility(isMe ? View.GONE : View.VISIBLE);
        mTextFollow.setOnClickListener(this);
        mRequestInterceptor.request(activity, "/weitang/bbs/users/detail", NetUtility.getJSONGetMap().params("userId", userId()),
                this, R.id.request_1, false);
    }

    private String userId() {
        return String.valueOf(mPassiveId);
    }

    @Override
    public Params initParams() {
        return NetUtility.getJSONGetMap().params("userId", userId());
    }

    @Override
    public View initHeaderView() {
        mHeaderView = CommonUtility.UIUtility.inflate(activity, R.layout.view_pd_sns_personal_header);
        return mHeaderView;
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (v.getId() == R.id.mTextFollow) {
            Params params = NetUtility.getJSONPostMap().params("passiveId", userId());
            // Follow and unfollow share request_2; the status in the answer, not the path that was
            // sent, decides the new state.
            mRequestInterceptor.request(activity, isFollowed ? "/weitang/bbs/follow/cancel" : "/weitang/bbs/follow/add",
                    params, this, R.id.request_2, true);
        }
    }

    @Override
    public void onSuccess(EventTypeRequest event) {
        super.onSuccess(event);
        // Both answers carry their payload under domain, so it is read once before the switch.
        JSONObject domain = event.getData().optJSONObject("domain");
        switch (event.getTag()) {
            case R.id.request_1:
                // The name serves as both the title and the header name. optString and optInt give
                // empty text or 0 for a missing key, so a missing count shows as 0. Counts appear
                // in the order posts, follows, followers.
                mActionBar.setNavTitle(domain.optString("name"));
                ((ImageLoaderView) mHeaderView.findViewById(R.id.mImageAvatar)).loadImage(domain.optString("avatar"), R.drawable.pd_view_user_avatar);
                ((TextView) mHeaderView.findViewById(R.id.mTextName)).setText(domain.optString("name"));
                ((TextView) mHeaderView.findViewById(R.id.mTextCounts)).setText(CommonUtility.formatString(
                        "动态 ", domain.optInt("trendCount"), "    关注 ", domain.optInt("followCount"), "    粉丝 ", domain.optInt("fansCount")));
                showFollow(domain.optBoolean("isFollowed"));
                break;
            case R.id.request_2:
                // The server answers the new follow status: above 0 while following.
                showFollow(domain.optInt("status") > 0);
                // Posted after each follow change; SocialRecommendActivity posts the same event
                // after a follow.
                EventBus.getDefault().post(new SocialAttentionStatusEvent());
                break;
        }
    }

    /**
     * The only place isFollowed changes, which keeps the flag and the button text in step.
     */
    private void showFollow(boolean followed) {
        isFollowed = followed;
        mTextFollow.setText(followed ? "已关注" : "+ 关注");
    }
}
