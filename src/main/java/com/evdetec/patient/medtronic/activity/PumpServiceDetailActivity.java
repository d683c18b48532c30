/*
 * Shows a service detail page: a web view loaded from a detail address, a deposit price, and
 * buttons to chat or order. initView picks the data source. A TestDrive extra overrides the id and
 * address extras. A nonzero goods id fetches that goods' detail; otherwise an area-data request
 * supplies both the goods and the optional test-drive record. Both responses fill mPump, which the
 * buy button needs before it does anything. The consultation button posts a request first and
 * opens the chat screen only once that request succeeds.
 */
package com.evdetec.patient.medtronic.activity;

import android.graphics.Paint;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.evdetec.patient.R;
import com.evdetec.patient.WBaseActivity;
import com.evdetec.patient.application.WApplication;
import com.evdetec.patient.medtronic.entity.TestDrive;
import com.evdetec.patient.order.activity.SureOrderActivity_;
import com.alnedex.common.event.EventTypeRequest;
import com.alnedex.common.manager.net.NetUtility;
import com.alnedex.common.utility.CommonUtility;
import com.alnedex.pd.chat.entity.ChatThreadEntity;
import com.alnedex.pd.mall.MallGoods;
import com.alnedex.pd.view.X5WebView;
import com.alnedex.py.application.PYApplication;
import com.alnedex.py.chat.activity.XiaoBangActivity_;
import com.alnedex.report.ActionInfo;

import java.util.HashMap;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.ViewById;
import org.json.JSONObject;

@EActivity(R.layout.activity_pump_service_detail)
public class PumpServiceDetailActivity extends WBaseActivity {
    MallGoods  mPump;
    @Extra
    public TestDrive mTestDrive;
    @Extra
    public String    mTestDriveGoodDetailHtml;
    @Extra
    public long      mTestDriveGoodId;
    @ViewById(R.id.text_service_price)
    TextView         mTextServicePrice;
    @ViewById(R.id.text_yuan)
    TextView         mTextYuan;
    @ViewById(R.id.webView)
    X5WebView        mWebView;

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, not only on first display, so coming back from the order or chat
        // screen reports the event again.
        PYApplication.mReport.saveOnClick(activity, new ActionInfo("10015", "1000", 88));
    }

    @AfterViews
    public void initView() {
        initActionBar();
        mWebView.getSettings().setBuiltInZoomControls(false);
        mWebView.getSettings().setSupportZoom(false);
        mWebView.getSettings().setDisplayZoomControls(false);
        // setFlags replaces the paint's flags rather than adding to them, so only strike-through
        // and anti-aliasing remain set on this view.
        mTextYuan.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
        mActionBar.setNavTitle("服务详情");
        // A TestDrive extra wins over the separate id and address extras, so callers may pass
        // either form.
        if (mTestDrive != null) {
            mTestDriveGoodId = mTestDrive.testDriveGoodId;
            mTestDriveGoodDetailHtml = mTestDrive.testDriveGoodDetailHtml;
        }
        if (!TextUtils.isEmpty(mTestDriveGoodDetailHtml)) {
            // The field holds an address that is loaded directly. A null or empty value leaves the
            // web view blank unless the request_3 response later supplies a test-drive address.
            mWebView.loadUrl(mTestDriveGoodDetailHtml);
        }
        // Zero means no goods id was given. The area data is then fetched instead, which carries
        // both the goods and the test-drive record.
        if (mTestDriveGoodId != 0) {
            getGoodsDetail();
        } else {
            mRequestInterceptor.request(activity,
                    "/weitang/medtronic/patient/medtronicAreaData",
                    NetUtility.getJSONCacheGetMap(activity),
                    this,
                    R.id.request_3);
        }
    }

    private void getGoodsDetail() {
        HashMap<String, Object> map = NetUtility.getJSONGetMap();
        map.put("id", mTestDriveGoodId);
        mRequestInterceptor.request(activity, "/weitang/shop/goods/detail", map, this, R.id.request_1);
    }

    @Override
    public void onSuccess(EventTypeRequest request) {
        super.onSuccess(request);
        switch (request.getTag()) {
            case R.id.request_1:
                JSONObject object = request.getData().optJSONObject("domain");
                mPump = CommonUtility.JSONObjectUtility.convertJSONObject2Obj(object, MallGoods.class);
                // The price is shown after a deposit label and cast to int, so a fractional sale
                // price such as 199.9 shows as 199. The struck-through view is then hidden.
                mTextServicePrice.setText(Html.fromHtml(CommonUtility.formatString(
                        "<small>订金￥</small>", (int) mPump.getSalePrice())));
                mTextYuan.setVisibility(View.GONE);
                break;
            case R.id.request_2:
                // Reached only after the post in chatWithPumpHelper succeeds, so the chat screen
                // opens only on a successful response.
                XiaoBangActivity_.intent(activity)
                        .mChatThreadEntity(ChatThreadEntity.getChatThreadEntity(activity, 99L, "泵小帮")).start();
                break;
            case R.id.request_3:
                JSONObject data = request.getData().optJSONObject("domain");
                // Only an area1 section is read. Without it nothing is shown and mPump stays null,
                // so the buy button does nothing.
                if (data != null && data.has("area1")) {
                    try {
                        data = data.optJSONObject("area1");
                        mPump = CommonUtility.JSONObjectUtility.
                                convertJSONObject2Obj(data.optJSONObject("goodsRes"), MallGoods.class);
                        JSONObject object1 = data.optJSONObject("medtronicTestDrive");
                        // The test-drive record is optional; when it is absent the web view keeps
                        // whatever initView loaded.
                        if (!CommonUtility.Utility.isNull(object1)) {
                            mTestDrive = CommonUtility.JSONObjectUtility.convertJSONObject2Obj(object1, TestDrive.class);
                            mWebView.loadUrl(mTestDrive.testDriveGoodDetailHtml);
                        }
                        mTextServicePrice.setText(Html.fromHtml(CommonUtility.formatString(
                                "<small>订金￥</small>", (int) mPump.getSalePrice())));
                        mTextYuan.setVisibility(View.GONE);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
                break;
        }
    }

    @Click({R.id.effectBtn_consultation, R.id.effectBtn_buy})
    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.effectBtn_consultation:
                WApplication.mReport.saveOnClick(activity, new ActionInfo("10015", "1001", 164));
                chatWithPumpHelper();
                break;
            case R.id.effectBtn_buy:
                WApplication.mReport.saveOnClick(activity, new ActionInfo("10015", "1001", 165));
                // mPump is set only by a successful request_1 or request_3 response, so taps
                // before then do nothing.
                if (mPump != null) {
                    // The order is always placed for one unit, with service type -1.
                    mPump.setGoodsNumber(1);
                    SureOrderActivity_.intent(activity).mServiceType(-1)
                            .mMallGoods(mPump).start();
                }
                break;
        }
    }

    public void chatWithPumpHelper() {
        HashMap<String, Object> map = NetUtility.getJSONPostMap();
        // The path embeds the fixed thread id 99, the same id used to build the chat entity when
        // request_2 succeeds.
        mRequestInterceptor.request(activity, String.format("/weitang/messages/patient/build/xXiaobang/%s", 99),
                map, this, R.id.request_2);
    }
}
