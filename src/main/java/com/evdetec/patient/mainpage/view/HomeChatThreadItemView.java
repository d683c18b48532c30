package com.evdetec.patient.mainpage.view;

import android.content.Context;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evdetec.patient.R;
import com.evdetec.patient.chat.activity.ChatActivity_;
import com.evdetec.patient.chat.activity.GroupChatActivity_;
import com.alnedex.common.widget.image.ImageLoaderView;
import com.alnedex.pd.chat.entity.ChatThreadEntity;
import com.alnedex.pd.utility.DictionaryUtility_;

import org.androidannotations.annotations.AfterInject;
import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.ViewById;

/**
 * 首页聊天item
 **/

@EViewGroup
public class HomeChatThreadItemView extends LinearLayout implements View.OnClickListener{
	
	@ViewById
	ImageLoaderView					mImageHead;
	@ViewById
	TextView						mTextName;
	@ViewById
	TextView						mTextRoleName;
	@ViewById
	TextView						mEffectBtnUnreadCount;
	@ViewById
	View 							mLayoutAvatar;
	
	int 							mDp18 = 0;
	int 							mDp5 = 0;
	
	ChatThreadEntity 				mChatThreadEntity;
	int 							mImageWidth;
	
	/**
	 * Only this constructor sets the entity and avatar width. afterView reads both, so they must
	 * be assigned before the generated subclass runs its init.
	 */
	public HomeChatThreadItemView (Context context, ChatThreadEntity chatThreadEntity, int imageWidth) {
		super (context);
		this.mChatThreadEntity = chatThreadEntity;
		this.mImageWidth = imageWidth;
	}

	public HomeChatThreadItemView(Context context, @Nullable AttributeSet attrs) {
		super(context, attrs);
	}
	

	@AfterInject
	public void afterInject() {
		// @EViewGroup has no layout id here, so the generated subclass never inflates. The layout
		// must be inflated in afterInject so the views exist when they are bound.
		LayoutInflater.from (getContext()).inflate (R.layout.view_home_chat_thread_item, this);
		
		setOnClickListener (this);
		mDp18 = getContext().getResources().getDimensionPixelSize(R.dimen.size_dp_18);
		mDp5 = getContext().getResources().getDimensionPixelSize(R.dimen.size_dp_5);
	}
	
	@AfterViews
	public void afterView() {
		// The avatar container is forced square, mImageWidth by mImageWidth.
		mLayoutAvatar.getLayoutParams().width = mImageWidth;
		mLayoutAvatar.getLayoutParams().height = mImageWidth;
		// The attrs constructor leaves the entity null, and then nothing is bound and the layout
		// keeps its defaults.
		if ( mChatThreadEntity != null ) { 
			if (TextUtils.isEmpty(mChatThreadEntity.getAvatar())) {
				if (mChatThreadEntity.isSingleChat()) {
					mImageHead.loadLocalDrawable(R.drawable.icon_doctor_avatar_round);
				} else {
					mImageHead.loadLocalDrawable(R.drawable.ic_launcher);
				}
			} else {
				mImageHead.loadImage(mChatThreadEntity.getAvatar());
			}
			
			mTextName.setText(mChatThreadEntity.getName());
			
			String roleName = DictionaryUtility_.getInstance_(getContext()).stringFromId ("1", mChatThreadEntity.getRole());
			if ( TextUtils.isEmpty(roleName) ) {
				mTextRoleName.setVisibility(View.GONE);
			} else {
				mTextRoleName.setVisibility(View.VISIBLE);
				mTextRoleName.setText(roleName);
			}
			// The badge starts hidden and is shown only when a count is positive. A user unread
			// count wins: an 18dp badge with the number. Otherwise system unread gives a textless
			// 5dp dot.
			mEffectBtnUnreadCount.setVisibility(View.GONE);
			ViewGroup.LayoutParams params = mEffectBtnUnreadCount.getLayoutParams ();
			if ( mChatThreadEntity.getUnread() > 0 ) {
				mEffectBtnUnreadCount.setVisibility(View.VISIBLE);
				mEffectBtnUnreadCount.setText (mChatThreadEntity.getUnreadCount());
				params.height = mDp18;
				params.width = mDp18;
			} else if ( mChatThreadEntity.getSysUnread() > 0 ) {
				mEffectBtnUnreadCount.setVisibility(View.VISIBLE);
				mEffectBtnUnreadCount.setText (null);
				params.height = mDp5;
				params.width = mDp5;
			}
			mEffectBtnUnreadCount.setLayoutParams (params);
		}	
	}

	@Override
	public void onClick(View v) {
		if ( mChatThreadEntity.isSingleChat() ) {
			ChatActivity_.intent(getContext()).mChatThreadEntity (mChatThreadEntity).start();
		} else if ( mChatThreadEntity.isGroupChat () ) {	
			GroupChatActivity_.intent(getContext()).mChatThreadEntity (mChatThreadEntity).start();
		}
		// This only hides the badge on screen; the entity's counts are not changed here.
		if ( mChatThreadEntity.getUnread() > 0 || mChatThreadEntity.getSysUnread() > 0) {
			mEffectBtnUnreadCount.setVisibility(View.GONE);
		}
	}
}
