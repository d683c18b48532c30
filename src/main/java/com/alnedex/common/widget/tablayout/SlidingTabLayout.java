/*
 * Fills a HorizontalScrollView with one TextView per title and registers itself as the ViewPager's
 * page change listener. It keeps two positions: mCurrentTab, the selected tab, which only
 * selectTab changes (after onPageSelected or setCurrentTab), and mScrollPosition with
 * mScrollPositionOffset, where the pager is during a swipe, which drive both the sideways scroll
 * and the line. setViewPager has to run before taps or setCurrentTab can work. The number of
 * titles is not checked against the pager's adapter.
 */
package com.alnedex.common.widget.tablayout;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alnedex.common.widget.tablayout.listener.OnTabSelectListener;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * A strip of text tabs over a ViewPager, one per page. Tapping a tab turns the pager to it; the
 * line under the selected tab follows the pager as it scrolls, and the strip scrolls sideways to
 * keep the selected tab in the middle when the titles are wider than the view.
 */
public class SlidingTabLayout extends HorizontalScrollView implements ViewPager.OnPageChangeListener {
    private static final int TEXT_SELECTED_COLOR = 0xFF333333;
    private static final int TEXT_UNSELECTED_COLOR = 0xFF999999;
    private static final int INDICATOR_COLOR = 0xFF2CC38A;
    private static final int TEXT_SIZE_SP = 15;

    private final LinearLayout mTabsContainer;
    private final List<String> mTitles = new ArrayList<>();
    private final Paint mIndicatorPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private ViewPager mViewPager;
    private int mCurrentTab;
    /**
     * The page the pager is at and the fraction of the way to the next one, from onPageScrolled;
     * e.g. 2 and 0.5 means halfway between tab 2 and tab 3.
     */
    private int mScrollPosition;
    private float mScrollPositionOffset;
    private OnTabSelectListener mListener;

    public SlidingTabLayout(Context context) {
        this(context, null);
    }

    public SlidingTabLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SlidingTabLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Stretches the container to at least the view's width, so the tab weights can spread
        // narrow tabs out.
        setFillViewport(true);
        setHorizontalScrollBarEnabled(false);
        setWillNotDraw(false);
        mIndicatorPaint.setColor(INDICATOR_COLOR);
        mTabsContainer = new LinearLayout(context);
        mTabsContainer.setOrientation(LinearLayout.HORIZONTAL);
        addView(mTabsContainer, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public void setViewPager(ViewPager viewPager, String[] titles) {
        setViewPager(viewPager, Arrays.asList(titles));
    }

    public void setViewPager(ViewPager viewPager, List<String> titles) {
        // Detaches from any earlier pager so that pager no longer moves this strip.
        if (mViewPager != null) mViewPager.removeOnPageChangeListener(this);
        mViewPager = viewPager;
        mViewPager.addOnPageChangeListener(this);
        mTitles.clear();
        mTitles.addAll(titles);
        // The selection starts at the pager's page without telling the listener.
        mCurrentTab = mViewPager.getCurrentItem();
        mScrollPosition = mCurrentTab;
        mScrollPositionOffset = 0;
        notifyDataSetChanged();
    }

    private void notifyDataSetChanged() {
        mTabsContainer.removeAllViews();
        for (int i = 0; i < mTitles.size(); i++) {
            final int position = i;
            TextView tab = new TextView(getContext());
            // String.valueOf shows a null title as "null".
            tab.setText(String.valueOf(mTitles.get(i)));
            tab.setGravity(Gravity.CENTER);
            tab.setSingleLine(true);
            tab.setTextSize(TypedValue.COMPLEX_UNIT_SP, TEXT_SIZE_SP);
            tab.setPadding(dp(15), 0, dp(15), 0);
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (position == mCurrentTab) {
                        if (mListener != null) mListener.onTabReselect(position);
                    } else {
                        // A tap only turns the pager; the selection and the listener follow when
                        // the pager calls onPageSelected.
                        mViewPager.setCurrentItem(position);
                    }
                }
            });
            // The weight spreads the tabs over the whole width when they need less.
            mTabsContainer.addView(tab, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT, 1f));
        }
        updateTabSelection();
    }

    private void updateTabSelection() {
        // Only the title colour marks the selected tab; the line is drawn separately.
        for (int i = 0; i < mTabsContainer.getChildCount(); i++) {
            ((TextView) mTabsContainer.getChildAt(i)).setTextColor(i == mCurrentTab ? TEXT_SELECTED_COLOR : TEXT_UNSELECTED_COLOR);
        }
        invalidate();
    }

    public void setOnTabSelectListener(OnTabSelectListener listener) {
        mListener = listener;
    }

    /**
     * Turns the pager to the tab at index; the listener hears of it once the selection changes.
     */
    public void setCurrentTab(int index) {
        // Does nothing before a pager is set.
        if (index < 0 || index >= mTitles.size() || mViewPager == null) return;
        mViewPager.setCurrentItem(index);
        // Called directly as well as through the pager's onPageSelected; whichever comes second
        // finds the position already selected and returns, so the listener is told once.
        selectTab(index);
    }

    public int getCurrentTab() {
        return mCurrentTab;
    }

    public int getTabCount() {
        return mTitles.size();
    }

    private void selectTab(int position) {
        // Skips repeats and out-of-range pages, e.g. a pager with more pages than titles.
        if (position == mCurrentTab || position < 0 || position >= mTitles.size()) return;
        mCurrentTab = position;
        updateTabSelection();
        if (mListener != null) mListener.onTabSelect(position);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        mScrollPosition = position;
        mScrollPositionOffset = positionOffset;
        scrollToTab();
        invalidate();
    }

    @Override
    public void onPageSelected(int position) {
        selectTab(position);
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    private void scrollToTab() {
        if (mScrollPosition >= mTabsContainer.getChildCount()) return;
        View tab = mTabsContainer.getChildAt(mScrollPosition);
        // The centre is moved by the offset times this tab's width; e.g. a tab at left 100, 80 px
        // wide, offset 0.5 gives 180, and a 300 px view then scrolls to 30. HorizontalScrollView
        // clamps scrollTo to its content, so the first and last tabs cannot be scrolled past.
        float center = tab.getLeft() + tab.getWidth() / 2f + mScrollPositionOffset * tab.getWidth();
        scrollTo((int) (center - getWidth() / 2f), 0);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        int count = mTabsContainer.getChildCount();
        if (mScrollPosition >= count) return;
        View tab = mTabsContainer.getChildAt(mScrollPosition);
        float left = tab.getLeft();
        float right = tab.getRight();
        // Between pages the line's edges move towards the next tab; the last tab has no next one.
        if (mScrollPositionOffset > 0 && mScrollPosition < count - 1) {
            View next = mTabsContainer.getChildAt(mScrollPosition + 1);
            // e.g. tab 0 to 100, next tab 100 to 180, offset 0.5: left 50, right 140, inset 22.5,
            // so the line runs from 72.5 to 117.5.
            left += (next.getLeft() - left) * mScrollPositionOffset;
            right += (next.getRight() - right) * mScrollPositionOffset;
        }
        float inset = (right - left) / 4f;
        // Drawn in the container's coordinates, so the line scrolls along with the tabs.
        canvas.drawRect(left + inset, getHeight() - dp(2), right - inset, getHeight(), mIndicatorPaint);
    }

    private int dp(float dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics());
    }
}
