package com.alnedex.pd.patient.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alnedex.pd.R;

/**
 * One choice of a set (e.g. insulin injection / oral drugs): its title (android:text in the
 * layout) and a check mark. A tap checks it and tells the item change listener; the screen
 * unchecks the other choices.
 */
public class ChooseTreatPlanItemView extends LinearLayout implements View.OnClickListener {

    /**
     * Told that the item was tapped, with its new checked state.
     */
    public interface OnItemChangeListener {
        void onItemChange(View view, boolean check);
    }

    private final ImageView mImageCheck;
    private OnItemChangeListener mOnItemChangeListener;

    public ChooseTreatPlanItemView(Context context) {
        this(context, null);
    }

    public ChooseTreatPlanItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        int padding = getResources().getDimensionPixelSize(R.dimen.pd_view_padding);
        setPadding(padding, padding, padding, padding);

        TextView textTitle = new TextView(context);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ChooseTreatPlanItemView);
        textTitle.setText(a.getText(R.styleable.ChooseTreatPlanItemView_android_text));
        a.recycle();
        textTitle.setTextSize(15);
        textTitle.setTextColor(getResources().getColor(R.color.pd_view_text_dark));
        addView(textTitle, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));

        mImageCheck = new ImageView(context);
        mImageCheck.setImageResource(R.drawable.pd_view_check);
        addView(mImageCheck, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        setOnClickListener(this);
    }

    public void setOnItemChangeListener(OnItemChangeListener listener) {
        mOnItemChangeListener = listener;
    }

    public void setIsChecked(boolean isChecked) {
        mImageCheck.setSelected(isChecked);
    }

    @Override
    public void onClick(View v) {
        setIsChecked(true);
        if (mOnItemChangeListener != null) {
            mOnItemChangeListener.onItemChange(this, true);
        }
    }
}
