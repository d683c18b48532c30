package com.alnedex.common.widget.tablayout.listener;

/**
 * What one tab of a CommonTabLayout shows: its title and, optionally, icons for the selected and
 * unselected state (0 for none).
 */
public interface CustomTabEntity {
    String getTabTitle();

    int getTabSelectedIcon();

    int getTabUnselectedIcon();
}
