/*
 * Footer for the shopping cart that shows a grid of recommended goods from the cart's extra data.
 * initData clears the grid and trims the recommendation list to at most 20 items or to an even
 * count. It sizes each card to half the screen width and makes each card log a click and open the
 * detail screen for its goods. The footer hides itself when nothing remains to show.
 */
package com.evdetec.patient.mall.view;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evdetec.patient.R;
import com.evdetec.patient.application.WApplication;
import com.evdetec.patient.mall.activity.MallDetailActivity_;
import com.evdetec.patient.mall.entity.MallShoppingCart;
import com.alnedex.common.utility.CommonUtility;
import com.alnedex.common.widget.flexlayout.FlexboxLayout;
import com.alnedex.pd.mall.MallGoods;
import com.alnedex.report.ActionInfo;

import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.ViewById;

@EViewGroup(R.layout.view_mall_shopping_cart_footer)
public class MallCartFooterView extends LinearLayout {

    @ViewById
    FlexboxLayout mFlexBoxLayoutMallRecommend;
    @ViewById
    LinearLayout  mLinearTitle;
    @ViewById
    TextView      mTextTitle;
    @ViewById
    View          mViewLine1;
    @ViewById
    View          mViewLine2;

    public MallCartFooterView(Context context) {
        super(context);
    }

    @AfterViews
    void afterViews() {

    }

    /**
     * Can be called repeatedly: the grid is cleared first, so later calls replace the cards rather
     * than append to them.
     */
    public void initData(MallShoppingCart.ExtBean extBean) {


        List<MallGoods>  allGoodsList = extBean.getRecommendList();
        List<MallGoods> goodsList = new ArrayList<>();
        mFlexBoxLayoutMallRecommend.removeAllViews();
        if (!CommonUtility.Utility.isNull(allGoodsList) && allGoodsList.size() > 0) {

            mTextTitle.setText(extBean.getRecommendTitle());

            // With more than 20 items, the first 20 are kept, which is an even count. Otherwise an
            // odd count loses its last item so the two-column grid has no half row. This removes
            // the item from the list held by extBean, so 7 items become 6 there as well. A single
            // item becomes 0, and the footer hides.
            if (allGoodsList.size() > 20) {
                for (int i = 0; i <= 19; i++) {
                    goodsList.add(allGoodsList.get(i));
                }
            } else {
                if (allGoodsList.size() % 2 == 0) {
                    goodsList = allGoodsList;
                } else {
                    allGoodsList.remove(allGoodsList.size() - 1);
                    goodsList = allGoodsList;
                }
            }
            if (!CommonUtility.Utility.isNull(goodsList) && goodsList.size() > 0) {
                setVisibility(VISIBLE);
            } else {
                setVisibility(GONE);
            }

            for (final MallGoods recommendListBean : goodsList) {

                MallCartRecommendView mallCartRecommendView = MallCartRecommendView_.build(getContext());

                // Each card is half the screen width wide and 230 pixels taller than that; for
                // example, 540 by 770 on a 1080-pixel-wide screen.
                RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(CommonUtility.UIUtility.getScreenWidth(getContext()) / 2, CommonUtility.UIUtility.getScreenWidth(getContext()) / 2 + 230);
                mallCartRecommendView.setLayoutParams(layoutParams);

                mallCartRecommendView.initData(recommendListBean);
                mallCartRecommendView.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        // Records the click with the goods id and title before opening the detail
                        // activity for the same goods.
                        WApplication.mReport.saveOnClick(getContext(), new ActionInfo("10114", "1002", 394, CommonUtility.formatString(recommendListBean.getId()), recommendListBean.getTitle()));
                        MallDetailActivity_.intent(getContext()).mMallGoods(recommendListBean).start();
                    }
                });

                mFlexBoxLayoutMallRecommend.addView(mallCartRecommendView);
            }
        } else {
            setVisibility(GONE);
        }

    }

}
