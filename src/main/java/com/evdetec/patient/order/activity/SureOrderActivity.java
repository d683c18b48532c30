/*
 * Builds and submits an order-confirmation screen for mall goods alone, a doctor service alone, or
 * goods combined with a service. initView picks the layout from the mGoodId, mServiceType and
 * goods extras, then starts network requests through mRequestInterceptor, each tagged with a
 * request id. onSuccess dispatches every response on that id: the doctor service, goods detail,
 * default address and invoice, coupons, price calculation, order creation and cart deletion.
 * EventBus events for address, coupon, doctor and quantity changes update shared fields such as
 * mAddress, mCoupon, mService2Doctor and mMallGoodsList, then request the price again. Confirming
 * sends the same order-detail list with address, coupon, invoice and pay type, and the creation
 * response chooses the next screen.
 */
package com.evdetec.patient.order.activity;

import android.graphics.Paint;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evdetec.patient.R;
import com.evdetec.patient.WBaseActivity;
import com.evdetec.patient.application.WApplication;
import com.evdetec.patient.chat.activity.ChatPictureTextActivity_;
import com.evdetec.patient.doctor.activity.BloodSugarClassListActivity_;
import com.evdetec.patient.doctor.activity.ServiceDetailActivity_;
import com.evdetec.patient.doctor.entity.Service2Doctor;
import com.evdetec.patient.event.EventTypeRefreshChatDoctor;
import com.evdetec.patient.infocenter.activity.InfoCenterActivity_;
import com.evdetec.patient.mall.activity.MallCODSuccessActivity_;
import com.evdetec.patient.mall.activity.MallSelectAddressActivity_;
import com.evdetec.patient.mall.activity.MallSureOrderPrescriptionDrugsActivity_;
import com.evdetec.patient.mall.event.EventCartGoodsNumber;
import com.evdetec.patient.mall.event.EventGoodsNumber;
import com.evdetec.patient.mall.event.EventNoAddress;
import com.evdetec.patient.order.entity.Address;
import com.evdetec.patient.order.entity.GoodsAndService;
import com.evdetec.patient.order.entity.UserInvoice;
import com.evdetec.patient.order.event.EventAddOrEditAddress;
import com.evdetec.patient.order.event.EventChooseAddress;
import com.evdetec.patient.order.event.EventChooseDoctor;
import com.evdetec.patient.order.view.GoodsItemView;
import com.evdetec.patient.order.view.GoodsItemView_;
import com.alnedex.common.event.EventTypeRequest;
import com.alnedex.common.manager.net.NetUtility;
import com.alnedex.common.manager.net.config.Params;
import com.alnedex.common.net.OnApiCallBackListener;
import com.alnedex.common.net.ServiceManager;
import com.alnedex.common.utility.CommonUtility;
import com.alnedex.common.widget.CleanableEditText;
import com.alnedex.common.widget.DialogExt;
import com.alnedex.common.widget.ItemLayout;
import com.alnedex.common.widget.UISwitchButton;
import com.alnedex.common.widget.effect.button.EffectColorButton;
import com.alnedex.common.widget.image.ImageLoaderView;
import com.alnedex.pd.api.IShopService;
import com.alnedex.pd.doctor.BaseDoctorHomeActivity_;
import com.alnedex.pd.doctor.DoctorAvatarView;
import com.alnedex.pd.entity.Doctor;
import com.alnedex.pd.event.EventTypeOrderStatisticsCount;
import com.alnedex.pd.mall.MallGoods;
import com.alnedex.pd.mall.MallGoodsSpecifications;
import com.alnedex.pd.pay.activity.MyCouponActivity;
import com.alnedex.pd.pay.activity.MyCouponActivity_;
import com.alnedex.pd.pay.entity.Coupon;
import com.alnedex.pd.pay.entity.CreateOrder;
import com.alnedex.pd.pay.event.EventCoupon;
import com.alnedex.pd.pay.event.EventCouponAmount;
import com.alnedex.py.doctor.activity.ChinaGoodDoctorActivity_;
import com.alnedex.report.ActionInfo;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.androidannotations.annotations.AfterTextChange;
import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.ViewById;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import rx.Observable;

/**
 * @ClassName: SureOrderActivity
 * @Description: 确认订单页面
 */
@EActivity(R.layout.activity_sure_order)
public class SureOrderActivity extends WBaseActivity implements CompoundButton.OnCheckedChangeListener,View.OnClickListener {


    /**
     * Compared against mServiceType throughout the class. initView also assigns it when a goods id
     * arrives, so the goods-only branches apply: the coupon list built from goods, the freight
     * text and the payment row.
     */
    public final static int JUST_GOODS = -1;//只有商品

    /**
     * These three values are compared with the payType returned by the price calculation. For
     * goods-only orders, initPayment replaces the value 1 with mPayWay, so the create request then
     * carries 2 or 3.
     */
    private static final int PAY_USER_CHOICE = 1;//首次 微信 支付宝 银联 货到付款
    private static final int PAY_ONLINE = 2;//在线支付
    private static final int PAY_CASH_ON_DELIVERY = 3;//货到付款
    /**
     * Written into each GoodsAndService entry by getGoodsAndServiceList, and into each coupon
     * query entry by organizationGetCoupon.
     */
    private static final int GOODS_TYPE = 1;//订单明细类型：1 商品
    private static final int SERVICE_TYPE = 2;//订单明细类型：2 服务
    /**
     * Used as the quantity of the single service line that getGoodsAndServiceList appends when
     * mService2Doctor is set.
     */
    private static final int NUMBER = 1;//服务数量 暂时定为1

    @ViewById(R.id.text_user_name)
    TextView mTextUserName;
    @ViewById(R.id.text_user_telephone)
    TextView mTextUserTelephone;
    @ViewById(R.id.text_user_address)
    TextView mTextUserAddress;
    @ViewById(R.id.relative_editor_address)
    RelativeLayout mRelativeEditorAddress;//确认订单地址
    /**
     * Holds one GoodsItemView per entry of mMallGoodsList, added in list order by initGoods.
     * onEvent(EventGoodsNumber) relies on child i matching list index i.
     */
    @ViewById
    LinearLayout mLinearGoods;//商品数据
    /**
     * Its second right-hand text shows the goods sum computed locally by calculateAllGoodsPrice,
     * not a server amount.
     */
    @ViewById(R.id.item_goods_total_money)
    ItemLayout mItemGoodsTotalMoney;//商品总额
    @ViewById(R.id.item_freight)
    ItemLayout mItemFreight;//运费
    /**
     * Written only when a price-calculation response (request_6) arrives, so it shows the server's
     * total including coupon and postage.
     */
    @ViewById(R.id.text_due_amount)
    TextView mTextDueAmount;//实付款
    /**
     * Invoice fields are validated on confirm and sent by postShopOrderCreate only while this
     * switch is checked. initInvoice turns it off each time the address response arrives.
     */
    @ViewById(R.id.switch_if_bill)
    UISwitchButton mSwitchBill;//开启发票
    @ViewById(R.id.linear_bill)
    LinearLayout mLinearBill;//发票信息布局
    @ViewById(R.id.edit_bill)
    CleanableEditText mEditBill;//发票抬头
    @ViewById
    CheckBox mCheckPersonal;//个人
    @ViewById
    CheckBox mCheckCompany;//公司
    @ViewById(R.id.edit_mark)
    CleanableEditText mEditMark;//备注
    @ViewById
    LinearLayout mLinearCorporationTax;//公司税号
    @ViewById
    EditText mEditCorporationTax;//公司税号
    @ViewById(R.id.relative_mark)
    RelativeLayout mRelativeMark;//备注
    /**
     * Shown only when the price response returns payType 1. Its two buttons are handled in
     * onClick.
     */
    @ViewById
    RadioGroup mRadioGroup;
    @ViewById
    RadioButton mRadioOnline;
    @ViewById
    RadioButton mRadioCOD;

    @ViewById(R.id.linear_doctor_info_all)
    LinearLayout mLinearDoctorInforAll;
    @ViewById(R.id.linear_just_goods)
    LinearLayout mLinearJustGoods;
    @ViewById(R.id.linear_all_bill)
    LinearLayout mLinearAllBill;
    /**
     * Prefilled with the patient's mobile at the end of initView. It is required and must be 11
     * characters when isService is true.
     */
    @ViewById
    CleanableEditText mEditServicePhone;//服务手机号码
    @ViewById
    View mViewServicePhone;

    @ViewById(R.id.imageLoader_user_avatar)
    DoctorAvatarView mImageDoctorAvatar;
    @ViewById(R.id.text_doctor_hospital)
    TextView mTextDoctorHospital;
    @ViewById(R.id.text_doctor_name)
    TextView mTextDoctorName;
    @ViewById(R.id.text_doctor_title)
    TextView mTextDoctorTitle;
    @ViewById(R.id.text_hospital_gradle)
    EffectColorButton mTextHospitalGradle;
    @ViewById(R.id.image_service_icon)
    ImageLoaderView mImageServiceIcon;
    @ViewById(R.id.text_service_due_amount)
    TextView mTextServiceDueAmount;
    @ViewById(R.id.text_service_price)
    TextView mTextServicePrice;
    @ViewById(R.id.text_service_name)
    TextView mTextServiceName;
    /**
     * Becomes clickable, with this activity as its listener, only when couponProcess receives at
     * least one coupon. doNotUseCoupon(…, false) disables it again.
     */
    @ViewById(R.id.item_coupon)
    ItemLayout mItemCoupon;
    @ViewById(R.id.text_address_info)
    TextView mTextAddressInfo;
    @ViewById(R.id.item_payment)
    ItemLayout mItemPayment;
    @ViewById(R.id.effectBtn_exchange_doctor)
    EffectColorButton mEffectBtnExchangeDoctor;
    @ViewById(R.id.text_doctor_nav)
    TextView mTextDoctorNav;

