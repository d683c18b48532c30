/*
 * Renders the main goods page: prices, title, subject, labels, banner, credit text and buyer
 * count, plus recommendation and comment views loaded by goods id. afterView reads the goods
 * argument, fills the views and requests the type 2 notice. It then registers its scroll view with
 * the parent fragment, which must be a MallGoodsContainerFragment. The notice reply arrives in
 * onSuccess as request_6, and the scrolling notice bar appears only when its content is non-empty.
 */
package com.evdetec.patient.mall.fragment;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.evdetec.patient.R;
import com.evdetec.patient.mall.entity.MallNotices;
import com.evdetec.patient.mall.view.MallBannerView;
import com.evdetec.patient.mall.view.MallCommentView;
import com.evdetec.patient.mall.view.MallRecommendView;
import com.evdetec.patient.mall.view.MallScrollView;
import com.evdetec.patient.views.CustomTextView;
import com.alnedex.common.event.EventTypeRequest;
import com.alnedex.common.manager.net.NetUtility;
import com.alnedex.common.manager.net.config.Params;
import com.alnedex.common.utility.CommonUtility;
import com.alnedex.common.widget.banner.BannerView;
import com.alnedex.common.widget.flexlayout.FlexboxLayout;
import com.alnedex.common.widget.image.ImageLoaderView;
import com.alnedex.pd.mall.MallGoods;
import com.alnedex.pd.mall.MallGoodsSpecifications;

import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;
import org.json.JSONObject;

/**
 * 商城商品
 */
