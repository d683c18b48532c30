/*
 * Shows one of two rank lists, friends or earnings, chosen by the RANK_TYPE argument. afterViews
 * reads that type and requests the matching list. onSuccess then rebuilds the container with one
 * FriendsRankView per entry, numbered from 1, hides the progress bar and tells the optional
 * listener which type finished. Event handlers request the list again when follow status changes:
 * SocialAttentionStatusEvent reloads either type, while EventRankUserAttention reloads only the
 * friends list.
 */
package com.evdetec.patient.activities.pedometer.fragment;

import android.graphics.Paint;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evdetec.patient.R;
import com.evdetec.patient.WBaseFragment;
import com.evdetec.patient.activities.pedometer.entity.Rank;
import com.evdetec.patient.activities.pedometer.event.EventRankUserAttention;
import com.evdetec.patient.activities.pedometer.view.FriendsRankView;
import com.evdetec.patient.activities.pedometer.view.FriendsRankView_;
import com.evdetec.patient.application.WApplication;
import com.alnedex.common.event.EventTypeRequest;
import com.alnedex.common.manager.net.NetUtility;
import com.alnedex.common.manager.net.config.Params;
import com.alnedex.common.utility.CommonUtility;
import com.alnedex.pd.activity.WebViewHelpActivity;
import com.alnedex.pd.social.event.SocialAttentionStatusEvent;
import com.alnedex.report.ActionInfo;

import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;

/**
 * 排行榜
 */
@EFragment(R.layout.fragment_lucky_pedometer_ranklist)
public class LuckyPedometerRankListFragment extends WBaseFragment {

    @ViewById
    ViewGroup mLayoutRankListContainer;

    @ViewById
    View load_progressbar;

    @ViewById
    TextView mTextActivityDetail;

    public final static String RANK_TYPE = "RANK_TYPE";
    public final static int RANK_FRIENDS = 0;
    public final static int RANK_GET_MONEY = 1;

    /**
     * Set from the arguments in afterViews. It decides the request path, whether rows show the
     * follow button, and which events trigger a reload.
     */
    private int mCurrentRankType = RANK_FRIENDS;

    private OnRankListLoadCompleteListener mListener;

    @AfterViews
    void afterViews() {
        mTextActivityDetail.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
        // Arguments must be set before the views are bound. Bundle.getInt returns 0 for a missing
        // key, so a bundle without RANK_TYPE shows the friends list.
        mCurrentRankType = getArguments().getInt(RANK_TYPE);
        getRankList();
    }

    void getRankList() {
        // Without a network nothing is requested. The progress bar stays visible, the old rows
        // stay, and the listener is not called.
        if (!mNetManager.checkNetwork()) {
            return;
        }
        // Any type other than RANK_FRIENDS, not only RANK_GET_MONEY, selects the earnings path.
        String url = mCurrentRankType == RANK_FRIENDS ? "/weitang/steps_exchange/friend_rank" :
                "/weitang/steps_exchange/earning_rank";
        Params params = NetUtility.getJSONGetMap();
        // The tag R.id.request_1 is what onSuccess switches on to recognise this response.
        mRequestInterceptor.request(activity, url, params,
                this, R.id.request_1, false);
    }

    @Override
    public void onSuccess(EventTypeRequest event) {
        super.onSuccess(event);

        switch (event.getTag()) {
            case R.id.request_1:
                // Clearing first makes each reload replace the rows instead of appending a second
                // copy.
                mLayoutRankListContainer.removeAllViews();
                // Each element of the response's itemList array becomes one Rank, in server order,
                // which is also the displayed order.
                List<Rank> rankList = CommonUtility.JSONObjectUtility.convertJSONArray2Array(
                        event.getData().optJSONArray("itemList"), Rank.class);
                for (int i = 0; i < rankList.size(); i++) {
                    FriendsRankView rankView = FriendsRankView_.build(activity);
                    Rank rank = rankList.get(i);
                    // Positions are passed 1-based, so the first entry shows rank 1 and gets the
                    // first-place flag in FriendsRankView.
                    rankView.setRank(rank, i+1);
                    if (mCurrentRankType == RANK_GET_MONEY) {   //只有金主排行榜显示关注，好友排行榜不显示
                        rankView.showAttention();
                    }
                    mLayoutRankListContainer.addView(rankView);
                }

                load_progressbar.setVisibility(View.GONE);

                // The listener is optional. It receives the type so a host holding both lists can
                // tell which one completed.
                if (!CommonUtility.Utility.isNull(mListener)) {
                    mListener.onComplete(mCurrentRankType);
                }
                break;
            default:
                break;
        }
    }

    @Click({R.id.mBtnInvite, R.id.mTextActivityDetail})
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.mBtnInvite:
                WApplication.mReport.saveOnClick(activity, new ActionInfo("10126", "1001", 299));
                String state = mApplication.getBuildType();
                // An empty build type or "release" opens the production QR-code page; any other
                // value opens the staging page.
                if (TextUtils.isEmpty(state) || state.equals("release")) {
                    WebViewHelpActivity.go2Page(activity, "我的二维码", "http://www.app-host.example/m/help/redirect.php?code=myqrcode");
                } else {
                    WebViewHelpActivity.go2Page(activity, "我的二维码", "http://stage.app-host.example/webapp/base/index.php#forum/myqrcode");
                }
                break;
            case R.id.mTextActivityDetail:
                WebViewHelpActivity.go2Page(activity, "活动说明", "http://www.app-host.example/webapp/base/index.php#walk/provision");
                break;
        }
    }

    /**
     * Returns 0 before the views are bound; otherwise it counts the rows added by the last
     * successful load.
     */
    public int getDataCount() {
        return mLayoutRankListContainer == null ? 0 : mLayoutRankListContainer.getChildCount();
    }

    public void onEventMainThread(SocialAttentionStatusEvent event) {
        getRankList();
    }

    public void onEventMainThread(EventRankUserAttention event){
        // 0 is RANK_FRIENDS. FriendsRankView posts this event after a follow or unfollow succeeds,
        // and only the friends list reloads, because the row that changed already shows its new
        // status.
        if(mCurrentRankType == 0)
        getRankList();
    }

    /**
     * Returns this so it can be chained onto creation. It must be set before the response arrives,
     * or that completion is not reported.
     */
    public LuckyPedometerRankListFragment setOnRankListLoadComplete(OnRankListLoadCompleteListener listener) {
        mListener = listener;
        return this;
    }

    public interface OnRankListLoadCompleteListener {
       public void onComplete(int currentRankType);
    }
}
