package com.alnedex.common.view;

import android.content.Context;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.alnedex.common.widget.image.ImageLoaderView;

import java.util.Random;

/**
 * A small banner picture floating over a screen near its left or right edge. The user can drag
 * it about; a tap tells the {@link OnImageClickListener} the banner's link.
 */
public class FloatImageView extends ImageLoaderView {

    /**
     * Told when the picture is tapped, with the link of its banner.
     */
    public interface OnImageClickListener {
        void onImageClick(String url);
    }

    /** Banner location value for the left edge; any other value puts it at the right edge. */
    private static final int LOCATION_LEFT = 1;

    private String mUrl;
    private boolean mIsRandom;
    private int mLocation;
    private OnImageClickListener mOnImageClickListener;

    private final int mTouchSlop;
    private float mDownRawX;
    private float mDownRawY;
    private float mDownX;
    private float mDownY;
    private boolean mDragging;

    public FloatImageView(Context context) {
        super(context);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        int size = dp(60);
        setLayoutParams(new ViewGroup.LayoutParams(size, size));
        setScaleType(ImageView.ScaleType.FIT_CENTER);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnImageClickListener != null) {
                    mOnImageClickListener.onImageClick(mUrl);
                }
            }
        });
    }

    private int dp(float value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }

    /**
     * Shows the banner picture pic. isRandom 1: at a random height, else two thirds down the
     * screen; location 1: at the left edge, else at the right one; url: the banner's link.
     */
    public void setBannerPic(String pic, int isRandom, int location, String url) {
        mUrl = url;
        mIsRandom = isRandom == 1;
        mLocation = location;
        loadImage(pic);
    }

    public void setOnImageClickListener(OnImageClickListener listener) {
        mOnImageClickListener = listener;
    }

    /** Once on the screen, the picture goes to the place its banner asks for. */
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        post(new Runnable() {
            @Override
            public void run() {
                placeAtStart();
            }
        });
    }

    private void placeAtStart() {
        View parent = (View) getParent();
        if (parent == null || parent.getWidth() == 0) {
            return;
        }
        int margin = dp(10);
        float x = mLocation == LOCATION_LEFT ? margin : parent.getWidth() - getWidth() - margin;
        float room = parent.getHeight() - getHeight();
        float y = mIsRandom ? room * (0.2f + new Random().nextFloat() * 0.5f) : room * 2 / 3f;
        setX(x);
        setY(y);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        View parent = (View) getParent();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownRawX = event.getRawX();
                mDownRawY = event.getRawY();
                mDownX = getX();
                mDownY = getY();
                mDragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                float dx = event.getRawX() - mDownRawX;
                float dy = event.getRawY() - mDownRawY;
                if (!mDragging && Math.hypot(dx, dy) > mTouchSlop) {
                    mDragging = true;
                    setPressed(false);
                }
                if (mDragging && parent != null) {
                    setX(Math.max(0, Math.min(parent.getWidth() - getWidth(), mDownX + dx)));
                    setY(Math.max(0, Math.min(parent.getHeight() - getHeight(), mDownY + dy)));
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
                if (mDragging) {
                    mDragging = false;
                    return true;
                }
                break;
            default:
                break;
        }
        return super.onTouchEvent(event);
    }
}
