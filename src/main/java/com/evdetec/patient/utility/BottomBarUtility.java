/*
 * Builds the app's five bottom-bar tabs, each with a menu id, a label, a starting icon and a pair
 * of state icons. The middle tab has no label and transparent icons.
 */
package com.evdetec.patient.utility;

import com.evdetec.patient.R;
import com.alnedex.common.widget.bottombar.BottomBarTab;

public class BottomBarUtility {
    public static BottomBarTab[] getBottomBar() {
        // Each row lists the normal drawable then the pressed drawable for one tab, in the same
        // order as the tabs below.
        Integer[][] mTabIconRes = {{R.drawable.main_page_normal, R.drawable.main_page_pressed},
                {R.drawable.main_donut_normal, R.drawable.main_donut_pressed},
                {R.drawable.drawable_transparent, R.drawable.drawable_transparent},
                {R.drawable.main_mall_normal, R.drawable.main_mall_pressed},
                {R.drawable.main_myself_normal, R.drawable.main_myself_pressed},};
        // Each tab's starting icon is the normal drawable from its own row.
        BottomBarTab[] tabs = new BottomBarTab[]{
                new BottomBarTab(R.id.bb_menu_main, "控糖", R.drawable.main_page_normal, mTabIconRes[0]),
                new BottomBarTab(R.id.bb_menu_friends, "甜甜圈", R.drawable.main_donut_normal, mTabIconRes[1]),
                new BottomBarTab(R.id.bb_menu_record, "", R.drawable.drawable_transparent, mTabIconRes[2]),
                new BottomBarTab(R.id.bb_menu_mall, "值得买", R.drawable.main_mall_normal, mTabIconRes[3]),
                new BottomBarTab(R.id.bb_menu_my, "我", R.drawable.main_myself_normal, mTabIconRes[4])
        };
        return tabs;
    }
}
