/*
 * Shows one shop order, fetched by the id passed in the launch intent, and lets the user act on
 * it. initViews starts the detail request. Its response splits the order's line items into goods
 * and services, fills the goods, address, invoice and freight sections, and fetches the first
 * service's doctor. It then builds the click listeners and wires them onto the bottom buttons by
 * order status, before filling the payment rows and status label. Cancel and confirm-receipt
 * requests reply through the same onSuccess. A successful cancel closes the screen, and a
 * successful confirm reloads the detail. The handlers share mOrderDetail, mDoctor, the two item
 * lists and isNewService, which stay null or empty until their responses arrive.
 */
package com.evdetec.patient.order.activity;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evdetec.patient.R;
import com.evdetec.patient.WBaseActivity;
import com.evdetec.patient.access.LoginActivity_;
import com.evdetec.patient.application.WApplication;
import com.evdetec.patient.chat.activity.ChatActivity_;
import com.evdetec.patient.chat.activity.KeFuActivity_;
import com.evdetec.patient.constant.WConstants;
import com.evdetec.patient.mall.activity.MallCODSuccessActivity_;
import com.evdetec.patient.order.view.GoodsItemView;
import com.evdetec.patient.order.view.GoodsItemView_;
import com.alnedex.common.event.EventTypeRequest;
import com.alnedex.common.utility.CommonUtility;
import com.alnedex.common.utility.CommonUtility.DialogUtility;
import com.alnedex.common.utility.CommonUtility.JSONObjectUtility;
import com.alnedex.common.utility.CommonUtility.Utility;
import com.alnedex.common.widget.DialogExt;
import com.alnedex.common.widget.ItemLayout;
import com.alnedex.common.widget.effect.button.EffectColorButton;
import com.alnedex.common.widget.effect.layout.EffectColorLinearLayout;
import com.alnedex.common.widget.flexlayout.FlexLayout;
import com.alnedex.common.widget.image.ImageLoaderView;
import com.alnedex.pd.chat.entity.ChatThreadEntity;
import com.alnedex.pd.doctor.BaseDoctorHomeActivity_;
import com.alnedex.pd.doctor.DoctorAvatarView;
import com.alnedex.pd.entity.Doctor;
import com.alnedex.pd.event.EventTypeOrderStatisticsCount;
import com.alnedex.pd.mall.MallMessage;
import com.alnedex.pd.pay.entity.CreateOrder;
import com.alnedex.pd.pay.entity.GoodsServiceDetail;
import com.alnedex.pd.pay.entity.OrderInfo;
import com.alnedex.pd.pay.event.EventCouponAmount;
import com.alnedex.py.web.WebOperateActivity;
import com.alnedex.report.ActionInfo;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.ViewById;
import org.joda.time.DateTime;

import static com.alnedex.common.manager.net.NetUtility.getJSONGetMap;
import static com.alnedex.common.manager.net.NetUtility.getJSONPostMap;
import static com.alnedex.common.utility.CommonUtility.UIUtility.toast;
import static com.alnedex.common.utility.CommonUtility.formatString;

@EActivity(R.layout.activity_order_all_detail)
public class GoodsServiceOrderDetailActivity extends WBaseActivity {

    /**
     * Phone number used only by the effectLinear_phone click, which opens the dialer prefilled
     * with a tel: URI rather than placing the call.
     */
    public static final String mTelephone = "4000000000";
    /**
     * Order id from the launching intent; 0 means none was passed, so initViews skips the detail
     * request and onResume reports without an id.
     */
    @Extra
    int mOrderId;
    @ViewById(R.id.image_goods_icon)
    ImageLoaderView mImageGoodsIcon;
    @ViewById(R.id.image_service_icon)
    ImageLoaderView mImageServiceIcon;
    @ViewById(R.id.imageLoader_user_avatar)
    DoctorAvatarView mImageDoctorAvatar;
    @ViewById(R.id.text_doctor_name)
    TextView mTextDoctorName;
    @ViewById(R.id.text_doctor_title)
    TextView mTextDoctorTitle;
    @ViewById(R.id.text_doctor_hospital)
    TextView mTextDoctorHospital;
    @ViewById(R.id.text_hospital_gradle)
    TextView mTextHospitalGradle;

