package com.alnedex.common.widget;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alnedex.common.R;
import com.alnedex.common.widget.effect.button.EffectImgButton;
import com.alnedex.common.widget.image.ImageLoaderView;

import java.util.HashMap;
import java.util.List;

/**
 * The pictures picked for a record or a question: a row (wrapping) of thumbnails, each with a
 * delete button, followed by an add button (id R.id.effectBtn_upload_pic) that stays until the
 * most pictures allowed are shown. An optional description is shown while there is no picture.
 * <p>
 * Until a screen sets its own listener, the add button reports to the host activity's onClick
 * when the activity is a View.OnClickListener.
 */
public class ImageLayout extends LinearLayout {

    /**
     * Told after the user has deleted a picture.
     */
    public interface DeleteItemOnClickListener {
        void getDeleteItemOnClickListener();
    }

    private FlowLayout mContainer;
    private EffectImgButton mAddImage;
    private TextView mTextDesc;
    /** The thumbnail views shown, each with the path or address of its picture. */
    private HashMap<View, String> mImageViewMap = new HashMap<>();
    private int mMaxPicNum = Integer.MAX_VALUE;
    private DeleteItemOnClickListener mDeleteItemOnClickListener;

    public ImageLayout(Context context) {
        this(context, null);
    }

    public ImageLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ImageLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setOrientation(VERTICAL);
        LayoutInflater.from(context).inflate(R.layout.view_common_image_layout, this, true);
        mContainer = (FlowLayout) findViewById(R.id.flow_image_layout_pictures);
        mAddImage = (EffectImgButton) findViewById(R.id.effectBtn_upload_pic);
        mTextDesc = (TextView) findViewById(R.id.text_image_layout_desc);
        Context base = context;
        while (base instanceof ContextWrapper && !(base instanceof Activity)) {
            base = ((ContextWrapper) base).getBaseContext();
        }
        if (base instanceof OnClickListener) {
            mAddImage.setOnClickListener((OnClickListener) base);
        }
    }

    /** The most pictures the layout takes; the add button goes away when they are shown. */
    public void setMaxPicNum(int maxPicNum) {
        mMaxPicNum = maxPicNum;
        update();
    }

    /** A line telling what to add, shown while there is no picture. */
    public void setTextDesc(String desc) {
        mTextDesc.setText(desc);
        update();
    }

    public void setDeleteItemOnClickListener(DeleteItemOnClickListener listener) {
        mDeleteItemOnClickListener = listener;
    }

    /** The add button. */
    public ImageView getAddImage() {
        return mAddImage;
    }

    /** Number of cells: the pictures plus the add button (counted even when it is hidden). */
    public int getImageCount() {
        return mContainer.getChildCount();
    }

    /** The thumbnails shown and their pictures' paths or addresses. */
    public HashMap<View, String> getImageViewMap() {
        return mImageViewMap;
    }

    /** Adds these pictures (file paths or addresses) after those shown, up to the most allowed. */
    public void showPictures(String[] paths) {
        for (String path : paths) {
            addPicture(path);
        }
        update();
    }

    /** Adds these pictures (file paths or addresses) after those shown, up to the most allowed. */
    public void showPictures(List<String> paths) {
        for (String path : paths) {
            addPicture(path);
        }
        update();
    }

    private void addPicture(String path) {
        if (mImageViewMap.size() >= mMaxPicNum) {
            return;
        }
        int size = dp(70);
        final FrameLayout cell = new FrameLayout(getContext());
        ImageLoaderView image = new ImageLoaderView(getContext());
        image.setScaleType(ImageView.ScaleType.CENTER_CROP);
        image.loadImage(path);
        cell.addView(image, new FrameLayout.LayoutParams(size, size));
        EffectImgButton delete = new EffectImgButton(getContext());
        delete.setImageResource(R.drawable.common_image_delete);
        delete.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                removePicture(cell);
            }
        });
        cell.addView(delete, new FrameLayout.LayoutParams(dp(20), dp(20), Gravity.TOP | Gravity.END));
        MarginLayoutParams params = new MarginLayoutParams(size, size);
        params.rightMargin = dp(8);
        params.topMargin = dp(8);
        mContainer.addView(cell, mContainer.indexOfChild(mAddImage), params);
        mImageViewMap.put(cell, path);
    }

    private void removePicture(View cell) {
        mImageViewMap.remove(cell);
        mContainer.removeView(cell);
        update();
        if (mDeleteItemOnClickListener != null) {
            mDeleteItemOnClickListener.getDeleteItemOnClickListener();
        }
    }

    private void update() {
        mAddImage.setVisibility(mImageViewMap.size() < mMaxPicNum ? VISIBLE : GONE);
        mTextDesc.setVisibility(mImageViewMap.isEmpty() && mTextDesc.length() > 0 ? VISIBLE : GONE);
    }

    private int dp(float value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }
}
