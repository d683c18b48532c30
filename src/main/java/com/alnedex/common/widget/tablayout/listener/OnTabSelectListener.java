package com.alnedex.common.widget.tablayout.listener;

/**
 * Told when a tab layout's selected tab changes, and when the selected tab is tapped again.
 */
public interface OnTabSelectListener {
    void onTabSelect(int position);

    void onTabReselect(int position);
}
