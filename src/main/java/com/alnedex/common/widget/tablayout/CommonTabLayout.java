/*
 * Builds a horizontal row of equal-width tabs inside a FrameLayout and paints the selection line
 * itself in dispatchDraw. setTabData copies the entities and rebuilds every tab view through
 * notifyDataSetChanged, which creates one TabHolder per entity in the same order, so holder i and
 * entity i always belong together. The fragment-taking overloads first register the fragments,
 * hidden, with a FragmentManager; after that, each change of selection commits one transaction
 * that shows the selected tab's fragment and hides the rest. A tap on another tab goes through
 * setCurrentTab, which restyles the tabs, switches the fragment and then tells the listener; a tap
 * on the selected tab only reports a reselect.
 */
package com.alnedex.common.widget.tablayout;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.GradientDrawable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.Html;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alnedex.common.widget.tablayout.listener.CustomTabEntity;
import com.alnedex.common.widget.tablayout.listener.OnTabSelectListener;

import java.util.ArrayList;
import java.util.List;

/**
 * A row of equal tabs (title, optional icon, optional number badge) with a line under the
 * selected one. Given fragments and a container, it shows the selected tab's fragment there and
 * hides the others.
 */
public class CommonTabLayout extends FrameLayout {
    /**
     * Fixed ARGB colours and sizes; the constructors read no attributes, so these are the only
     * values used.
     */
    private static final int TEXT_SELECTED_COLOR = 0xFF333333;
    private static final int TEXT_UNSELECTED_COLOR = 0xFF999999;
    private static final int INDICATOR_COLOR = 0xFF2CC38A;
    private static final int BADGE_COLOR = 0xFFFF4444;
    private static final int TEXT_SIZE_SP = 14;
    private static final int ICON_SIZE_DP = 24;

    /**
     * Only child of this layout; its child i is the view of tab i, and dispatchDraw reads tab
     * positions from it.
     */
    private final LinearLayout mTabsContainer;
    private final List<CustomTabEntity> mTabEntities = new ArrayList<>();
    /**
     * Kept parallel to mTabEntities: createTab appends one holder per tab, in tab order, each time
     * the tabs are rebuilt.
     */
    private final List<TabHolder> mTabHolders = new ArrayList<>();
    private final Paint mIndicatorPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Starts at 0 and survives setTabData, unless the new data has too few tabs.
     */
    private int mCurrentTab;
    private OnTabSelectListener mListener;

    /**
     * Null until bindFragments runs; while it is null the fragment methods return at once, so the
     * layout works as plain tabs.
     */
    private FragmentManager mFragmentManager;
    private int mContainerViewId;
    /**
     * A copy of the caller's list, so later changes to that list do not reach it; replaceFragment
     * swaps entries in this copy. Entry i is shown for tab i.
     */
    private List<Fragment> mFragments;

    private static class TabHolder {
        ImageView icon;
        TextView title;
        TextView badge;
    }

    public CommonTabLayout(Context context) {
        this(context, null);
    }

