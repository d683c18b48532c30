/*
 * Builds goods cards for a list, each with a square image, a title, a subject and two buttons. The
 * first button opens the goods' introduction page and is greyed out and disabled when that address
 * is missing. The second depends on type. Type 0 opens the service detail screen with the
 * test-drive id and address, and is enabled only when a test-drive record exists. Any other type
 * opens the goods category list. Both clicks are reported with the holder's id field, which is
 * reset on every bind.
 */
package com.evdetec.patient.medtronic.adapter;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evdetec.patient.R;
import com.evdetec.patient.application.WApplication;
import com.evdetec.patient.mall.activity.MallGoodsCategoryListActivity_;
import com.evdetec.patient.medtronic.activity.PumpServiceDetailActivity_;
import com.evdetec.patient.medtronic.entity.MedtronicGoodsRes;
import com.alnedex.common.adapter.TAdapter;
import com.alnedex.common.utility.CommonUtility;
import com.alnedex.common.utility.ui.AnnotateUtil;
import com.alnedex.common.utility.ui.BindView;
import com.alnedex.common.widget.effect.button.EffectColorButton;
import com.alnedex.common.widget.image.ImageLoaderView;
import com.alnedex.pd.activity.WebViewHelpActivity;
import com.alnedex.report.ActionInfo;

public class NewGoodsListAdapter extends TAdapter<MedtronicGoodsRes> {

    public NewGoodsListAdapter(Context con) {
        super(con, ViewHolder.class);
    }

    public class ViewHolder extends ViewHolderObj {
        @BindView(id = R.id.image_goods)
        private ImageLoaderView       mImageGoods;
        @BindView(id = R.id.text_title)
        private TextView              mTextTitle;
        @BindView(id = R.id.text_subject)
        private TextView              mTextSubject;
        @BindView(id = R.id.effectBtn_comment)
        private EffectColorButton     mEffectBtnComment;
        @BindView(id = R.id.effectBtn_buy)
        private EffectColorButton     mEffectBtnBuy;
        public String                 id;

        @Override
        protected void populateItemView(View convertView, final MedtronicGoodsRes medtronicGoodsRes, int position) {
            mImageGoods.loadImage(medtronicGoodsRes.goodsRes.getThumbnailImage());
            // The image is square, with a side of half the screen width minus a 10dp dimension.
            // For example, a 1080 px screen and a 30 px dimension give 510 × 510. These params
            // replace any the inflated layout set.
            int v = CommonUtility.UIUtility.getScreenWidth(_context) / 2 - _context.getResources().
                    getDimensionPixelSize(R.dimen.size_dp_10);
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(v, v);
            mImageGoods.setLayoutParams(lp);
            mTextTitle.setText(CommonUtility.formatString(
                    medtronicGoodsRes.goodsRes.getTitle(), "—", medtronicGoodsRes.goodsRes.getSubject()));
            mTextSubject.setText(medtronicGoodsRes.goodsRes.getSubject());
            int[] mNormalGreenColor;
            // Each color array holds two values passed to setBgColor. Without an introduction
            // address both are the same grey and the button is disabled.
            if (CommonUtility.Utility.isNull(medtronicGoodsRes.goodsRes.getIntrUrl())) {
                mEffectBtnComment.setEnabled(false);
                mNormalGreenColor = new int[]{_context.getResources().getColor(R.color.c_cccccc),
                        _context.getResources().getColor(R.color.c_cccccc)};
            } else {
                mEffectBtnComment.setEnabled(true);
                mNormalGreenColor = new int[]{_context.getResources().getColor(R.color.c_5fc2fb),
                        _context.getResources().getColor(R.color.c_4c9ac7)};
            }
            mEffectBtnComment.setBgColor(mNormalGreenColor);
            int[] mNormalGreenColor2;
            // Type 0 gets the test-drive label and needs a medtronicTestDrive record to be enabled
            // with the red pair. Every other type gets the buy label and is always enabled with
            // that pair.
            if (medtronicGoodsRes.type == 0) {
                mEffectBtnBuy.setText("试驾");
                if (CommonUtility.Utility.isNull(medtronicGoodsRes.medtronicTestDrive)) {
                    mEffectBtnBuy.setEnabled(false);
                    mNormalGreenColor2 = new int[]{_context.getResources().getColor(R.color.c_cccccc),
                            _context.getResources().getColor(R.color.c_cccccc)};
                } else {
                    mEffectBtnBuy.setEnabled(true);
                    mNormalGreenColor2 = new int[]{_context.getResources().getColor(R.color.c_eb1c43),
                            _context.getResources().getColor(R.color.c_b81634)};

                }
            } else {
                mEffectBtnBuy.setEnabled(true);
                mNormalGreenColor2 = new int[]{_context.getResources().getColor(R.color.c_eb1c43),
                        _context.getResources().getColor(R.color.c_b81634)};
                mEffectBtnBuy.setText("购买");
            }
            // The reporting id prefers the goods id, then the category id. If both are 0, id is
            // cleared, as on a newly created holder.
            if (medtronicGoodsRes.goodsRes.getId() != 0) {
                id = CommonUtility.formatString(medtronicGoodsRes.goodsRes.getId());
            } else if (medtronicGoodsRes.goodsRes.getCatId() != 0) {
                id = CommonUtility.formatString(medtronicGoodsRes.goodsRes.getCatId());
            } else {
                id = null;
            }
            mEffectBtnBuy.setBgColor(mNormalGreenColor2);
            // Listeners are replaced on every bind, so a reused row never keeps the previous
            // item's handler. id is read when the button is clicked, not when the row is bound.
            mEffectBtnComment.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    WApplication.mReport.saveOnClick(_context, new ActionInfo(
                            "10016", "1002", 167, id));
                    WebViewHelpActivity.go2Page(_context, medtronicGoodsRes.goodsRes.getTitle(),
                            medtronicGoodsRes.goodsRes.getIntrUrl());
                }
            });
            mEffectBtnBuy.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The action code starts at 0 and is set to 165 or 169 by branch. The event is
                    // saved only after the target screen has been started.
                    ActionInfo actionInfo = new ActionInfo("10016", "1002", 0, id);
                    if (medtronicGoodsRes.type == 0) {
                        actionInfo.action_code = 165;
                        // Relies on the bind step, which disables this button when
                        // medtronicTestDrive is null.
                        PumpServiceDetailActivity_.intent(_context).
                                mTestDriveGoodId(medtronicGoodsRes.medtronicTestDrive.testDriveGoodId).
                                mTestDriveGoodDetailHtml(medtronicGoodsRes.medtronicTestDrive
                                        .testDriveGoodDetailHtml).start();
                    } else {
                        actionInfo.action_code = 169;
                        MallGoodsCategoryListActivity_.intent(_context).mCategoryId(
                                medtronicGoodsRes.goodsRes.getCatId()).mTitle(medtronicGoodsRes
                                .goodsRes.getTitle()).start();
                    }
                    WApplication.mReport.saveOnClick(_context, actionInfo);
                }
            });
        }

        @Override
        protected View createViewAndMapHolder() {
            View convertView = mInflater.inflate(R.layout.item_new_goods, null);
            // Fills the @BindView fields from the inflated row; populateItemView depends on this
            // having run.
            AnnotateUtil.initBindView(this, convertView);
            return convertView;
        }
    }
}
