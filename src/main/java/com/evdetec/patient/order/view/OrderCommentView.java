/*
 * Comment row for one goods item. It inflates view_order_comment in its own constructors, shows
 * the goods image and name, and keeps a star rating that starts at 5 along with the goods id.
 * getCommentContent packs the order id, goods id, rating and typed text into an ItemComment.
 * isHasContent reports whether any text was entered.
 */
package com.evdetec.patient.order.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;
import android.widget.TextView;

import com.evdetec.patient.R;
import com.evdetec.patient.order.entity.ItemComment;
import com.alnedex.common.utility.CommonUtility;
import com.alnedex.common.widget.flexlayout.FlexLayout;
import com.alnedex.common.widget.image.ImageLoaderView;
import com.alnedex.pd.pay.entity.GoodsServiceDetail;
import com.alnedex.pd.view.RatingBar;

import org.androidannotations.annotations.EView;

/**
 * 商品评论item
 */
@EView
public class OrderCommentView extends FlexLayout {
    /**
     * These are looked up by id in initView rather than injected, so they are set as soon as a
     * constructor finishes.
     */
    ImageLoaderView mImgOrder;
    RatingBar mRatingBar;
    EditText mEditText;
    TextView mTextGoodsName;

    private int mGoodsId;
    /**
     * Starts at 5 to match the setStar(5) at the end of initView.
     */
    private int mStar = 5;


    public OrderCommentView(Context context) {
        super(context);
        initView();
    }

    public OrderCommentView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    void initView() {
        CommonUtility.UIUtility.inflate(R.layout.view_order_comment, this);
        mImgOrder = (ImageLoaderView) findViewById(R.id.mImgOrder);
        mRatingBar = (RatingBar) findViewById(R.id.mRatingBar);
        mEditText = (EditText) findViewById(R.id.mEditText);
        mTextGoodsName = (TextView) findViewById(R.id.mTextGoodsName);

        mRatingBar.setOnRatingChangeListener(new RatingBar.OnRatingChangeListener() {
            @Override
            public void onRatingChange(int RatingCount) {
                // A zero rating is reset to one star, and mStar follows the bar.
                if (RatingCount == 0) {
                    mRatingBar.setStar(1);
                    RatingCount = 1;
                }
                mStar = RatingCount;
            }
        });
        mRatingBar.setStar(5);
    }


    /**
     * Updates the goods id even when img is empty; in that case the previous image stays.
     */
    public void setImg(String img,int goodsId) {
        mGoodsId=goodsId;
        if (!CommonUtility.Utility.isNull(img)) {
            mImgOrder.loadImage(img);
        }
    }


    /**
     * detail must be non-null, since it is dereferenced on the first line.
     */
    public void setData(GoodsServiceDetail detail) {
        mGoodsId = detail.getGoodsId();
        mImgOrder.loadImage(detail.getThumbnailImage());
        mTextGoodsName.setText(detail.getGoodsName());
    }


    public ItemComment getCommentContent(int orderId) {
        // mStar goes into the goodsSource slot of ItemComment.
        return new ItemComment(orderId, mGoodsId, mStar, CommonUtility.UIUtility.getText(mEditText));
    }

    public boolean isHasContent() {
        return !CommonUtility.Utility.isNull(CommonUtility.UIUtility.getText(mEditText));
    }
}
