package com.evdetec.patient.fragment;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.evdetec.patient.MainActivity;
import com.evdetec.patient.R;
import com.evdetec.patient.application.WApplication;
import com.evdetec.patient.article.activity.ArticleNewMessageActivity_;
import com.evdetec.patient.donuts.adapter.DonutsCategoryAdapter;
import com.evdetec.patient.donuts.view.DonutsHeaderView;
import com.evdetec.patient.donuts.view.DonutsHeaderView_;
import com.alnedex.common.adapter.TAdapter;
import com.alnedex.common.fragment.BasePullRefreshListViewFragment;
import com.alnedex.common.utility.CommonUtility;
import com.alnedex.common.widget.pullrefresh.PullToRefreshBase;
import com.alnedex.pd.entity.KnowledgeType;
import com.alnedex.report.ActionInfo;

import java.util.HashMap;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EFragment;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Donuts tab listing knowledge categories under a header view. The right nav holds a message icon
 * with an unread count.
 */
@EFragment(R.layout.activity_common_pull_listview)
public class SweetFragment extends BasePullRefreshListViewFragment<KnowledgeType> {

    public static final String PARAM_KNOWLEDGE_NEW_MESSAGE = "PARAM_KNOWLEDGE_NEW_MESSAGE";

    View mLayoutNewMessage;
    DonutsHeaderView mDonutsHeaderView;

    private ImageView mImageNewMessage;
    private TextView mTextUnReadCount;

    @Override
    @AfterViews
    public void initData() {
        initActionBar();
        mActionBar.setNavTitle("甜甜圈");
        mActionBar.hideNavLeft();
        // The message icon is inflated and added to the right nav before super.initData runs.
        mLayoutNewMessage = CommonUtility.UIUtility.inflate(activity, R.layout.include_new_message_icon);

        mImageNewMessage = (ImageView)mLayoutNewMessage.findViewById(R.id.image_new_message);
        mTextUnReadCount = (TextView)mLayoutNewMessage.findViewById(R.id.effectBtn_unread);

        ViewGroup mLayoutNavRight = (ViewGroup)mActionBar.getNavRightLayout();
        mLayoutNavRight.setVisibility(View.VISIBLE);
        mLayoutNavRight.addView(mLayoutNewMessage);

        super.initData();
        // The list background is set only after super.initData.
        mPullRefreshListView.getRefreshableView().setBackgroundColor(getResources().getColor(
                R.color.c_f0f0f0));
        // The argument is an optional JSON string. If it cannot be parsed, the error is only
        // logged and the icon keeps its default look.
        String knowledgeData = getArguments().getString(PARAM_KNOWLEDGE_NEW_MESSAGE);
        if(!CommonUtility.Utility.isNull(knowledgeData)) {
            try {
                setNewMessage(new JSONObject(knowledgeData));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public HashMap<String, Object> initParams() {
        HashMap<String, Object> params = CommonUtility.Utility.getJSONCacheGetMap(fragment);
        // Requests category type 2.
        params.put("type", 2);
        return params;
    }

    @Override
    public String initUrl() {
        return "/weitang/knowledge/categories/list";
    }

    @Override
    public TAdapter<KnowledgeType> initAdapter() {
        return new DonutsCategoryAdapter(activity);
    }

    @Override
    public View initHeaderView() {
        mDonutsHeaderView = DonutsHeaderView_.build(activity);
        return mDonutsHeaderView;
    }

    @Override
    public void initListViewOperate() {
        // Scroll-to-load is off, so only pull-down refresh reloads the list.
        mPullRefreshListView.setScrollLoadEnabled(false);
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
        super.onPullDownToRefresh(refreshView);
        // The header view is refreshed together with the list.
        mDonutsHeaderView.getData();
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.ll_nav_right:
                WApplication.mReport.saveOnClick(activity, new ActionInfo(51));
                // The unread badge is cleared, and MainActivity told, only while the count is
                // visible.
                if (CommonUtility.UIUtility.isVisible(mTextUnReadCount)) {
                    mImageNewMessage.setImageResource(R.drawable.icon_new_message_normal);
                    mTextUnReadCount.setVisibility(View.GONE);
                    ((MainActivity) activity).disableDonutUnReadCount();
                }
                ArticleNewMessageActivity_.intent(activity).start();
                break;
        }
    }

    public void setNewMessage(JSONObject knowledgeCommentMessage) {
        // optInt returns 0 when the field is missing, which is treated as no unread messages.
        int unReadCount = knowledgeCommentMessage.optInt("unreadMsgCount");
        if(unReadCount > 0) {
            mTextUnReadCount.setText(CommonUtility.formatString(unReadCount));
            mTextUnReadCount.setVisibility(View.VISIBLE);
            mImageNewMessage.setImageResource(R.drawable.icon_new_message_light);
        } else {
            mTextUnReadCount.setVisibility(View.GONE);
            mImageNewMessage.setImageResource(R.drawable.icon_new_message_normal);
        }
    }
}
