package com.alnedex.pd.chat.adapter;

import android.content.Context;
import android.view.View;

import com.alnedex.common.adapter.TAdapter;
import com.alnedex.common.image.viewpager.ImagePagerActivity;
import com.alnedex.common.utility.CommonUtility;
import com.alnedex.pd.chat.entity.CommonChatMessage;
import com.alnedex.pd.chat.view.BaseChatView;
import com.alnedex.pd.chat.view.ChatNormalPicLeftView;
import com.alnedex.pd.chat.view.ChatNormalPicRightView;
import com.alnedex.pd.chat.view.ChatNormalTextLeftView;
import com.alnedex.pd.chat.view.ChatNormalTextRightView;
import com.alnedex.pd.chat.view.ChatNormalVoiceLeftView;
import com.alnedex.pd.chat.view.ChatNormalVoiceRightView;
import com.alnedex.pd.user.utility.UserUtility_;

import java.util.List;

/**
 * The rows of a chat: each message (T) drawn by a BaseChatView chosen from its side (showSide:
 * received on the left, one's own on the right) and its kind. This adapter draws text, voice and
 * picture messages (view types 0, 1, 2 on the left, 3, 4, 5 on the right) and gives -1 for the
 * others, for which a subclass builds its own rows (ViewHolderCommonChat.createViewAndMapHolder
 * returns null for them here). A long press on a bubble goes to mChatViewOnLongClickListener; a
 * tapped picture opens the chat's pictures (mGetImagePathListener) at that one.
 */
public abstract class CommonChatAdapter<T extends CommonChatMessage> extends TAdapter<T> {

    public static final int VIEW_TYPE_TEXT_LEFT = 0;
    public static final int VIEW_TYPE_VOICE_LEFT = 1;
    public static final int VIEW_TYPE_PICTURE_LEFT = 2;
    public static final int VIEW_TYPE_TEXT_RIGHT = 3;
    public static final int VIEW_TYPE_VOICE_RIGHT = 4;
    public static final int VIEW_TYPE_PICTURE_RIGHT = 5;
    /** The view types this adapter draws. */
    public static final int VIEW_TYPE_COUNT = 6;

    /**
     * Gives the pictures of the chat, in order, for the picture viewer.
     */
    public interface GetImagePathListener {
        List<String> getImageList();
    }

    /** This is the patient app (not the doctor app). */
    public boolean mIsPatientClient;
    public BaseChatView.IChatViewOnLongClickListener mChatViewOnLongClickListener;
    public GetImagePathListener mGetImagePathListener;

    public CommonChatAdapter(Context context, Class<? extends TAdapter<T>.ViewHolderObj> holderClass) {
        super(context, holderClass);
        mIsPatientClient = CommonUtility.isPatientClient(context);
    }

    public void setChatViewOnLongClickListener(BaseChatView.IChatViewOnLongClickListener listener) {
        mChatViewOnLongClickListener = listener;
    }

    public void setGetImagePathListener(GetImagePathListener listener) {
        mGetImagePathListener = listener;
    }

    /** Position of the row being built or filled. */
    public int getPosition() {
        return position;
    }

    /** 1 for one's own message (drawn on the right), 0 for a received one. */
    public int showSide(CommonChatMessage model) {
        return model.getFromId() == UserUtility_.getInstance_(_context).getUserEntity().getUserId() ? 1 : 0;
    }

    /** How many view types the rows use (each below this number). */
    public int getViewCount() {
        return VIEW_TYPE_COUNT;
    }

    @Override
    public int getViewTypeCount() {
        return getViewCount();
    }

    @Override
    public int getItemViewType(int position) {
        T item = getItem(position);
        Integer msgType = item.getMsgType();
        if (msgType == null || msgType > CommonChatMessage.TYPE_PICTURE || msgType < 0) {
            return -1;
        }
        return showSide(item) == 1 ? msgType + VIEW_TYPE_TEXT_RIGHT : msgType;
    }

    /** Shows the chat's pictures, starting at url. */
    public void onImageShow(View view, String url) {
        List<String> images = mGetImagePathListener != null ? mGetImagePathListener.getImageList() : null;
        if (images == null || !images.contains(url)) {
            ImagePagerActivity.go2ImageViewPager(_context, url);
        } else {
            ImagePagerActivity.go2ImageViewPager(_context, images, url);
        }
    }

    /** The messages changed (a list of the chat was refilled). */
    public void onNotifyDataSetChange() {
        notifyDataSetChanged();
    }

    /** A message was added by hand (sent, or pushed). */
    public void notifyDataChangedManual() {
        notifyDataSetChanged();
    }

    /**
     * A row of the chat: the text, voice and picture rows are built here; null for the other view
     * types (the subclass's holder builds them).
     */
    public class ViewHolderCommonChat extends TAdapter<T>.ViewHolderObj {

        @Override
        protected void populateItemView(View convertView, T model, int position) {
            if (convertView instanceof BaseChatView) {
                BaseChatView chatView = (BaseChatView) convertView;
                chatView.setChatViewOnLongClickListener(mChatViewOnLongClickListener);
                chatView.setChatMsg(CommonChatAdapter.this, model, position);
            }
        }

        @Override
        protected View createViewAndMapHolder() {
            switch (getItemViewType(getPosition())) {
                case VIEW_TYPE_TEXT_LEFT:
                    return new ChatNormalTextLeftView(_context);
                case VIEW_TYPE_VOICE_LEFT:
                    return new ChatNormalVoiceLeftView(_context);
                case VIEW_TYPE_PICTURE_LEFT:
                    return new ChatNormalPicLeftView(_context);
                case VIEW_TYPE_TEXT_RIGHT:
                    return new ChatNormalTextRightView(_context);
                case VIEW_TYPE_VOICE_RIGHT:
                    return new ChatNormalVoiceRightView(_context);
                case VIEW_TYPE_PICTURE_RIGHT:
                    return new ChatNormalPicRightView(_context);
                default:
                    return null;
            }
        }
    }
}