    @ViewById(R.id.text_goods_title)
    TextView mTextGoodsTitle;
    @ViewById(R.id.text_goods_description)
    TextView mTextGoodsDescription;
    @ViewById(R.id.text_goods_sale_price)
    TextView mTextGoodsSalePrice;
    @ViewById(R.id.text_goods_market_price)
    TextView mTextGoodsMarketPrice;

    @ViewById(R.id.text_user_name)
    TextView mTextUserName;
    @ViewById(R.id.text_user_telephone)
    TextView mTextUserTelephone;
    @ViewById(R.id.text_user_address)
    TextView mTextUserAddress;
    @ViewById(R.id.text_order_mark)
    TextView mTextOrderMark;
    @ViewById(R.id.text_service_due_amount)
    TextView mTextServiceDueAmount;
    @ViewById(R.id.text_service_name)
    TextView mTextServiceName;
    @ViewById(R.id.text_service_price)
    TextView mTextServicePrice;
    @ViewById
    TextView mTextServicePhone;

    //订单信息
    @ViewById(R.id.text_order_number)
    TextView mTextOrderNumber;
    @ViewById(R.id.text_order_create_time)
    TextView mTextOrderCreateTime;
    @ViewById(R.id.text_order_status)
    TextView mTextOrderStatus;

    @ViewById(R.id.item_preferential)
    ItemLayout mItemPreferential;
    @ViewById(R.id.item_due_amount)
    ItemLayout mItemDueAmount;
    @ViewById(R.id.item_payment_time)
    ItemLayout mItemPaymentTime;
    @ViewById(R.id.item_payment)
    ItemLayout mItemPayment;
    @ViewById(R.id.item_invoice)
    ItemLayout mItemInvoice;
    @ViewById(R.id.item_express)
    ItemLayout mItemExpress;
    @ViewById(R.id.item_express_number)
    ItemLayout mItemExpressNumber;
    @ViewById(R.id.item_freight)
    ItemLayout mItemFreight;

    //服务视图
    @ViewById(R.id.linear_doctor_item)
    LinearLayout mLinearDoctorItem;
    @ViewById(R.id.linear_goods_info)
    LinearLayout mLinearGoodsInfo;
    @ViewById(R.id.linear_doctor_info_all)
    LinearLayout mLinearDoctorAll;
    @ViewById(R.id.linear_courier)
    LinearLayout mLinearCourier;
    @ViewById
    LinearLayout mLinearGoods;
    @ViewById
    View mViewServicePhone;
    @ViewById(R.id.relative_editor_address)
    View mViewAddress;


    @ViewById
    FlexLayout mLayoutPayOrCancel;
    @ViewById
    EffectColorButton mEffectBtnCancel;
    @ViewById
    EffectColorButton mEffectBtnPay;


    @ViewById(R.id.linear_bottom)
    RelativeLayout mRelativeBottom;
    @ViewById(R.id.effectLinear_use_instructions)
    EffectColorLinearLayout mEffectLinearUseInstructions;

    @ViewById(R.id.effectBtn_use_instructions)
    EffectColorButton mEffectBtnUseInstructions;
    @ViewById(R.id.effectLinear_again_buy)
    EffectColorLinearLayout mEffectLinearAgainBuy;
    @ViewById(R.id.effectBtn_again_buy)
    EffectColorButton mEffectBtnAgainBuy;

    /**
     * Service line items (isService == 1, no tag type) from the last detail response; only the
     * first one is displayed.
     */
    List<GoodsServiceDetail> mService = new ArrayList<>();
    /**
     * Goods line items from the last detail response, including every item that carries a service
     * tag type; both lists are cleared before each refill so a reload does not duplicate rows.
     */
    List<GoodsServiceDetail> mGoods = new ArrayList<>();

