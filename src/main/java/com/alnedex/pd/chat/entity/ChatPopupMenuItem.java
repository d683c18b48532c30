/*
 * One entry of the long-press menu, holding its id, its title and the pressed message; all three
 * are fixed by the constructor and only read afterwards.
 */
package com.alnedex.pd.chat.entity;

/**
 * 长按消息弹出的菜单的一项 (id 3 为收藏)，以及被长按的消息
 */
public class ChatPopupMenuItem {

    private int               mId;
    private String            mTitle;
    private CommonChatMessage mChatMessage;

    public ChatPopupMenuItem(int id, String title, CommonChatMessage chatMessage) {
        this.mId = id;
        this.mTitle = title;
        this.mChatMessage = chatMessage;
    }

    public int getId() {
        return mId;
    }

    public String getTitle() {
        return mTitle;
    }

    public CommonChatMessage getChatMessage() {
        return mChatMessage;
    }
}
