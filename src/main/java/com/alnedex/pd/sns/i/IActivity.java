package com.alnedex.pd.sns.i;

import android.view.View;

/**
 * What the community tab (SNSMainPageFragment) asks of the main screen that holds it: its bottom
 * menu, and its search bar (shown, or closed once a search is made).
 */
public interface IActivity {

    View getBottomMenu();

    void openSearch();

    void closeSearch();
}
