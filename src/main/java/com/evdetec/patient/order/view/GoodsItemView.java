/*
 * Row view for one goods item. It fills title, prices, description and image from either a
 * MallGoods or a GoodsServiceDetail, and either shows plus/minus controls or a fixed count. The
 * quantity lives in mGoodsNumber, seeded by setData and changed by onClick. Each button change is
 * written to mEditNumber and posted on the default EventBus as an EventGoodsNumber. The plus
 * button is capped by mLimitCount, and getNumber reads the edit text back, falling back to
 * mGoodsNumber when it does not parse. The @ViewById fields are bound by GoodsItemView_, so they
 * must be bound before setData runs.
 */
package com.evdetec.patient.order.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evdetec.patient.R;
import com.evdetec.patient.mall.event.EventGoodsNumber;
import com.alnedex.common.utility.CommonUtility;
import com.alnedex.common.widget.effect.layout.EffectColorLinearLayout;
import com.alnedex.common.widget.image.ImageLoaderView;
import com.alnedex.pd.mall.GoodsLimit;
import com.alnedex.pd.mall.MallGoods;
import com.alnedex.pd.pay.entity.GoodsServiceDetail;

import de.greenrobot.event.EventBus;

import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.ViewById;

@EViewGroup(R.layout.view_goods_item)
public class GoodsItemView extends LinearLayout {


    @ViewById(R.id.text_goods_description)
    TextView mTextGoodsDescription;
    @ViewById(R.id.text_goods_market_price)
    TextView mTextGoodsMarketPrice;
    @ViewById(R.id.text_goods_sale_price)
    TextView mTextGoodsSalePrice;
    @ViewById(R.id.text_goods_title)
    TextView mTextGoodsTitle;

    @ViewById(R.id.image_goods_icon)
    ImageLoaderView mImageGoodsIcon;
    @ViewById
    EditText mEditNumber;
    @ViewById
    ImageLoaderView mImageAdd;
    @ViewById
    ImageLoaderView mImageMinus;
    @ViewById
    EffectColorLinearLayout mEffectLayoutAdd;
    @ViewById(R.id.view_line)
    View mLine;

    @ViewById
    View mViewLine1;
    @ViewById
    View mViewLine2;

    /**
     * 0 means no limit; any other value caps the plus button. Only the MallGoods setData overload
     * assigns it, so the GoodsServiceDetail path keeps whatever value was there before.
     */
    int mLimitCount = 0;


    /**
     * Starts at 1, and the minus button never takes it below 1. Only the setData overloads and
     * the buttons change it.
     */
    private int mGoodsNumber = 1;

    /**
     * Both constructors leave the child views unbound; GoodsItemView_ inflates the layout and
     * assigns them afterwards.
     */
    public GoodsItemView(Context context) {
        super(context);

    }

