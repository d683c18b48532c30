package com.alnedex.pd.view.empty;

import android.content.Context;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alnedex.pd.R;

import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.ViewById;

/**
 * An empty list's stand-in: a picture above a line of text, centred; callers may add views (e.g.
 * an "add" button) below them.
 */
@EViewGroup(R.layout.view_pd_no_data)
public class NoDataView extends LinearLayout {

    @ViewById
    ImageView mImageEmpty;

    @ViewById
    TextView mTextEmpty;

    public NoDataView(Context context) {
        super(context);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER_HORIZONTAL);
    }

    public void setEmptyImage(int resId) {
        mImageEmpty.setImageResource(resId);
    }

    public void setEmptyText(String text) {
        mTextEmpty.setText(text);
    }
}
