/*
 * Binds each Order in a RecyclerView list to an order card showing goods rows, the order number or
 * creation time, money totals, a status label and one action button whose role depends on the
 * order status. createViewAndMapHolder looks up a card's views once per holder, and
 * populateItemView refills them on every bind, so anything one order sets on a recycled card must
 * be reset or overwritten for the next. Pay and confirm-receipt taps read the Order stored on the
 * button and pass it to callbacks the host registers through the two setters. Review, logistics
 * and service-status taps are handled inline by opening screens or calling the shop service.
 */
package com.evdetec.patient.personal.adpter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evdetec.patient.R;
import com.evdetec.patient.application.WApplication;
import com.evdetec.patient.constant.WConstants;
import com.evdetec.patient.order.activity.OrderCommentActivity_;
import com.evdetec.patient.order.entity.Order;
import com.evdetec.patient.order.view.OrderGoodsView;
import com.evdetec.patient.order.view.OrderGoodsView_;
import com.alnedex.common.adapter.TRecyclerAdapter;
import com.alnedex.common.net.ApiProcess;
import com.alnedex.common.net.ApiProcess_;
import com.alnedex.common.net.OnApiCallBackListener;
import com.alnedex.common.net.ServiceManager;
import com.alnedex.common.utility.CommonUtility;
import com.alnedex.common.widget.effect.button.EffectColorButton;
import com.alnedex.common.widget.flexlayout.FlexLayout;
import com.alnedex.pd.activity.WebViewHelpActivity;
import com.alnedex.pd.api.IShopService;
import com.alnedex.pd.chat.entity.NewServiceDetails;
import com.alnedex.pd.pay.entity.GoodsServiceDetail;
import com.alnedex.py.web.WebOperateActivity_;
import com.alnedex.report.ActionInfo;

import java.util.List;

import org.joda.time.DateTime;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Keeps the two host callbacks; either may stay unset, and the holder's listeners then ignore the
 * matching tap.
 */
public class MyOrderAdapter extends TRecyclerAdapter<Order> {

    public final static int mTypeCancel = 0;  // 取消
    /**
     * Passed as the type argument of clickType when the pay button is tapped.
     */
    public final static int mTypePay = 1;  // 付款

    /**
     * Set by the host at any time; holders read it at click time rather than at bind time, so a
     * later setter call also affects rows already on screen.
     */
    private onCancelAndPayListener mOnCancelAndPayListener;
    private onConfirmGoodsListener mOnConfirmGoodsListener;

    public MyOrderAdapter(Context context) {
        super(context, ViewHolderMyOrder.class);
    }

    public void setOnCancelAndPayListener(onCancelAndPayListener onCancelAndPayListener) {
        mOnCancelAndPayListener = onCancelAndPayListener;
    }

    public void setOnConfirmGoodsListener(onConfirmGoodsListener onConfirmGoodsListener) {
        mOnConfirmGoodsListener = onConfirmGoodsListener;
    }

    public interface onCancelAndPayListener {
        /**
         * type is mTypePay for pay taps, and order is the Order stored on the tapped button.
         */
        void clickType(int type, Order order);
    }

    public interface onConfirmGoodsListener {
        /**
         * Receives the id of the order whose confirm-receipt button was tapped.
         */
        void clickId(int id);
    }

    /**
     * Inner class, so its listeners can reach the adapter's callback fields. Its view fields are
     * filled by createViewAndMapHolder and reused across binds of different orders.
     */
    public class ViewHolderMyOrder extends ViewHolderObj {

        TextView mTextActualPayment;
        TextView mTextGoodsCount;
        TextView mTextOrderNumber;
        TextView mTextShippingPayee;
        EffectColorButton mEffectOrderStatus;
        EffectColorButton mEffectPay;
        EffectColorButton mEffectCheckLogistics;
        LinearLayout mLayoutAddGoods;
        FlexLayout mFlexLayoutToTal;

