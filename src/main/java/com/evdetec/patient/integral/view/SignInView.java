/*
 * RelativeLayout for one sign-in day cell. It inflates view_sign_in into itself and sets its
 * number label from the HomeSignInView styled attributes. setSelected then switches between two
 * looks: a selected one with the credit amount, the select color and the pressed background, and a
 * normal grey one that shows either the gift credit or a luck icon.
 */
package com.evdetec.patient.integral.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evdetec.patient.R;

public class SignInView extends RelativeLayout {

    private TextView mTextAmount;
    private TextView mTextNumber;
    private Context mContext;
    private ImageView mImageLuck;
    private ImageView mImageNormal;

    public SignInView(Context context) {
        super(context);
        mContext = context;
        // The code-only constructor passes null attrs, so no XML attribute values reach the number
        // label.
        init(null);
    }

    public SignInView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        init(attrs);

    }

    private void init(AttributeSet attrs) {
        LayoutInflater inflate = (LayoutInflater) mContext.getSystemService(mContext.LAYOUT_INFLATER_SERVICE);
        inflate.inflate(R.layout.view_sign_in, this);
        TypedArray types = mContext.obtainStyledAttributes(attrs, R.styleable.HomeSignInView, 0, 0);

        mTextAmount = (TextView) findViewById(R.id.text_integral_amount);
        mTextNumber = (TextView) findViewById(R.id.text_integral_number);

        mImageLuck = (ImageView) findViewById(R.id.image_integral_luck);
        mImageNormal = (ImageView) findViewById(R.id.image_normal);

        // Index 1 follows the attribute order of R.styleable.HomeSignInView, so reordering that
        // styleable changes which attribute becomes the label.
        String textNumber = types.getString(1);

        mTextNumber.setText(textNumber);

        // Recycled only after the last read, because a TypedArray must not be used after recycle.
        types.recycle();

    }

    /**
     * 选中状态
     * @param isSelect
     * @param number
     * @param giftCredit
     */
    public void setSelected(boolean isSelect,int number, int giftCredit) {
        // This is an overload with extra arguments, not View.setSelected, so the View's own
        // selected state is untouched. When selected, number 5 shows "+5" in the select color and
        // giftCredit is ignored.
        if (isSelect){
            mTextAmount.setText("+" + number);
            mTextAmount.setVisibility(VISIBLE);
            mImageLuck.setVisibility(GONE);

            int select_color = getResources().getColor(R.color.sign_in_text_select_color);
            mTextNumber.setTextColor(select_color);
            mTextAmount.setTextColor(select_color);
            mImageNormal.setImageResource(R.drawable.icon_integral_sign_in_press_bg);
        } else {
            // When unselected, a gift credit of 10 shows "+10", while 0 hides the amount and shows
            // the luck image instead. Either way, the label and amount turn c_ccc and the normal
            // background returns.
            if (giftCredit != 0){
                mTextAmount.setText("+" + giftCredit);
                mTextAmount.setVisibility(VISIBLE);
                mImageLuck.setVisibility(GONE);
            } else {
                mTextAmount.setVisibility(GONE);
                mImageLuck.setVisibility(VISIBLE);

            }
            int normal_color = getResources().getColor(R.color.c_ccc);
            mTextNumber.setTextColor(normal_color);
            mTextAmount.setTextColor(normal_color);
            mImageNormal.setImageResource(R.drawable.icon_integral_sign_in_normal);

        }
    }
}
