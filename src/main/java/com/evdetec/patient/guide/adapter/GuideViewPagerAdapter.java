/*
 * Serves a list of ready-made views to a ViewPager. instantiateItem adds the view at a position to
 * the container and returns that same view as the page key, isViewFromObject matches the two by
 * identity, and destroyItem removes the view again.
 */
package com.evdetec.patient.guide.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**
 * Pages of the guide: one ready-made view per page, in list order.
 */
public class GuideViewPagerAdapter extends PagerAdapter {

    private List<View> mViews;

    public GuideViewPagerAdapter(Context context, List<View> views) {
        mViews = views;
    }

    @Override
    public int getCount() {
        // A null list gives zero pages, so the pager never asks for a view.
        return mViews == null ? 0 : mViews.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View view = mViews.get(position);
        container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }
}
