/*
 * A web card from a ChatMsg: title, summary, picture and link, plus the side flag, which is
 * readable only through isShowLeftSide.
 */
package com.alnedex.pd.chat.entity;

import java.io.Serializable;

/**
 * 消息里嵌的网页卡片 (ChatMsg 的 patientApp)：标题、摘要、图片、地址，以及显示在左侧 (对方) 还是右侧 (自己)
 */
public class ChatWebViewContent implements Serializable {

    public String  title;
    public String  content;
    public String  picUrl;
    public String  url;
    private boolean showLeftSide;

    public boolean isShowLeftSide() {
        return showLeftSide;
    }
}
