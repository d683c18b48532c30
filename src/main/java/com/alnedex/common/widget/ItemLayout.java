package com.alnedex.common.widget;

import android.content.Context;
import android.graphics.Color;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.TextView;

import com.alnedex.common.R;
import com.alnedex.common.widget.effect.layout.EffectColorRelativeLayout;
import com.alnedex.common.widget.image.ImageLoaderView;

/**
 * A row of a settings-like list, white and darker while pressed. Left to right: an optional
 * image (hidden until used), a title (left 1) with a second text after it (left 2) and a line
 * below them (left 3, shown while it has text); then the right-hand texts (right, right 1, right 2), an optional image
 * (hidden until used) and an arrow.
 */
public class ItemLayout extends EffectColorRelativeLayout {

    private ImageLoaderView mImageLeft;
    private TextView mTextLeft1;
    private TextView mTextLeft2;
    private TextView mTextLeft3;
    private TextView mTextRight;
    private TextView mTextRight1;
    private TextView mTextRight2;
    private ImageLoaderView mImageRight;
    private ImageView mImageArrow;

    public ItemLayout(Context context) {
        this(context, null);
    }

    public ItemLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ItemLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr, Color.WHITE);
        LayoutInflater.from(context).inflate(getLayoutResId(), this, true);
        mImageLeft = (ImageLoaderView) findViewById(R.id.img_item_left);
        mTextLeft1 = (TextView) findViewById(R.id.text_item_left1);
        mTextLeft2 = (TextView) findViewById(R.id.text_item_left2);
        mTextLeft3 = (TextView) findViewById(R.id.text_item_left3);
        mTextRight = (TextView) findViewById(R.id.text_item_right);
        mTextRight1 = (TextView) findViewById(R.id.text_item_right1);
        mTextRight2 = (TextView) findViewById(R.id.text_item_right2);
        mImageRight = (ImageLoaderView) findViewById(R.id.img_item_right);
        mImageArrow = (ImageView) findViewById(R.id.img_item_arrow);
        mTextLeft3.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                mTextLeft3.setVisibility(TextUtils.isEmpty(s) ? GONE : VISIBLE);
            }
        });
    }

    /** The row's content; the views carry the ids this class looks up. */
    protected int getLayoutResId() {
        return R.layout.view_common_item_layout;
    }

    /** Shows or hides the arrow at the right end. */
    public void setArrowVisible(boolean visible) {
        mImageArrow.setVisibility(visible ? VISIBLE : GONE);
    }

    public ImageLoaderView getImageLeft() {
        return mImageLeft;
    }

    public ImageLoaderView getImageRight() {
        return mImageRight;
    }

    public TextView getTextLeft1() {
        return mTextLeft1;
    }

    public TextView getTextLeft2() {
        return mTextLeft2;
    }

    public TextView getTextLeft3() {
        return mTextLeft3;
    }

    public TextView getTextRight() {
        return mTextRight;
    }

    public TextView getTextRight1() {
        return mTextRight1;
    }

    public TextView getTextRight2() {
        return mTextRight2;
    }
}
