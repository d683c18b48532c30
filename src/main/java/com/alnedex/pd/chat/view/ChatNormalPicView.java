package com.alnedex.pd.chat.view;

import android.content.Context;
import android.view.View;

import com.alnedex.common.utility.CommonUtility;
import com.alnedex.common.widget.image.ImageLoaderView;
import com.alnedex.pd.R;
import com.alnedex.pd.chat.adapter.CommonChatAdapter;
import com.alnedex.pd.chat.entity.CommonChatMessage;

/**
 * A picture message row: the picture (an address or a local path); a tap asks the list's adapter
 * to show it full size. The left and right rows differ only in their layout.
 */
abstract class ChatNormalPicView extends BaseChatView implements View.OnClickListener {

    private final ImageLoaderView mImageChatPicture;
    private String mPictureUrl;

    ChatNormalPicView(Context context, int layoutRes) {
        super(context);
        CommonUtility.UIUtility.inflate(layoutRes, this);
        initData();
        mImageChatPicture = (ImageLoaderView) findViewById(R.id.mImageChatPicture);
        mImageChatPicture.setOnClickListener(this);
    }

    @Override
    public void setChatMsg(CommonChatAdapter chatAdapter, CommonChatMessage chatMessage, int position) {
        super.setChatMsg(chatAdapter, chatMessage, position);
        mPictureUrl = CommonUtility.ImageUtility.formatUrl(chatMessage.getResFile());
        mImageChatPicture.loadImage(mPictureUrl);
    }

    @Override
    public void onClick(View v) {
        mChatAdapter.onImageShow(v, mPictureUrl);
    }
}
