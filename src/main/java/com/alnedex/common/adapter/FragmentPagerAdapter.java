/*
 * Pager adapter that hands a ViewPager one page per fragment of the list it was given, with an
 * optional title read from a second list at the same index.
 */
package com.alnedex.common.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import java.util.List;

/**
 * Pager adapter over a fixed list of fragments, with optional page titles (same order).
 */
public class FragmentPagerAdapter extends android.support.v4.app.FragmentPagerAdapter {

    private List<? extends Fragment> mFragments;
    private List<String> mTitles;

    public FragmentPagerAdapter(FragmentManager fm, List<? extends Fragment> fragments) {
        // Passing no titles makes getPageTitle answer null for every page.
        this(fm, null, fragments);
    }

    public FragmentPagerAdapter(FragmentManager fm, List<String> titles, List<? extends Fragment> fragments) {
        super(fm);
        mTitles = titles;
        mFragments = fragments;
    }

    @Override
    public Fragment getItem(int position) {
        return mFragments.get(position);
    }

    @Override
    public int getCount() {
        return mFragments.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // The titles list needs an entry for each fragment position; a shorter list fails on the
        // later pages.
        return mTitles == null ? null : mTitles.get(position);
    }
}