    @ViewById(R.id.image_goods_icon)
    ImageLoaderView mImageGoodsIcon;
    @ViewById(R.id.text_goods_title)
    TextView mTextGoodsTitle;
    @ViewById(R.id.text_goods_description)
    TextView mTextGoodsDescription;
    @ViewById(R.id.text_goods_sale_price)
    TextView mTextGoodsSalePrice;
    @ViewById(R.id.text_goods_market_price)
    TextView mTextGoodsMarketPrice;

    @ViewById
    LinearLayout mLinearRealName;//真实名称布局
    @ViewById
    LinearLayout mLinearIdNumber;//身份证布局
    @ViewById
    EditText mEditRealName;//真实名称填写
    @ViewById
    EditText mEditIdNumber;//身份证填写

    /**
     * A non-zero value makes initView skip its other branches and load the goods from the server
     * (request_8), which then treats the order as goods-only.
     */
    @Extra
    int mGoodId;
    /**
     * When present, the service is fetched for this doctor and the exchange-doctor button is
     * hidden. When absent, the server picks the service and the button is shown.
     */
    @Extra
    Doctor mExtraDoctor;
    @Extra
    MallGoods mMallGoods;
    @Extra
    int mServiceType;//商品类型或者服务类型
    /**
     * Chooses which quantity field is read and written, getGoodsNum when true and getGoodsNumber
     * otherwise. When true, a successful order also deletes each entry from the cart.
     */
    @Extra
    boolean mFromShoppingCart;//是否从购物车跳转
    /**
     * The working list of order goods. It may be replaced when absent, gains the single mMallGoods
     * entry, and has its quantities updated from the item views.
     */
    @Extra
    ArrayList<MallGoods> mMallGoodsList;
    /**
     * Points at the same list object as mMallGoodsList; initView and request_8 re-point it
     * whenever they create a new list. It is the list handed to the success and payment screens.
     */
    ArrayList<MallGoods> mGoodsList;

    /**
     * Read only in request_8 to pick the matching specification. It falls back to the first
     * specification when the id is absent or not found.
     */
    @Extra
    Integer mSpecificationsId;//商品的规格

    /**
     * Built in initView from each goods id, or set to the single id in request_8. onResume and
     * order creation use it as the report value for goods orders.
     */
    String mGoodsIds;//订单中goodsId的拼接

    /**
     * Set from request_1 or a doctor-change event. While non-null, getGoodsAndServiceList adds it
     * as a service line to every price and create request.
     */
    private Service2Doctor mService2Doctor;
    /**
     * Overwritten only when the address response carries an invoice, so a response without one
     * reuses the previous invoice in initInvoice.
     */
    private UserInvoice mUserInvoice;

    private MallGoods mGoods;// 商品实体类
    /**
     * Sent as invoiceType on create. It also decides which title slot AfterTextChanged updates and
     * whether the tax-number row is shown.
     */
    int mPersonalOrCompany = 1;// 1代表个人，2代表公司
    /**
     * While null and the address section is visible, confirm is refused. When set, it is sent as
     * userAddressId in both the price and the create requests.
     */
    private Address mAddress;//收货地址，发票地址
    /**
     * Kept in separate slots so that switching between personal and company restores the title
     * typed for each.
     */
    private String mPersonalTitle, mCompanyTitle;//选择公司或个人的时候 发票抬头的保存

    /**
     * Set in initGoods from MallGoods.orderIsAllService. When true, the address section is hidden,
     * and a service phone is required and sent.
     */
    private boolean isService;//是否是服务商品
    /**
     * Set from the goods' isIdentity flag of 1. It shows the name and ID rows, makes them required
     * on confirm, and appends them to buyerMemo.
     */
    private boolean mIsNeedIdentity = false;//是否需要进行实名登记
    /**
     * Toggle state for tapping the coupon that is already chosen: true means the next tap on the
     * same coupon removes it, false means it re-applies it.
     */
    private boolean isSameCoupon = true;//是否是相同的选择的优惠券

    /**
     * Included as couponId in both postCalculatePrice and postShopOrderCreate while non-null.
     */
    private Coupon mCoupon;//选择的优惠券
    private String unUseCouponStr = "暂无优惠券可使用";
    private String doNotUseCouponStr = "未使用优惠券";//不适用优惠券 有可用优惠券
    /**
     * Id of the last coupon chosen, either automatically by couponProcess or from an EventCoupon.
     * onEvent(EventCoupon) compares against it to detect a repeat tap.
     */
    private int mChooseCouponId;

    /**
     * Overwritten by every price response and then possibly adjusted in initPayment. The radio
     * buttons also set it directly.
     */
    private int mPayType = PAY_ONLINE;//用于post 在其中payType是变化的
    /**
     * Changed only by the two radio buttons, so it survives the price recalculations that
     * overwrite mPayType.
     */
    private int mPayWay = PAY_ONLINE;//默认的支付方式 保存默认的在线支付和货到付款
    /**
     * Derived from the goods' isInvoice flags, or from the goods of service type 26 in request_2.
     * It must be set before initInvoice runs, and it gates the invoice fields in the create
     * request.
     */
    private boolean mIsNeedInvoice = false;

    /**
     * 用于获取优惠券的集合
     */
    private ArrayList<MyCouponActivity.GoodsCoup> goodsCoupList1 = null;
    /**
     * 实名登记
     */
    String mIdNumber;
    /**
     * Refreshed from the edit text on each confirm tap, before postShopOrderCreate builds
     * buyerMemo from it.
     */
    String mRealName;
    /**
     * Runs once the views are bound. A non-zero mGoodId defers all setup to the goods-detail
     * response. Otherwise the screen is arranged for a service-only order, a goods-only order, or
     * service type 26, and the initial requests are started.
     */
    @AfterViews
    void initView() {

        initActionBar();
        mActionBar.setNavTitle("确认订单");
        mTextDoctorNav.setText("推荐医生");

        mEffectBtnExchangeDoctor.setText("更换");
        mSwitchBill.setChecked(false);
        mSwitchBill.setOnCheckedChangeListener(this);
        mEditMark.clearFocus();
        mEditMark.setSelected(false);
        // Alias the goods list before the branches below may replace it. Otherwise mGoodsList
        // would stay null for orders that arrive with a list.
        mGoodsList = mMallGoodsList;

        if (mGoodId == 0) {
            if (isJustService()) {//如果只是服务
                justService();
                // The exchange-doctor button is offered only when no doctor was passed in.
                if (CommonUtility.Utility.isNull(mExtraDoctor)) {
                    mEffectBtnExchangeDoctor.setVisibility(View.VISIBLE);
                } else {
                    mEffectBtnExchangeDoctor.setVisibility(View.GONE);
                }
                if (!CommonUtility.Utility.isNull(mExtraDoctor)) {
                    // Passing the doctor's user id restricts the fetched service to that doctor.
                    // The response arrives in request_1.
                    getDoctorService(mServiceType, mExtraDoctor.getUserId());//获取服务
                } else {
                    getDoctorService(mServiceType);//获取服务
                }
            } else if (mServiceType == JUST_GOODS) {
                // Goods-only layout: the goods rows, address and remark are shown and the doctor
                // section is hidden. request_8 applies the same layout.
                mLinearGoods.setVisibility(View.VISIBLE);
                mRelativeEditorAddress.setVisibility(View.VISIBLE);
                mRelativeMark.setVisibility(View.VISIBLE);
                mLinearDoctorInforAll.setVisibility(View.GONE);
                mLinearJustGoods.setVisibility(View.VISIBLE);
                if (!CommonUtility.Utility.isNull(mMallGoods)) {
                    mGoods = mMallGoods;
                    // getGoodsAndServiceList and organizationGetCoupon read getGoodsId, so the
                    // entity's primary id is copied into that field.
                    mGoods.setGoodsId(mGoods.getId());//将商品的主键ID 保存在商品实体类中
                    // When only a single goods arrives, a new list is created and mGoodsList is
                    // re-pointed. Without this, the alias taken above would still be null.
                    if (CommonUtility.Utility.isNull(mMallGoodsList)) {
                        mMallGoodsList = new ArrayList<>();
                        mGoodsList = mMallGoodsList;
                    }
                    // The single goods is appended to whatever list was passed in, so both extras
                    // together yield a combined list.
                    mMallGoodsList.add(mGoods);
                    initGoods(mMallGoodsList, true);
                } else if (!CommonUtility.Utility.isNull(mMallGoodsList)) {
                    initGoods(mMallGoodsList, true);
                    // When only a list arrives, its first entry serves as mMallGoods and mGoods.
                    // Reports and the identity check read them.
                    mMallGoods = mMallGoodsList.get(0);
                    mGoods = mMallGoodsList.get(0);
                }

                // Must precede the address request, because its response calls initInvoice, which
                // reads this flag.
                mIsNeedInvoice = getIsNeedInvoice(mMallGoodsList);
                // Its response (request_3) starts organizationGetCoupon for goods-only orders,
                // which leads to the coupon query and then the price calculation.
                getDefaultAddressInformation();
            } else if (mServiceType == 26) {
                // Service type 26 shows both the doctor section and goods. request_2 loads the
                // goods, and the service is fetched under type 25.
                mLinearDoctorInforAll.setVisibility(View.VISIBLE);
                mLinearGoods.setVisibility(View.VISIBLE);
                mRelativeEditorAddress.setVisibility(View.VISIBLE);
                mRelativeMark.setVisibility(View.VISIBLE);
                getGoodInformation();
                getDefaultAddressInformation();
                //此处让订单跟糖管家的服务走一样的请求显示。。。
                getDoctorService(25);
            }

            //上报报告商品或者服务ID
            if (!CommonUtility.Utility.isNull(mMallGoodsList) && mMallGoodsList.size() > 0) {
                // Collects every goods id into mGoodsIds, joined with commas through
                // CommonUtility.formatString.
                for (MallGoods mallGoods : mMallGoodsList)
                    mGoodsIds = CommonUtility.formatString(mGoodsIds, mallGoods.getId(), ",");
            }
            /**
             * 不是只有服务的订单时判断是否需要实名登记
             * 从购物车来则判断所有商品，否则判断传入的商品
             */
            if (!isJustService()) {
                // From the cart, any single goods flagged 1 requires identity for the whole order.
                // Otherwise only the passed goods is checked.
                if (mFromShoppingCart) {
                    for (MallGoods mallGoods : mMallGoodsList) {
                        if (mallGoods.getIsIdentity() == 1 ? true : false) {
                            mIsNeedIdentity = true;
                        }
                    }
                } else {
                    if (!CommonUtility.Utility.isNull(mMallGoods) && mMallGoods.getIsIdentity() == 1) {
                        mIsNeedIdentity = true;
                    }
                }
            }
            // The rows stay hidden unless identity is required. The layout default is not changed
            // here.
            if (mIsNeedIdentity) {
                mLinearIdNumber.setVisibility(View.VISIBLE);
                mLinearRealName.setVisibility(View.VISIBLE);
            }
        } else {
            // The goods detail response (request_8) builds the list and starts the address, coupon
            // and price flow.
            getGoodsDetail(mGoodId);
            // Set before the response arrives so that request_8, initPayment and the click
            // handlers all take the goods-only path.
            mServiceType = JUST_GOODS;
        }
        // Prefills the phone field even when the field's row is hidden. The value is used only
        // when isService is true.
        mEditServicePhone.setText(mPatient.getMobile());

    }