    /**
     * Null until a detail response parses; the click handlers and the reload after confirm receipt
     * check it before use.
     */
    private OrderInfo mOrderDetail;
    /**
     * Set by the request_3 doctor response; until then the doctor chat and doctor home clicks do
     * nothing.
     */
    private Doctor mDoctor;
    /**
     * Created by initListener and attached by initBottomButton; initData calls initListener first,
     * otherwise the buttons would be handed null listeners.
     */
    private OnClickListener mChatDoctorListener; //与医生对话
    private OnClickListener mCancelOrderListener; //取消订单监听
    private OnClickListener mConfirmGoodsListener; // 确认收货监听
    private OnClickListener mGoToPayListener; // 去支付
    /**
     * Set true when any line item has a non-null service tag type; it switches initTop to the
     * alternative status-label rules.
     */
    boolean isNewService;
    /**
     * Shared report record; each click handler overwrites action_code before saving it, so the
     * saved code is always that of the click being reported.
     */
    ActionInfo mActionInfo = new ActionInfo("10068", "1001");

    /**
     * Runs once the views are bound: sets the navigation title and, for a nonzero order id, starts
     * the detail request whose response drives the rest of the screen.
     */
    @AfterViews
    void initViews() {
        initActionBar();
        mActionBar.setNavTitle("订单详情");
        if (mOrderId != 0) {
            getOrderDetail(mOrderId);
        }
    }

    /**
     * Reports a page view on every resume, adding the order id as a string when one was passed.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (mOrderId != 0) {
            WApplication.mReport.saveOnClick(activity, new ActionInfo("10068", "1000", 88, CommonUtility.formatString(mOrderId)));
        } else {
            WApplication.mReport.saveOnClick(activity, new ActionInfo("10068", "1000", 88));
        }
    }

    /**
     * Handles four view ids; the super call runs first so the base activity still sees every
     * click, including the nav-right one.
     */
    @Override
    @Click({R.id.effectLinear_phone, R.id.effectLinear_xb, R.id.ll_nav_right, R.id.effectBtn_exchange_doctor})
    public void onClick(View view) {
        super.onClick(view);
        switch (view.getId()) {
            case R.id.effectLinear_phone:
                mActionInfo.action_code = 246;
                WApplication.mReport.saveOnClick(activity, mActionInfo);
                Intent phoneIntent = new Intent("android.intent.action.DIAL", Uri.parse("tel:" + mTelephone));
                startActivity(phoneIntent);
                break;
            case R.id.effectLinear_xb:
                mActionInfo.action_code = 112;
                WApplication.mReport.saveOnClick(activity, mActionInfo);
                if (mUserUtility.isLogin()) {
                    // Falls back to plain customer service when the detail is missing or has no
                    // line items, which also keeps get(0) below from reading an empty list.
                    if (Utility.isNull(mOrderDetail) || mOrderDetail.getOrderDetails() == null || mOrderDetail.getOrderDetails().isEmpty()) {
                        // Before the detail has loaded, customer service opens without the order card.
                        KeFuActivity_.intent(activity).start();
                        break;
                    }
                    // The message card reuses the order id, number, title, formatted total and
                    // buyer memo, with the first line item's thumbnail as its image.
                    MallMessage mallMessage = new MallMessage(formatString(mOrderId), mOrderDetail.getOrderNo(), mOrderDetail.getOrderTitle(), formatString(mOrderDetail.getTotalPayee()),
                            mOrderDetail.getBuyerwMemo(), mOrderDetail.getOrderDetails().get(0).getThumbnailImage(), "", 1);
                    WApplication.mReport.saveOnClick(activity, new ActionInfo("10068", "1001", 355, CommonUtility.formatString(mOrderDetail.getId())));
                    KeFuActivity_.intent(activity).mMallMessage(mallMessage).start();
                } else {
                    LoginActivity_.intent(activity).start();
                }
                break;
            case R.id.ll_nav_right:
                // Opens a fixed instructions web page, regardless of order state.
                WebOperateActivity.go2Page(activity, "使用说明", "http://www.shop.example/webapp/app.php?page=knowledge_detail&id=2563&cid=87");
                break;
            case R.id.effectBtn_exchange_doctor:
                // Does nothing until request_3 has loaded the doctor.
                if (!Utility.isNull(mDoctor)) {
                    mActionInfo.action_code = 50;
                    WApplication.mReport.saveOnClick(activity, mActionInfo);
                    BaseDoctorHomeActivity_.intent(activity).mDoctorId(mDoctor.getUserId()).start();
                }
                break;
            default:
                break;
        }
    }

