/*
 * Holds the title and icons it was given and returns them unchanged; the title-only constructor
 * passes 0 for both icons, which CommonTabLayout treats as no icon and hides the icon view.
 */
package com.alnedex.common.widget.tablayout.entity;

import com.alnedex.common.widget.tablayout.listener.CustomTabEntity;

/**
 * A tab with a title and, optionally, icons.
 */
public class TabEntity implements CustomTabEntity {
    private String mTitle;
    private int mSelectedIcon;
    private int mUnselectedIcon;

    public TabEntity(String title) {
        this(title, 0, 0);
    }

    public TabEntity(String title, int selectedIcon, int unselectedIcon) {
        mTitle = title;
        mSelectedIcon = selectedIcon;
        mUnselectedIcon = unselectedIcon;
    }

    @Override
    public String getTabTitle() {
        return mTitle;
    }

    @Override
    public int getTabSelectedIcon() {
        return mSelectedIcon;
    }

    @Override
    public int getTabUnselectedIcon() {
        return mUnselectedIcon;
    }
}
