/*
 * Carries one comment and whether it was added or removed; both are fixed at construction and only
 * read back.
 */
package com.alnedex.pd.article.event;

import com.alnedex.pd.entity.BiBi;

/**
 * 添加或者删除一条评论：isAdd 为 true 时新评论放到列表最前面，否则从列表中移除
 */
public class EventAddOrRemoveComment {

    private boolean mIsAdd;
    private BiBi    mBiBi;

    public EventAddOrRemoveComment(boolean isAdd, BiBi biBi) {
        this.mIsAdd = isAdd;
        this.mBiBi = biBi;
    }

    public boolean getIsAdd() {
        return mIsAdd;
    }

    public BiBi getBiBi() {
        return mBiBi;
    }
}