    /**
     * Goods and service sections are shown or hidden independently, so one order can show both.
     * Address, invoice and freight are filled only when goods exist. The service branch uses only
     * the first service item and starts the doctor request for it. Listeners must be built before
     * initBottomButton attaches them.
     */
    private void initData() {
        if (mGoods.size() > 0) {
            mLinearGoods.setVisibility(View.VISIBLE);
            initGoods(mGoods, false);
            initAddress(mOrderDetail);
            initBill(mOrderDetail);
            initFreight(mOrderDetail);
            mLinearGoodsInfo.setVisibility(View.VISIBLE);
        } else {
            mLinearGoods.setVisibility(View.GONE);
            mLinearGoodsInfo.setVisibility(View.GONE);
        }
        if (mService.size() > 0) {
            mLinearDoctorAll.setVisibility(View.VISIBLE);
            if (!Utility.isNull(mService.get(0))) {
                getDoctorInformation(mService.get(0).getDoctorId());
                initService(mService.get(0));
            }
        } else {
            mLinearDoctorAll.setVisibility(View.GONE);
        }
        initListener();
        initBottomButton(mOrderDetail);
    }

    /**
     * Rebuilds the goods list from scratch, because the detail can be reloaded after confirm
     * receipt. The third setData argument is false for the first row and true for each later row;
     * with three items it gets false, true, true.
     */
    private void initGoods(List<GoodsServiceDetail> mallGoodsList, boolean isShowAdd) {
        mLinearGoods.removeAllViews();
        for (int i = 0; i < mallGoodsList.size(); i++) {
            GoodsServiceDetail goods = mallGoodsList.get(i);
            GoodsItemView goodsItemView = GoodsItemView_.build(activity);
            if (i == 0) {
                goodsItemView.setData(goods, isShowAdd, false);
            } else {
                goodsItemView.setData(goods, isShowAdd, true);
            }
            mLinearGoods.addView(goodsItemView);
        }
    }

    /**
     * Makes the freight row visible and fills it with the order's shipping amount in money format.
     */
    private void initFreight(OrderInfo orderDetail) {
        mItemFreight.setVisibility(View.VISIBLE);
        setMoneyText(mItemFreight.getTextRight2(), orderDetail.getShippingPayee());
    }

    /**
     * Sets order number, creation time and status label. Older orders (isNewService false) use
     * special labels, for example status 0 with pay type 3 gets the confirming label and status 3
     * with isComment 0 gets the awaiting-review label. Any other case uses the ID_ORDER_STATUS
     * table. Tagged-service orders only override status 1. Because onSuccess calls this after
     * initData, its hiding of the payment-time row comes after initBottomButton's.
     */
    private void initTop(OrderInfo orderDetail) {
        mTextOrderNumber.setText(formatString("订单号：", orderDetail.getOrderNo()));
        mTextOrderCreateTime.setText(formatString("下单时间：", new DateTime(orderDetail.getCreateTime()).toString("yyyy-MM-dd HH:mm:ss")));

        if (!isNewService) {
            if (mOrderDetail.getOrderStatus() == 0 && mOrderDetail.getPayType() == 3) {
                mTextOrderStatus.setText("确认中");
            } else if (mOrderDetail.getOrderStatus() == 3 && mOrderDetail.getIsComment() == 0) {
                mTextOrderStatus.setText("待评价");
            } else {
                mTextOrderStatus.setText(WConstants.stringFromId("ID_ORDER_STATUS", orderDetail.getOrderStatus()));
            }
            // Pay type 3 orders hide the payment-time row for every status except 3; for example
            // status 2 with pay type 3 hides it, status 3 keeps it.
            if (mOrderDetail.getPayType() == 3 && mOrderDetail.getOrderStatus() != 3) {
                mItemPaymentTime.setVisibility(View.GONE);
            }
            // Status 5 replaces whatever label the earlier branches chose.
            if (mOrderDetail.getOrderStatus() == 5) {
                mTextOrderStatus.setText("支付中");
            }
        } else {
            if (mOrderDetail.getOrderStatus() == 1) {
                mTextOrderStatus.setText("待接入");
            } else {
                mTextOrderStatus.setText(WConstants.stringFromId("ID_ORDER_STATUS", orderDetail.getOrderStatus()));
            }
        }

    }

