package com.alnedex.common.widget.bottombar;

import android.support.annotation.DrawableRes;
import android.support.annotation.IdRes;

/**
 * One tab of a BottomBar: its id, title and icon, and the icons for its normal and selected
 * state.
 */
public class BottomBarTab {
    @IdRes
    private final int mId;
    private final String mTitle;
    @DrawableRes
    private final int mIconResource;
    /**
     * {normal, selected}.
     */
    private final Integer[] mIconStates;

    public BottomBarTab(@IdRes int id, String title, @DrawableRes int iconResource, Integer[] iconStates) {
        mId = id;
        mTitle = title;
        mIconResource = iconResource;
        mIconStates = iconStates;
    }

    public int getId() {
        return mId;
    }

    public String getTitle() {
        return mTitle;
    }

    /**
     * The icon for the given state: the matching entry of the icon states, or the tab's icon.
     */
    @DrawableRes
    public int getIcon(boolean selected) {
        int index = selected ? 1 : 0;
        if (mIconStates != null && mIconStates.length > index && mIconStates[index] != null) {
            return mIconStates[index];
        }
        return mIconResource;
    }
}
