/*
 * Bottom-anchored purchase sheet for one goods item. It reads the goods and a cart flag from the
 * arguments, then fills the title, image, price, stock and one checkbox per specification, and
 * lets the user pick a specification and a quantity before confirming. The specification
 * checkboxes act as a single choice through checkBoxListener, and the plus and minus icons keep
 * mNumber between 1 and mLimitCount. The confirm button writes the chosen quantity and
 * specification into the goods and passes it, with the cart flag, to the registered
 * SureBuyListener. Arguments must be present before onCreate, and the listener must be set before
 * the user confirms.
 */
package com.evdetec.patient.mall.view;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.evdetec.patient.R;
import com.alnedex.common.utility.CommonUtility;
import com.alnedex.common.widget.effect.button.EffectColorButton;
import com.alnedex.common.widget.flexlayout.FlexboxLayout;
import com.alnedex.common.widget.image.ImageLoaderView;
import com.alnedex.pd.mall.MallGoods;
import com.alnedex.pd.mall.MallGoodsSpecifications;

import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.EFragment;

@EFragment
public class MallBuyNowDialog extends DialogFragment implements View.OnClickListener {


    /**
     * Argument keys read in onCreate: the serializable goods, and the boolean that switches the
     * dialog between add-to-cart and buy-now wording.
     */
    public static final String MALL_GOODS = "GOODS";
    public static final String MALL_GOODS_CART = "MALL_GOODS_CART";

    private MallGoods mMallGoods;

    private TextView  mTextGoodsTitle;
    private TextView  mTextGoodsSalePrice;
    private TextView  mTextGoodsDescription;
    private TextView  mTextStock;
    private ImageLoaderView mImageGoodsIcon;
    private FlexboxLayout   mFlexBoxLayoutGoodsSpecifications;
    private EffectColorButton mEffectBtnBuyNow;

    private ImageLoaderView mImageMinus;
    private ImageLoaderView mImageAdd;
    private EditText mEditNumber;

    /**
     * One checkbox per specification, in list order. It is rebuilt in initData and scanned by the
     * confirm button to find the selection.
     */
    List<CheckBox> mMeasurePoints = new ArrayList<>();
    /**
     * Per-item purchase cap taken from the first goods limit. A value of 0 means no cap, and then
     * both the add icon and the confirm button skip the check.
     */
    int mLimitCount = 0;
    private boolean       mIsCart;


    /**
     * Makes the specification checkboxes act as one choice: every box is cleared, the tapped one
     * is checked, and the price and stock lines switch to the specification stored in its tag. It
     * is attached only to boxes whose specification has stock.
     */
    View.OnClickListener checkBoxListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            for (CheckBox checkBox : mMeasurePoints) {
                checkBox.setChecked(false);
            }
            CheckBox checkBox = (CheckBox) v;
            checkBox.setChecked(true);

