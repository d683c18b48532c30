package com.alnedex.pd.notices.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alnedex.common.adapter.TAdapter;
import com.alnedex.common.fragment.BasePullRefreshListViewFragment;
import com.alnedex.pd.R;
import com.alnedex.pd.notices.entity.MyNotification;
import com.alnedex.pd.notices.event.EventTypeClearNotification;

import org.androidannotations.annotations.EFragment;
import org.joda.time.DateTime;

/**
 * The user's notifications (/weitang/notices/users/list; the subclass gives the parameters, e.g.
 * role and platform), newest first, page after page: title, text and time. Emptied when the
 * notifications are cleared (EventTypeClearNotification). What a tapped one opens is the
 * subclass's onListViewItemClick.
 */
@EFragment
public abstract class BaseMyNotificationFragment extends BasePullRefreshListViewFragment<MyNotification> {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_pd_notification_list, container, false);
    }

    @Override
    public String initUrl() {
        return "/weitang/notices/users/list";
    }

    @Override
    public TAdapter<MyNotification> initAdapter() {
        return new NotificationAdapter(activity);
    }

    /** Whether this list holds the private letters (else the notifications). */
    boolean isPrivateLetter() {
        return false;
    }

    public void onEventMainThread(EventTypeClearNotification event) {
        if (event.isPrivateLetter() == isPrivateLetter()) {
            mDataSource.clear();
            notifyAdapterDataChange();
        }
    }

    /**
     * Notifications or private letters: title, text and time.
     */
    public static class NotificationAdapter extends TAdapter<MyNotification> {

        public NotificationAdapter(Context context) {
            super(context, ViewHolderNotification.class);
        }

        class ViewHolderNotification extends TAdapter<MyNotification>.ViewHolderObj {

            TextView mTextTitle;
            TextView mTextContent;
            TextView mTextTime;

            @Override
            protected void populateItemView(View convertView, MyNotification notification, int position) {
                mTextTitle.setText(notification.getTitle());
                mTextContent.setText(notification.getContent());
                mTextTime.setText(new DateTime(notification.getCreateTime()).toString("yyyy-MM-dd HH:mm"));
            }

            @Override
            protected View createViewAndMapHolder() {
                View view = mInflater.inflate(R.layout.item_pd_notification, null);
                mTextTitle = (TextView) view.findViewById(R.id.mTextTitle);
                mTextContent = (TextView) view.findViewById(R.id.mTextContent);
                mTextTime = (TextView) view.findViewById(R.id.mTextTime);
                return view;
            }
        }
    }
}
