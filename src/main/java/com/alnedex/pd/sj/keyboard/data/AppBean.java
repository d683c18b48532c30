package com.alnedex.pd.sj.keyboard.data;

/**
 * One function of the chat keyboard's function panel (album, camera, ...): its id, which the
 * click listener switches on, its icon and its name.
 */
public class AppBean {

    private final int mId;
    private final int mIcon;
    private final String mFuncName;

    public AppBean(int id, int icon, String funcName) {
        mId = id;
        mIcon = icon;
        mFuncName = funcName;
    }

    public int getId() {
        return mId;
    }

    /** The icon's drawable resource. */
    public int getIcon() {
        return mIcon;
    }

    public String getFuncName() {
        return mFuncName;
    }
}
