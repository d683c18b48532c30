package com.alnedex.common.widget.bottombar;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.CoordinatorLayout;
import android.support.v4.view.ViewCompat;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * The tab bar at the bottom of a screen: each tab shows an icon and a title, the chosen tab in
 * its selected icon and the active colour. A tab can carry an unread count, and the middle tab a
 * "new records" dot.
 * <p>
 * Attached "shy" to a CoordinatorLayout, the bar slides away when the content scrolls on and
 * comes back when it scrolls back. show() and hide() are named from the content's side: show()
 * slides the bar away to show more content (as when a search opens over the screen), hide()
 * brings it back over the content.
 */
public class BottomBar extends LinearLayout {
    private static final String STATE_CURRENT_TAB = "BOTTOM_BAR_CURRENT_TAB";
    private static final int BAR_HEIGHT_DP = 56;
    private static final int ICON_SIZE_DP = 24;
    private static final int SHADOW_COLOR = 0x1F000000;
    private static final int BADGE_COLOR = 0xFFFF4444;
    private static final int SLIDE_DURATION = 200;
    private static final int ROTATE_DURATION = 500;

    private final View mShadow;
    private final LinearLayout mTabsContainer;
    private final List<TabHolder> mTabHolders = new ArrayList<>();
    private BottomBarTab[] mItems = new BottomBarTab[0];
    private View mContentView;

    private int mActiveTabColor = 0xFF2CC38A;
    private int mNormalTextColor = 0xFF666666;
    private int mCurrentTabPosition = -1;
    /**
     * The tab the listener was last told about, so choosing it again counts as a reselect.
     */
    private int mNotifiedPosition = -1;
    private int mRotatePosition = -1;
    private Animation mRotateAnimation;
    private boolean mIsSlidOut;
    private OnMenuTabClickListener mListener;

    private static class TabHolder {
        ImageView icon;
        TextView title;
        TextView badge;
        View tipDot;
    }

    public BottomBar(Context context) {
        this(context, null);
    }