    /**
     * Shows the invoice title only when isInvoice is exactly 1; any other value shows the
     * no-invoice text.
     */
    private void initBill(OrderInfo orderDetail) {
        if (orderDetail.getIsInvoice() == 1) {
            mItemInvoice.getTextRight2().setText(orderDetail.getInvoiceTitle());
        } else {
            mItemInvoice.getTextRight2().setText("无");
        }
    }

    /**
     * 根据订单状态显示底部按钮
     *
     * @param orderDetail
     */
    private void initBottomButton(OrderInfo orderDetail) {
        switch (orderDetail.getOrderStatus()) {
            case 0:
                mItemPaymentTime.setVisibility(View.GONE);
                // Pay type 3 orders at status 0 break here, before the pay/cancel bar setup, so
                // they get a single cancel button in the instructions slot instead of pay and
                // cancel.
                if (mOrderDetail.getPayType() == 3) {
                    mEffectLinearAgainBuy.setVisibility(View.GONE);
                    mEffectLinearUseInstructions.setVisibility(View.VISIBLE);
                    mEffectBtnUseInstructions.setText("取消订单");
                    mEffectBtnUseInstructions.setOnClickListener(mCancelOrderListener);
                    break;
                }
                // Unpaid online orders swap the bottom bar for the pay/cancel bar, hide the
                // payment row and relabel the due amount row.
                mRelativeBottom.setVisibility(View.GONE);
                mLayoutPayOrCancel.setVisibility(View.VISIBLE);
                mItemPayment.setVisibility(View.GONE);
                mItemDueAmount.getTextLeft1().setText("实付款");
                mEffectLinearUseInstructions.setVisibility(View.GONE);
                mEffectBtnCancel.setOnClickListener(mCancelOrderListener);
                mEffectBtnPay.setOnClickListener(mGoToPayListener);
                break;
            case 1:
                mLinearDoctorItem.setOnClickListener(mChatDoctorListener);
                mEffectLinearAgainBuy.setVisibility(View.GONE);
                mRelativeBottom.setVisibility(View.GONE);
                break;
            case 2:
                // Status 2 shows courier details and turns the again-buy button into confirm
                // receipt.
                initCourierInformation(mOrderDetail);
                mLinearDoctorItem.setOnClickListener(mChatDoctorListener);
                mEffectBtnAgainBuy.setText("确认收货");
                mEffectBtnAgainBuy.setOnClickListener(mConfirmGoodsListener);
                break;
            case 3:
                mLinearDoctorItem.setOnClickListener(mChatDoctorListener);
                mRelativeBottom.setVisibility(View.GONE);
                mLayoutPayOrCancel.setVisibility(View.GONE);
                break;
            case 4:
                mEffectLinearAgainBuy.setVisibility(View.GONE);
                mEffectLinearUseInstructions.setVisibility(View.VISIBLE);
                mEffectBtnUseInstructions.setText("取消订单");
                mEffectBtnUseInstructions.setOnClickListener(mCancelOrderListener);
                break;
            // Status -4 only gains a cancel button for pay type 3; other pay types keep the
            // layout's default buttons.
            case -4:
                mItemPaymentTime.setVisibility(View.GONE);
                if (mOrderDetail.getPayType() == 3) {
                    mEffectLinearAgainBuy.setVisibility(View.GONE);
                    mEffectLinearUseInstructions.setVisibility(View.VISIBLE);
                    mEffectBtnUseInstructions.setText("取消订单");
                    mEffectBtnUseInstructions.setOnClickListener(mCancelOrderListener);
                }
                break;
            // Status 5 shows a greyed pay button with a waiting text and no click listener, and
            // hides cancel, so nothing can be tapped while payment is pending.
            case 5:
                mEffectBtnAgainBuy.setVisibility(View.GONE);
                mItemPaymentTime.setVisibility(View.GONE);
                mItemPayment.setVisibility(View.GONE);
                mLayoutPayOrCancel.setVisibility(View.VISIBLE);
                mEffectBtnPay.setText("支付中，请稍等...");
                mEffectBtnPay.setBgColor(new int[]{getResources().getColor(R.color.c_cccccc), getResources().getColor(R.color.c_cccccc)});
                mEffectBtnPay.setCustomTextColor(new int[]{Color.WHITE, Color.WHITE});
                mEffectBtnCancel.setVisibility(View.GONE);
                break;
            default:
                mRelativeBottom.setVisibility(View.GONE);
                break;
        }
    }

