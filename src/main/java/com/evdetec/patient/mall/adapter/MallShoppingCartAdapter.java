/*
 * Binds shopping-cart goods into swipeable list rows and keeps each MallGoods entry's quantity and
 * checked flag in step with the row's controls. On binding, populateItemView styles the row by
 * whether the item is disabled, fills its text and image, and attaches per-item handlers. The
 * checkbox, plus and minus handlers read the count from the number field, write it back to the
 * goods and post an EventCalcGoodsAmount on EventBus so a subscriber can recompute the total. Row
 * clicks open the goods detail screen, and delete clicks go to the registered OnEditListener.
 */
package com.evdetec.patient.mall.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evdetec.patient.R;
import com.evdetec.patient.application.WApplication;
import com.evdetec.patient.mall.activity.MallDetailActivity_;
import com.evdetec.patient.mall.event.EventCalcGoodsAmount;
import com.alnedex.common.adapter.TRecyclerAdapter;
import com.alnedex.common.utility.CommonUtility;
import com.alnedex.common.widget.image.ImageLoaderView;
import com.alnedex.pd.mall.MallGoods;
import com.alnedex.report.ActionInfo;

import de.greenrobot.event.EventBus;

import java.util.List;

public class MallShoppingCartAdapter extends TRecyclerAdapter<MallGoods> {
    private OnEditListener  listener;
    /**
     * Shared by every row as scratch space: each handler reloads it from its own number field
     * before using it, so the value left between clicks means nothing.
     */
    private int             mNum = 1;

    /**
     * Turns the number field's text into a count, falling back to 1 for anything Integer.parseInt
     * rejects: "12" gives 12, while "", "abc" or a value past int range give 1.
     */
    private int parseNum(String text) {
        try {
            return Integer.parseInt(text);
        } catch (NumberFormatException e) {
            return 1;
        }
    }

    public MallShoppingCartAdapter(Context context) {
        super(context, ViewHolderMallList.class);
    }

    /**
     * Hands back the adapter's own backing list, so changes made through it change the list the
     * rows are bound from.
     */
    public List<MallGoods> getDataSource() {
        return _dataEntries;
    }

    public void setOnEditListener(OnEditListener listener) {
        this.listener = listener;
    }

