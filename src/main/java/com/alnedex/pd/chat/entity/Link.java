/*
 * Plain serializable holder for a link's shown text and its url.
 */
package com.alnedex.pd.chat.entity;

import java.io.Serializable;

/**
 * 消息里带的一个链接 (例如血糖图表)：显示的文字与地址
 */
public class Link implements Serializable {

    public String text;
    public String url;
}