    /**
     * Builds the four listeners as fresh objects on every detail load; each reads mOrderDetail or
     * mDoctor when clicked, not when created.
     */
    private void initListener() {
        mChatDoctorListener = new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!Utility.isNull(mDoctor)) {
                    goToChatActivity(mDoctor);
                    mActionInfo.action_code = 111;
                    WApplication.mReport.saveOnClick(activity, mActionInfo);
                }
            }
        };
        // Reports the click, then asks for confirmation; the order is cancelled only from the
        // dialog's confirm callback.
        mCancelOrderListener = new OnClickListener() {
            @Override
            public void onClick(View v) {
                mActionInfo.action_code = 245;
                WApplication.mReport.saveOnClick(activity, mActionInfo);
                final DialogExt dialog = DialogUtility.confirm(activity, "您是否确定取消订单?");
                dialog.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Uses the loaded order's id rather than mOrderId; its success arrives as
                        // request_5.
                        postCancelOrder(mOrderDetail.getId());
                        dialog.dismiss();
                    }
                });
            }
        };
        mConfirmGoodsListener = new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!Utility.isNull(mOrderDetail)) {
                    // Status 1 means not yet shipped, so a toast is shown and the early return
                    // also skips the report below.
                    if (mOrderDetail.getOrderStatus() == 1) {
                        toast(activity, "该商品尚未发货");
                        return;
                    }
                    postConfirmReceipt(mOrderDetail.getId());
                }
                // Reported even when mOrderDetail is null, in which case no request is made.
                WApplication.mReport.saveOnClick(activity, new ActionInfo("10068", "1001", 313, CommonUtility.formatString(mOrderId)));
            }
        };
        mGoToPayListener = new OnClickListener() {
            @Override
            public void onClick(View v) {
                mActionInfo.action_code = 244;
                WApplication.mReport.saveOnClick(activity, mActionInfo);
                CreateOrder createOrder = new CreateOrder();
                createOrder.setId(mOrderDetail.getId());
                // Scales the float total by 100 before handing it to the payment screen; a total
                // of 12.5 becomes 1250.
                createOrder.setTotalPayee(mOrderDetail.getTotalPayee() * 100);
                GoodsAndServicePayActivity_.intent(activity).mCreateOrder(createOrder).mReportValue(3).start();
            }
        };
    }

    /**
     * 进入聊天界面
     *
     * @param doctor
     */
    private void goToChatActivity(Doctor doctor) {
        // Opens chat on a thread entity built from the doctor's user id and name.
        ChatActivity_.intent(activity)
                .mChatThreadEntity(ChatThreadEntity.getChatThreadEntity(activity, doctor.getUserId(), doctor.name))
                .start();
    }

    /**
     * The address block is hidden when the receiver is empty. Province and city are joined only
     * when both are non-null, and printed once when equal. For example "A","A","D","S" shows
     * "A-D-S", while "A","B","D","S" shows "A-B-D-S". The memo falls back to the none text when
     * empty.
     */
    private void initAddress(OrderInfo orderDetail) {
        if (TextUtils.isEmpty(orderDetail.getReceiver())) {
            mViewAddress.setVisibility(View.GONE);
        } else {
            mViewAddress.setVisibility(View.VISIBLE);
            mTextUserName.setText(orderDetail.getReceiver());
            mTextUserTelephone.setText(orderDetail.getMobile());
            String province = orderDetail.getProvince();
            String city = orderDetail.getCity();
            String provinceCity = "";
            if (!Utility.isNull(province) && !Utility.isNull(city)) {
                if (province.equals(city)) {
                    provinceCity = formatString(orderDetail.getProvince());
                } else {
                    provinceCity = formatString(orderDetail.getProvince(), "-", orderDetail.getCity());
                }
            }
            mTextUserAddress.setText(formatString(provinceCity, "-", orderDetail.getDistrict(), "-", orderDetail.getAddress()));
        }
        if (TextUtils.isEmpty(orderDetail.getBuyerwMemo())) {
            mTextOrderMark.setText("无");
        } else {
            mTextOrderMark.setText(orderDetail.getBuyerwMemo());
        }
    }

    /**
     * Shows the first service item's name, its market price struck through, its sale price as the
     * amount due and its thumbnail.
     */
    private void initService(GoodsServiceDetail serviceDetail) {
        mTextServiceName.setText(serviceDetail.getGoodsName());
        setMoneyText(mTextServicePrice, serviceDetail.getMarketPrice());
        mTextServicePrice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG); // 中划线
        setMoneyText(mTextServiceDueAmount, serviceDetail.getSalePrice());
        mImageServiceIcon.loadImage(serviceDetail.getThumbnailImage());
    }

    /**
     * The hospital grade row is shown only when the doctor has a non-null grade.
     */
    private void initDoctor(Doctor doctor) {
        mTextDoctorName.setText(doctor.name);
        mTextDoctorHospital.setText(doctor.getHospitalName());
        mTextDoctorTitle.setText(doctor.getRoleName(activity));
        if (!Utility.isNull(doctor.getHospitalGrade(activity))) {
            mTextHospitalGradle.setVisibility(View.VISIBLE);
            mTextHospitalGradle.setText(doctor.getHospitalGrade(activity));
        } else {
            mTextHospitalGradle.setVisibility(View.GONE);
        }
        mImageDoctorAvatar.setDoctor(doctor);
    }

    /**
     * Fills coupon and total rows. Pay type 3 gets the cash-on-delivery label. Other pay types
     * show the pay channel only when it is non-null, otherwise the row keeps its layout text.
     * Payment time is always formatted, even where initBottomButton or initTop hide its row.
     */
    private void initOtherInformation(OrderInfo orderDetail) {
        setMoneyText(mItemPreferential.getTextRight2(), orderDetail.getCouponAmount());
        setMoneyText(mItemDueAmount.getTextRight2(), orderDetail.getTotalPayee());
        if (orderDetail.getPayType() == 3) {
            mItemPayment.getTextRight2().setText("货到付款");
        } else {
            if (!Utility.isNull(orderDetail.getPayChannel())) {
                mItemPayment.getTextRight2().setText(orderDetail.getPayChannel());
            }
        }
        mItemPaymentTime.getTextRight2().setText(new DateTime(orderDetail.getPayTime()).toString("yyyy-MM-dd HH:mm:ss"));
    }

    /**
     * Shows the courier block with carrier name and tracking number; reached from initBottomButton
     * for status 2 and from onSuccess for status 3.
     */
    private void initCourierInformation(OrderInfo orderDetail) {
        mLinearCourier.setVisibility(View.VISIBLE);
        mItemExpress.getTextRight2().setText(orderDetail.getShippingChannelName());
        mItemExpressNumber.getTextRight2().setText(orderDetail.getShiippingSn());
    }

    /**
     * POST cancel tagged request_5; success closes this screen.
     */
    private void postCancelOrder(int orderId) {
        HashMap<String, Object> params = getJSONPostMap();
        params.put("id", orderId);
        mRequestInterceptor.request(activity, "/weitang/shop/order/cancel", params, this, R.id.request_5, true);
    }

    /**
     * GET detail tagged request_1; used on first load and again after confirm receipt.
     */
    private void getOrderDetail(int orderId) {
        HashMap<String, Object> params = getJSONGetMap()
                .params("id", orderId);
        mRequestInterceptor.request(activity, "/weitang/shop/order/detail", params, this, R.id.request_1, true);
    }

    /**
     * GET the doctor's public service view tagged request_3; only the nested doctor object of its
     * response is used.
     */
    private void getDoctorInformation(long doctorId) {
        HashMap<String, Object> params = getJSONGetMap();
        params.put("doctorId", doctorId);
        mRequestInterceptor.request(activity, "/weitang/services/public/view_services/v3", params, this, R.id.request_3);
    }

    /**
     * POST confirm receipt tagged request_4; success reloads the detail.
     */
    private void postConfirmReceipt(int orderId) {
        HashMap<String, Object> params = getJSONPostMap();
        params.put("id", orderId);
        mRequestInterceptor.request(activity, "/weitang/shop/order/confirm_receipt", params, this, R.id.request_4);
    }


    /**
     * Routes each response by the tag its request was sent with; the base class sees every success
     * first.
     */
    @Override
    public void onSuccess(EventTypeRequest event) {
        super.onSuccess(event);
        switch (event.getTag()) {
            case R.id.request_1:
                // Parses the "domain" object; when that yields null, none of the screen is filled.
                mOrderDetail = JSONObjectUtility.convertJSONObject2Obj(event.getData().optJSONObject("domain"), OrderInfo.class);
                if (!Utility.isNull(mOrderDetail)) {
                    // 重新加载详情时先清空旧数据
                    mService.clear();
                    mGoods.clear();
                    // Items without a tag type are split by isService, where 1 means service and 0
                    // means goods, and any other value is left out of both lists. For example,
                    // untagged items with isService 1, 0 and 2 give one service, one goods item,
                    // and one item in neither. Tagged items always go to goods.
                    for (GoodsServiceDetail goodsServiceDetail : mOrderDetail.getOrderDetails()) {
                        if (CommonUtility.Utility.isNull(goodsServiceDetail.getServiceTagType())) {
                            if (goodsServiceDetail.getIsService() == 1) {
                                mService.add(goodsServiceDetail);
                            } else if (goodsServiceDetail.getIsService() == 0) {
                                mGoods.add(goodsServiceDetail);
                            }
                        } else {
                            isNewService = true;
                            mGoods.add(goodsServiceDetail);
                        }
                    }
                    String serviceMobile = mOrderDetail.getServiceMobile();
                    if (TextUtils.isEmpty(mOrderDetail.getServiceMobile())) {
                        mViewServicePhone.setVisibility(View.GONE);
                    } else {
                        mViewServicePhone.setVisibility(View.VISIBLE);
                        mTextServicePhone.setText(serviceMobile);
                    }
                    // Order matters: initData wires the buttons, then initOtherInformation fills
                    // payment rows, then initTop sets the status and may hide the payment-time row
                    // last.
                    initData();
                    //支付方式
                    initOtherInformation(mOrderDetail);
                    //设置订单号已经订单状态
                    initTop(mOrderDetail);
                    // initBottomButton's status 3 branch does not show courier details, so
                    // completed orders get them here.
                    if (mOrderDetail.getOrderStatus() == 3) {
                        initCourierInformation(mOrderDetail);
                    }
                }
                break;
            case R.id.request_2:
            // Cancel success closes any open MallCODSuccessActivity, finishes this screen, and
            // posts coupon-amount and order-count events for their subscribers.
            case R.id.request_5:
                mApplication.finishActivity(MallCODSuccessActivity_.class);
                finish();
                EventBus.getDefault().post(new EventCouponAmount());
                EventBus.getDefault().post(new EventTypeOrderStatisticsCount());
                break;
            case R.id.request_3:
                // Reads domain.doctor from the response; initDoctor then fills the doctor header.
                mDoctor = JSONObjectUtility.convertJSONObject2Obj(event.getData()
                        .optJSONObject("domain").optJSONObject("doctor"), Doctor.class);
                initDoctor(mDoctor);
                break;
            // Reloads the detail so the status-driven labels and buttons reflect the confirmed
            // receipt, and posts an order-count event.
            case R.id.request_4:
                toast(activity, "确认收货成功");
                if (!Utility.isNull(mOrderDetail)) {
                    getOrderDetail(mOrderDetail.getId());
                }
                EventBus.getDefault().post(new EventTypeOrderStatisticsCount());
                break;
            default:
                break;
        }
    }

    /**
     * Formats with two decimals after the currency sign; 12.5 shows as "¥12.50" and 0 as "¥0.00".
     */
    private void setMoneyText(TextView text, float value) {
        text.setText(formatString("¥", String.format("%.2f", value)));
    }

}