    @Override
    protected void onResume() {
        // Reports the view each time the screen resumes. Before a goods-detail response arrives
        // the list is still null, so the service branch reports mServiceType instead.
        super.onResume();
        if (!CommonUtility.Utility.isNull(mMallGoodsList) && mMallGoodsList.size() > 0) {
            WApplication.mReport.saveOnClick(activity, new ActionInfo("10011",
                    "1000", 88, mGoodsIds, "goods"));
        } else {
            WApplication.mReport.saveOnClick(activity, new ActionInfo("10011",
                    "1000", 88, CommonUtility.formatString(mServiceType),
                    "service"));
        }
    }

    /**
     * Hides goods, address, remark, invoice and payment. Clearing mGoods and mAddress means
     * neither the price nor the create request carries an address id.
     */
    private void justService() {
        mLinearGoods.setVisibility(View.GONE);
        mRelativeEditorAddress.setVisibility(View.GONE);
        mRelativeMark.setVisibility(View.GONE);
        mLinearAllBill.setVisibility(View.GONE);
        mItemPayment.setVisibility(View.GONE);
        mLinearDoctorInforAll.setVisibility(View.VISIBLE);
        mGoods = null;
        mAddress = null;
    }

    /**
     * Only forwards to postCalculatePrice.
     */
    private void isAllRequestComplete() {
        postCalculatePrice();
    }

    /**
     * 是否只有服务订单
     *
     * @return
     */
    private boolean isJustService() {
        return mServiceType == 25 ||//
                mServiceType == 22 ||//
                mServiceType == 24 ||//
                mServiceType == 27 ||//
                mServiceType == 28;
    }

    /**
     * 初始化医生基本情况
     *
     * @param mService2Doctor
     */
    private void initDoctorService(Service2Doctor mService2Doctor) {

        // Returns without changing any view when the service or its doctor is missing.
        if (CommonUtility.Utility.isNull(mService2Doctor) || CommonUtility.Utility.isNull(mService2Doctor.doctor))
            return;
        Doctor doctor = mService2Doctor.doctor;
        mTextDoctorHospital.setText(doctor.getHospitalName());
        mTextDoctorName.setText(doctor.name);
        mImageDoctorAvatar.setDoctor(doctor);
        mTextDoctorTitle.setText(doctor.getRoleName(activity));
        if (!TextUtils.isEmpty(doctor.getHospitalGrade(activity))) {
            mTextHospitalGradle.setVisibility(View.VISIBLE);
            mTextHospitalGradle.setText(doctor.getHospitalGrade(activity));
        } else {
            mTextHospitalGradle.setVisibility(View.GONE);
        }

        mTextServiceName.setText(mService2Doctor.serviceName);
        setMoneyText(mTextServiceDueAmount, mService2Doctor.getDueAmountYuan());
        // Shows the original price next to the due amount. The paint flags add a strike-through
        // while keeping anti-aliasing.
        setMoneyText(mTextServicePrice, mService2Doctor.getOriginDueAmount());
        //显示优惠后  商品的原价 中间有一条线
        mTextServicePrice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
        mImageServiceIcon.loadImage(mService2Doctor.logo);
    }

    /**
     * 显示订单中的商品
     *
     * @param isShowAdd 是否显示删除或增加数量布局
     */
    private void initGoods(List<MallGoods> mallGoodsList, boolean isShowAdd) {

        // A null or empty list returns before touching any view, so earlier rows and totals stay
        // as they were.
        if (CommonUtility.Utility.isNull(mallGoodsList) || mallGoodsList.size() <= 0)
            return;
        mLinearGoods.setVisibility(View.VISIBLE);
        // Clears existing rows so that a repeated call does not duplicate them.
        mLinearGoods.removeAllViews();
        if (mallGoodsList.size() > 1) {
            mItemGoodsTotalMoney.getTextLeft1().setText("商品总额");
        }
        // Decides whether the order needs a delivery address or a service phone. onClick later
        // validates against the resulting visibility and isService.
        isService = MallGoods.orderIsAllService(mallGoodsList);
        if (isService) {
            mRelativeEditorAddress.setVisibility(View.GONE);
            mViewServicePhone.setVisibility(View.VISIBLE);
        } else {
            mRelativeEditorAddress.setVisibility(View.VISIBLE);
            mViewServicePhone.setVisibility(View.GONE);
        }
        for (int i = 0; i < mallGoodsList.size(); i++) {
            MallGoods mallGoods = mallGoodsList.get(i);
            // Rows are built in list order. onEvent(EventGoodsNumber) depends on this to pair each
            // row with its list entry.
            GoodsItemView goodsItemView = GoodsItemView_.build(activity);
            goodsItemView.setData(mallGoods, isShowAdd, mFromShoppingCart);
            mLinearGoods.addView(goodsItemView);
        }
        // Reads mMallGoodsList, not the argument, so callers pass that same list.
        calculateAllGoodsPrice();
    }

    /**
     * 判断订单商品中是否有一个需要发票
     * 有一个则显示
     *
     * @param mallGoodsList
     * @return
     */
    private boolean getIsNeedInvoice(List<MallGoods> mallGoodsList) {
        // One goods with isInvoice equal to 1 is enough, and the loop stops there. An empty list
        // gives false.
        boolean mIsNeedInvoice = false;
        for (MallGoods mallGoods : mallGoodsList) {
            if (mallGoods.getIsInvoice() == 1) {
                mIsNeedInvoice = true;
                break;
            }
        }
        return mIsNeedInvoice;
    }

    /**
     * 订单中是否有可以使用优惠券的商品，列表为空时返回true
     *
     * @param mallGoodsList
     * @return
     */
    private boolean isCoupon(List<MallGoods> mallGoodsList) {

        if (!CommonUtility.Utility.isNull(mallGoodsList)) {
            for (MallGoods mallGoods : mallGoodsList) {
                boolean isUserCoupon = mallGoods.isUserCoupn();
                if (isUserCoupon == true) {
                    return true;
                }
            }
            return false;
        }
        return true;
    }

    /**
     * Shows the address as province, city, district and street joined by "-".
     */
    private void addressVisible(Address address) {
        mTextUserName.setVisibility(View.VISIBLE);
        mTextUserAddress.setVisibility(View.VISIBLE);
        mTextUserTelephone.setVisibility(View.VISIBLE);

        mTextAddressInfo.setText("收货人：");
        mTextUserName.setText(address.getName());
        mTextUserTelephone.setText(address.getMobile());
        mTextUserAddress.setText(CommonUtility.formatString(address.getProvince(),
                "-", address.getCity(), "-", address.getDistrict(), "-", address.getAddress()));
    }