    public BottomBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setBackgroundColor(Color.WHITE);
        mShadow = new View(context);
        mShadow.setBackgroundColor(SHADOW_COLOR);
        addView(mShadow, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, Math.max(1, dp(0.5f))));
        mTabsContainer = new LinearLayout(context);
        mTabsContainer.setOrientation(HORIZONTAL);
        addView(mTabsContainer, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dp(BAR_HEIGHT_DP)));
    }

    /**
     * Puts a new bar at the bottom of coordinatorLayout. Scrolling inside contentView slides it
     * away and back. A state saved by onSaveInstanceState brings back the chosen tab.
     */
    public static BottomBar attachShy(CoordinatorLayout coordinatorLayout, View contentView, Bundle savedInstanceState) {
        BottomBar bottomBar = new BottomBar(coordinatorLayout.getContext());
        bottomBar.mContentView = contentView;
        CoordinatorLayout.LayoutParams params = new CoordinatorLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.BOTTOM;
        params.setBehavior(new ShyBehavior());
        coordinatorLayout.addView(bottomBar, params);
        if (savedInstanceState != null) {
            bottomBar.mCurrentTabPosition = savedInstanceState.getInt(STATE_CURRENT_TAB, -1);
        }
        return bottomBar;
    }

    public void onSaveInstanceState(Bundle outState) {
        outState.putInt(STATE_CURRENT_TAB, mCurrentTabPosition);
    }

    public void setItems(BottomBarTab... items) {
        mItems = items;
        mTabsContainer.removeAllViews();
        mTabHolders.clear();
        for (int i = 0; i < items.length; i++) {
            final int position = i;
            View tab = createTab(items[i]);
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    selectTabAtPosition(position, true);
                }
            });
            mTabsContainer.addView(tab, new LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1f));
        }
        if (mCurrentTabPosition >= items.length) mCurrentTabPosition = -1;
        updateSelection();
    }

    private View createTab(BottomBarTab item) {
        Context context = getContext();
        TabHolder holder = new TabHolder();
        FrameLayout tab = new FrameLayout(context);

        LinearLayout content = new LinearLayout(context);
        content.setOrientation(VERTICAL);
        content.setGravity(Gravity.CENTER_HORIZONTAL);
        holder.icon = new ImageView(context);
        content.addView(holder.icon, new LayoutParams(dp(ICON_SIZE_DP), dp(ICON_SIZE_DP)));
        holder.title = new TextView(context);
        holder.title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 11);
        holder.title.setGravity(Gravity.CENTER);
        holder.title.setText(item.getTitle());
        content.addView(holder.title, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        tab.addView(content, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));

        holder.badge = new TextView(context);
        holder.badge.setTextColor(Color.WHITE);
        holder.badge.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
        holder.badge.setGravity(Gravity.CENTER);
        holder.badge.setMinWidth(dp(16));
        holder.badge.setPadding(dp(4), 0, dp(4), 0);
        holder.badge.setBackground(roundRect(dp(8)));
        holder.badge.setVisibility(GONE);
        FrameLayout.LayoutParams badgeParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, dp(16),
                Gravity.TOP | Gravity.CENTER_HORIZONTAL);
        badgeParams.topMargin = dp(3);
        badgeParams.leftMargin = dp(ICON_SIZE_DP);
        tab.addView(holder.badge, badgeParams);

        holder.tipDot = new View(context);
        holder.tipDot.setBackground(roundRect(dp(4)));
        holder.tipDot.setVisibility(GONE);
        FrameLayout.LayoutParams dotParams = new FrameLayout.LayoutParams(dp(8), dp(8), Gravity.TOP | Gravity.CENTER_HORIZONTAL);
        dotParams.topMargin = dp(4);
        dotParams.leftMargin = dp(ICON_SIZE_DP);
        tab.addView(holder.tipDot, dotParams);

        mTabHolders.add(holder);
        return tab;
    }

    private GradientDrawable roundRect(int radius) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setColor(BADGE_COLOR);
        drawable.setCornerRadius(radius);
        return drawable;
    }

    private void updateSelection() {
        for (int i = 0; i < mTabHolders.size(); i++) {
            TabHolder holder = mTabHolders.get(i);
            boolean selected = i == mCurrentTabPosition;
            int icon = mItems[i].getIcon(selected);
            if (icon != 0) holder.icon.setImageResource(icon);
            holder.title.setTextColor(selected ? mActiveTabColor : mNormalTextColor);
        }
    }

    public void setOnMenuTabClickListener(OnMenuTabClickListener listener) {
        mListener = listener;
    }

    /**
     * Chooses the tab at position and tells the listener, as a reselect when it is the tab it
     * heard of last. With animate, the rotating tab turns its icon once.
     */
    public void selectTabAtPosition(int position, boolean animate) {
        if (position < 0 || position >= mItems.length) return;
        mCurrentTabPosition = position;
        updateSelection();
        if (animate && position == mRotatePosition && mRotateAnimation != null) {
            mTabHolders.get(position).icon.startAnimation(mRotateAnimation);
        }
        if (mListener != null) {
            if (position == mNotifiedPosition) {
                mListener.onMenuTabReSelected(mItems[position].getId());
            } else {
                mNotifiedPosition = position;
                mListener.onMenuTabSelected(mItems[position].getId());
            }
        }
    }

    /**
     * The chosen tab, or -1 before any.
     */
    public int getCurrentTabPosition() {
        return mCurrentTabPosition;
    }

    public void setActiveTabColor(int color) {
        mActiveTabColor = color;
        updateSelection();
    }

    public void setNormalTextColor(int color) {
        mNormalTextColor = color;
        updateSelection();
    }

    /**
     * Prepares the one-turn rotation of the icon of the tab set by setHasRotatePosition.
     */
    public void initAnimation() {
        mRotateAnimation = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        mRotateAnimation.setDuration(ROTATE_DURATION);
    }

    public void setHasRotatePosition(int position) {
        mRotatePosition = position;
    }

    public void hideShadow() {
        mShadow.setVisibility(GONE);
    }

    /**
     * Shows count on the tab at position, or takes the badge away when count is 0 or less.
     */
    public void showOrHideUnread(int position, int count) {
        if (position < 0 || position >= mTabHolders.size()) return;
        TextView badge = mTabHolders.get(position).badge;
        if (count > 0) {
            badge.setText(count > 99 ? "99+" : String.valueOf(count));
            badge.setVisibility(VISIBLE);
        } else {
            badge.setVisibility(GONE);
        }
    }

    /**
     * The dot on the middle (record) tab that says new records have come in.
     */
    public void showNewRcdTipView() {
        if (!mTabHolders.isEmpty()) mTabHolders.get(mTabHolders.size() / 2).tipDot.setVisibility(VISIBLE);
    }

    public void hideNewRcdTipView() {
        if (!mTabHolders.isEmpty()) mTabHolders.get(mTabHolders.size() / 2).tipDot.setVisibility(GONE);
    }

    /**
     * Slides the bar away, showing the content behind it.
     */
    public void show() {
        slideOut();
    }

    /**
     * Brings the bar back over the content.
     */
    public void hide() {
        slideIn();
    }

    private void slideOut() {
        if (mIsSlidOut) return;
        mIsSlidOut = true;
        animate().translationY(getHeight()).setDuration(SLIDE_DURATION);
    }

    private void slideIn() {
        if (!mIsSlidOut) return;
        mIsSlidOut = false;
        animate().translationY(0).setDuration(SLIDE_DURATION);
    }

    private boolean isInContent(View view) {
        View current = view;
        while (current != null) {
            if (current == mContentView) return true;
            ViewParent parent = current.getParent();
            current = parent instanceof View ? (View) parent : null;
        }
        return false;
    }

    private int dp(float dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics());
    }

    /**
     * Slides the bar with vertical scrolls inside the content: away when the content moves on,
     * back when it moves back.
     */
    private static class ShyBehavior extends CoordinatorLayout.Behavior<BottomBar> {
        @Override
        public boolean onStartNestedScroll(@NonNull CoordinatorLayout coordinatorLayout, @NonNull BottomBar child,
                                           @NonNull View directTargetChild, @NonNull View target, int axes, int type) {
            return (axes & ViewCompat.SCROLL_AXIS_VERTICAL) != 0 && child.isInContent(target);
        }

        @Override
        public void onNestedPreScroll(@NonNull CoordinatorLayout coordinatorLayout, @NonNull BottomBar child,
                                      @NonNull View target, int dx, int dy, @NonNull int[] consumed, int type) {
            if (dy > 0) {
                child.slideOut();
            } else if (dy < 0) {
                child.slideIn();
            }
        }
    }
}
