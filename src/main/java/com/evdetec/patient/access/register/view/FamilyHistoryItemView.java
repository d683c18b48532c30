/*
 * A toggleable row that shows one label and, on each click of mLayoutItem, flips its check icon,
 * text colour and background between a checked and an unchecked look. The label comes from the
 * first attribute of the FamilyHistoryItemView styleable set. It is applied in afterView, which
 * runs only after the child views are bound. isChecked lets callers read the current state.
 */
package com.evdetec.patient.access.register.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evdetec.patient.R;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.ViewById;

@EViewGroup(R.layout.view_family_history_item)
public class FamilyHistoryItemView extends LinearLayout{

    @ViewById
    View mLayoutItem;
    @ViewById
    ImageView mImageSelect;
    @ViewById
    TextView mTextName;

    /**
     * Starts false, so the first click switches to the checked drawables and colours.
     */
    private boolean isChecked = false;

    /**
     * ARGB text colours for the checked and unchecked states, applied in mLayoutItem.
     */
    private int mTextChoosedColor = 0xffffffff;
    private int mTextNormalColor = 0xff333333;

    private String mText;

    public FamilyHistoryItemView(Context context) {
        super(context);
    }

    public FamilyHistoryItemView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        // Only index 0 is read. mText stays null when the view is built through the one-argument
        // constructor.
        final TypedArray types = context.obtainStyledAttributes(attrs, R.styleable.FamilyHistoryItemView, 0, 0);
        mText = types.getString(0);
        // recycle hands the TypedArray back, so it must come after the read.
        types.recycle();

    }

    @Click
    public void mLayoutItem(){
        // Toggle first, then style for the new state, so the flag and the look stay in step on
        // every click.
        isChecked = !isChecked;
        if (isChecked) {
            mImageSelect.setImageResource(R.drawable.icon_hook_checked);
            mTextName.setTextColor(mTextChoosedColor);
            mLayoutItem.setBackgroundResource(R.drawable.shape_family_item_check);
        }else{
            mImageSelect.setImageResource(R.drawable.icon_hook_uncheck);
            mTextName.setTextColor(mTextNormalColor);
            mLayoutItem.setBackgroundResource(R.drawable.shape_family_item_uncheck);
        }
    }

    public boolean isChecked(){
        return isChecked;
    }

    @AfterViews
    public void afterView(){
        // Runs once mTextName is bound; before that the field is null.
        mTextName.setText(mText);
    }
}