    /**
     * 发票信息的对应出现与消失
     */
    private void initInvoice(UserInvoice userInvoice) {
        // Without an invoice-capable goods, the whole invoice block is hidden and no stored
        // invoice is applied.
        if (mIsNeedInvoice) {
            mLinearAllBill.setVisibility(View.VISIBLE);
            if (!CommonUtility.Utility.isNull(userInvoice)) {
                // Type 1 fills the personal slot and type 2 the company slot. Any other type
                // leaves mPersonalOrCompany and both slots unchanged.
                if (userInvoice.getInvoiceType() == 1) {
                    mPersonalOrCompany = 1;
                    mPersonalTitle = userInvoice.getTitle();
                    setInvoice(mPersonalOrCompany);
                } else if (userInvoice.getInvoiceType() == 2) {
                    mPersonalOrCompany = 2;
                    mCompanyTitle = userInvoice.getTitle();
                    setInvoice(mPersonalOrCompany);
                }
                // Writing the title fires AfterTextChanged, which copies it into the slot for the
                // type just selected.
                mEditBill.setText(userInvoice.getTitle());
                if (!CommonUtility.Utility.isNull(userInvoice.getCorporationTax())) {
                    mEditCorporationTax.setText(userInvoice.getCorporationTax());
                }
            }
        } else {
            mLinearAllBill.setVisibility(View.GONE);
        }

        // The switch is reset to off after each address response, so any earlier invoice choice
        // must be made again.
        mSwitchBill.setChecked(false);
    }

    /**
     * Keeps the slot for the current type in step with the title field. setInvoice sets the type
     * before writing the text, so each title lands in its own slot.
     */
    @AfterTextChange(R.id.edit_bill)
    public void AfterTextChanged(TextView textView) {
        if (mPersonalOrCompany == 1) {
            mPersonalTitle = CommonUtility.UIUtility.getText(textView);
        } else if (mPersonalOrCompany == 2) {
            mCompanyTitle = CommonUtility.UIUtility.getText(textView);
        }
    }

    /**
     * 选择个人或者公司
     *
     * @param type 1代表个人，2代表公司
     */
    private void setInvoice(int type) {

        // Values other than 1 and 2 change nothing. The checkbox listeners installed in
        // onCheckedChanged call back into this method, but CompoundButton notifies only on a real
        // state change, so the nested calls stop once both boxes match the type.
        if (type == 1) {
            mLinearCorporationTax.setVisibility(View.GONE);
            mPersonalOrCompany = 1;
            mEditBill.setHint("姓名或备注");
            mEditBill.setText(mPersonalTitle);//设置个人抬头
            mCheckPersonal.setChecked(true);
            mCheckCompany.setChecked(false);
        } else if (type == 2) {
            mPersonalOrCompany = 2;
            mLinearCorporationTax.setVisibility(View.VISIBLE);
            mEditBill.setHint("公司完整名称（不能缩写）");
            mEditBill.setText(mCompanyTitle);//设置公司抬头
            mCheckPersonal.setChecked(false);
            mCheckCompany.setChecked(true);
        }
    }

    /**
     * Also receives taps on the coupon row once couponProcess registers this activity as its
     * listener.
     */
    @Click({
            R.id.relative_editor_address,
            R.id.edit_mark, R.id.mRadioOnline, R.id.mRadioCOD,
            R.id.effectBtn_sure_order, R.id.effectBtn_exchange_doctor})
    @Override
    public void onClick(final View view) {
        // The base class sees every click first, before the branches below.
        super.onClick(view);
        switch (view.getId()) {
            case R.id.effectBtn_exchange_doctor:
                // Does nothing until a service has been loaded. The report event depends on the
                // order kind, and the doctor list is then opened for the current service type and
                // doctor.
                if (!CommonUtility.Utility.isNull(mService2Doctor)) {
                    if (mServiceType == 26) {//糖管家服务
                        WApplication.mReport.saveOnClick(activity, new ActionInfo("10011",
                                "1002", 242,
                                "filial", CommonUtility.formatString(mService2Doctor.doctorId)));
                    } else if (mServiceType == JUST_GOODS) {//商品
                        WApplication.mReport.saveOnClick(activity, new ActionInfo("10011",
                                "1002", 242,
                                "goods", CommonUtility.formatString(mGoods.getId()), mGoods.getTitle()));
                    } else {//服务
                        WApplication.mReport.saveOnClick(activity, new ActionInfo("10011",
                                "1002", 242,
                                "sugar", CommonUtility.formatString(mService2Doctor.doctorId)));
                    }
                    BloodSugarClassListActivity_.intent(activity).mServiceType(mService2Doctor.serviceType).mDoctorId(mService2Doctor.doctorId).start();
                }
                break;

            case R.id.item_coupon://优惠券的页面选择
                WApplication.mReport.saveOnClick(activity, new ActionInfo("10011", "1001", 116));
                // Goods-only orders with coupon query entries pass those entries. Every other
                // order passes the service type and service id instead.
                if (mServiceType == JUST_GOODS && !CommonUtility.Utility.isNull(goodsCoupList1) &&
                        goodsCoupList1.size() > 0) {
                    MyCouponActivity_.intent(activity).mCouponList(goodsCoupList1).start();
                } else {
                    MyCouponActivity_.intent(activity).mServiceType(mServiceType).mServiceId(mService2Doctor.serviceId).start();
                }
                break;
            case R.id.edit_mark://备注
                WApplication.mReport.saveOnClick(activity, new ActionInfo("10011", "1001", 358));
                break;
            case R.id.effectBtn_sure_order://确定订单

                // Uses isShown, so the address check is skipped when the address section is
                // hidden, as for service-only or all-service orders.
                if (mRelativeEditorAddress.isShown() && mAddress == null) {
                    CommonUtility.UIUtility.toast(activity, "请填写地址");
                    return;
                }
                // Only emptiness and a length of 11 are checked. No other format rule is applied
                // to the phone.
                if (isService) {
                    String servicePhone = mEditServicePhone.getText().toString().trim();
                    if (TextUtils.isEmpty(servicePhone)) {
                        CommonUtility.UIUtility.toast(activity, "请填写服务手机号");
                        return;
                    }
                    if (servicePhone.length() != 11) {
                        CommonUtility.UIUtility.toast(activity, "请输入正确的服务手机号");
                        return;
                    }
                }
                // Read on every confirm tap, even when identity is not required.
                // postShopOrderCreate uses these fields.
                mRealName = CommonUtility.UIUtility.getText(mEditRealName);
                mIdNumber = CommonUtility.UIUtility.getText(mEditIdNumber);
                if (mIsNeedIdentity) {
                    if (CommonUtility.Utility.isNull(mRealName) || CommonUtility.Utility.isNull(mIdNumber)) {
                        CommonUtility.DialogUtility.tip(activity, "您购买的商品为保税区外贸商品，需要实名登记购买，请填写身份证和真实姓名。");
                        return;
                    }
                    // The length check comes first, so cardValidate only receives 18-character
                    // input.
                    if (mIdNumber.length() != 18) {
                        CommonUtility.UIUtility.toast(activity, "请填写正确的身份证号码");
                        return;
                    }
                    if (!CommonUtility.IDCARD.cardValidate(mIdNumber)) {
                        CommonUtility.UIUtility.toast(activity, "请填写正确的身份证号码");
                        return;
                    }
                }

                // Invoice data is checked only when the switch is on. A personal invoice needs a
                // title. A company invoice is rejected when the title or the tax number is empty.
                // Otherwise the tax number must have at least 11 characters.
                if (mSwitchBill.isChecked()) {
                    if (mPersonalOrCompany == 1 && CommonUtility.Utility.isNull(CommonUtility.UIUtility.getText(mEditBill))) {
                        CommonUtility.UIUtility.toast(activity, "请填写发票信息");
                        return;
                    } else if (mPersonalOrCompany == 2) {
                        if (CommonUtility.Utility.isNull(CommonUtility.UIUtility.getText(mEditBill)) ||
                                CommonUtility.Utility.isNull(CommonUtility.UIUtility.getText(mEditCorporationTax))) {
                            CommonUtility.UIUtility.toast(activity, "请填写发票信息");
                            return;
                        } else if (mEditCorporationTax.getText().length() < 11) {
                            CommonUtility.UIUtility.toast(activity, "税号校验有误，请检查后提交");
                            return;
                        }
                    }
                }
                // Sent only after every check above has passed. Each failed check returns with a
                // toast or dialog.
                postShopOrderCreate();
                break;
            // Only the local pay fields and the label change. No price request is sent when the
            // pay way switches.
            case R.id.mRadioOnline://选择在线支付
                mPayType = PAY_ONLINE;//在线支付
                mPayWay = PAY_ONLINE;
                mItemPayment.getTextRight().setText("在线支付");
                break;

            case R.id.mRadioCOD://选择货到付款
                mPayType = PAY_CASH_ON_DELIVERY;//货到付款
                mPayWay = PAY_CASH_ON_DELIVERY;
                mItemPayment.getTextRight().setText("货到付款");
                break;
            case R.id.relative_editor_address://点击编辑
                WApplication.mReport.saveOnClick(activity, new ActionInfo("10011", "1001", 357));
                MallSelectAddressActivity_.intent(activity).start();
                break;
        }
    }

