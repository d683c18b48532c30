package com.evdetec.patient.doctor.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evdetec.patient.R;
import com.alnedex.common.adapter.TRecyclerAdapter;
import com.alnedex.common.utility.CommonUtility;
import com.alnedex.pd.chat.entity.ChatMsgService;
import com.alnedex.pd.chat.entity.ChatThreadEntity;
import com.alnedex.pd.chat.entity.UserTags;
import com.alnedex.pd.doctor.DoctorAvatarView;
import com.alnedex.pd.sns.view.SNSCommentLabelView;
import com.alnedex.pd.sns.view.SNSCommentLabelView_;
import com.alnedex.pd.utility.DictionaryUtility_;

import org.joda.time.DateTime;

public class ChatDoctorAdapter extends TRecyclerAdapter<ChatThreadEntity> {

	public ChatDoctorAdapter(Context context) {
		super(context, ViewHolderChatDoctor.class);
	}

	public class ViewHolderChatDoctor extends TRecyclerAdapter<ChatThreadEntity>.ViewHolderObj{
		TextView mTextUserName;
		TextView mTextMessage;
		TextView mTextUnRead;
		TextView mTextDate;
		TextView mTextTitle;
		LinearLayout mLinearLabel;
		View mArrowRight;
		DoctorAvatarView mDoctorAvatar;

		int mDp20 = 0;
		int mDp5 = 0;

		public ViewHolderChatDoctor() {
			mDp20 = _context.getResources().getDimensionPixelSize(R.dimen.size_dp_20);
			mDp5 = _context.getResources().getDimensionPixelSize(R.dimen.size_dp_5);
		}

		@Override
		protected void populateItemView(RecyclerView.ViewHolder holder, ChatThreadEntity chatThreadEntity,int position) {
			if (TextUtils.isEmpty(chatThreadEntity.getAvatar())){
				if (chatThreadEntity.isSingleChat())
					mDoctorAvatar.setDefaultAvatar(R.drawable.icon_doctor_avatar_round);
				else
					mDoctorAvatar.setDefaultAvatar(R.drawable.ic_launcher);
			} else
				mDoctorAvatar.loadImage(chatThreadEntity.getAvatar());
			mTextUserName.setText(chatThreadEntity.getName());

			if (chatThreadEntity.isSingleChat()) {
				String roleName = DictionaryUtility_.getInstance_(_context).stringFromId("1", chatThreadEntity.getRole());
				if (TextUtils.isEmpty(roleName))
					mTextTitle.setVisibility(View.GONE);
				else {
					mTextTitle.setVisibility(View.VISIBLE);
					mTextTitle.setText(roleName);
				}
			} else
				mTextTitle.setText("群");

			CommonUtility.UIUtility.setObj2View(mDoctorAvatar, chatThreadEntity);

			mArrowRight.setVisibility(View.GONE);
			mTextMessage.setText(Html.fromHtml(chatThreadEntity.getContent()));

			mTextDate.setVisibility(View.VISIBLE);
			DateTime date = new DateTime(chatThreadEntity.getLastMsgTime());
			mTextDate.setText(date.toString(CommonUtility.CalendarUtility.isToday(date) ? "HH:mm" : "yy/M/d"));

			mTextUnRead.setVisibility(View.GONE);
			ViewGroup.LayoutParams params = mTextUnRead.getLayoutParams();
			if (chatThreadEntity.getUnread() > 0) {//有未读消息显示
				mTextUnRead.setVisibility(View.VISIBLE);
				mTextUnRead.setText(chatThreadEntity.getUnreadCount());
				params.height = mDp20;
				params.width = mDp20;
			} else if (chatThreadEntity.getSysUnread() > 0) {//有未读系统消息
				mTextUnRead.setVisibility(View.VISIBLE);
				mTextUnRead.setText(null);
				params.height = mDp5;
				params.width = mDp5;
			}

			mLinearLabel.removeAllViews();
			if (!CommonUtility.Utility.isNull(chatThreadEntity.getUserTags())) {
				for (UserTags userTags : chatThreadEntity.getUserTags()) {
					SNSCommentLabelView snsCommentLabelView = SNSCommentLabelView_.build(_context);
					snsCommentLabelView.setLabel(userTags);
					mLinearLabel.addView(snsCommentLabelView);
				}
			}
			mTextUnRead.setLayoutParams(params);
		}

		protected View createViewAndMapHolder(ViewGroup parent, int viewType) {
			View convertView = mInflater.inflate(R.layout.item_chat_doctor, null);
			mTextUserName = (TextView) convertView.findViewById(R.id.text_doctor_name);
			mTextMessage = (TextView) convertView.findViewById(R.id.text_message);
			mTextUnRead = (TextView) convertView.findViewById(R.id.effectBtn_unread);
			mTextDate = (TextView) convertView.findViewById(R.id.text_date);
			mTextTitle = (TextView) convertView.findViewById(R.id.text_doctor_title);
			mLinearLabel = (LinearLayout) convertView.findViewById(R.id.mLinearLabel);
			mDoctorAvatar = (DoctorAvatarView) convertView.findViewById(R.id.imageLoader_user_avatar);
			mArrowRight = convertView.findViewById(R.id.include_arrow_right);
			return convertView;
		}

		void setServiceName(TextView textView, ChatMsgService chatMsgService) {
			if (!CommonUtility.Utility.isNull(chatMsgService))
				textView.setText(new StringBuilder("[").append(chatMsgService.serviceName).append("]"));
		}
	}
}