    /**
     * One listener serves every row; it finds the clicked item through the object stored on the
     * row container when the row is bound.
     */
    View.OnClickListener mGoodsDetailListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            MallGoods entity = (MallGoods) CommonUtility.UIUtility.getObjFromView(v);
            // Missing or disabled goods do nothing on click, so greyed-out rows never open the
            // detail screen.
            if (CommonUtility.Utility.isNull(entity) || entity.getIsDisable()) {
                return;
            }
            // Copies goodsId into id and goodsNum into goodsNumber before the entity is passed to
            // the detail screen; the report call that follows uses the copied id and the title.
            entity.setId(entity.getGoodsId());
            entity.setGoodsNumber(entity.getGoodsNum());
            MallDetailActivity_.intent(_context).mMallGoods(entity).start();
            WApplication.mReport.saveOnClick(_context, new ActionInfo("10114", "1001", 223, CommonUtility.formatString(entity.getId()), entity.getTitle()));
        }
    };


    /**
     * Declared as an inner class so its handlers can reach the adapter's listener, mNum and
     * _context.
     */
    public class ViewHolderMallList extends ViewHolderObj {
        private TextView mTextGoodsTitle, mTextGoodsSalePrice, mTextGoodsMarketPrice,
                mTextGoodsDescription, mTextRMB, mTextMoney;
        private ImageLoaderView mImageGoodsIcon, mImageAdd, mImageMinus, mImageOutDate;
        private EditText mEditNumber;
        private CheckBox mCheckBoxGoods;
        private LinearLayout mLinearAdd;
        private HorizontalScrollView mHSV;
        private View mBtnDelete, mRootContainer;
        /**
         * Remembers which scroll position this holder last applied, so a mode change animates
         * while a rebind in the same mode jumps straight there.
         */
        private boolean isEditMode;

        View.OnClickListener mClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Delete clicks are dropped until setOnEditListener has been called.
                if (!CommonUtility.Utility.isNull(listener))
                    listener.onBtnClicked(v);
            }
        };

        ImageLoaderView.OnImageLoadingListener mOnImageLoadingListener = new ImageLoaderView.OnImageLoadingListener() {

            @Override
            public void onCompleted(View view, Bitmap bitmap) {
                MallGoods mallGoods = (MallGoods) CommonUtility.UIUtility.getObjFromView(view);
                // Reads the goods stored on the icon view at bind time; disabled goods get a
                // black-and-white copy of the loaded bitmap.
                if (mallGoods.getIsDisable()) {
                    mImageGoodsIcon.setImageBitmap(CommonUtility.BitmapOperateUtility.convertToBlackWhite(bitmap));
                } else {
                    mImageGoodsIcon.setImageBitmap(bitmap);
                }
            }
        };

        @Override
        protected void populateItemView(final RecyclerView.ViewHolder holder, final MallGoods mallGoods, int position) {
            // Both branches set the same views, so a recycled row never keeps the badge, disabled
            // checkbox, hidden quantity controls or grey text of the item it showed before.
            if (mallGoods.getIsDisable()) {
                mImageOutDate.setVisibility(View.VISIBLE);
                mCheckBoxGoods.setEnabled(false);
                mLinearAdd.setVisibility(View.GONE);
                mTextGoodsTitle.setTextColor(Color.LTGRAY);
                mTextGoodsSalePrice.setTextColor(Color.LTGRAY);
                mTextGoodsMarketPrice.setTextColor(Color.LTGRAY);
                mTextGoodsDescription.setTextColor(Color.LTGRAY);
                mTextMoney.setTextColor(Color.LTGRAY);
                mTextRMB.setTextColor(Color.LTGRAY);
            } else {
                mCheckBoxGoods.setEnabled(true);
                mImageOutDate.setVisibility(View.GONE);
                mLinearAdd.setVisibility(View.VISIBLE);
                mTextGoodsTitle.setTextColor(_context.getResources().getColor(R.color.c_333333));
                mTextGoodsSalePrice.setTextColor(_context.getResources().getColor(R.color.c_eb224a));
                mTextGoodsMarketPrice.setTextColor(_context.getResources().getColor(R.color.c_666));
                mTextGoodsDescription.setTextColor(0xFF98AEBF);
                mTextMoney.setTextColor(_context.getResources().getColor(R.color.c_666));
                mTextRMB.setTextColor(_context.getResources().getColor(R.color.c_eb224a));
            }
            // With a specification name, the title text is built from the title followed by that
            // name between bracket strings; otherwise the plain title is shown.
            if (!CommonUtility.Utility.isNull(mallGoods.getSpecificationName())) {
                mTextGoodsTitle.setText(CommonUtility.formatString(mallGoods.getTitle(), "[ ", mallGoods.getSpecificationName(), " ]"));
            } else {
                mTextGoodsTitle.setText(mallGoods.getTitle());
            }
            // Two decimals, so a price of 12.5 shows as "12.50".
            mTextGoodsSalePrice.setText(String.format("%.2f", mallGoods.getSalePrice()));
            mTextGoodsMarketPrice.setText(String.format("%.2f", mallGoods.getMarketPrice()));
            mTextGoodsDescription.setText(mallGoods.getSubject());
            mImageGoodsIcon.loadImage(mallGoods.getThumbnailImage());
            CommonUtility.UIUtility.setObj2View(mImageGoodsIcon, mallGoods);
            mImageGoodsIcon.setOnImageLoadingListener(mOnImageLoadingListener);
            CommonUtility.UIUtility.setTextViewStrikeThruTextFlag(mTextMoney, mTextGoodsMarketPrice);
            mEditNumber.setText(CommonUtility.formatString(mallGoods.getGoodsNum()));
            // A new listener is attached on every bind so it writes into the item now shown, not
            // the one the recycled row held before.
            mCheckBoxGoods.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                    // Binding sets the box before this listener fires, so the count comes from the
                    // field just filled with this item's number; text that is not an integer
                    // counts as 1.
                    mNum = parseNum(CommonUtility.UIUtility.getText(mEditNumber));
                    mallGoods.setGoodsNum(mNum);
                    mallGoods.setIsCheckGoods(b);
                    EventBus.getDefault().post(new EventCalcGoodsAmount());
                }
            });
            // The listener is already attached, so this call fires it only when the recycled box's
            // state differs from the item's flag; in that case the total is recalculated straight
            // away.
            mCheckBoxGoods.setChecked(mallGoods.isCheckGoods());
            mImageAdd.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    mNum = parseNum(CommonUtility.UIUtility.getText(mEditNumber));
                    // Only the first limit entry is checked. With a limit of 3, a field showing 3
                    // shows the limit toast and changes nothing, while a field showing 2 goes up
                    // to 3.
                    if (mallGoods.getGoodsLimits().size() > 0) {
                        int limitCount = mallGoods.getGoodsLimits().get(0).getLimitCount();
                        if (mNum >= limitCount) {
                            CommonUtility.UIUtility.toast(_context, "此商品限购" + limitCount + "件！");
                            return;
                        }
                    }
                    // The new count goes to the goods, is flagged as changed and is written back
                    // to the field so the next click reads it; the total is recalculated only for
                    // checked goods.
                    mNum++;
                    mallGoods.setGoodsNum(mNum);
                    mallGoods.setIsChangeGoodsNumer(true);
                    mEditNumber.setText(CommonUtility.formatString(mNum));
                    if (mallGoods.isCheckGoods()) {
                        EventBus.getDefault().post(new EventCalcGoodsAmount());
                    }
                }
            });
            mImageMinus.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    mNum = parseNum(CommonUtility.UIUtility.getText(mEditNumber));
                    // One is the floor: at 1, or when the text falls back to 1, only a toast is
                    // shown; a field showing 2 goes down to 1.
                    if (mNum <= 1) {
                        CommonUtility.UIUtility.toast(_context, "至少有一个商品");
                    } else {
                        mNum--;
                        mallGoods.setGoodsNum(mNum);
                        mallGoods.setIsChangeGoodsNumer(true);
                        mEditNumber.setText(CommonUtility.formatString(mNum));
                        if (mallGoods.isCheckGoods()) {
                            EventBus.getDefault().post(new EventCalcGoodsAmount());
                        }
                    }
                }
            });
            mImageAdd.setTag(mallGoods);
            mImageMinus.setTag(mallGoods);
            // Runs after a 100 ms delay, by which the row has usually been laid out, so getWidth
            // returns a real width for the scroll target.
            holder.itemView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Edit mode scrolls the row fully right to show the delete button; otherwise
                    // it goes back to 0. Since touch is blocked, these scrolls are the only way
                    // the row moves.
                    if (mallGoods.isEditMode()) {
                        if (!isEditMode) {
                            mHSV.smoothScrollTo(mHSV.getWidth(), 0);
                        } else {
                            mHSV.scrollTo(mHSV.getWidth(), 0);
                        }
                        isEditMode = true;
                    } else {
                        if (isEditMode) {
                            mHSV.smoothScrollTo(0, 0);
                        } else {
                            mHSV.scrollTo(0, 0);
                        }
                        isEditMode = false;
                    }
                }
            }, 100);
            // The delete and detail listeners have no item of their own; they read the goods
            // stored on their views here at click time.
            CommonUtility.UIUtility.setObj2View(mBtnDelete, mallGoods);
            CommonUtility.UIUtility.setObj2View(mRootContainer, mallGoods);
        }

        @Override
        protected View createViewAndMapHolder(ViewGroup parent, int viewType) {
            // Inflated with a null parent; the view lookups below run once per holder and are
            // reused on every later bind.
            View convertView = mInflater.inflate(R.layout.item_mall_shopping_cart, null);
            mTextGoodsTitle = (TextView) convertView.findViewById(R.id.mTextGoodsTitle);
            mTextGoodsSalePrice = (TextView) convertView.findViewById(R.id.mTextGoodsSalePrice);
            mTextGoodsMarketPrice = (TextView) convertView.findViewById(R.id.mTextGoodsMarketPrice);
            mTextGoodsDescription = (TextView) convertView.findViewById(R.id.mTextGoodsDescription);
            mImageGoodsIcon = (ImageLoaderView) convertView.findViewById(R.id.mImageGoodsIcon);
            mTextMoney = (TextView) convertView.findViewById(R.id.mTextMoney);
            mCheckBoxGoods = (CheckBox) convertView.findViewById(R.id.mCheckBoxGoods);
            mImageAdd = (ImageLoaderView) convertView.findViewById(R.id.mImageAdd);
            mImageMinus = (ImageLoaderView) convertView.findViewById(R.id.mImageMinus);
            mEditNumber = (EditText) convertView.findViewById(R.id.mEditNumber);
            mLinearAdd = (LinearLayout) convertView.findViewById(R.id.mLinearAdd);
            mHSV = (HorizontalScrollView) convertView.findViewById(R.id.mHSV);
            mImageOutDate = (ImageLoaderView) convertView.findViewById(R.id.mImageOutDate);
            mTextRMB = (TextView) convertView.findViewById(R.id.mTextRMB);
            mRootContainer = convertView.findViewById(R.id.mRootContainer);
            mBtnDelete = convertView.findViewById(R.id.mBtnDelete);
            // Wired once per holder, because this listener does not depend on the bound item.
            mBtnDelete.setOnClickListener(mClickListener);
            // Swiping is driven only by the edit mode, not by touch
            mHSV.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    return true;
                }
            });
            // The detail listener skips disabled goods by itself, so it can stay attached to every
            // row.
            mRootContainer.setOnClickListener(mGoodsDetailListener);
            return convertView;
        }
    }

    /**
     * The view passed in is the delete button, which carries the bound goods, so an implementation
     * can find which item to remove.
     */
    public interface OnEditListener {
        void onBtnClicked(View view);
    }
}
