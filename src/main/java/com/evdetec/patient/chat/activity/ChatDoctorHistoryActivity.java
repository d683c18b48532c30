/*
 * Lists the user's hidden chat threads with doctors and opens the tapped one. The base list is set
 * up through the init overrides: a URL, query params that exclude two threads, an adapter, and
 * parseData to turn the response into rows. A page size of 0 together with isNeedLoadMore false
 * asks for no paging. Tapping a row clears its unread count on screen, then opens the group or the
 * one-to-one chat according to the thread's type.
 */
package com.evdetec.patient.chat.activity;

import com.evdetec.patient.doctor.adapter.ChatDoctorAdapter;
import com.alnedex.common.activity.BasePullRefreshRecyclerViewActivity;
import com.alnedex.common.adapter.TRecyclerAdapter;
import com.alnedex.common.manager.net.NetUtility;
import com.alnedex.common.manager.net.config.Params;
import com.alnedex.common.utility.CommonUtility;
import com.alnedex.pd.chat.entity.ChatThreadEntity;

import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.json.JSONObject;

/**
 * The earlier doctors: the user's chats with doctors that are hidden from the coaches' list
 * (SugarControlInstructorActivity; the assistant's threads left out), all at once, pulled down to
 * refresh; a tapped one opens its chat.
 */
@EActivity
public class ChatDoctorHistoryActivity extends BasePullRefreshRecyclerViewActivity<ChatThreadEntity> {

    @AfterViews
    public void afterView() {
        initActionBar();
        mActionBar.setNavTitle("以前的医生");
        initData();
    }

    @Override
    public String initUrl() {
        return "/weitang/chat/new/message/thread/list";
    }

    @Override
    public Params initParams() {
        Params params = NetUtility.getJSONGetMap();
        // The thread ids built from these two user ids are sent as exclusions, so the request does
        // not return those threads.
        params.put("excludeThreadIds[0]", ChatThreadEntity.getThreadId(activity, 101L));
        params.put("excludeThreadIds[1]", ChatThreadEntity.getThreadId(activity, 99L));
        return params;
    }

    @Override
    public TRecyclerAdapter<ChatThreadEntity> initAdapter() {
        return new ChatDoctorAdapter(activity);
    }

    @Override
    public int initPageSize() {
        return 0;
    }

    @Override
    public boolean isNeedLoadMore() {
        return false;
    }

    /** Only the hidden threads. */
    @Override
    public List<ChatThreadEntity> parseData(JSONObject jsonObject) {
        // Filtering happens here on the client: a thread not flagged hidden is dropped, so a
        // response with only visible threads gives an empty list rather than an error.
        List<ChatThreadEntity> hidden = new ArrayList<>();
        List<ChatThreadEntity> threads = CommonUtility.JSONObjectUtility.convertJSONArray2Array(jsonObject.optJSONArray("itemList"), ChatThreadEntity.class);
        for (ChatThreadEntity thread : threads) {
            if (thread.isHidden()) {
                hidden.add(thread);
            }
        }
        return hidden;
    }

    @Override
    public void onListViewItemClick(ChatThreadEntity chatThreadEntity) {
        // Zeroing unread before opening clears the badge at once without a refetch; the adapter is
        // notified only when the count actually changed.
        if (chatThreadEntity.getUnread() != 0) {
            chatThreadEntity.setUnread(0);
            notifyAdapterDataChange();
        }
        if (chatThreadEntity.isGroupChat()) {
            GroupChatActivity_.intent(activity).mChatThreadEntity(chatThreadEntity).start();
        } else {
            ChatActivity_.intent(activity).mChatThreadEntity(chatThreadEntity).start();
        }
    }
}
