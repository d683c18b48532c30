/*
 * Title row for a home card: a TextView showing a title with an icon on its left, plus an arrow
 * view whose visibility callers set. The view fields are bound after inflation by
 * HomeCardTitleView_, so both setters do nothing while the fields are still null.
 */
package com.evdetec.patient.views;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evdetec.patient.R;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.ViewById;

@EViewGroup(R.layout.view_home_card_title)
public class HomeCardTitleView extends LinearLayout {
    @ViewById
    public TextView mTextHomeTitle;
    @ViewById
    public View mImageArrow;

    public HomeCardTitleView(Context context) {
        super(context);
    }

    /**
     * Empty hook that HomeCardTitleView_ runs once the views are bound.
     */
    @AfterViews
    public void afterView() {
    }

    public void setHomeTitle(int resId, String title) {
        if (mTextHomeTitle != null) {
            mTextHomeTitle.setText(title);
            Drawable drawable = getResources().getDrawable(resId);
            // 这一步必须要做,否则不会显示.
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            // setCompoundDrawables draws with the bounds already set, unlike
            // setCompoundDrawablesWithIntrinsicBounds, which is why the bounds step has to come
            // first.
            mTextHomeTitle.setCompoundDrawables(drawable, null, null, null);
        }
    }

    public void setImageArrowVisible(int visibility) {
        if (mImageArrow != null) {
            mImageArrow.setVisibility(visibility);
        }
    }

    public HomeCardTitleView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