    public CommonTabLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CommonTabLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setWillNotDraw(false);
        mIndicatorPaint.setColor(INDICATOR_COLOR);
        mTabsContainer = new LinearLayout(context);
        mTabsContainer.setOrientation(LinearLayout.HORIZONTAL);
        // The container fills this view, so the line drawn at the bottom of this view sits under
        // the tabs.
        addView(mTabsContainer, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    /**
     * Fragments bound by an earlier call stay bound; only the tab views are rebuilt.
     */
    public void setTabData(List<CustomTabEntity> tabEntities) {
        mTabEntities.clear();
        mTabEntities.addAll(tabEntities);
        notifyDataSetChanged();
    }

    /**
     * Tabs that switch fragments of the activity inside the view containerViewId.
     */
    public void setTabData(List<CustomTabEntity> tabEntities, FragmentActivity activity, int containerViewId, List<Fragment> fragments) {
        // Binding has to come first: setTabData ends by showing the current tab's fragment, which
        // needs the fragments already registered.
        bindFragments(activity.getSupportFragmentManager(), containerViewId, fragments);
        setTabData(tabEntities);
    }

    /**
     * Tabs that switch child fragments of parent inside the view containerViewId.
     */
    public void setTabData(List<CustomTabEntity> tabEntities, Fragment parent, int containerViewId, List<Fragment> fragments) {
        bindFragments(parent.getChildFragmentManager(), containerViewId, fragments);
        setTabData(tabEntities);
    }

    /**
     * In one transaction, adds each fragment not yet added to the container view and hides every
     * fragment. commit() runs later, but transactions run in the order they are committed, so the
     * show from showFragment lands after these hides.
     */
    private void bindFragments(FragmentManager fragmentManager, int containerViewId, List<Fragment> fragments) {
        mFragmentManager = fragmentManager;
        mContainerViewId = containerViewId;
        mFragments = new ArrayList<>(fragments);
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        for (Fragment fragment : mFragments) {
            if (!fragment.isAdded()) transaction.add(containerViewId, fragment);
            transaction.hide(fragment);
        }
        transaction.commit();
    }

    /**
     * Puts fragment in the place of the one at index.
     */
    public void replaceFragment(int index, Fragment fragment) {
        // Ignored before fragments are bound or for an index outside the list.
        if (mFragmentManager == null || index < 0 || index >= mFragments.size()) return;
        // set returns the fragment being replaced, which is removed. The new one is hidden unless
        // its tab is selected, so only the selected tab's fragment stays visible.
        Fragment old = mFragments.set(index, fragment);
        FragmentTransaction transaction = mFragmentManager.beginTransaction();
        transaction.remove(old);
        transaction.add(mContainerViewId, fragment);
        if (index != mCurrentTab) transaction.hide(fragment);
        transaction.commit();
    }

    private void showFragment(int index) {
        // With more tabs than fragments, selecting a tab that has no fragment leaves the fragments
        // as they were; e.g. 4 tabs and 3 fragments, selecting tab 3 changes nothing here.
        if (mFragmentManager == null || index >= mFragments.size()) return;
        FragmentTransaction transaction = mFragmentManager.beginTransaction();
        for (int i = 0; i < mFragments.size(); i++) {
            if (i == index) {
                transaction.show(mFragments.get(i));
            } else {
                transaction.hide(mFragments.get(i));
            }
        }
        transaction.commit();
    }

    private void notifyDataSetChanged() {
        // Every tab view is made anew, so badges set with showMsg are gone after a rebuild.
        mTabsContainer.removeAllViews();
        mTabHolders.clear();
        for (int i = 0; i < mTabEntities.size(); i++) {
            // Each listener keeps its own position and compares it with mCurrentTab at the time of
            // the tap.
            final int position = i;
            View tab = createTab(mTabEntities.get(i));
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (position == mCurrentTab) {
                        if (mListener != null) mListener.onTabReselect(position);
                    } else {
                        setCurrentTab(position);
                    }
                }
            });
            // Width 0 with weight 1 gives every tab an equal share; e.g. 4 tabs on a 360 px view
            // get 90 px each.
            mTabsContainer.addView(tab, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1f));
        }
        // Keeps the selection when it is still in range; e.g. tab 3 selected and new data with 2
        // tabs resets it to 0. The listener is not told of this reset.
        if (mCurrentTab >= mTabEntities.size()) mCurrentTab = 0;
        updateTabSelection();
        showFragment(mCurrentTab);
    }

    /**
     * Each tab is a FrameLayout holding a centred icon-over-title column and a badge in its top
     * right corner. The holder is appended to mTabHolders, so this must be called in tab order.
     */
    private View createTab(CustomTabEntity entity) {
        Context context = getContext();
        TabHolder holder = new TabHolder();
        FrameLayout tab = new FrameLayout(context);

        LinearLayout content = new LinearLayout(context);
        content.setOrientation(LinearLayout.VERTICAL);
        content.setGravity(Gravity.CENTER);
        holder.icon = new ImageView(context);
        int iconSize = dp(ICON_SIZE_DP);
        content.addView(holder.icon, new LinearLayout.LayoutParams(iconSize, iconSize));
        holder.title = new TextView(context);
        holder.title.setGravity(Gravity.CENTER);
        holder.title.setTextSize(TypedValue.COMPLEX_UNIT_SP, TEXT_SIZE_SP);
        // A null title is shown as empty text.
        String title = entity.getTabTitle() == null ? "" : entity.getTabTitle();
        // Titles may carry simple HTML (line breaks, smaller text).
        holder.title.setText(title.contains("<") || title.contains("&") ? Html.fromHtml(title) : title);
        content.addView(holder.title, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        tab.addView(content, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));

        // The badge starts hidden. Its 16 dp height with 8 dp corners makes a pill, and the 16 dp
        // minimum width keeps a single digit in a circle.
        holder.badge = new TextView(context);
        holder.badge.setTextColor(Color.WHITE);
        holder.badge.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
        holder.badge.setGravity(Gravity.CENTER);
        holder.badge.setMinWidth(dp(16));
        holder.badge.setPadding(dp(4), 0, dp(4), 0);
        GradientDrawable badgeBackground = new GradientDrawable();
        badgeBackground.setColor(BADGE_COLOR);
        badgeBackground.setCornerRadius(dp(8));
        holder.badge.setBackground(badgeBackground);
        holder.badge.setVisibility(GONE);
        // Top and end gravity with 4 dp margins pins the badge to the tab's corner, drawn over the
        // content.
        LayoutParams badgeParams = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, dp(16), Gravity.TOP | Gravity.END);
        badgeParams.topMargin = dp(4);
        badgeParams.rightMargin = dp(4);
        tab.addView(holder.badge, badgeParams);

        mTabHolders.add(holder);
        return tab;
    }

    private void updateTabSelection() {
        for (int i = 0; i < mTabHolders.size(); i++) {
            TabHolder holder = mTabHolders.get(i);
            CustomTabEntity entity = mTabEntities.get(i);
            boolean selected = i == mCurrentTab;
            holder.title.setTextColor(selected ? TEXT_SELECTED_COLOR : TEXT_UNSELECTED_COLOR);
            // Icon resource 0 hides the image with GONE, so a tab without icons gives its space to
            // the title.
            int icon = selected ? entity.getTabSelectedIcon() : entity.getTabUnselectedIcon();
            if (icon != 0) {
                holder.icon.setImageResource(icon);
                holder.icon.setVisibility(VISIBLE);
            } else {
                holder.icon.setVisibility(GONE);
            }
        }
        // Redraws so dispatchDraw moves the line to the new tab.
        invalidate();
    }

    public void setOnTabSelectListener(OnTabSelectListener listener) {
        mListener = listener;
    }

    /**
     * Selects the tab at index (and its fragment) and tells the listener, if it was not selected.
     */
    public void setCurrentTab(int index) {
        // Out-of-range indices and the current index are ignored, so the listener never hears
        // twice of the same tab. Calls from code report onTabSelect just as taps do.
        if (index < 0 || index >= mTabEntities.size() || index == mCurrentTab) return;
        mCurrentTab = index;
        updateTabSelection();
        showFragment(index);
        // The listener runs after the tab views and the fragment are updated.
        if (mListener != null) mListener.onTabSelect(index);
    }

    public int getCurrentTab() {
        return mCurrentTab;
    }

    public int getTabCount() {
        return mTabEntities.size();
    }

    /**
     * Shows num in a badge on the tab at position (99+ above 99).
     */
    public void showMsg(int position, int num) {
        // Out-of-range positions are ignored. e.g. num 150 shows "99+"; num 0 shows "0", since the
        // badge is hidden only by hideMsg.
        if (position < 0 || position >= mTabHolders.size()) return;
        TextView badge = mTabHolders.get(position).badge;
        badge.setText(num > 99 ? "99+" : String.valueOf(num));
        badge.setVisibility(VISIBLE);
    }

    public void hideMsg(int position) {
        if (position < 0 || position >= mTabHolders.size()) return;
        mTabHolders.get(position).badge.setVisibility(GONE);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // Drawn after the children, so the line lies over the tabs.
        super.dispatchDraw(canvas);
        // Nothing is drawn before any tabs exist.
        if (mCurrentTab >= mTabsContainer.getChildCount()) return;
        View tab = mTabsContainer.getChildAt(mCurrentTab);
        // The line covers the middle half of the selected tab, 2 dp high at the bottom; e.g. a 120
        // px tab at left 240 gives a line from 270 to 330.
        float quarter = tab.getWidth() / 4f;
        // Tab coordinates are relative to the container, so the container's left is added.
        float left = mTabsContainer.getLeft() + tab.getLeft() + quarter;
        float right = mTabsContainer.getLeft() + tab.getRight() - quarter;
        canvas.drawRect(left, getHeight() - dp(2), right, getHeight(), mIndicatorPaint);
    }

    /**
     * Converts dp to pixels for this screen, dropping any fraction.
     */
    private int dp(float dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics());
    }
}