            MallGoodsSpecifications mallGoodsSpecifications = (MallGoodsSpecifications) v.getTag();
            mTextGoodsSalePrice.setText(CommonUtility.Utility.formatDouble2String(mallGoodsSpecifications.getSalePrice(), 2));
            mTextStock.setText(CommonUtility.formatString("库存", mallGoodsSpecifications.getAmount(), "件"));
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Arguments are required. The cart flag defaults to false, so a caller that omits it gets
        // the buy-now wording.
        mMallGoods = (MallGoods) getArguments().getSerializable(MALL_GOODS);
        mIsCart = getArguments().getBoolean(MALL_GOODS_CART, false);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Stretches the dialog window to the full display width while keeping its current height;
        // the window exists by onStart.
        DisplayMetrics dm = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
        getDialog().getWindow().setLayout(dm.widthPixels, getDialog().getWindow().getAttributes().height);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The title feature must be requested before the content is set, which is why it comes
        // first. The transparent background lets the layout draw its own shape.
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(0x0));
        getDialog().setCanceledOnTouchOutside(true);
        getDialog().setCancelable(true);
        getDialog().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE | WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

        Window window = getDialog().getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        // Anchors the sheet to the bottom of the screen at full width.
        lp.gravity = Gravity.BOTTOM;
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        window.setAttributes(lp);

        // Inflated with no parent, so the dialog window supplies the layout size.
        View rootView = inflater.inflate(R.layout.view_mall_buy_now, null);

        mTextGoodsTitle = (TextView) rootView.findViewById(R.id.mTextGoodsTitle);
        mTextGoodsSalePrice = (TextView) rootView.findViewById(R.id.mTextGoodsSalePrice);
        mTextGoodsDescription = (TextView) rootView.findViewById(R.id.mTextGoodsDescription);
        mTextStock = (TextView) rootView.findViewById(R.id.mTextStock);
        mImageGoodsIcon = (ImageLoaderView) rootView.findViewById(R.id.mImageGoodsIcon);
        mImageMinus = (ImageLoaderView) rootView.findViewById(R.id.mImageMinus);
        mImageAdd = (ImageLoaderView) rootView.findViewById(R.id.mImageAdd);
        mEffectBtnBuyNow = (EffectColorButton) rootView.findViewById(R.id.mEffectBtnBuyNow);
        mEditNumber = (EditText) rootView.findViewById(R.id.mEditNumber);
        mFlexBoxLayoutGoodsSpecifications = (FlexboxLayout) rootView.findViewById(R.id.mFlexBoxLayoutGoodsSpecifications);

        mImageAdd.setOnClickListener(this);
        mImageMinus.setOnClickListener(this);
        mEffectBtnBuyNow.setOnClickListener(this);

        // Here the cart flag only changes the button text; it is passed on to the listener on
        // confirm.
        if (mIsCart) {
            mEffectBtnBuyNow.setText("确定");
        } else {
            mEffectBtnBuyNow.setText("立即购买");
        }


        initData(mMallGoods);
        return rootView;
    }

    /**
     * Fills the views from the goods. With null goods it returns at once, and the price, stock and
     * specification views stay as inflated.
     */
    private void initData(MallGoods mallGoods) {
        if (CommonUtility.Utility.isNull(mallGoods))
            return;
        mTextGoodsTitle.setText(mallGoods.getTitle());
        mTextGoodsDescription.setText(mallGoods.getSubject());
        mEditNumber.setText(CommonUtility.formatString(mNumber));

        // Only the first limit entry is used. With an empty limit list, mLimitCount stays 0 and no
        // cap applies.
        if (mallGoods.getGoodsLimits().size() > 0) {
            mLimitCount = mallGoods.getGoodsLimits().get(0).getLimitCount();
        }

        // Stock of 5 or fewer turns the stock text red; the number shown comes from the selected
        // specification.
        if (mallGoods.getAmount() <= 5) {
            mTextStock.setTextColor(getResources().getColor(R.color.c_eb224a));
        }
        mImageGoodsIcon.loadImage(mallGoods.getThumbnailImage());

        // With no specifications the layout is hidden and mMeasurePoints stays empty, so the
        // confirm button stops at its select-a-specification toast.
        if (CommonUtility.Utility.isNull(mallGoods.getGoodsSpecifications()) || mallGoods.getGoodsSpecifications().size() <= 0) {
            mFlexBoxLayoutGoodsSpecifications.setVisibility(View.GONE);
            return;
        }
        mFlexBoxLayoutGoodsSpecifications.setVisibility(View.VISIBLE);

        mMeasurePoints.clear();
        for (int i = 0; i < mallGoods.getGoodsSpecifications().size(); i++) {
            MallGoodsSpecifications mallGoodsSpecifications = mallGoods.getGoodsSpecifications().get(i);
            MallGoodsSpecificationsView mallGoodsSpecificationsView = MallGoodsSpecificationsView_.build(getContext());
            // A specification with zero stock gets a disabled box with no listener, so it can
            // never be selected.
            if (mallGoods.getGoodsSpecifications().get(i).getAmount() != 0) {
                mallGoodsSpecificationsView.getCheckBox().setOnClickListener(checkBoxListener);
            } else {
                mallGoodsSpecificationsView.getCheckBox().setEnabled(false);
            }
            mMeasurePoints.add(mallGoodsSpecificationsView.getCheckBox());
            // The first specification starts checked when in stock and supplies the initial price and stock.
            if(i==0){
                mallGoodsSpecificationsView.getCheckBox().setChecked(mallGoodsSpecifications.getAmount() != 0);
                mTextGoodsSalePrice.setText(CommonUtility.Utility.formatDouble2String(mallGoodsSpecifications.getSalePrice(), 2));
                mTextStock.setText(CommonUtility.formatString("库存", mallGoodsSpecifications.getAmount(), "件"));
            }

            // The tag is what checkBoxListener and the confirm button read back to know which
            // specification a box stands for.
            mallGoodsSpecificationsView.getCheckBox().setTag(mallGoodsSpecifications);
            mallGoodsSpecificationsView.setData(mallGoodsSpecifications);

            mFlexBoxLayoutGoodsSpecifications.addView(mallGoodsSpecificationsView);
        }
    }

    private SureBuyListener mSureBuyListener;

    @Override
    public void show(FragmentManager manager, String tag) {
        super.show(manager, tag);
    }

    @Override
    public void dismiss() {
        super.dismiss();
    }

    /**
     * Current quantity, starting at 1. It is refreshed from the text field before each change, so
     * typed values count.
     */
    private int mNumber = 1;

    /**
     * Parses the field. An empty or non-numeric entry falls back to the last known mNumber; for
     * example, clearing the field after 2 and tapping add gives 3.
     */
    private int readNumber() {
        try {
            return Integer.parseInt(CommonUtility.UIUtility.getText(mEditNumber));
        } catch (NumberFormatException e) {
            return mNumber;
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.mImageAdd) {
            mNumber = readNumber();
            // At or above the limit the count stays and a toast shows. With limit 3 and "3" in the field,
            // add leaves it at 3.
            if (mLimitCount != 0 && mNumber >= mLimitCount) {
                CommonUtility.UIUtility.toast(getContext(), "此商品限购" + mLimitCount + "件！");
            } else {
                mNumber++;
                mEditNumber.setText(CommonUtility.formatString(mNumber));
            }

        } else if (id == R.id.mImageMinus) {
            mNumber = readNumber();
            // The quantity cannot drop below 1. With 1 in the field, minus shows a toast and
            // changes nothing; with 4, it becomes 3.
            if (mNumber <= 1) {
                CommonUtility.UIUtility.toast(getActivity(), "无效的操作");
            } else {
                mNumber--;
                mEditNumber.setText(CommonUtility.formatString(mNumber));
            }

        } else if (id == R.id.mEffectBtnBuyNow) {
            // Confirming needs a checked specification. This stays false when every box is
            // unchecked, including when the first specification was out of stock and nothing was
            // tapped.
            boolean isCheck = false;
            for (CheckBox checkBox : mMeasurePoints) {
                if (checkBox.isChecked()) {
                    isCheck = true;
                }
            }
            if (!isCheck) {
                CommonUtility.UIUtility.toast(getActivity(), "请选择商品规格");
                return;
            }
            mNumber = readNumber();
            // Unlike the add icon, this check uses greater-than, so a typed amount equal to the
            // cap passes. With cap 3, a 3 confirms and a 4 shows the toast.
            if (mLimitCount != 0 && mNumber > mLimitCount) {
                CommonUtility.UIUtility.toast(getContext(), "此商品限购" + mLimitCount + "件！");
                return;
            }
            // Without a listener the goods are left unchanged, but the dialog still dismisses
            // below.
            if (!CommonUtility.Utility.isNull(mSureBuyListener)) {
                mMallGoods.setGoodsNumber(mNumber);
                MallGoodsSpecifications mallGoodsSpecifications = null;
                // If several boxes are checked, the last in list order wins; the single-choice
                // listener normally leaves only one.
                for (CheckBox checkBox : mMeasurePoints) {
                    if (checkBox.isChecked()) {
                        mallGoodsSpecifications = (MallGoodsSpecifications) checkBox.getTag();
                    }
                }
                mMallGoods.setMallGoodsSpecifications(mallGoodsSpecifications);
                {
                    if (mIsCart)
                        mSureBuyListener.onData(mMallGoods, true);
                    else
                        mSureBuyListener.onData(mMallGoods, false);
                }
            }
            this.dismiss();
        }
    }

    public interface SureBuyListener {
        void onData(MallGoods mallGoods, boolean isCart);
    }

    /**
     * Must be called before the user confirms, otherwise the selection is not delivered.
     */
    public void setSureBuyListener(SureBuyListener sureBuyListener) {
        mSureBuyListener = sureBuyListener;
    }
}