    public GoodsItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * @param isShowAdd 是显示增加减少按钮, 或者文字(数量 xN)
     * @param isFromCart 这个字段说明该数据来源于购物车
     */
    public void setData(MallGoods mallGoods, boolean isShowAdd, boolean isFromCart) {
        // When isNull reports the goods as missing, nothing is updated, so a reused row keeps its
        // previous contents, quantity and limit.
        if (!CommonUtility.Utility.isNull(mallGoods)) {
            // Assumes getGoodsLimits() is non-null. When the list is empty, mLimitCount is reset
            // to 0.
            if(mallGoods.getGoodsLimits().size()>0){
                // Only the first limit entry counts: limits of 3 and then 10 give mLimitCount 3.
                mLimitCount = mallGoods.getGoodsLimits().get(0).getLimitCount();
            } else {
                mLimitCount = 0;
            }
            mImageGoodsIcon.loadImage(mallGoods.getThumbnailImage());
            mTextGoodsTitle.setText(CommonUtility.formatString(mallGoods.getTitle()));
            // 商品名称后添加括号描述
            if (!CommonUtility.Utility.isNull(mallGoods.getSpecificationName())) {
                mTextGoodsTitle.setText(CommonUtility.formatString(mallGoods.getTitle(), "[ ", mallGoods.getSpecificationName(), " ]"));
            }
            // The title is set up to three times in order, so when both a specification name and a
            // specifications object exist, the object's name is what shows.
            if (!CommonUtility.Utility.isNull(mallGoods.getMallGoodsSpecifications())) {
                mTextGoodsTitle.setText(CommonUtility.formatString(mallGoods.getTitle(), "[ ", mallGoods.getMallGoodsSpecifications().getName(), " ]"));
                // Prices come from the specification object when present and are formatted to two
                // decimals with a ￥ prefix, so 12.5 becomes ￥12.50. String.format uses the default
                // locale here.
                mTextGoodsMarketPrice.setText(CommonUtility.formatString("￥", String.format("%.2f", mallGoods.getMallGoodsSpecifications().getMarketPrice())));
                mTextGoodsSalePrice.setText(CommonUtility.formatString("￥", String.format("%.2f", mallGoods.getMallGoodsSpecifications().getSalePrice())));
            } else {
                mTextGoodsMarketPrice.setText(CommonUtility.formatString("￥", String.format("%.2f", mallGoods.getMarketPrice())));
                mTextGoodsSalePrice.setText(CommonUtility.formatString("￥", String.format("%.2f", mallGoods.getSalePrice())));
            }

            // setFlags replaces all paint flags rather than adding to them, leaving strike-through
            // and anti-aliasing as the only ones set.
            mTextGoodsMarketPrice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
            // The market price is hidden when the goods has specifications and shown otherwise.
            if (mallGoods.getGoodsSpecifications() != null && mallGoods.getGoodsSpecifications().size() > 0) {
                mTextGoodsMarketPrice.setVisibility(View.GONE);
            } else {
                mTextGoodsMarketPrice.setVisibility(View.VISIBLE);
            }
            // -1 is the only value that appends the no-coupon notice; any other value shows the
            // subject alone.
            if (mallGoods.getIsUseCoupon() == -1) {
                mTextGoodsDescription.setText(CommonUtility.formatString(mallGoods.getSubject(), " 本商品不支持优惠券"));
            } else {
                mTextGoodsDescription.setText(mallGoods.getSubject());
            }
            // This method only ever hides the description; no branch sets it back to VISIBLE.
            if (mTextGoodsDescription.getText().length() <= 0) {
                mTextGoodsDescription.setVisibility(View.GONE);
            }
            // In display-only mode, mEditNumber and mGoodsNumber are left as they were, unlike the
            // GoodsServiceDetail overload, which writes an "x" count.
            if (!isShowAdd) {
                mImageMinus.setVisibility(View.GONE);
                mImageAdd.setVisibility(View.GONE);
                mViewLine1.setVisibility(View.GONE);
                mViewLine2.setVisibility(View.GONE);
                mEffectLayoutAdd.setBgColor(new int[]{Color.WHITE, Color.WHITE});
            } else {
                mViewLine1.setVisibility(View.VISIBLE);
                mViewLine2.setVisibility(View.VISIBLE);
                mImageAdd.setVisibility(View.VISIBLE);
                mImageMinus.setVisibility(View.VISIBLE);
                // Cart data reads getGoodsNum and other sources read getGoodsNumber. The chosen
                // value seeds mGoodsNumber without a range check, so plus and minus start counting
                // from it.
                if (isFromCart) {
                    mEditNumber.setText(CommonUtility.formatString(mallGoods.getGoodsNum()));
                    mGoodsNumber = mallGoods.getGoodsNum();
                } else {
                    mEditNumber.setText(CommonUtility.formatString(mallGoods.getGoodsNumber()));
                    mGoodsNumber = mallGoods.getGoodsNumber();
                }
            }

        }
    }

