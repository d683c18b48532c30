/*
 * Describes what an empty or error page shows. Values are fixed at construction, since there are
 * only getters. The three-argument constructor gives a vertically centred page with no extra View;
 * the five-argument one sets both of those too.
 */
package com.alnedex.pd.entity;

import android.view.View;

/**
 * 空页面或出错页面的内容：图标、标题、说明，可以再带一个放在下面的 View
 */
public class CommonError {

    private int     mIconRes;
    /**
     * Defaults to true, so only the five-argument constructor can turn centring off.
     */
    private boolean mCenterVertical = true;
    private String  mTitle;
    private String  mDescription;
    /**
     * Stays null when the three-argument constructor is used; a caller must handle a missing View.
     */
    private View    mView;

    public CommonError(int iconRes, String title, String description) {
        this.mIconRes = iconRes;
        this.mTitle = title;
        this.mDescription = description;
    }

    /**
     * @param centerVertical 内容是否在页面里垂直居中 (下面还有 View 时通常不居中)
     * @param view           放在说明下面的 View
     */
    public CommonError(int iconRes, boolean centerVertical, String title, String description, View view) {
        // Delegates to the three-argument constructor first so icon, title and description are set
        // in one place, then overrides the centring and the View.
        this(iconRes, title, description);
        this.mCenterVertical = centerVertical;
        this.mView = view;
    }

    public int getIconRes() {
        return mIconRes;
    }

    public boolean isCenterVertical() {
        return mCenterVertical;
    }

    public String getTitle() {
        return mTitle;
    }

    public String getDescription() {
        return mDescription;
    }

    public View getView() {
        return mView;
    }
}
