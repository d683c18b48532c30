/*
 * Lists comment messages in the base pull-to-refresh list, fetched from the message_list endpoint
 * with a cached GET map, and opens the comment screen when a message is tapped. After the base
 * class has handled a response tagged request_5, one mark-read request is sent if any loaded
 * message is still unread.
 */
package com.evdetec.patient.article.activity;

import com.evdetec.patient.R;
import com.evdetec.patient.article.adapter.ArticleNewMessageAdapter;
import com.alnedex.common.activity.BasePullRefreshListViewActivity;
import com.alnedex.common.adapter.TAdapter;
import com.alnedex.common.event.EventTypeRequest;
import com.alnedex.common.utility.CommonUtility;
import com.alnedex.pd.entity.BiBi;

import java.util.HashMap;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;

@EActivity(R.layout.activity_common_pull_listview)
public class ArticleNewMessageActivity extends BasePullRefreshListViewActivity<BiBi> {
    @Override
    @AfterViews
    public void initData() {
        initActionBar();
        mActionBar.setNavTitle("消息");
        super.initData();
    }

    @Override
    public HashMap<String, Object> initParams() {
        return CommonUtility.Utility.getJSONCacheGetMap(activity);
    }

    @Override
    public String initUrl() {
        return "/weitang/knowledge/comment/message_list";
    }

    @Override
    public TAdapter initAdapter() {
        return new ArticleNewMessageAdapter(activity);
    }

    @Override
    public void onSuccess(EventTypeRequest event) {
        super.onSuccess(event);
        switch (event.getTag()) {
            case R.id.request_5:
                // The loop stops at the first unread message, so at most one mark-read request
                // goes out, and that request carries no message ids.
                for (BiBi biBi : mDataSource) {
                    if (!biBi.isRead()) {
                        HashMap<String, Object> params = CommonUtility.Utility.getJSONPostMap();
                        mRequestInterceptor.request(activity, "/weitang/knowledge/comment/message/mark_read", params, this, false);
                        break;
                    }
                }
                break;
        }
    }

    @Override
    public void onListViewItemClick(BiBi item) {
        // The read flag is changed locally and the list is redrawn, so the row updates without a
        // new request.
        if (!item.isRead()) {
            item.setIsRead(true);
            notifyAdapterDataChange();
        }
        BiBiActivity_.intent(activity).mKnowledgeId(CommonUtility.formatString(item.getKnowledgeId())).start();
    }
}
