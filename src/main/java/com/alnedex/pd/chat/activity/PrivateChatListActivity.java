/*
 * Loads the signed-in user's private chat threads into the base pull-to-refresh list, using the
 * path from initUrl and the plain GET parameters from initParams. ThreadAdapter draws each
 * ChatThreadEntity as a row. A tapped thread is marked read on the spot and handed to the chat
 * screen as the same object. A push event carrying this screen's generated class name makes the
 * base class reload the list.
 */
package com.alnedex.pd.chat.activity;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.alnedex.common.activity.BasePullRefreshListViewActivity;
import com.alnedex.common.adapter.TAdapter;
import com.alnedex.common.event.EventTypePushRefresh;
import com.alnedex.common.manager.net.NetUtility;
import com.alnedex.common.utility.CommonUtility;
import com.alnedex.common.widget.image.ImageLoaderView;
import com.alnedex.pd.R;
import com.alnedex.pd.chat.entity.ChatThreadEntity;

import java.util.HashMap;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.joda.time.DateTime;

/**
 * The private chats (私信) of the user (~/messages/private/threads): the other user, the last
 * message, its time and the unread count of each; a tap opens the chat. A private message that
 * came (pushed to this screen) reloads the list.
 */
@EActivity(R.layout.activity_common_pull_listview)
public class PrivateChatListActivity extends BasePullRefreshListViewActivity<ChatThreadEntity> {

    /**
     * Returned by initUrl as the request path of the list.
     */
    public static final String URL_PRIVATE_THREADS = "/weitang/messages/private/threads";

    @AfterViews
    @Override
    public void initData() {
        // The action bar is created first because the next line uses mActionBar; the base initData
        // runs last, after the title is set.
        initActionBar();
        mActionBar.setNavTitle(getString(R.string.pd_chat_private_letters));
        super.initData();
    }

    @Override
    public String initUrl() {
        return URL_PRIVATE_THREADS;
    }

    @Override
    public HashMap<String, Object> initParams() {
        return NetUtility.getJSONGetMap();
    }

    @Override
    public TAdapter<ChatThreadEntity> initAdapter() {
        return new ThreadAdapter(activity);
    }

    @Override
    public void onListViewItemClick(ChatThreadEntity entity) {
        // The count is zeroed on the cached entity before the redraw, so the badge hides at once
        // (populateItemView hides it at 0); nothing here tells the server.
        entity.setUnread(0);
        notifyAdapterDataChange();
        // The same entity is passed on, so the chat screen sees unread 0.
        PrivateChatActivity_.intent(activity).mChatThreadEntity(entity).start();
    }

    public void onEventMainThread(EventTypePushRefresh event) {
        // The match is on the generated subclass's simple name, PrivateChatListActivity_, not on
        // this class's name; events for other screens are ignored.
        if (PrivateChatListActivity_.class.getSimpleName().equals(event.classType)) {
            doRefresh();
        }
    }

    /** A private chat: the other user's avatar and name, the last message and its time, the unread count. */
    private static class ThreadAdapter extends TAdapter<ChatThreadEntity> {

        ThreadAdapter(Context context) {
            // TAdapter is given the holder class rather than an instance.
            super(context, ThreadHolder.class);
        }

        class ThreadHolder extends TAdapter<ChatThreadEntity>.ViewHolderObj {

            private ImageLoaderView mImageAvatar;
            private TextView mTextName, mTextContent, mTextTime, mTextUnread;

            @Override
            protected void populateItemView(View convertView, ChatThreadEntity obj, int position) {
                mImageAvatar.loadImage(obj.getAvatar(), R.drawable.pd_view_user_avatar);
                mTextName.setText(obj.getName());
                mTextContent.setText(obj.getContent());
                // A time of 0 or less clears the text instead of showing the epoch; a positive
                // millisecond value is formatted in the default time zone, e.g. "03-07 14:05".
                mTextTime.setText(obj.getLastMsgTime() > 0 ? new DateTime(obj.getLastMsgTime()).toString("MM-dd HH:mm") : null);
                // The text is set even when the badge is hidden; getUnreadCount caps it, so 150
                // unread shows "99+".
                mTextUnread.setVisibility(obj.getUnread() > 0 ? View.VISIBLE : View.GONE);
                mTextUnread.setText(obj.getUnreadCount());
            }

            @Override
            protected View createViewAndMapHolder() {
                // The views are looked up once per inflated row and kept in the holder's fields
                // for the rows that reuse it.
                View view = CommonUtility.UIUtility.inflate(_context, R.layout.item_pd_private_chat_thread);
                mImageAvatar = (ImageLoaderView) view.findViewById(R.id.mImageThreadAvatar);
                mTextName = (TextView) view.findViewById(R.id.mTextThreadName);
                mTextContent = (TextView) view.findViewById(R.id.mTextThreadContent);
                mTextTime = (TextView) view.findViewById(R.id.mTextThreadTime);
                mTextUnread = (TextView) view.findViewById(R.id.mTextThreadUnread);
                return view;
            }
        }
    }
}