    /**
     * 订单中商品和服务的数量发生变化或者
     * 更换服务医生的时候
     * 优惠券的数据之后获取最合适的优惠券为适用优惠券
     */
    private void organizationGetCoupon() {
        // Builds one coupon query entry per goods whose goods type is not 3, with quantity and
        // specification. When no entry remains, coupons are turned off, and doNotUseCoupon still
        // requests the price.
        if (goodsCoupList1 == null) {
            goodsCoupList1 = new ArrayList<>();
        }
        // The list object is reused and emptied, so entries from an earlier build do not linger.
        goodsCoupList1.clear();
        for (MallGoods mallGoods : mMallGoodsList) {
            if (mallGoods.getGoodsType() != 3) {
                MyCouponActivity.GoodsCoup goodsCoup = new MyCouponActivity.GoodsCoup();
                goodsCoup.setGoodsId(mallGoods.getGoodsId());
                goodsCoup.setType(GOODS_TYPE);
                if (mFromShoppingCart) {//如果是购物车则不是服务的goodsnum
                    goodsCoup.setGoodsNum(mallGoods.getGoodsNum());//商品数量
                } else {
                    goodsCoup.setGoodsNum(mallGoods.getGoodsNumber());
                }
                if (!CommonUtility.Utility.isNull(mallGoods.getSpecificationId())) {
                    goodsCoup.setSpecificationId(mallGoods.getSpecificationId());//商品规格
                }
                goodsCoupList1.add(goodsCoup);
            }
        }
        if (goodsCoupList1.size() > 0) {
            calculateTotalPrice();
        } else {
            doNotUseCoupon(unUseCouponStr, false);//不使用
        }
    }

    /**
     * 订单中商品数量发生变化，获取优惠券
     * @param event
     */
    public void onEvent(EventGoodsNumber event) {
        //获取订单中各个商品的数量，重合set
        if (mLinearGoods.getChildCount() > 0) {
            // Reads each row's quantity into the list entry at the same index. In the cart case
            // only goodsNum changes; otherwise both quantity fields change.
            ArrayList<MallGoods> tempList = new ArrayList<>();
            for (int i = 0; i < mLinearGoods.getChildCount(); i++) {
                GoodsItemView goodsItemView = (GoodsItemView) mLinearGoods.getChildAt(i);
                MallGoods goods = mMallGoodsList.get(i);
                if (mFromShoppingCart) {//购物车只改变GoodsNum，否则GoodsNum和GoodsNumber都改变
                    goods.setGoodsNum(goodsItemView.getNumber());
                } else {
                    goods.setGoodsNum(goodsItemView.getNumber());
                    goods.setGoodsNumber(goodsItemView.getNumber());
                }
                tempList.add(goods);
            }
            // Refills the same list object with the same entries in the same order, so the
            // mGoodsList alias stays valid.
            mMallGoodsList.clear();
            mMallGoodsList.addAll(tempList);
        }
        // Runs even with no rows, which rebuilds the coupon query and recalculates.
        organizationGetCoupon();
    }

    /**
     * 计算总价和优惠券
     */
    private void calculateTotalPrice() {
        /**
         * 用于获取订单中最大的优惠券
         */
        calculateAllGoodsPrice();
        // Refreshes the local goods total first, then asks for the coupons matching
        // goodsCoupList1. Only the success callback is handled, and it goes to couponProcess.
        Observable<JSONObject> coupon = ServiceManager
                .createService(activity, IShopService.class).getCouponList(goodsCoupList1);
        mApiProcess.execute(activity, coupon, new OnApiCallBackListener<JSONObject>() {
            @Override
            public void onSuccess(JSONObject o) {
                couponProcess(o);
            }
        });
    }

    /**
     * 计算所有商品的商品总价
     */
    private void calculateAllGoodsPrice() {
        // Sums quantity times sale price, using the attached specification's price when one
        // exists. For example, 2 × 9.9 plus 1 × 5 gives 24.8, which is passed to the formatter
        // with precision 2. An empty list leaves the label unchanged.
        float goodsAmount = 0;
        if (!CommonUtility.Utility.isNull(mMallGoodsList) && mMallGoodsList.size() > 0) {
            for (MallGoods mallGoods : mMallGoodsList) {
                int goodsNumber;
                if (mFromShoppingCart) {
                    goodsNumber = mallGoods.getGoodsNum();
                } else {
                    goodsNumber = mallGoods.getGoodsNumber();
                }

                if (!CommonUtility.Utility.isNull(mallGoods.getMallGoodsSpecifications())) {
                    goodsAmount += goodsNumber * mallGoods.getMallGoodsSpecifications().getSalePrice();
                } else {
                    goodsAmount += goodsNumber * mallGoods.getSalePrice();
                }
            }
            //在此处获取商品总价
            mItemGoodsTotalMoney.getTextRight2().setText(CommonUtility.Utility.formatDouble2String(goodsAmount, 2));
        }
    }

    private void couponProcess(JSONObject o) {
        // Shared by the goods coupon query and the service default-coupon response (request_4),
        // both of which return coupons under itemList.
        List<Coupon> tempList = CommonUtility.JSONObjectUtility.convertJSONArray2Array(o.optJSONArray("itemList"), Coupon.class);
        mItemCoupon.setVisibility(View.VISIBLE);
        //获取优惠券的值 如果list有值的话，选择list中值最大的为优惠券
        if (!CommonUtility.Utility.isNull(tempList) && tempList.size() > 0) {
            mItemCoupon.setOnClickListener(this);
            Coupon coupon = null;
            // Picks the highest value. Because the comparison is >=, the last of equal coupons
            // wins: for values 3, 5, 5 the third coupon is chosen. The amount is multiplied by 100
            // because setCouponText divides by 100.
            float max = tempList.get(0).value;
            if (tempList.size() == 1) {
                coupon = tempList.get(0);
                setCouponText(mItemCoupon.getTextRight2(), tempList.get(0).value * 100.0F);
                mItemCoupon.getTextRight2().setTextColor(getResources().getColor(R.color.c_eb224a));
            } else {
                for (int i = 0; i < tempList.size(); i++) {
                    if (tempList.get(i).value >= max) {
                        max = tempList.get(i).value;
                        coupon = tempList.get(i);
                    }
                }
                setCouponText(mItemCoupon.getTextRight2(), max * 100.0F);
                mItemCoupon.getTextRight2().setTextColor(getResources().getColor(R.color.c_eb224a));
            }
            /**
             * 在此处让值最大的优惠券为默认的，计算并显示该优惠券的内容在界面上
             */
            if (!CommonUtility.Utility.isNull(coupon)) {
                // The chosen coupon becomes the current one. Recording its id lets a later tap on
                // the same coupon in the coupon screen toggle it off.
                mCoupon = coupon;
                //优惠券的ID是唯一标识
                mChooseCouponId = mCoupon.id;
            }

            // The price is requested only after the coupon is set, so the request includes
            // couponId.
            isAllRequestComplete();
        } else {//没有可用的优惠券则让优惠券不可以点击
            // With no coupons, the row shows the no-coupon text and is made unclickable.
            doNotUseCoupon(unUseCouponStr, false);
        }
    }

    /**
     * 计算商品价格
     *
     * @param eventChooseAddress
     */
    public void onEvent(EventChooseAddress eventChooseAddress) {

        // A null address is ignored. Otherwise the address is stored and shown, and the postage is
        // recalculated for it.
        Address address = eventChooseAddress.getmAddress();
        if (!CommonUtility.Utility.isNull(address)) {
            mAddress = address;
            addressVisible(address);
            postCalculatePrice();
        }
    }

    /**
     * 当用户删除了所有地址的时候显示
     *
     * @param eventNoAddress
     */
    public void onEvent(EventNoAddress eventNoAddress) {
        // Clears the shown address and freight. With mAddress null, confirm is refused while the
        // address section is visible.
        mTextUserName.setVisibility(View.GONE);
        mTextUserAddress.setVisibility(View.GONE);
        mTextUserTelephone.setVisibility(View.GONE);
        mRelativeEditorAddress.setVisibility(View.VISIBLE);
        mTextAddressInfo.setText("请填写收货地址");//提示用户收货地址为空
        mItemFreight.getTextRight2().setText(null);
        mAddress = null;
    }

    /**
     * 添加或者编辑地址完刷新页面数据
     *
     * @param eventAddressAdd
     */
    public void onEvent(EventAddOrEditAddress eventAddressAdd) {
        // The immediate recalculation uses the current mAddress. For goods-only orders, the
        // default-address response then starts the coupon flow, which recalculates again.
        getDefaultAddressInformation();
        postCalculatePrice();
    }

    /**
     * 获取优惠券
     *
     * @param eventCoupon 获取优惠券在订单里面的逻辑计算
     */
    public void onEvent(EventCoupon eventCoupon) {
        // Example: couponProcess chose coupon 5, so isSameCoupon is true. Tapping 5 removes it and
        // sets the flag false. Tapping 5 again re-applies it and sets true. Tapping 8 applies 8
        // and sets true. A null coupon changes nothing.
        Coupon coupon = eventCoupon.getCoupon();
        if (!CommonUtility.Utility.isNull(coupon)) {
            if (mChooseCouponId == coupon.id) {//点击了相同的优惠券
                if (isSameCoupon) {//相同优惠券被打上时
                    doNotUseCoupon(doNotUseCouponStr, true);
                } else {//被取消的时候  要取消了之前选中的优惠券效果
                    useCoupon(coupon);
                }
                // Flips the toggle, so successive taps on the same coupon alternate between
                // removing and re-applying it.
                isSameCoupon = isSameCoupon ? false : true;
            } else {//不同的优惠券
                useCoupon(coupon);
                isSameCoupon = true;
            }
            mChooseCouponId = coupon.id;
        }
    }

