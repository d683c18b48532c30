/*
 * Carries one font-size index, set at construction and only read back through getFontSize.
 */
package com.alnedex.pd.article.event;

/**
 * 文章字体大小改变：fontSize 是字号表 (ArticleDetailMainActivity.TEXTSIZES) 的下标
 */
public class EventWebViewFontChange {

    private int mFontSize;

    public EventWebViewFontChange(int fontSize) {
        this.mFontSize = fontSize;
    }

    public int getFontSize() {
        return mFontSize;
    }
}
