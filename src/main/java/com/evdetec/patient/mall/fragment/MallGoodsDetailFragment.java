/*
 * Shows the goods' HTML description in a web view and hides the progress bar once the page
 * finishes loading. The description is loaded only when the goods argument is not null. Clicking
 * the top image asks the host MallDetailActivity to move back to the introduction. checked returns
 * whatever WebUtility.go2SpecActivity decides for a URL.
 */
package com.evdetec.patient.mall.fragment;

import android.view.View;
import android.widget.ProgressBar;

import com.evdetec.patient.R;
import com.evdetec.patient.mall.activity.MallDetailActivity;
import com.alnedex.common.utility.CommonUtility;
import com.alnedex.pd.mall.MallGoods;
import com.alnedex.pd.utility.WebUtility;
import com.alnedex.pd.view.X5WebView;
import com.alnedex.pd.view.x5.OnPageFinishedListener;
import com.alnedex.pd.view.x5.OnUrlCheckListener;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;

/**
 * 商城商品详情
 */
@EFragment(R.layout.fragment_mall_detail)
public class MallGoodsDetailFragment extends MallDetailBaseFragment implements OnUrlCheckListener{

    @ViewById
    X5WebView mWebView;
    @ViewById
    ProgressBar load_progressbar;
    @AfterViews
    void afterViews() {
        mWebView.getSettings().setUseWideViewPort(false);
        mMallGoods = (MallGoods) getArguments().getSerializable(EXTRA_MALL_GOODS);

        if (!CommonUtility.Utility.isNull(mMallGoods)) {
            // Every opening style tag gets a rule zeroing html and body margin and padding
            // prepended inside it; a description without a style tag passes through unchanged.
            String htmlData = CommonUtility.Utility.formatHtmlSource(mMallGoods.getDescription())
                    .replace("<style>", "<style>html, body{margin:0px;padding:0px;}");
            // Relative links and resources in the description resolve against this fixed base URL.
            mWebView.loadDataWithBaseURL("https://www.mall.example", htmlData, "text/html", "UTF-8", null);
        }
        mWebView.setOnPageFinishedListener(new OnPageFinishedListener() {
            @Override
            public void onPageFinished() {
                load_progressbar.setVisibility(View.GONE);
            }
        });
    }

    @Click
    public void mImageTop() {
        //向上滑动
        ((MallDetailActivity) getActivity()).jump2Introduction();
    }

    @Override
    public boolean checked(String url) {
        // A true result from WebUtility.go2SpecActivity is returned as the answer for this URL.
        return WebUtility.go2SpecActivity(activity, url, false);
    }
}
