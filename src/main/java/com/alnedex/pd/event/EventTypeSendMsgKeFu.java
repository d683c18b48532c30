/*
 * Event that carries one message for the service bot: its text and an optional menu id.
 */
package com.alnedex.pd.event;

/**
 * 给客服机器人发一条消息：content 是文字，menuId 是点选的菜单项 (没有时为 null)
 */
public class EventTypeSendMsgKeFu {

    public String content;
    public String menuId;

    public EventTypeSendMsgKeFu(String content, String menuId) {
        this.content = content;
        this.menuId = menuId;
    }
}
