/*
 * Shows the goods of one marketing activity, whose id arrives in the mSubjectId extra, in the
 * pull-to-refresh list of BasePullRefreshRecyclerViewActivity. The overrides supply what the base
 * class needs: request params carrying the id, the list path, the adapter, the response key and
 * parsing of domain.goodsList. A header image sized by initHeaderView is filled, together with the
 * action bar title, when a response tagged request_5 succeeds. Taps on a goods row are reported
 * and open MallDetailActivity_, and each resume reports a view event with the id and current
 * title.
 */
package com.evdetec.patient.mall.activity;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.evdetec.patient.R;
import com.evdetec.patient.application.WApplication;
import com.evdetec.patient.mall.adapter.MallListViewAdapter;
import com.alnedex.common.activity.BasePullRefreshRecyclerViewActivity;
import com.alnedex.common.adapter.TRecyclerAdapter;
import com.alnedex.common.event.EventTypeRequest;
import com.alnedex.common.manager.net.NetUtility;
import com.alnedex.common.manager.net.config.Params;
import com.alnedex.common.utility.CommonUtility;
import com.alnedex.common.widget.image.ImageLoaderView;
import com.alnedex.pd.mall.MallGoods;
import com.alnedex.report.ActionInfo;

import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.json.JSONObject;

@EActivity
public class MallActivityActivity extends BasePullRefreshRecyclerViewActivity<MallGoods> {
    ImageLoaderView mImageLoaderView;
    @Extra
    String          mSubjectId;
    String          mTitle;

    @AfterViews
    void initViews() {
        // The action bar must exist before data loads, since onSuccess sets its title.
        initActionBar();
        super.initData();
    }

    @Override
    public View initHeaderView() {
        // header image keeps a 750:240 aspect ratio across the screen width
        int                                         screenWidth     = CommonUtility.UIUtility.getScreenWidth(activity);
        // Keeps the header's height in proportion to the screen width: on a 1080 px wide screen
        // 1080 / 750 * 240 = 345.6, which the cast truncates to 345.
        int                                         headerHeight    = (int) (screenWidth * 1.0f / 750 * 240);
        LinearLayout.LayoutParams                   headerLayoutPrams   = new LinearLayout.LayoutParams(screenWidth, headerHeight);
        // With a null root the inflated layout gets no parent params, so the image size comes from
        // the params set just below.
        View                                        hearView        = LayoutInflater.from(activity).inflate(R.layout.view_mall_header, null);
        mImageLoaderView = (ImageLoaderView) hearView.findViewById(R.id.image_mall_header);
        mImageLoaderView.setLayoutParams(headerLayoutPrams);
        return hearView;
    }

    @Override
    public Params initParams(){
        Params params = NetUtility.getJSONGetMap();
        // The activity id from the extra is the only filter sent with the base GET map.
        params.put("marketingActivityId", mSubjectId);
        return params;
    }

    @Override
    public String initUrl(){
        return "/weitang/shop/marketing_activity/goods/list";
    }

    @Override
    public TRecyclerAdapter<MallGoods> initAdapter(){
        return new MallListViewAdapter(activity);
    }

    @Override
    public String initRespKey(){
        return "goodsList";
    }

    @Override
    public void onListViewItemClick(MallGoods info) {
        super.onListViewItemClick(info);
        WApplication.mReport.saveOnClick(activity, new ActionInfo("10054", "1002", 223, CommonUtility.formatString(info.getId()), info.getTitle()));
        MallDetailActivity_.intent(activity).mMallGoods(info).start();
    }

    @Override
    public List<MallGoods> parseData(JSONObject response) {
        // Reads the goodsList array inside the domain object of the response and maps each entry
        // to a MallGoods.
        return CommonUtility.JSONObjectUtility.convertJSONArray2Array(response.optJSONObject("domain").optJSONArray("goodsList"), MallGoods.class);
    }

    @Override
    public void onSuccess(EventTypeRequest eventRequest) {
        super.onSuccess(eventRequest);
        // Only the response tagged request_5 updates the header image and title; other tags get
        // just the base handling from super.
        if (eventRequest.getTag() == R.id.request_5) {
            mTitle = eventRequest.getData().optJSONObject("domain").optString("title");
            String url = eventRequest.getData().optJSONObject("domain").optString("img");
            CommonUtility.DebugLog.log("img>>>" + url);
            // Relies on initHeaderView having already assigned mImageLoaderView.
            mImageLoaderView.loadImage(url);
            mActionBar.setNavTitle(mTitle);
        }
    }

    @java.lang.Override
    protected void onResume() {
        super.onResume();
        // mTitle holds whatever the last request_5 response stored, so before that response
        // arrives it is still unset.
        WApplication.mReport.saveOnClick(activity, new ActionInfo("10054", "1000", 88, mSubjectId, mTitle));
    }
}