    /**
     * @param isShowAdd 是显示增加减少按钮 or 文字(数量 xN)
     * @param isShowLine 在底部是否显示分割线
     */
    public void setData(GoodsServiceDetail goodsServiceDetail, boolean isShowAdd, boolean isShowLine) {
        if (!CommonUtility.Utility.isNull(goodsServiceDetail)) {
            mImageGoodsIcon.loadImage(goodsServiceDetail.getThumbnailImage());
            mTextGoodsTitle.setText(goodsServiceDetail.getGoodsName());
            mTextGoodsMarketPrice.setText(CommonUtility.formatString("￥", String.format("%.2f", goodsServiceDetail.getMarketPrice())));
            mTextGoodsSalePrice.setText(CommonUtility.formatString("￥", String.format("%.2f", goodsServiceDetail.getSalePrice())));
            mTextGoodsMarketPrice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
            mTextGoodsDescription.setText(goodsServiceDetail.getSubject());

            if (mTextGoodsDescription.getText().length() <= 0) {
                mTextGoodsDescription.setVisibility(View.GONE);
            }
            if (!isShowAdd) {
                mViewLine1.setVisibility(View.GONE);
                mViewLine2.setVisibility(View.GONE);
                mImageMinus.setVisibility(View.GONE);
                mImageAdd.setVisibility(View.GONE);
                // Shows "x" followed by the count, so 3 becomes x3. mGoodsNumber is not updated on
                // this branch.
                mEditNumber.setText(CommonUtility.formatString("x", goodsServiceDetail.getGoodsNumber()));
                mEffectLayoutAdd.setBgColor(new int[]{Color.WHITE, Color.WHITE});
            } else {

                mViewLine1.setVisibility(View.VISIBLE);
                mViewLine2.setVisibility(View.VISIBLE);
                mImageAdd.setVisibility(View.VISIBLE);
                mImageMinus.setVisibility(View.VISIBLE);
                mEditNumber.setText(CommonUtility.formatString(goodsServiceDetail.getGoodsNumber()));
                mGoodsNumber = goodsServiceDetail.getGoodsNumber();
            }

            // Only this overload controls the bottom divider; the MallGoods overload leaves it as
            // it was.
            if (isShowLine) {
                mLine.setVisibility(View.VISIBLE);
            } else {
                mLine.setVisibility(View.GONE);
            }

        }
    }

    /**
     * Receives clicks from both buttons through the listeners that GoodsItemView_ attaches.
     */
    @Click({R.id.mImageAdd, R.id.mImageMinus})
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.mImageAdd:
                // A zero limit skips the check. With a limit of 3 and a quantity of 3, plus shows
                // the limit toast and the quantity stays 3; with a quantity of 2 it becomes 3.
                if(!(mLimitCount==0)){
                    if(mGoodsNumber>=mLimitCount){
                        CommonUtility.UIUtility.toast(getContext(), "此商品限购"+mLimitCount+"件！");
                        break;
                    }
                }
                mGoodsNumber++;
                setNumber();
                break;
            case R.id.mImageMinus:
                // At exactly 1 it shows a toast and the quantity stays; above 1 it decrements, so
                // 2 becomes 1.
                if (mGoodsNumber == 1) {
                    CommonUtility.UIUtility.toast(getContext(), "至少有一个商品");
                } else {
                    mGoodsNumber--;
                    setNumber();
                }
                break;
            default:
                break;
        }
    }

    /**
     * Both buttons go through here, so the edit text and the posted EventGoodsNumber carry the
     * same count.
     */
    private void setNumber() {
        mEditNumber.setText(CommonUtility.formatString(mGoodsNumber));
        EventBus.getDefault().post(new EventGoodsNumber(mGoodsNumber));
    }

    /**
     * Prefers what is in mEditNumber, so a typed value is returned without checking it against the
     * limit or the minimum of 1. On any parse failure, such as empty text or the x3 form from
     * display-only mode, it returns mGoodsNumber instead.
     */
    public int getNumber() {
        int number;
        try {
            // This parse is only for the debug log; if it throws, control goes straight to the
            // catch and the second parse never runs.
            CommonUtility.DebugLog.log(Integer.parseInt(CommonUtility.UIUtility.getText(mEditNumber))+">>");

            number = Integer.parseInt(CommonUtility.UIUtility.getText(mEditNumber));
        } catch (Exception e) {
            number = mGoodsNumber;
        }
        return number;
    }
}
