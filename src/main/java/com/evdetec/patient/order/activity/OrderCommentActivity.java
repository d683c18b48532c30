/*
 * Lets the user write one comment per item of an order and submits them together. initView builds
 * a comment view for each order detail and stores the order id on the shared OrderComment. The
 * submit click rebuilds the comment list from those views, posts it as a JSON array and saves a
 * report event. A successful response disables the button, keeps the returned comment id and opens
 * a web success page; a later share-complete event then tells the server that comment was shared.
 * Each resume also saves a report event.
 */
package com.evdetec.patient.order.activity;

import android.view.View;
import android.widget.LinearLayout;

import com.evdetec.patient.R;
import com.evdetec.patient.WBaseActivity;
import com.evdetec.patient.application.WApplication;
import com.evdetec.patient.order.entity.Order;
import com.evdetec.patient.order.entity.OrderComment;
import com.evdetec.patient.order.view.OrderCommentView;
import com.evdetec.patient.order.view.OrderCommentView_;
import com.alnedex.common.event.EventTypeRequest;
import com.alnedex.common.manager.net.NetUtility;
import com.alnedex.common.manager.net.config.Params;
import com.alnedex.common.net.OnApiCallBackListener;
import com.alnedex.common.net.ServiceManager;
import com.alnedex.common.utility.CommonUtility;
import com.alnedex.common.widget.effect.button.EffectColorButton;
import com.alnedex.pd.activity.WebViewHelpActivity;
import com.alnedex.pd.api.ICommentShare;
import com.alnedex.pd.event.EventTypeOrderStatisticsCount;
import com.alnedex.pd.event.EventTypeShareComplete;
import com.alnedex.pd.pay.entity.GoodsServiceDetail;
import com.alnedex.report.ActionInfo;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.ViewById;
import org.json.JSONObject;

@EActivity(R.layout.activity_order_comment)
public class OrderCommentActivity extends WBaseActivity {

    @Extra
    Order                     mOrder;

    @ViewById
    LinearLayout              mLayoutAddComment;

    @ViewById
    EffectColorButton         mEffectBtnSubmit;
    /**
     * Filled in the same order as mOrder's details, so submit collects comments in that order.
     */
    List<OrderCommentView>    mOrderCommentViews = new ArrayList<OrderCommentView>();
    OrderComment              mOrderComment      = new OrderComment();

    /**
     * Zero until the add request returns a domain value; onEvent treats zero as nothing to report.
     */
    private int mCommentId;

    @AfterViews
    void initView() {
        initActionBar();
        mActionBar.setNavTitle("评价订单");
        // One params object is reused for every row, giving each row a top gap of the size_dp_10
        // dimension.
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        lp.topMargin = getResources().getDimensionPixelOffset(R.dimen.size_dp_10);
        OrderCommentView orderCommentView;
        for (GoodsServiceDetail goodsServiceDetail : mOrder.getOrderDetails()) {
            orderCommentView = OrderCommentView_.build(activity);
            orderCommentView.setData(goodsServiceDetail);
            mOrderCommentViews.add(orderCommentView);
            mLayoutAddComment.addView(orderCommentView, lp);
        }

        mOrderComment.setOrderId(mOrder.getId());
    }

    @Override
    @Click(R.id.mEffectBtnSubmit)
    public void onClick(View view) {
        super.onClick(view);
        if (view.getId() == R.id.mEffectBtnSubmit) {
            // Cleared first so a repeated tap does not send the same comments twice.
            mOrderComment.getComments().clear();
            for (OrderCommentView orderCommentView : mOrderCommentViews) {
                // Any empty view aborts the whole submission, and comments gathered before it stay
                // in the list until the next tap clears them.
                if (!orderCommentView.isHasContent()) {
                    CommonUtility.UIUtility.toast(activity, "请填写评论内容");
                    return;
                }
                mOrderComment.getComments().add(orderCommentView.getCommentContent(mOrder.getId()));
            }

            Params map = NetUtility.getJSONPostMap();
            map.isJustJson(true);
            // Only the list of comments is sent as the raw JSON body, not the wrapping
            // OrderComment; each entry already carries the order id passed to getCommentContent.
            map.json(CommonUtility.JSONObjectUtility.GSON.toJson(mOrderComment.getComments()));
            // The report below is saved right after the request is queued, so it is recorded
            // whether or not the server accepts the comments.
            mRequestInterceptor.request(activity, "/weitang/shop/goods/comment/add", map, this, R.id.request_1);


            //主动性：10115 订单评论
            String defPrama = null;
            // Joins every goods id of the order into defPrama, which becomes the last field of the
            // report.
            for(GoodsServiceDetail goodsServiceDetail:mOrder.getOrderDetails()){
                defPrama = CommonUtility.formatString(defPrama,goodsServiceDetail.getGoodsId(),",");
            }
            WApplication.mReport.saveOnClick(activity,new ActionInfo("10115","1001",312,
                    CommonUtility.formatString(mOrder.getId()),
                    defPrama));

        }
    }

    @Override
    public void onSuccess(EventTypeRequest event) {
        super.onSuccess(event);
        if (event.getTag() == R.id.request_1) {
            // Disabling the button stops the same comments from being submitted again after
            // success.
            mEffectBtnSubmit.setEnabled(false);

            // The response's domain field holds the new comment id; if it is absent, mCommentId
            // keeps its previous value.
            if (event.getData().has("domain")) {
                mCommentId = event.getData().optInt("domain");
            }

            CommonUtility.UIUtility.toast(activity, "评论成功");
            // The success page's host is chosen by isRelease, switching between the release and
            // staging servers.
            String url = String.format("http://%s.healthapp.example/webapp/app/index.html#/service/assess/success/order", mApplication.isRelease() ? "www" : "stage");
            WebViewHelpActivity.go2Page(activity, "评价成功", url);
            EventBus.getDefault().post(new EventTypeOrderStatisticsCount());
        }
    }

    @Override
    protected void onResume() {
        //被动性：10115 进入订单评论
        if(!CommonUtility.Utility.isNull(mOrder)){
            // Saved on every resume, so returning to this screen records another entry; skipped
            // when no order was passed.
            WApplication.mReport.saveOnClick(activity,new ActionInfo("10115", "1000", 88, CommonUtility.formatString(mOrder.getId())));
        }
        super.onResume();
    }

    public void onEvent(EventTypeShareComplete event) {
        // Acts only once a comment id has been received and the share's content type is 3; the
        // result is ignored and errors are not shown.
        if (mCommentId != 0 && event.getContentType() == 3) {
            mApiProcess.executeWithoutShowErrorAndDialog(activity,
                    ServiceManager.createService(activity,ICommentShare.class).postCommentShare(mCommentId), new OnApiCallBackListener<JSONObject>() {
                @Override
                public void onSuccess(JSONObject jsReturn) {
                }
            });
        }
    }
}
