/*
 * Shows an article's comments in a pull-to-refresh list. The article id comes from the fragment
 * arguments and feeds the request parameters, and the inherited loading starts only when that id
 * is present. Tapping a comment opens a one-item panel: delete for the user's own comment, reply
 * for anyone else's. The tapped comment is also recorded on the host activity. Add and remove
 * events edit the loaded list in place and then refresh the adapter.
 */
package com.alnedex.pd.article.fragment;

import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.alnedex.common.activity.PanelToolActivity;
import com.alnedex.common.adapter.TRecyclerAdapter;
import com.alnedex.common.fragment.BasePullRefreshRecyclerViewFragment;
import com.alnedex.common.manager.net.NetUtility;
import com.alnedex.common.manager.net.config.Params;
import com.alnedex.common.utility.CommonUtility;
import com.alnedex.pd.R;
import com.alnedex.pd.article.activity.ArticleDetailMainActivity;
import com.alnedex.pd.article.adapter.ArticleCommentAdapter;
import com.alnedex.pd.article.event.EventAddOrRemoveComment;
import com.alnedex.pd.entity.BiBi;
import com.alnedex.pd.utility.PDUtility;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EFragment;

/**
 * 资讯评论列表
 */
@EFragment
public class ArticleCommentFragment extends BasePullRefreshRecyclerViewFragment<BiBi> {

    private       String   mKnowledgeId; //资讯id
    public static final String KNOWLEDGE_ID = "knowledge_id"; //资讯id ： key
    private final       String[] mMenuReplay       = {"回复"};
    private final       String[] mMenuDelete       = {"删除"};
    private final       int[]    mMenuDeleteColor  = {Color.RED};

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.view_common_pull_recyclerview, null);
    }

    @AfterViews
    void afterViews() {
        // Must be read before initData, because initParams puts mKnowledgeId into the request. If
        // isNull rejects the id, no request is made and the list stays empty.
        mKnowledgeId = getArguments().getString(KNOWLEDGE_ID);
        if (!CommonUtility.Utility.isNull(mKnowledgeId))
            super.initData();
    }

    @Override
    public Params initParams() {
        Params params = NetUtility.getJSONGetMap();
        params.put("knowledgeId", mKnowledgeId);
        return params;
    }

    @Override
    public String initUrl() {
        return "/weitang/knowledge/comment/list";
    }

    @Override
    public TRecyclerAdapter<BiBi> initAdapter() {
        return new ArticleCommentAdapter(activity);
    }

    /**
     * 点击评论item响应方法
     */
    @Override
    public void onListViewItemClick(BiBi biBi) {
        if (!CommonUtility.Utility.isNull(biBi)) {
            //如果是自己评论的，则删除，否则对他人回复
            if (biBi.getUserId() == PDUtility.getUserId(activity)) {
                PanelToolActivity.startForResult(activity, mMenuDelete, mMenuDeleteColor, 0);
            } else {
                PanelToolActivity.startForResult(activity, mMenuReplay, 0);
            }
            ((ArticleDetailMainActivity) getActivity()).mCurrentOperateBibi = biBi;
        }
    }

    // 监听添加或者删除comment
    public void onEvent(EventAddOrRemoveComment event) {
        //如果是添加 需要添加到列表最前面
        if (event.getIsAdd()) {
            // Index 0 puts the new comment at the top of the list.
            mDataSource.add(0, event.getBiBi());
        } else {
            // remove(Object) drops the first element equal to the event's comment. If nothing
            // matches, the list is unchanged, but the adapter is still notified.
            mDataSource.remove(event.getBiBi());
        }
        notifyAdapterDataChange();
    }


}
