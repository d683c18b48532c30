/*
 * A selectable option row for completing user information. The two-argument constructor inflates
 * item_userinfo_complete_7, takes the label from the first attribute of the UserinfoComplete7Item
 * styleable and makes the row toggle when clicked. Tapping flips mIsChecked, reports the new state
 * to the listener and redraws through change(). setmIsChecked redraws without reporting.
 */
package com.evdetec.patient.mall.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evdetec.patient.R;
import com.alnedex.common.utility.CommonUtility;
import com.alnedex.common.widget.effect.layout.EffectColorRelativeLayout;
import com.alnedex.common.widget.image.ImageLoaderView;

import org.androidannotations.annotations.EViewGroup;

/**
 * 个人信息完善-可选中的选项自定义view
 *
 */

@EViewGroup
public class UserinfoComplete7Item extends LinearLayout {

    private EffectColorRelativeLayout mRelativeItem;
    private TextView mTextContext;
    private ImageLoaderView mImageRight;
    private boolean mIsChecked = false;//判断里面的元素是否点击

    public UserinfoComplete7Item(Context context) {
        super(context);
    }

    public UserinfoComplete7Item(Context context, AttributeSet attrs) {
        super(context, attrs);
        initAttrs(attrs);
    }

    private void initAttrs(AttributeSet attrs) {
        CommonUtility.UIUtility.inflate(R.layout.item_userinfo_complete_7, this);

        mRelativeItem = (EffectColorRelativeLayout) findViewById(R.id.mRelativeItem);
        mTextContext = (TextView) findViewById(R.id.mTextContext);
        mImageRight = (ImageLoaderView) findViewById(R.id.mImageRight);

        // Index 0 is the first attribute declared in the UserinfoComplete7Item styleable; the
        // array is recycled once the text has been read.
        TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.UserinfoComplete7Item, 0, 0);
        mTextContext.setText(a.getString(0));
        a.recycle();

        mRelativeItem.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener is called before change(), so it sees the new state while the row
                // still shows the old look. A listener must be set before the first tap.
                mIsChecked = !mIsChecked;
                mOnItemChangeListener.onItemChange(mIsChecked);
                change();
            }
        });
    }

    public boolean getIsChecked() {
        return mIsChecked;
    }

    public void setmIsChecked(boolean isCheck) {
        mIsChecked = isCheck;
        change();
    }

    /**
     * 界面内的切换
     */
    public void change() {
        // Checked state uses the filled style with the first colour pair, white text and the white
        // arrow. Unchecked state switches to border only, with light colours, dark text and the
        // black arrow.
        if (mIsChecked) {
            mRelativeItem.setIsJustBorder(false);
            mRelativeItem.setBgColor(new int[]{0xff00c27e, 0xffffffff});
            mTextContext.setTextColor(0xffffffff);
            mImageRight.loadLocalDrawable(R.drawable.icon_white_right);
        } else {
            mRelativeItem.setIsJustBorder(true);
            mRelativeItem.setBgColor(new int[]{0xffffffff, 0xffcccccc});
            mTextContext.setTextColor(0xff333333);
            mImageRight.loadLocalDrawable(R.drawable.icon_black_right);
        }
    }

    private OnItemChangeListener mOnItemChangeListener;

    public void setOnItemChangeListener(OnItemChangeListener onItemChangeListener) {
        this.mOnItemChangeListener = onItemChangeListener;
    }

    public interface OnItemChangeListener {
        void onItemChange(boolean isChecked);
    }
}