        @Override
        protected void populateItemView(RecyclerView.ViewHolder holder, final Order order, int position) {
            CommonUtility.UIUtility.setObj2View(mEffectPay, order);

            // Recycled cards still hold the goods rows of their previous order, so they are
            // cleared before new rows are added.
            mLayoutAddGoods.removeAllViews();

            if (!CommonUtility.Utility.isNull(order.getOrderDetails())) {
                for (GoodsServiceDetail goodsServiceDetail : order.getOrderDetails()) {
                    // One goods row per detail, and each row also gets the order status. A null or
                    // empty detail list adds no rows.
                    OrderGoodsView orderGoodsView = OrderGoodsView_.build(_context);
                    orderGoodsView.setData(goodsServiceDetail, order.getOrderStatus());
                    mLayoutAddGoods.addView(orderGoodsView);
                }
            }

            // Orders without an order number show their creation time instead, formatted by
            // Joda-Time as year-month-day hour:minute:second.
            if (CommonUtility.Utility.isNull(order.getOrderNo())) {
                mTextOrderNumber.setText(CommonUtility.formatString("下单时间: ", new DateTime(order.getCreateTime()).toString("yyyy-MM-dd HH:mm:ss")));
            } else {
                mTextOrderNumber.setText(CommonUtility.formatString("订单号：", order.getOrderNo()));
            }
            // Amounts are stored in hundredths. For example, a total of 12345 becomes 123.45, and
            // %.2f always keeps two decimals.
            mTextActualPayment.setText(CommonUtility.formatString(String.format("%.2f", order.getTotalPayee() / 100.0)));
            mTextGoodsCount.setText(CommonUtility.formatString(order.getOrderTotalNumber(), "件商品，合计"));
            // Unlike the total, the shipping fee is not rounded to two places: 800 / 100.0 gives
            // the double 8.0.
            mTextShippingPayee.setText(CommonUtility.formatString("含运费：", order.getShippingPayee() / 100.0, "元"));

            //设置订单状态
            List<GoodsServiceDetail> details = order.getOrderDetails();
            // Kept outside the if block because the completed-order case below also needs the
            // first goods item, and it stays null when there are no details.
            GoodsServiceDetail detail = null;
            if (details != null && !details.isEmpty()) {
                detail = details.get(0);
                // Only the first goods item's service tag type decides whether statuses 1 and 3
                // get the fixed labels.
                if (!CommonUtility.Utility.isNull(detail.getServiceTagType())) {
                    if (order.getOrderStatus() == 1) {
                        mEffectOrderStatus.setText("待接入");
                    } else if (order.getOrderStatus() == 3) {
                        mEffectOrderStatus.setText("已完成");
                    } else {
                        // Other statuses fall back to the label looked up by the status code under
                        // the ID_ORDER_STATUS key.
                        mEffectOrderStatus.setText(WConstants.stringFromId
                                ("ID_ORDER_STATUS", order.getOrderStatus()));
                    }
                } else {
                    mEffectOrderStatus.setText(WConstants.stringFromId
                            ("ID_ORDER_STATUS", order.getOrderStatus()));
                }
            } else {
                mEffectOrderStatus.setText(WConstants.stringFromId("ID_ORDER_STATUS", order.getOrderStatus()));
            }

            // Resets for a recycled card; only status 2 shows the logistics button again, and a
            // few branches hide the totals row.
            mFlexLayoutToTal.setVisibility(View.VISIBLE);
            mEffectCheckLogistics.setVisibility(View.GONE);
            // Statuses -4 and 5 override the label above, and so does status 3 when there is a
            // first goods item. Statuses 0, 2 and any other code keep the looked-up label. Every
            // branch sets the pay button's visibility.
            switch (order.getOrderStatus()) {
                case -4:         //待确认
                    mEffectOrderStatus.setText("待确认");
                    mFlexLayoutToTal.setVisibility(View.VISIBLE);
                    mEffectOrderStatus.isJustBorder(true);
                    mEffectPay.setVisibility(View.GONE);
                    // Both array entries use the same colour, giving the label a single-colour
                    // border style that matches its text colour.
                    mEffectOrderStatus.setBgColor(new int[]{_context.getResources().getColor(R.color.c_card_filial), _context.getResources().getColor(R.color.c_card_filial)});
                    mEffectOrderStatus.setTextColor(_context.getResources().getColor(R.color.c_card_filial));
                    break;
                case 0:            //待付款
                    // For unpaid orders the pay button is shown and wired to onPayListener, which
                    // later reads the stored Order back from the button.
                    mEffectPay.setVisibility(View.VISIBLE);
                    mEffectPay.setText("付款");
                    mEffectPay.setOnClickListener(onPayListener);
                    // The pay listener reads the order back from the button.
                    CommonUtility.UIUtility.setObj2View(mEffectPay, order);
                    mEffectOrderStatus.isJustBorder(true);
                    mEffectOrderStatus.setBgColor(new int[]{_context.getResources().getColor(R.color.c_card_filial), _context.getResources().getColor(R.color.c_card_filial)});
                    mEffectOrderStatus.setTextColor(_context.getResources().getColor(R.color.c_card_filial));
                    // Orders with pay type 3 hide the totals row even while unpaid; every other
                    // pay type shows it.
                    if (order.getPayType() == 3)
                        mFlexLayoutToTal.setVisibility(View.GONE);
                    else
                        mFlexLayoutToTal.setVisibility(View.VISIBLE);
                    break;
                case 5:         //支付中
                    mEffectOrderStatus.setText("支付中");
                    mFlexLayoutToTal.setVisibility(View.VISIBLE);
                    mEffectOrderStatus.isJustBorder(true);
                    mEffectPay.setVisibility(View.GONE);
                    mEffectOrderStatus.setBgColor(new int[]{_context.getResources().getColor(R.color.c_card_filial), _context.getResources().getColor(R.color.c_card_filial)});
                    mEffectOrderStatus.setTextColor(_context.getResources().getColor(R.color.c_card_filial));
                    break;
                case 2:              //已发货
                    // For shipped orders the same button becomes confirm-receipt. The Order is
                    // stored on it again so onConfirmGoodsListener can read its id.
                    mEffectPay.setVisibility(View.VISIBLE);
                    mEffectPay.setText("确认收货");
                    mEffectPay.setOnClickListener(onConfirmGoodsListener);
                    CommonUtility.UIUtility.setObj2View(mEffectPay, order);
                    mEffectOrderStatus.isJustBorder(true);
                    mEffectOrderStatus.setBgColor(new int[]{_context.getResources().getColor(R.color.c_card_filial), _context.getResources().getColor(R.color.c_card_filial)});
                    mEffectOrderStatus.setTextColor(_context.getResources().getColor(R.color.c_card_filial));
                    mEffectCheckLogistics.setVisibility(View.VISIBLE);
                    // The anonymous listener captures this bind's final order, so a recycled card
                    // gets a new listener with the new order on each bind.
                    mEffectCheckLogistics.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Records the tap along with the order id as a string before opening
                            // the logistics page.
                            WApplication.mReport.saveOnClick(_context, new ActionInfo(
                                    "10067",
                                    "1001",
                                    347,
                                    CommonUtility.formatString(order.getId())));
                            // The shipping channel code and shipping serial number are put into
                            // the query. String.format writes a null value as the text "null".
                            String url =
                                    String.format("http://www.health-app.example/m/mall/delivery.html?code=%s&order=%s", order.getShippingChannelCode(), order.getShiippingSn());
                            WebViewHelpActivity.go2Page(_context, "查看物流", url);
                        }
                    });
                    break;
                case 3:              //已完成
                    mEffectOrderStatus.isJustBorder(true);
                    mEffectPay.setVisibility(View.GONE);
                    // With no goods items, a completed order only gets the border style and a
                    // hidden pay button; the total row keeps whatever the reset left.
                    if (detail != null) {
                        // The first goods item's isService flag picks the review path: service
                        // orders check the service status remotely, and other orders open the
                        // native comment screen.
                        if (detail.getIsService() == 1) {
                            // An order already reviewed gets a grey label and has both the totals
                            // row and the action button hidden.
                            if (order.getIsComment() == 1) {//已评价
                                mFlexLayoutToTal.setVisibility(View.GONE);
                                mEffectPay.setVisibility(View.GONE);
                                mEffectOrderStatus.setText("已完成");
                                mEffectOrderStatus.setBgColor(new int[]{_context.getResources().getColor(R.color.c_666), _context.getResources().getColor(R.color.c_666)});
                                mEffectOrderStatus.setTextColor(_context.getResources().getColor(R.color.c_666));
                            } else {
                                mEffectPay.setVisibility(View.VISIBLE);
                                mFlexLayoutToTal.setVisibility(View.VISIBLE);
                                mEffectPay.setText("去评价");
                                mEffectPay.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        // On tap, the service status is queried asynchronously by
                                        // order number. The result, not the bind, decides whether
                                        // the review page opens.
                                        ApiProcess_.getInstance_(_context).execute(_context,
                                                ServiceManager.createService(_context, IShopService.class).getServiceStatus
                                                        (ApiProcess.Params.build().param("codeNo", order.getOrderNo())),
                                                new OnApiCallBackListener<JSONObject>() {
                                                    @Override
                                                    public void onSuccess(JSONObject o) {
                                                        // A missing or empty itemList ends the callback
                                                        // without any dialog, so the tap seems to do
                                                        // nothing.
                                                        if (o.has("itemList")) {
                                                            JSONArray services = o.optJSONArray("itemList");
                                                            if (services != null && services.length() > 0) {
                                                                JSONObject service = services.optJSONObject(0);
                                                                // This local detail shadows the outer goods detail
                                                                // and holds the first service entry from the
                                                                // response.
                                                                NewServiceDetails detail = CommonUtility.JSONObjectUtility.convertJSONObject2Obj(service, NewServiceDetails.class);
                                                                int status = detail.getStatus();
                                                                // Statuses 3 and 4 both allow review. The page URL
                                                                // needs both the order id and the summary id, so a
                                                                // missing summary only shows a tip.
                                                                if (status == 3 || status == 4) {//待评价
                                                                    if (detail.getJkglsSummary() != null) {
                                                                        String url = "http://www.health-app.example/webapp/app/index.html#/service/evaluate/%s/%s";
                                                                        url = String.format(url, order.getId(), detail.getJkglsSummary().getId());
                                                                        WebOperateActivity_.intent(_context).mUrl(url).start();
                                                                    } else {
                                                                        CommonUtility.DialogUtility.tip(_context, "缺少必要参数。");
                                                                    }
                                                                } else if (status == 2) {//服务中
                                                                    CommonUtility.DialogUtility.tip(_context, "您的服务尚未结束，服务结束后可评价。");
                                                                } else if (status == 1) {//待接入
                                                                    CommonUtility.DialogUtility.tip(_context, "您的服务尚未接入，服务结束后可评价。");
                                                                } else {
                                                                    CommonUtility.DialogUtility.tip(_context, "服务状态异常。");
                                                                }
                                                            }
                                                        }
                                                    }
                                                });
                                    }
                                });
                                mEffectOrderStatus.setText("待评价");
                                mEffectOrderStatus.setBgColor(new int[]{_context.getResources().getColor(R.color.c_card_filial), _context.getResources().getColor(R.color.c_card_filial)});
                                mEffectOrderStatus.setTextColor(_context.getResources().getColor(R.color.c_card_filial));
                            }
                        } else {
                            if (order.getIsComment() == 1) {//已评价
                                mFlexLayoutToTal.setVisibility(View.GONE);
                                mEffectPay.setVisibility(View.GONE);
                                mEffectOrderStatus.setText("已完成");
                                mEffectOrderStatus.setBgColor(new int[]{_context.getResources().getColor(R.color.c_666), _context.getResources().getColor(R.color.c_666)});
                                mEffectOrderStatus.setTextColor(_context.getResources().getColor(R.color.c_666));
                            } else {
                                mEffectPay.setVisibility(View.VISIBLE);
                                mFlexLayoutToTal.setVisibility(View.VISIBLE);
                                mEffectPay.setText("去评价");
                                mEffectPay.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        // Opens the comment screen with the whole Order and then
                                        // records the tap with the order id.
                                        OrderCommentActivity_.intent(_context).mOrder(order).start();
                                        WApplication.mReport.saveOnClick(_context, new ActionInfo(
                                                "10067",
                                                "1001",
                                                311,
                                                CommonUtility.formatString(order.getId())));
                                    }
                                });
                                mEffectOrderStatus.setText("待评价");
                                mEffectOrderStatus.setBgColor(new int[]{_context.getResources().getColor(R.color.c_card_filial), _context.getResources().getColor(R.color.c_card_filial)});
                                mEffectOrderStatus.setTextColor(_context.getResources().getColor(R.color.c_card_filial));
                            }
                        }
                    }
                    break;
                // Unlisted status codes keep the looked-up label text and get the same border
                // style with the action button hidden.
                default:
                    mEffectOrderStatus.isJustBorder(true);
                    mEffectPay.setVisibility(View.GONE);
                    mEffectOrderStatus.setBgColor(new int[]{_context.getResources().getColor(R.color.c_card_filial), _context.getResources().getColor(R.color.c_card_filial)});
                    mEffectOrderStatus.setTextColor(_context.getResources().getColor(R.color.c_card_filial));
                    break;
            }
        }


        /**
         * A single listener per holder serves every order the holder binds, because it reads the
         * order from the tapped view instead of capturing it.
         */
        private View.OnClickListener onPayListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!CommonUtility.Utility.isNull(mOnCancelAndPayListener)) {
                    // Depends on setObj2View having stored the Order on this same button during
                    // the unpaid-status bind.
                    Order order = (Order) CommonUtility.UIUtility.getObjFromView(v);
                    mOnCancelAndPayListener.clickType(MyOrderAdapter.mTypePay, order);
                }
            }
        };

        private View.OnClickListener onConfirmGoodsListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!CommonUtility.Utility.isNull(mOnConfirmGoodsListener)) {
                    Order order = (Order) CommonUtility.UIUtility.getObjFromView(v);
                    // Only the order id goes to the host, not the whole Order.
                    mOnConfirmGoodsListener.clickId(order.getId());
                }
            }
        };

        @Override
        protected View createViewAndMapHolder(ViewGroup parent, int viewType) {
            // Inflated without a parent view and only once per holder; the view lookups below are
            // cached in fields so binds don't repeat them.
            View convertView = mInflater.inflate(R.layout.item_personal_my_order, null);
            mTextActualPayment = (TextView) convertView.findViewById(R.id.mTextActualPayment);
            mTextGoodsCount = (TextView) convertView.findViewById(R.id.mTextGoodsCount);
            mTextOrderNumber = (TextView) convertView.findViewById(R.id.text_order_number);
            mTextShippingPayee = (TextView) convertView.findViewById(R.id.mText);
            mEffectOrderStatus = (EffectColorButton) convertView.findViewById(R.id.effectBtn_order_status);
            mEffectPay = (EffectColorButton) convertView.findViewById(R.id.mEffectPay);
            mEffectCheckLogistics = (EffectColorButton) convertView.findViewById(R.id.mEffectCheckLogistics);
            mLayoutAddGoods = (LinearLayout) convertView.findViewById(R.id.mLayoutAddGoods);
            mFlexLayoutToTal = (FlexLayout) convertView.findViewById(R.id.mFlexLayoutToTal);
            // The status button acts only as a label, so it is made non-clickable with no pressed
            // effect.
            mEffectOrderStatus.setClickable(false);
            mEffectOrderStatus.setPressedStatus(false);
            return convertView;
        }
    }
}
