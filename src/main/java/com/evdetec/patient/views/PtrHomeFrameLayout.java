/*
 * Pull-to-refresh frame that shares touches with a ViewPager by classifying each gesture as
 * horizontal or vertical. Until setViewPager is called, every event goes unchanged to the
 * superclass dispatch. After that, ACTION_DOWN records the start point and the first decisive
 * ACTION_MOVE fixes the direction for the rest of the gesture. ACTION_UP and ACTION_CANCEL reset
 * the state. Horizontal moves are routed to dispatchTouchEventSupper and vertical ones to
 * super.dispatchTouchEvent.
 */
package com.evdetec.patient.views;

import android.content.Context;
import android.support.v4.view.ViewConfigurationCompat;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

import com.alnedex.common.widget.pullrecyclerview.PtrClassicFrameLayout;

public class PtrHomeFrameLayout extends PtrClassicFrameLayout {

    private ViewPager mViewPager;

    /**
     * Scaled paging touch slop from ViewConfiguration; it stays 0 until setViewPager runs.
     */
    private int mTouchSlop;
    private float startY;
    private float startX;
    /**
     * isDeal becomes true once the direction is fixed for the gesture, and mIsHorizontalMove holds
     * that direction.
     */
    private boolean isDeal;
    private boolean mIsHorizontalMove;

    public PtrHomeFrameLayout(Context context) {
        super(context);
    }

    public PtrHomeFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PtrHomeFrameLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * The field is assigned before the check, so a null argument throws and leaves mViewPager
     * null, and dispatchTouchEvent keeps falling back to the superclass.
     */
    public void setViewPager(ViewPager viewPager) {
        this.mViewPager = viewPager;
        if (mViewPager == null) {
            throw new IllegalArgumentException("viewPager can not be null");
        }
        ViewConfiguration configuration = ViewConfiguration.get(getContext());
        mTouchSlop = ViewConfigurationCompat.getScaledPagingTouchSlop(configuration);
    }


    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        if (mViewPager == null) {
            return super.dispatchTouchEvent(event);
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                mIsHorizontalMove = false;
                isDeal = false;
                break;
            case MotionEvent.ACTION_DOWN:
                startY = event.getY();
                startX = event.getX();
                mIsHorizontalMove = false;
                isDeal = false;
                break;
            case MotionEvent.ACTION_MOVE:
                // Decide once per gesture whether it is a horizontal (pager) or vertical (pull) move
                if (!isDeal) {
                    // While the direction is undecided, each move is routed as horizontal. For
                    // example, with a slop of 16, dx 10 and dy 4 takes the horizontal route
                    // without fixing the direction.
                    mIsHorizontalMove = true;
                    float endY = event.getY();
                    float endX = event.getX();
                    float x, y;
                    x = Math.abs(endX - startX);
                    y = Math.abs(endY - startY);
                    // With a slop of 16: dx 20 and dy 5 fixes horizontal, and dx 5 and dy 20 fixes
                    // vertical. Equal distances such as 12 and 12 decide nothing, and the move
                    // stays on the horizontal route.
                    if (x != y) {
                        if (x > mTouchSlop && x > y) {
                            mIsHorizontalMove = true;
                            isDeal = true;
                        } else if (y > mTouchSlop) {
                            mIsHorizontalMove = false;
                            isDeal = true;
                        }
                    }
                }
                break;
        }
        // ACTION_UP and ACTION_CANCEL clear mIsHorizontalMove above, so the last event of every
        // gesture goes to super.dispatchTouchEvent.
        if (mIsHorizontalMove) {
            return dispatchTouchEventSupper(event);
        } else {
            return super.dispatchTouchEvent(event);
        }
    }
}
