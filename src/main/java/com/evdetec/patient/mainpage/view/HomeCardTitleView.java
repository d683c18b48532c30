/*
 * Title bar for home cards, made of a label plus an optional more text and arrow. The
 * attribute-set constructor inflates the layout, binds the three child views and sets the label
 * from the first HomeCardTitleView styleable attribute. The setters then update the label or
 * reveal the more text and arrow.
 */
package com.evdetec.patient.mainpage.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evdetec.patient.R;

import org.androidannotations.annotations.EViewGroup;

@EViewGroup
public class HomeCardTitleView extends LinearLayout {

    public TextView mTextLabel;
    private String mText;

    TextView mTextMore;
    View mImageArrow;

    /**
     * Nothing is inflated on this path, so the child fields stay null and both setters do nothing.
     */
    public HomeCardTitleView(Context context) {
        super(context);
    }

    public HomeCardTitleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs);
    }

    private void init(AttributeSet attrs) {
        LayoutInflater.from(getContext()).inflate(R.layout.view_home_card_title, this);
        mTextLabel = (TextView) findViewById(R.id.mTextLabel);
        TypedArray types = getContext().obtainStyledAttributes(attrs, R.styleable.HomeCardTitleView, 0, 0);
        mImageArrow = findViewById(R.id.mImageArrow);
        mTextMore = (TextView) findViewById(R.id.mTextMore);
        // An empty or missing attribute keeps the label text from the layout.
        mText = types.getString(0);
        if (!TextUtils.isEmpty(mText)) {
            mTextLabel.setText(mText);
        }
        // Recycling returns the TypedArray for reuse, so it must not be read after this line.
        types.recycle();
    }

    public void setTextTitle(String text)
    {
        if (mTextLabel != null)
        {
            mTextLabel.setText(text);
        }
    }

    public void setTextMore(String text)
    {
        if (mTextMore != null)
        {
            mTextMore.setText(text);
            mTextMore.setVisibility(VISIBLE);
        }
        if (mImageArrow != null)
        {
            mImageArrow.setVisibility(VISIBLE);
        }
    }
}
