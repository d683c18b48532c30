/*
 * One row of a rank list. setRank fills the position, avatar, name, steps-and-earnings text and a
 * top-three flag. Tapping the row opens that user's personal page. The attention button sends a
 * follow or cancel request; on success it stores the returned status in mRank, restyles the button
 * and posts EventRankUserAttention so the rank list can reload. setRank must run before
 * showAttention or any click, because all of them read mRank.
 */
package com.evdetec.patient.activities.pedometer.view;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evdetec.patient.R;
import com.evdetec.patient.activities.pedometer.entity.Rank;
import com.evdetec.patient.activities.pedometer.event.EventRankUserAttention;
import com.evdetec.patient.application.WApplication;
import com.alnedex.common.handler.RequestHandler;
import com.alnedex.common.handler.callback.HandlerCallback;
import com.alnedex.common.manager.net.NetUtility;
import com.alnedex.common.manager.net.config.Params;
import com.alnedex.common.task.net.RequestInterceptor;
import com.alnedex.common.utility.CommonUtility;
import com.alnedex.common.widget.effect.button.EffectColorButton;
import com.alnedex.common.widget.image.ImageLoaderView;
import com.alnedex.pd.sns.activity.SNSPersonalPageActivity_;
import com.alnedex.pd.user.utility.UserUtility_;
import com.alnedex.report.ActionInfo;

import de.greenrobot.event.EventBus;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.ViewById;
import org.json.JSONObject;

/**
 * @类描述 好友排行榜
 */
@EViewGroup(R.layout.item_friends_rank)
public class FriendsRankView extends LinearLayout {

    @ViewById
    ImageView mImageFlag;
    @ViewById
    ImageLoaderView mImageLoaderAvatar;
    @ViewById
    TextView mTextRank;
    @ViewById
    TextView mTextFriendName;
    @ViewById
    TextView mTextRecord;
    @ViewById
    EffectColorButton mEffectBtnAttention;

    /**
     * Null until setRank is called. The row click, button click and showAttention all dereference
     * it.
     */
    private Rank mRank;

    @Bean
    RequestInterceptor mRequestInterceptor;

    public FriendsRankView(Context context) {
        super(context);
    }