    /**
     * 使用优惠券
     *
     * @param coupon
     */
    private void useCoupon(Coupon coupon) {

        // Stored before postCalculatePrice so that the request carries the new couponId.
        mCoupon = coupon;
        postCalculatePrice();
        // setCouponText divides by 100, so the value from getValue() is scaled up first. For
        // example, 5.0 becomes 500 and shows as "-¥5.00".
        setCouponText(mItemCoupon.getTextRight2(), coupon.getValue() * 100.0F);//setCouponText需要传入分
        mItemCoupon.getTextRight2().setTextColor(getResources().getColor(R.color.c_eb224a));
    }

    /**
     * 不能使用优惠券
     *
     * @param tips 优惠券text
     * @param isCancleCoupon 是否是取消已经选中的优惠券
     */
    private void doNotUseCoupon(String tips, boolean isCancleCoupon) {
        // Clearing the coupon first keeps couponId out of the price request sent two lines later.
        mCoupon = null;//取消优惠券
        calculateAllGoodsPrice();
        postCalculatePrice();
        mItemCoupon.getTextRight2().setText(tips);
        mItemCoupon.getTextRight2().setTextColor(activity.getResources().getColor(R.color.c_999));
        // A deliberate cancel keeps the row clickable so another coupon can be chosen. Having no
        // coupons at all hides the arrow and disables the row.
        if (!isCancleCoupon) {//如果不是取消的使用 全部不可用（如果没有优惠券：暂无优惠券可使用显示 但是不可用）
            mItemCoupon.setArrowVisible(false);
            mItemCoupon.setClickable(false);
        }
    }

    /**
     * 更换医生的时候 出现的效果
     *
     * @param eventChooseDoctor
     */
    public void onEvent(EventChooseDoctor eventChooseDoctor) {
        // The immediate recalculation still carries the previous mCoupon. The default-coupon
        // request for the new service then resets the coupon in couponProcess and recalculates
        // again.
        Service2Doctor service2Doctor = eventChooseDoctor.getmService2Doctor();
        if (!CommonUtility.Utility.isNull(service2Doctor)) {
            mService2Doctor = service2Doctor;
            initDoctorService(mService2Doctor);
            getDefaultCoupon(mService2Doctor.serviceId);
            postCalculatePrice();
        }
    }

    /**
     * 根据serviceType获取对应的医生服务
     *
     * @param serviceType 医生的类型   doctorId 不为0则是选择医生，为0则选择默认服务
     */
    private void getDoctorService(int serviceType, long doctorId) {

        // Only one service is requested (start 0, limit 1), and request_1 reads only the first
        // entry. A doctorId of 0 leaves the doctor filter out.
        HashMap<String, Object> params = NetUtility.getJSONGetMap();
        params.put("serviceType", serviceType);
        if (doctorId != 0) {
            params.put("doctorId", doctorId);
        }
        params.put("start", 0);
        params.put("limit", 1);
        mRequestInterceptor.request(activity, "/weitang/services/patients/fetch_services/v3", params, this, R.id.request_1, true);
    }

    /**
     * Same request without a doctor filter.
     */
    private void getDoctorService(int serviceType) {
        getDoctorService(serviceType, 0);
    }

    /**
     * 只有商品订单，就获取商品接口
     *
     * @param id
     */
    private void getGoodsDetail(int id) {
        // The response arrives as request_8.
        HashMap<String, Object> params = NetUtility.getJSONGetMap();
        params.put("id", id);
        mRequestInterceptor.request(activity, "/weitang/shop/goods/detail", params, this, R.id.request_8);
    }

    /**
     * 获取xxbx商品信息
     */
    private void getGoodInformation() {
        // Sends no parameters beyond the base map. The response arrives as request_2.
        HashMap<String, Object> params = NetUtility.getJSONGetMap();
        mRequestInterceptor.request(activity, "/weitang/shop/goods/xxbx/detail", params, this, R.id.request_2, true);
    }

    /**
     * 获取默认地址
     */
    private void getDefaultAddressInformation() {
        // One response carries both the default address and the stored invoice, handled in
        // request_3.
        HashMap<String, Object> params = NetUtility.getJSONGetMap();
        mRequestInterceptor.request(activity, "/weitang/shop/user/default/address_invoice", params, this, R.id.request_3, true);
    }

    /**
     * 获取服务的默认优惠券
     */
    private void getDefaultCoupon(int serviceId) {

        // The service id goes into the path. The response is handled by couponProcess like the
        // goods coupon query.
        Params params = NetUtility.getJSONGetMap();
        mRequestInterceptor.request(activity, String.format("/weitang/coupon/patients/fetch/%s", serviceId), params, this, R.id.request_4, true);
    }

