/*
 * Adapts the common chat adapter to a customer-service conversation with extra goods, robot and
 * comment rows. getItemViewType only refines positions that the base adapter reports as -1,
 * mapping message types 3, 4 and 5 to those three view types. The view holder builds the matching
 * view only when the base holder returned none, falling back to a tip view. showSide puts sent
 * messages on side 1, and tapping an avatar looks the sender up in mPatientMap to open their
 * personal page.
 */
package com.evdetec.patient.chat.adapter;

import android.content.Context;
import android.view.View;

import com.evdetec.patient.R;
import com.alnedex.common.image.viewpager.ImagePagerActivity;
import com.alnedex.common.utility.CommonUtility;
import com.alnedex.pd.chat.adapter.CommonChatAdapter;
import com.alnedex.pd.chat.entity.CommonChatMessage;
import com.alnedex.pd.chat.entity.KeFuChatMessage;
import com.alnedex.pd.chat.view.BaseChatView;
import com.alnedex.pd.chat.view.ChatCommentView;
import com.alnedex.pd.chat.view.ChatGoodsView;
import com.alnedex.pd.chat.view.ChatRobotView;
import com.alnedex.pd.chat.view.ChatTipView;
import com.alnedex.pd.sns.activity.SNSPersonalPageActivity_;
import com.alnedex.pd.user.entity.Patient;
import com.alnedex.pd.user.utility.UserUtility_;

import java.util.HashMap;

public class KeFuAdapter extends CommonChatAdapter<KeFuChatMessage> implements View.OnClickListener{

    /**
     * These view types are added on top of the base adapter's types. VIEW_TYPE_COUNT is reported
     * through getViewCount, and the largest type defined here is 9.
     */
    public final static int VIEW_TYPE_GOODS   = 7;
    public final static int VIEW_TYPE_ROBOT   = 8;
    public final static int VIEW_TYPE_COMMENT = 9;
    public final static int VIEW_TYPE_COUNT   = 11;
    /**
     * Set only on the patient client, and onClick compares the tapped sender against it.
     */
    private Patient mCurrentPatient;
    /**
     * Passed to setAvatarByClient for every row on the patient client.
     */
    private int mAvatar;

    /**
     * Maps sender id to Patient, and onClick ignores avatar taps for senders missing from this
     * map.
     */
    public HashMap<Long, Patient> mPatientMap = new HashMap<Long, Patient>();

    public KeFuAdapter(final Context context, int avatar) {
        super(context, ViewHolderPrivateChat.class);
        mAvatar = avatar;
        if (mIsPatientClient) mCurrentPatient = UserUtility_.getInstance_(context).getUserEntity();
    }

    public class ViewHolderPrivateChat extends ViewHolderCommonChat {
        @Override
        protected void populateItemView(View convertView, KeFuChatMessage model, int position) {
            super.populateItemView(convertView, model, position);
            // Any exception while binding is printed and swallowed, leaving the row as the base
            // populate left it.
            try {
                BaseChatView baseView = (BaseChatView) convertView;
                if (null != mChatViewOnLongClickListener) {
                    baseView.setChatViewOnLongClickListener(mChatViewOnLongClickListener);
                }
                baseView.setChatMsg(KeFuAdapter.this, model, position);
                if (mIsPatientClient) {
                    // The first argument is true for received messages, the inverse of isSend.
                    baseView.setAvatarByClient(!model.isSend(), mAvatar);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        protected View createViewAndMapHolder() {
            BaseChatView convertView = (BaseChatView) super.createViewAndMapHolder();
            // Builds a view only when the base holder produced none. For example, message type 4
            // reported as -1 becomes 8 and builds ChatRobotView, while -1 or any unknown type
            // builds ChatTipView.
            if (null == convertView) {
                int chatFrom = KeFuAdapter.this.getItemViewType(KeFuAdapter.this.getPosition());
                switch (chatFrom) {
                    case VIEW_TYPE_COMMENT:
                        convertView = new ChatCommentView(_context);
                        break;
                    case VIEW_TYPE_ROBOT:
                        convertView = new ChatRobotView(_context);
                        break;
                    case VIEW_TYPE_GOODS:
                        convertView = new ChatGoodsView(_context);
                        break;
                    case -1:
                    default:
                        convertView = new ChatTipView(_context);
                        break;
                }
            }
            return convertView;
        }
    }

    @Override
    public int getItemViewType(int position) {
        int viewType = super.getItemViewType(position);
        // A value of -1 from the base marks a message type it does not handle.
        if (viewType == -1) {
            KeFuChatMessage item = getItem(position);
            // Any message type other than 3, 4 or 5 stays -1 and becomes a tip row.
            switch (item.getMsgType()) {
                case 3:
                    viewType = VIEW_TYPE_GOODS;
                    break;
                case 4:
                    viewType = VIEW_TYPE_ROBOT;
                    break;
                case 5:
                    viewType = VIEW_TYPE_COMMENT;
                    break;
            }
        }
        return viewType;
    }

    @Override
    public int showSide(CommonChatMessage model) {
        KeFuChatMessage keFuModel = (KeFuChatMessage)model;
        // Sent messages go on side 1 and received messages on side 0.
        return keFuModel.isSend() ? 1 : 0;
    }

    @Override
    public int getViewCount() {
        return VIEW_TYPE_COUNT;
    }

    @Override
    public void onImageShow(View view, String url) {
        // Opens a full-screen pager over every image the listener supplies, starting at the tapped
        // url.
        ImagePagerActivity.go2ImageViewPager(_context, mGetImagePathListener.getImageList(), url);
    }

    @Override
    public void onNotifyDataSetChange() {
        notifyDataSetChanged();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.imageLoader_user_head:
                CommonChatMessage msg = (CommonChatMessage) CommonUtility.UIUtility.getObjFromView(v);
                Patient chatUser = mPatientMap.get(msg.getFromId());
                if (chatUser == null) break;
                // The sender's getId is compared with the current patient's getUserId, so taps on
                // the patient's own avatar are ignored.
                if (chatUser.getId() == mCurrentPatient.getUserId()) break;
                SNSPersonalPageActivity_.intent(KeFuAdapter.this._context).mPassiveId(chatUser.getId()).start();
                break;
        }
    }
}