@EFragment(R.layout.fragment_mall_goods_flex)
public class MallGoodsFragment extends MallDetailBaseFragment implements
        BannerView.IBannerClickCallback {
    @ViewById
    MallBannerView mMallBannerView;// Banner
    @ViewById
    TextView mTextGoodsSalePrice, mTextGoodsMarketPrice;//销售价，市场价
    @ViewById
    TextView mTextMoney, mTextCredit, mTextManyPeople;//销售价前的¥标志,购买的人
    @ViewById
    TextView mTextGoodsDescription, mTextGoodsTitle;//描述，标题
    @ViewById
    FlexboxLayout mFlexBoxLayoutGoodsLabel;
    @ViewById
    public MallCommentView mMallCommentView;
    @ViewById
    MallRecommendView mMallRecommendView;
    @ViewById
    MallScrollView mRootView;
    @ViewById
    View mLayoutCredit, mLayoutNotification;
    @ViewById
    CustomTextView mTextNotification;

    @AfterViews
    public void afterView() {
        mMallGoods = (MallGoods) getArguments().getSerializable(EXTRA_MALL_GOODS);
        // With a null goods argument, the field filling, recommendation loading and comment
        // loading are skipped, but the notice request and the parent registration still run.
        if (!CommonUtility.Utility.isNull(mMallGoods)) {
            initData(mMallGoods);
            mMallRecommendView.fetchRecommendData(mMallGoods.getId());
            mMallCommentView.getCommentData(mMallGoods.getId());
        }
        // The notice is requested whether or not goods exist; its reply is handled in onSuccess
        // under request_6.
        getNotices(2);
        ((MallGoodsContainerFragment) getParentFragment()).setIScrollView(mRootView);
        // A null goods item counts as 0 buyers. Any positive count is shown with the 人付款 suffix,
        // so 37 becomes 37人付款; otherwise the text is hidden.
        int size = CommonUtility.Utility.isNull(mMallGoods) ? 0 : mMallGoods.getBuyCount();
        if (size > 0) {
            mTextManyPeople.setText(size + "人付款");
            mTextManyPeople.setVisibility(View.VISIBLE);
        } else {
            mTextManyPeople.setVisibility(View.GONE);
        }
    }

    @Override
    public void getCallback(Object obj) {

    }

    /**
     * Fills every static part of the page from bean, which the only caller passes after a null
     * check.
     */
    private void initData(MallGoods bean) {
        List<MallGoodsSpecifications> tempList = bean.getGoodsSpecifications();
        if (!CommonUtility.Utility.isNull(tempList) && tempList.size() > 0) {
            // Scans all specifications for the lowest and highest sale price, both seeded from the
            // first. For prices 12.5, 9.9 and 20 the text becomes 9.90, a dash and the formatted
            // 20. A single specification at 10 still shows the same value on both sides of the
            // dash.
            float salePrice = tempList.get(0).getSalePrice();//售价
            float maxSalePrice = salePrice;
            for (int i = 0; i < tempList.size(); i++) {
                if (tempList.get(i).getSalePrice() >= maxSalePrice)
                    maxSalePrice = tempList.get(i).getSalePrice();
                if (tempList.get(i).getSalePrice() <= salePrice)
                    salePrice = tempList.get(i).getSalePrice();
            }

            mTextGoodsSalePrice.setText(CommonUtility.formatString(CommonUtility.Utility.formatDouble2String(salePrice, 2)
                    , "-", CommonUtility.Utility.formatDouble(maxSalePrice, 2)));
        } else {
            // Without specifications, the goods' own sale price is shown alone.
            mTextGoodsSalePrice.setText(CommonUtility.Utility.formatDouble2String(bean.getSalePrice(), 2));
        }

        mTextGoodsMarketPrice.setText(CommonUtility.Utility.formatDouble2String(bean.getMarketPrice(), 2));
        mTextGoodsTitle.setText(bean.getTitle());
        mTextGoodsDescription.setText(bean.getSubject());
        List<MallGoods.GoodsLabels> goodsLabelsList = bean.getGoodsLabels();
        if (goodsLabelsList != null && goodsLabelsList.size() > 0) {
            // Old label views are cleared before new ones are added, so calling initData again
            // does not duplicate labels.
            mFlexBoxLayoutGoodsLabel.removeAllViews();
            mFlexBoxLayoutGoodsLabel.setVisibility(View.VISIBLE);
            for (int i = 0; i < goodsLabelsList.size(); i++) {
                MallGoods.GoodsLabels goodsLabels = goodsLabelsList.get(i);
                // Each label inflates its own item view without a parent, then gets grey text, its
                // name and its icon before being added.
                View view = LayoutInflater.from(activity).inflate(R.layout.view_mall_goods_lable, null);
                TextView textView = (TextView) view.findViewById(R.id.mTextLabel);
                textView.setTextColor(0xff666666);
                ImageLoaderView imageLoaderView = (ImageLoaderView) view.findViewById(R.id.mImageLabel);
                textView.setText(goodsLabels.getName());
                imageLoaderView.loadImage(goodsLabels.getIcon());
                mFlexBoxLayoutGoodsLabel.addView(view);
            }
        } else {
            mFlexBoxLayoutGoodsLabel.setVisibility(View.GONE);
        }
        mMallBannerView.setMallBannerData(bean.getBannerList());
        // The market price and the currency-sign text both go through the strike-through helper.
        CommonUtility.UIUtility.setTextViewStrikeThruTextFlag(mTextGoodsMarketPrice, mTextMoney);
        // The credit block shows only for non-empty credit text; tapping it opens the tips dialog
        // through mLayoutCreditClick.
        if (!TextUtils.isEmpty(bean.getCreditText())) {
            mLayoutCredit.setVisibility(View.VISIBLE);
            mTextCredit.setText(bean.getCreditText());
        } else {
            mLayoutCredit.setVisibility(View.GONE);
        }
    }

    @Click
    public void mLayoutCreditClick() {
        MallGoodsTipsDialogFragment_.builder().build().show(getFragmentManager(), null);
    }

    private void getNotices(int type) {
        // The cache map gets 20 * 60 * 1000 = 1,200,000 ms, which is 20 minutes.
        Params params = NetUtility.getJSONCacheGetMap(20 * 60 * 1000);
        // The report URL keeps the %s placeholder, while the request path fills in the type, so
        // type 2 requests /weitang/notices/detail/2.
        NetUtility.addReportUrl(params, "/weitang/notices/detail/%s");
        mRequestInterceptor.request(activity, String.format("/weitang/notices/detail/%s", type), params, this, R.id.request_6);
    }

    @Override
    public void onSuccess(EventTypeRequest eventTypeRequest) {
        super.onSuccess(eventTypeRequest);
        switch (eventTypeRequest.getTag()) {
            case R.id.request_6:
                try {
                    // A missing domain object or empty content hides the notice bar. Any exception
                    // while parsing or binding is caught and printed, leaving the bar's visibility
                    // as it was.
                    JSONObject jsonObject = eventTypeRequest.getData().optJSONObject("domain");
                    if (jsonObject != null) {
                        MallNotices mallNotices = CommonUtility.JSONObjectUtility.convertJSONObject2Obj(jsonObject, MallNotices.class);
                        if (mallNotices != null && !CommonUtility.Utility.isNull(mallNotices.getContent())) {
                            mTextNotification.setText(mallNotices.getContent());
                            // The text is initialised with the window manager before startScroll
                            // is called, and the view is then disabled.
                            mTextNotification.initData(getActivity().getWindowManager());
                            mTextNotification.startScroll();
                            mTextNotification.setEnabled(false);
                            mLayoutNotification.setVisibility(View.VISIBLE);
                        } else {
                            mLayoutNotification.setVisibility(View.GONE);
                        }
                    } else {
                        mLayoutNotification.setVisibility(View.GONE);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
        }
    }
}
