/*
 * Plain serializable holder for a tag name and its RRGGBB colour.
 */
package com.alnedex.pd.chat.entity;

import java.io.Serializable;

/**
 * 用户的一个标签 (会话列表里医生名字旁的标签)：文字与颜色 (RRGGBB)
 */
public class UserTags implements Serializable {

    public String name;
    public String color;
}
