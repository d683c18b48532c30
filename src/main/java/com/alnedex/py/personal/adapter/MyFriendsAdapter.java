/*
 * Lists Friend entries as single text rows. createViewAndMapHolder inflates item_friend and caches
 * its TextView. populateItemView later writes the name that Friend derives with the adapter's
 * context.
 */
package com.alnedex.py.personal.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alnedex.common.adapter.TRecyclerAdapter;
import com.alnedex.py.R;
import com.alnedex.py.personal.entity.Friend;

public class MyFriendsAdapter extends TRecyclerAdapter<Friend> {

    public MyFriendsAdapter(Context context) {
        super(context, ViewHolderMyFriends.class);
    }

    public class ViewHolderMyFriends extends ViewHolderObj {
        TextView mTextFriend;

        @Override
        protected void populateItemView(RecyclerView.ViewHolder holder, Friend friend, int position) {
            // The name is computed by the Friend from the context; mTextFriend must already be set
            // by createViewAndMapHolder or this line throws.
            mTextFriend.setText(friend.getFriendName(_context));
        }

        @Override
        protected View createViewAndMapHolder(ViewGroup parent, int viewType) {
            View convertView = mInflater.inflate(R.layout.item_friend, null);
            mTextFriend = (TextView) convertView.findViewById(R.id.text_friend);
            return convertView;
        }

    }
}