    /**
     * 确定订单
     */
    private void postShopOrderCreate() {
        // Builds the create body from the same order-detail list as the price request, plus memo,
        // service phone, address, coupon, invoice and pay type.
        List<GoodsAndService> goodsAndServiceList = getGoodsAndServiceList();
        Params params = NetUtility.getJSONPostMap();

        JSONObject jsonObject = new JSONObject();
        try {
            // When identity is required, buyerMemo carries the remark, then a space, the real
            // name, a space and the ID number. Without a remark it starts with a space.
            if (!mIsNeedIdentity) {
                if (!CommonUtility.Utility.isNull(CommonUtility.UIUtility.getText(mEditMark))){
                    jsonObject.put("buyerMemo", CommonUtility.UIUtility.getText(mEditMark));
                }
            } else {
                if (!CommonUtility.Utility.isNull(CommonUtility.UIUtility.getText(mEditMark))) {
                    jsonObject.put("buyerMemo", CommonUtility.formatString(CommonUtility.UIUtility.getText(mEditMark),
                            " ", mRealName, " ", mIdNumber));
                } else {
                    jsonObject.put("buyerMemo", CommonUtility.formatString(" ", mRealName, " ", mIdNumber));
                }
            }

            // The service phone is sent only for orders made wholly of services.
            if (isService) {
                jsonObject.put("serviceMobile", mEditServicePhone.getText().toString().trim());
            }

            // The orderType for service type 26 must match the one sent in postCalculatePrice, so
            // the create request and the price agree.
            if (mServiceType == 26) {
                jsonObject.put("orderType", "xxbx");//增加请求
                WApplication.mReport.saveOnClick(activity, new ActionInfo("10011",
                        "1001", 153,
                        CommonUtility.formatString(mServiceType), "service"));
            } else if (mServiceType == JUST_GOODS) {
                WApplication.mReport.saveOnClick(activity, new ActionInfo("10011",
                        "1001", 153,
                        mGoodsIds, "goods"));
            } else {
                WApplication.mReport.saveOnClick(activity, new ActionInfo("10011",
                        "1001", 153,
                        CommonUtility.formatString(mServiceType), "service"));
            }

            if (!CommonUtility.Utility.isNull(mAddress)) {
                jsonObject.put("userAddressId", mAddress.getId());//地址Id
            }
            if (!CommonUtility.Utility.isNull(mCoupon)) {
                jsonObject.put("couponId", mCoupon.getId());//优惠券Id
            }

            // Invoice fields are added only when the goods need an invoice, the title is not empty
            // and the switch is on. A company invoice also adds the tax number.
            if (mIsNeedInvoice && !CommonUtility.Utility.isNull(CommonUtility.UIUtility.getText(mEditBill))) {
                if (mSwitchBill.isChecked()) {
                    jsonObject.put("isInvoice", 1);//需要发票
                    jsonObject.put("invoiceTitle", CommonUtility.UIUtility.getText(mEditBill));
                    jsonObject.put("invoiceType", mPersonalOrCompany);
                    if (mPersonalOrCompany == 2) {
                        jsonObject.put("corporationTax", CommonUtility.UIUtility.getText(mEditCorporationTax));
                    }
                }
            }

            // Serialised with Gson and then wrapped in a JSONArray, so orderDetails nests as an
            // array rather than a string.
            if (goodsAndServiceList.size() > 0) {
                jsonObject.put("orderDetails", new JSONArray(CommonUtility.JSONObjectUtility.GSON.toJson(goodsAndServiceList)));
            }
            // mPayType holds the latest value from the price response, initPayment or the radio
            // buttons.
            jsonObject.put("payType", mPayType);
            jsonObject.put("source", "android");
            params.isJustJson(true);
            params.json(jsonObject.toString());
            mRequestInterceptor.request(activity, "/weitang/shop/order/create", params, this, R.id.request_5, true);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 运费的接口调用
     */
    private void postCalculatePrice() {

        // Sends the same order details, address and coupon as the create request, without memo,
        // invoice or pay type. The response (request_6) sets the due amount, freight and pay type.
        List<GoodsAndService> goodsAndServiceList = getGoodsAndServiceList();
        JSONObject jsonObject = new JSONObject();
        Params params = NetUtility.getJSONPostMap();
        try {
            if (!CommonUtility.Utility.isNull(mAddress)) {
                jsonObject.put("userAddressId", mAddress.getId());//地址Id
            }
            if (!CommonUtility.Utility.isNull(mCoupon)) {
                jsonObject.put("couponId", mCoupon.getId());//优惠券Id
            }
            if (mServiceType == 26) {
                jsonObject.put("orderType", "xxbx");//增加请求
            }


            if (goodsAndServiceList.size() > 0) {
                jsonObject.put("orderDetails", new JSONArray(CommonUtility.JSONObjectUtility.GSON.toJson(goodsAndServiceList)));
            }
            params.isJustJson(true);
            params.json(jsonObject.toString());
            mRequestInterceptor.request(activity, "/weitang/shop/order/postage_calculate", params, this, R.id.request_6, true);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 获取订单中商品和服务的明细列表
     *
     * @return
     */
    private List<GoodsAndService> getGoodsAndServiceList() {
        // Each goods becomes a line of type 1. Its specification id is the goods' own id if
        // non-zero, else the attached specification's id, else 0. For example, specificationId 0
        // with an attached specification 12 gives 12.
        List<GoodsAndService> orderDetailsList = new ArrayList<>();
        if (!CommonUtility.Utility.isNull(mMallGoodsList) && mMallGoodsList.size() > 0) {
            for (MallGoods mallGoods : mMallGoodsList) {
                GoodsAndService goods = new GoodsAndService();
                goods.setGoodsId(mallGoods.getGoodsId());
                if (mFromShoppingCart) {
                    goods.setGoodsNumber(mallGoods.getGoodsNum());
                } else {
                    goods.setGoodsNumber(mallGoods.getGoodsNumber());
                }
                goods.setType(GOODS_TYPE);
                if (mallGoods.getSpecificationId() != 0) {
                    goods.setSpecificationId(mallGoods.getSpecificationId());
                } else {
                    if (!CommonUtility.Utility.isNull(mallGoods.getMallGoodsSpecifications())) {
                        goods.setSpecificationId(mallGoods.getMallGoodsSpecifications().getId());
                    } else {
                        goods.setSpecificationId(0);
                    }
                }
                orderDetailsList.add(goods);
            }
        }
        // A loaded service adds one line of type 2 with quantity 1. With neither goods nor service
        // the list is empty, and orderDetails is then left out.
        if (!CommonUtility.Utility.isNull(mService2Doctor)) {
            GoodsAndService service = new GoodsAndService();
            service.setGoodsId(mService2Doctor.serviceId);
            service.setType(SERVICE_TYPE);
            service.setGoodsNumber(NUMBER);
            orderDetailsList.add(service);
        }
        return orderDetailsList;
    }

    /**
     * 购物车的数据进行删除
     */
    private void deleteCart(int id) {
        // One delete request per cart entry, with the id in the path. Each response posts a
        // cart-count event in request_7.
        Params params = NetUtility.getJSONDeleteMap();
        NetUtility.addReportUrl(params, "/shop/shopping_cart/{id}");
        mRequestInterceptor.request(activity, String.format("/weitang/shop/shopping_cart/%s", id), params, this, R.id.request_7);
    }

    /**
     * 删除的方法
     */
    private void deleteCart() {
        // Deletes by getId for each goods in the order list.
        if (!CommonUtility.Utility.isNull(mMallGoodsList) && mMallGoodsList.size() > 0) {
            for (MallGoods mallGoods : mMallGoodsList) {
                deleteCart(mallGoods.getId());
            }
        }
    }

    @Override
    public void onSuccess(EventTypeRequest event) {
        // The base class handles every response first, then this switch acts on the request id.
        super.onSuccess(event);
        switch (event.getTag()) {
            case R.id.request_1://医生服务
                List<Service2Doctor> service2DoctorList = CommonUtility.JSONObjectUtility.convertJSONArray2Array(
                        event.getData().optJSONArray("itemList"), Service2Doctor.class);

                // An empty service list shows a tip whose button opens the info center. No coupon
                // or price request follows.
                if (service2DoctorList.isEmpty()) {
                    //医生没有服务
                    DialogExt dialog = CommonUtility.DialogUtility.tip(activity, "您已有相同服务正在进行，请服务结束后再购买");
                    dialog.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            InfoCenterActivity_.intent(activity).start();
                        }
                    });
                    return;
                }

                // Only the first service is used, matching the limit of 1 in the request. Its id
                // then fetches the default coupon, which leads on to the price calculation.
                Service2Doctor service2Doctor = service2DoctorList.get(0);
                mService2Doctor = service2Doctor;
                initDoctorService(mService2Doctor);
                getDefaultCoupon(mService2Doctor.serviceId);//服务ID
                break;
            case R.id.request_2://获取xxbx商品返回的数据
                // For service type 26, this sets mGoods and the invoice flag, then requests the
                // price.
                MallGoods goods = CommonUtility.JSONObjectUtility.convertJSONObject2Obj(
                        event.getData().optJSONObject("domain"), MallGoods.class);
                if (!CommonUtility.Utility.isNull(goods)) {
                    mGoods = goods;
                    mIsNeedInvoice = mGoods.getIsInvoice() == 1 ? true : false;
                }
                isAllRequestComplete();
                break;
            case R.id.request_3://获取默认地址返回的地址实体类
                // Both halves are wrapped so that a missing domain or address still lets
                // goods-only orders start the coupon flow and the invoice section be set up.
                JSONObject jsonObject = event.getData().optJSONObject("domain");
                try {
                    Address address = CommonUtility.JSONObjectUtility.convertJSONObject2Obj(jsonObject.optJSONObject("userAddress"), Address.class);
                    //对地址进行显示到页面
                    if (!CommonUtility.Utility.isNull(address)) {
                        mAddress = address;
                        addressVisible(address);
                    }
                    // Only goods-only orders build coupons here. Service orders get coupons
                    // through request_1 and request_4.
                    if (mServiceType == JUST_GOODS && !CommonUtility.Utility.isNull(mMallGoodsList) &&
                            mMallGoodsList.size() > 0) {
                        organizationGetCoupon();
                    }
                } catch (Exception e) {
                    if (mServiceType == JUST_GOODS && !CommonUtility.Utility.isNull(mMallGoodsList) && mMallGoodsList.size() > 0) {
                        organizationGetCoupon();
                    }
                }
                try {
                    //获取发票
                    UserInvoice userInvoice = CommonUtility.JSONObjectUtility.convertJSONObject2Obj(jsonObject.optJSONObject("userInvoice"), UserInvoice.class);
                    if (!CommonUtility.Utility.isNull(userInvoice)) {
                        mUserInvoice = userInvoice;
                    }
                } catch (Exception e) {
                }
                // Called on every address response, with the last known invoice even when this
                // response carried none.
                initInvoice(mUserInvoice);
                break;
            case R.id.request_4:
                couponProcess(event.getData());
                break;
            case R.id.request_5://创建订单返回数据
                CreateOrder createOrder = CommonUtility.JSONObjectUtility.convertJSONObject2Obj(event.getData().optJSONObject("domain"), CreateOrder.class);
                // A response without a parseable order does nothing: no events, no navigation and
                // no cart deletion.
                if (!CommonUtility.Utility.isNull(createOrder)) {
                    EventBus.getDefault().post(new EventTypeOrderStatisticsCount());
                    //优惠券更新一下优惠券个数
                    EventBus.getDefault().post(new EventCouponAmount());

                    // Prescription-drug orders close this screen and the doctor-related screens,
                    // then open the prescription screen. They return before cart deletion.
                    if (createOrder.isPrescriptionDrugs()) {
                        finish();
                        mApplication.finishActivity(BaseDoctorHomeActivity_.class);
                        mApplication.finishActivity(ServiceDetailActivity_.class);
                        mApplication.finishActivity(ChinaGoodDoctorActivity_.class);
                        CommonUtility.UIUtility.toast(activity, "购买成功");
                        MallSureOrderPrescriptionDrugsActivity_.intent(activity).mOrderId(createOrder.getId()).start();
                        return;
                    }
                    //判断是否是从购物车来的
                    if (mFromShoppingCart) {
                        deleteCart();//删除购物车端
                    }

                    // Status 0 with cash-on-delivery goes to the success screen. Otherwise
                    // image-text consultations and orders with a non-zero total go to the payment
                    // screen, and a zero total goes to the success screen.
                    if (createOrder.getOrderStatus() == 0) {//等待买家付款   进行支付
                        if (createOrder.getPayType() == PAY_CASH_ON_DELIVERY) {
                            //直接进行货到付款的成功页面
                            MallCODSuccessActivity_.intent(activity).mCreateOrder(createOrder).mMallGoodsList(mGoodsList).start();
                            SureOrderActivity.this.finish();
                            return;
                        }
                        //在线支付
                        if (isPictureText()) {//图文咨询订单
                            GoodsAndServicePayActivity_.intent(activity).mCreateOrder(createOrder).mReportValue(1)
                                    .mServiceOrGoodsType(mServiceType)
                                    .mDoctorId(mService2Doctor.doctorId)
                                    .mMallGoodsList(mGoodsList)
                                    .start();
                        } else if (createOrder.getTotalPayee() == 0) {
                            //0元订单直接跳转到订单完成的页面
                            MallCODSuccessActivity_.intent(activity).mCreateOrder(createOrder).start();
                            SureOrderActivity.this.finish();
                        } else {//需要跳转到支付的 将商品加入跳转的数据中
                            GoodsAndServicePayActivity_.intent(activity).mCreateOrder(createOrder).mReportValue(1)
                                    .mServiceOrGoodsType(mServiceType)
                                    .mMallGoodsList(mGoodsList)
                                    .start();
                        }
                    } else {
                        // A status of -4 goes to the success screen with the goods list and
                        // returns before the chat-doctor refresh event.
                        if (createOrder.getOrderStatus() == -4) {//货到付款
                            MallCODSuccessActivity_.intent(activity).mCreateOrder(createOrder).mMallGoodsList(mGoodsList).start();
                            SureOrderActivity.this.finish();
                            return;
                        }


                        //通知刷新聊天医生
                        EventBus.getDefault().post(new EventTypeRefreshChatDoctor());

                        // Image-text consultations go straight to the chat with the doctor and
                        // leave this screen open. Other orders close this screen and the
                        // doctor-related screens.
                        if (isPictureText()) {//图文咨询订单   则直接跳转聊天界面
                            CommonUtility.UIUtility.toast(activity, "购买成功");
                            ChatPictureTextActivity_.intent(activity).mDoctorUserId(mService2Doctor.doctorId).start();
                        } else {//其他订单 将所有相关页面都finish掉 跳转到成功页面
                            SureOrderActivity.this.finish();
                            mApplication.finishActivity(BaseDoctorHomeActivity_.class);
                            mApplication.finishActivity(ServiceDetailActivity_.class);
                            mApplication.finishActivity(ChinaGoodDoctorActivity_.class);
                            MallCODSuccessActivity_.intent(activity).mCreateOrder(createOrder).start();
                        }
                    }
                }
                break;
            case R.id.request_6://运费返回的数据
                // The server returns totalAmount and postageAmount in fen, and dividing by 100
                // gives yuan. For example, 12345 shows as "¥123.45". The payType read next must be
                // set before initPayment() reads it; for 1 (the user may choose), initPayment()
                // puts back the user's last choice.
                double dueAmount = event.getData().optJSONObject("domain").optDouble("totalAmount") / 100;
                double postageAmount = event.getData().optJSONObject("domain").optDouble("postageAmount") / 100;
                mPayType = event.getData().optJSONObject("domain").optInt("payType");
                initPayment();
                setMoneyText(mTextDueAmount, dueAmount);
                // Freight is shown only for goods-only orders, as a bare two-decimal number with
                // no currency sign.
                if (mServiceType == JUST_GOODS) {
                    mItemFreight.getTextRight2().setText(String.format("%.2f", postageAmount));
                }
                break;
            case R.id.request_7://删除购物车返回的数据
                // Posted once per deleted cart entry.
                EventBus.getDefault().post(new EventCartGoodsNumber(true));
                break;
            case R.id.request_8://只有商品进来的接口返回的数据
                // The goods-only layout is applied even when parsing fails. In that case the list,
                // address and coupon flow are not started.
                MallGoods mallGoods = CommonUtility.JSONObjectUtility.convertJSONObject2Obj(event.getData().optJSONObject("domain"), MallGoods.class);
                mLinearGoods.setVisibility(View.VISIBLE);
                mRelativeEditorAddress.setVisibility(View.VISIBLE);
                mRelativeMark.setVisibility(View.VISIBLE);
                mLinearDoctorInforAll.setVisibility(View.GONE);
                mLinearJustGoods.setVisibility(View.VISIBLE);
                if (!CommonUtility.Utility.isNull(mallGoods)) {
                    mGoods = mallGoods;
                    // The requested id is stored as the goods id, which the order-detail and
                    // coupon lists read.
                    mGoods.setGoodsId(mGoodId);//将商品的主键ID 保存在商品实体类中
                    //商品规格  如果没有特定商品 则传入一个默认特定商品
                    List<MallGoodsSpecifications> mallGoodsSpecifications = mallGoods.getGoodsSpecifications();
                    if (mallGoodsSpecifications != null && mallGoodsSpecifications.size() > 0) {
                        //默认选中的对象
                        MallGoodsSpecifications mallGoodsSpecification = null;
                        // Example: specifications with ids 4 and 7 and an extra of 7 select 7. An
                        // extra of 9, or no extra at all, selects 4.
                        if (mSpecificationsId != null) {
                            for (MallGoodsSpecifications bean : mallGoodsSpecifications) {
                                if (mSpecificationsId.intValue() == bean.getId()) {
                                    mallGoodsSpecification = bean;
                                    break;
                                }
                            }
                            if (mallGoodsSpecification == null) {
                                mallGoodsSpecification = mallGoodsSpecifications.get(0);
                            }
                        } else {
                            mallGoodsSpecification = mallGoodsSpecifications.get(0);
                        }
                        mGoods.setMallGoodsSpecifications(mallGoodsSpecification);
                    }

                    mGoods.setGoodsNum(1);//只需要商品的数量为1即可
                    // A fresh list holds only this goods, and mGoodsList is re-pointed to it, so
                    // the success and payment screens get the same list.
                    mMallGoodsList = new ArrayList<>();
                    mGoodsList = mMallGoodsList;
                    mMallGoodsList.add(mGoods);
                    initGoods(mMallGoodsList, true);

                    // Set before the address request, because its response calls initInvoice,
                    // which reads this flag.
                    mIsNeedInvoice = getIsNeedInvoice(mMallGoodsList);
                    getDefaultAddressInformation();
                    // Replaces any earlier report ids with this single goods id.
                    mGoodsIds = String.valueOf(mGoodId);//上报报告传入goodsId
                    //判断商品是否需要实名登记
                    if (mallGoods.getIsIdentity() == 1) {
                        mIsNeedIdentity = true;
                        mLinearIdNumber.setVisibility(View.VISIBLE);
                        mLinearRealName.setVisibility(View.VISIBLE);
                    }
                }

                break;
            default:
                break;
        }
    }

    /**
     * 根据返回的payType显示支付方式
     * 只有商品订单才显示支付方式
     */
    private void initPayment() {
        // Only goods-only orders show a payment choice; every other order hides the row. payType
        // values other than 1, 2 and 3 leave the row as it was.
        if (mServiceType == JUST_GOODS) {
            if (mPayType == PAY_USER_CHOICE) {//首次
                mItemPayment.getImageRight().setVisibility(View.VISIBLE);
                mItemPayment.getImageRight().loadLocalDrawable(R.drawable.icon_my_home_arrow_up);
                // The listener is replaced on each price response. Each tap toggles the radio
                // group and flips the arrow icon.
                mItemPayment.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (mRadioGroup.isShown()) {
                            mRadioGroup.setVisibility(View.GONE);
                            mItemPayment.getImageRight().loadLocalDrawable(R.drawable.icon_my_home_arrow_down);
                        } else {
                            mRadioGroup.setVisibility(View.VISIBLE);
                            mItemPayment.getImageRight().loadLocalDrawable(R.drawable.icon_my_home_arrow_up);
                        }
                    }
                });
                mRadioGroup.setVisibility(View.VISIBLE);
                // A payType of PAY_USER_CHOICE means the user may still choose. mPayType is set from mPayWay here
                // so that, without a choice, the order goes out as online payment. mPayWay keeps the
                // user's last radio choice, so the same button is checked again after every price
                // recalculation.
                mPayType = mPayWay;
                if (mPayWay == PAY_ONLINE) {
                    mRadioOnline.setChecked(true);
                } else if (mPayWay == PAY_CASH_ON_DELIVERY) {
                    mRadioCOD.setChecked(true);
                }
            } else if (mPayType == PAY_ONLINE) {
                // A fixed pay way from the server hides the choices and shows it as a label.
                // mPayType keeps the server value for the create request.
                mRadioGroup.setVisibility(View.GONE);
                mItemPayment.getTextRight2().setText("在线支付");
                mItemPayment.getTextRight().setText("");
                mItemPayment.getImageRight().setVisibility(View.GONE);
            } else if (mPayType == PAY_CASH_ON_DELIVERY) {
                mRadioGroup.setVisibility(View.GONE);
                mItemPayment.getTextRight2().setText("货到付款");
                mItemPayment.getTextRight().setText("");
                mItemPayment.getImageRight().setVisibility(View.GONE);
            }
        } else {
            mItemPayment.setVisibility(View.GONE);
        }
    }

    /**
     * 判断是否是图文咨询
     *
     * @return
     */
    private boolean isPictureText() {
        // Both types also count as service-only in isJustService. After creation they route to the
        // consultation payment or to the chat.
        return mServiceType == 22 ||
                mServiceType == 28;
    }

    /**
     * 将金额显示在指定的控件上
     *
     * @param textView
     * @param value    优惠券传进来的是分 单位转换为元的时候可以手动填充含有两位小数点的字符串上
     */
    private void setCouponText(TextView textView, float value) {
        textView.setText(CommonUtility.formatString("-¥", String.format("%.2f", value / 100.0)));
    }

    /**
     * 将金额显示在指定的控件上
     *
     * @param text
     * @param value
     */
    private void setMoneyText(TextView text, double value) {

        // Takes an amount in yuan with no scaling. For example, 24.5 shows as "¥24.50".
        text.setText(CommonUtility.formatString("¥", String.format("%.2f", value)));
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Only the invoice switch registers this listener, in initView.
        switch (buttonView.getId()) {
            case R.id.switch_if_bill://是否打开发票 开启则显示发票布局
                // The checkbox listeners are installed again on every opening. Unchecking one box
                // selects the other type, so exactly one type stays selected. Closing hides the
                // fields but keeps their values, and create ignores them while the switch is off.
                if (isChecked) {
                    mLinearBill.setVisibility(View.VISIBLE);
                    mCheckPersonal.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                        @Override
                        public void onCheckedChanged(CompoundButton compoundButton, boolean isSelect) {
                            if (isSelect) {
                                setInvoice(1);
                            } else {
                                setInvoice(2);
                            }
                        }
                    });
                    mCheckCompany.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                        @Override
                        public void onCheckedChanged(CompoundButton compoundButton, boolean isSelect) {
                            if (isSelect) {
                                setInvoice(2);
                            } else {
                                setInvoice(1);
                            }
                        }
                    });
                } else {
                    mLinearBill.setVisibility(View.GONE);
                }
                break;
            default:
                break;
        }
    }
}