    @AfterViews
    void afterViews() {
        /**
         * 查看对方主页点击事件
         */
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Uses the user id of whatever Rank was last given to setRank.
                SNSPersonalPageActivity_.intent(getContext()).mPassiveId(mRank.getUserId()).start();
            }
        });
    }

    @Click(R.id.mEffectBtnAttention)
    void onClick(View v){
        // -1 means not followed, so the click follows. Any other status, such as 1 (following) or
        // 2 (mutual), sends a cancel instead.
        if(mRank.getIsAttention() == -1){
            WApplication.mReport.saveOnClick(getContext(), new ActionInfo("10126", "1001", 183));
            addAttention(mRank.getUserId());
        }else {
            WApplication.mReport.saveOnClick(getContext(), new ActionInfo("10126", "1001", 300));
            deleteAttention(mRank.getUserId());
        }
    }

    public void setRank(Rank rank, int index) {
        this.mRank = rank;
        // The 1-based position is shown as plain text, for example 3 becomes "3".
        mTextRank.setText(CommonUtility.formatString(index, ""));
        mImageLoaderAvatar.loadImage(rank.getAvatar());
        mTextFriendName.setText(rank.getName());
        // Builds text such as steps followed by "步", three spaces, "累计", the formatted earnings
        // and "币".
        mTextRecord.setText(CommonUtility.formatString(rank.getSteps(), "步",
                "   累计", CommonUtility.Utility.formatDouble2String(rank.getEarnings()), "币"));
        // Called after the texts so the flag matches the same index.
        setRankIcon(index);
    }

    /**
     * Indexed 0 to 2 for ranks 1 to 3.
     */
    private int[] mFlagRes = {R.drawable.icon_rank_first, R.drawable.icon_rank_second,
            R.drawable.icon_rank_third};

    /**
     * 设置前三名排行图标
     */
    private void setRankIcon(int index) {
        // Ranks above 3 leave the flag as the layout set it. Index must be at least 1, because 0
        // would read position -1 and throw.
        if (index > 3)
            return;
        mImageFlag.setImageResource(mFlagRes[index - 1]);
    }

    public void showAttention() {
        // The button is made visible only for another user who is not yet followed. Otherwise its
        // visibility is left as the layout defines it, although its text and colours are still set
        // below.
        if (mRank.getUserId() != UserUtility_.getInstance_(getContext()).getUserEntity().getUserId() && mRank.getIsAttention() == -1) {
            mEffectBtnAttention.setVisibility(View.VISIBLE);
        }

        attentionStatus(mRank.getIsAttention());
    }

    private void addAttention(int passiveId) {
        Params params = NetUtility.getJSONPostMap();
        params.put("passiveId", passiveId);
        // The follow request carries only passiveId. The callback here handles success; the shown
        // code does nothing on failure.
        mRequestInterceptor.requestByHandler("/weitang/bbs/follow/add", params, false, true, new RequestHandler(getContext(), new HandlerCallback() {
            @Override
            public void onSuccess(Object object) {
                JSONObject jsonObject = (JSONObject) object;
                CommonUtility.UIUtility.toast(getContext(), "关注成功");
                // The new state comes from the server's domain.status rather than being assumed.
                // Following can therefore yield 1 or 2, for example 2 when the other user already
                // follows back.
                int status = jsonObject.optJSONObject("domain").optInt("status");
                mRank.setIsAttention(status);
                // Tells the rank list fragment that a follow changed; the friends list reloads on
                // it.
                EventBus.getDefault().post(new EventRankUserAttention());
                attentionStatus(status);
            }
        }));
    }

    private void deleteAttention(int passiveId) {
        Params params = NetUtility.getJSONPostMap();
        params.put("passiveId", passiveId);
        mRequestInterceptor.requestByHandler("/weitang/bbs/follow/cancel", params, false, true, new RequestHandler(getContext(), new HandlerCallback() {
            @Override
            public void onSuccess(Object object) {
                JSONObject jsonObject = (JSONObject) object;
                CommonUtility.UIUtility.toast(getContext(), "取消成功");
                // As with follow, the returned status (normally -1 after cancelling) becomes the
                // stored and displayed state.
                int status = jsonObject.optJSONObject("domain").optInt("status");
                mRank.setIsAttention(status);
                EventBus.getDefault().post(new EventRankUserAttention());
                attentionStatus(status);
            }
        }));
    }

    /**
     * Statuses other than -1, 1 and 2 leave the button text and colours unchanged.
     */
    private void attentionStatus(int status) {
        switch (status) {
            case -1:            //未关注状态
                mEffectBtnAttention.setText("+ 关注");
                setNormalColor();
                break;
            case 1:        //已关注状态
                mEffectBtnAttention.setText("已关注");
                setAttentionColor();
                break;
            case 2:        //互关状态
                mEffectBtnAttention.setText("互相关注");
                setAttentionColor();
                break;
        }
    }

    void setAttentionColor() {
        // The same grey fills both background entries, and the text pair is white and grey,
        // marking a followed state.
        mEffectBtnAttention.setBgColor(new int[]{getResources().getColor(R.color.c_a7a7a7), getResources().getColor(R.color.c_a7a7a7)});
        mEffectBtnAttention.setCustomTextColor(new int[]{Color.WHITE, getResources().getColor(R.color.c_a7a7a7)});
    }

    void setNormalColor() {
        // Same two-entry layout as setAttentionColor, but in the theme colour for the not-followed
        // state.
        mEffectBtnAttention.setBgColor(new int[]{getResources().getColor(R.color.theme_color), getResources().getColor(R.color.theme_color)});
        mEffectBtnAttention.setCustomTextColor(new int[]{Color.WHITE, getResources().getColor(R.color.theme_color)});
    }
}
