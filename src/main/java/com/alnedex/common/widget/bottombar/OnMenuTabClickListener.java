package com.alnedex.common.widget.bottombar;

import android.support.annotation.IdRes;

/**
 * Told which tab of a BottomBar was chosen, by the tab's id.
 */
public interface OnMenuTabClickListener {
    /**
     * A tab other than the current one was chosen.
     */
    void onMenuTabSelected(@IdRes int menuItemId);

    /**
     * The current tab was chosen again.
     */
    void onMenuTabReSelected(@IdRes int menuItemId);
}
