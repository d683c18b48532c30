package com.alnedex.pd.chat.adapter;

import android.content.Context;
import android.view.View;

import com.alnedex.pd.chat.entity.ChatMessage;
import com.alnedex.pd.chat.entity.CommonChatMessage;
import com.alnedex.pd.chat.fragment.BaseDoctorPatientChatFragment;
import com.alnedex.pd.chat.view.BaseChatView;
import com.alnedex.pd.chat.view.ChatNormalTextRightView;
import com.alnedex.pd.chat.view.ChatTipView;
import com.alnedex.pd.user.entity.Patient;
import com.alnedex.pd.user.utility.UserUtility_;

/**
 * The rows of a patient's chat with a doctor (or the assistant): the messages (ChatMessage) of
 * the fragment's thread. Besides the text, voice and picture rows of CommonChatAdapter, one's own
 * text with a blood sugar chart link (view type 13) is a right text row and every other kind a
 * notice line; a subclass may map more kinds to its own view types (below getViewCount) and rows,
 * and fills the avatars (BaseChatViewHolder.operatePopulateItemView). The pictures shown full
 * size are the fragment's.
 */
public abstract class BaseChatAdapter extends CommonChatAdapter<ChatMessage> {

    /** One's own text message with a blood sugar chart link. */
    public static final int VIEW_TYPE_BLOOD_SUGAR_CHART = 13;
    /** The view types of the doctor chats (each below this number). */
    public static final int DOCTOR_CHAT_VIEW_TYPE_COUNT = 25;

    /** The signed-in patient. */
    public Patient mPatient;
    protected BaseDoctorPatientChatFragment mFragment;

    public BaseChatAdapter(Context context, Class<? extends BaseChatViewHolder> holderClass,
                           BaseDoctorPatientChatFragment fragment, BaseChatView.IChatViewOnLongClickListener chatViewOnLongClickListener) {
        super(context, holderClass);
        mFragment = fragment;
        mPatient = UserUtility_.getInstance_(context).getUserEntity();
        setChatViewOnLongClickListener(chatViewOnLongClickListener);
        setGetImagePathListener(fragment);
    }

    @Override
    public int getViewCount() {
        return DOCTOR_CHAT_VIEW_TYPE_COUNT;
    }

    @Override
    public int showSide(CommonChatMessage model) {
        return model.getFromId() == mPatient.getUserId() ? 1 : 0;
    }

    @Override
    public int getItemViewType(int position) {
        int viewType = super.getItemViewType(position);
        if (viewType == -1) {
            ChatMessage item = getItem(position);
            viewType = showSide(item) == 1 && item.isBloodSugarChart() ? VIEW_TYPE_BLOOD_SUGAR_CHART : -1;
        }
        return viewType;
    }

    /**
     * A row of the doctor chat; never null: the kinds without a row of their own are notice lines.
     */
    public abstract class BaseChatViewHolder extends ViewHolderCommonChat {

        @Override
        protected View createViewAndMapHolder() {
            View view = super.createViewAndMapHolder();
            if (view == null) {
                int viewType = getItemViewType(getPosition());
                view = viewType == VIEW_TYPE_BLOOD_SUGAR_CHART ? new ChatNormalTextRightView(_context) : new ChatTipView(_context);
            }
            return view;
        }

        @Override
        protected void populateItemView(View convertView, ChatMessage model, int position) {
            super.populateItemView(convertView, model, position);
            if (convertView instanceof BaseChatView) {
                operatePopulateItemView((BaseChatView) convertView, model, position);
            }
        }

        /** Fills what the subclass shows on the row of msg (e.g. the avatars). */
        public void operatePopulateItemView(BaseChatView baseView, ChatMessage msg, int position) {
        }
    }
}
