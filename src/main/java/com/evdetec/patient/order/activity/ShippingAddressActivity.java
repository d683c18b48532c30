/*
 * Form for adding a new shipping address or editing the one passed in. initViews sets the title
 * and the default switch from the extras and prepares a city picker; when an address is given, its
 * values fill the form. The picker reports province, city and area through onChoose, which stores
 * them and shows the joined names. Saving validates the inputs, copies them and any picked region
 * into mAddressOne, and sends an add or a modify request depending on whether an address was
 * passed. Either success posts EventAddOrEditAddress and closes the screen.
 */
package com.evdetec.patient.order.activity;

import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evdetec.patient.R;
import com.evdetec.patient.WBaseActivity;
import com.evdetec.patient.doctor.view.ShopCityWheelView;
import com.evdetec.patient.doctor.view.ShopCityWheelView_;
import com.evdetec.patient.order.entity.Address;
import com.evdetec.patient.order.event.EventAddOrEditAddress;
import com.alnedex.common.event.EventTypeRequest;
import com.alnedex.common.manager.net.NetUtility;
import com.alnedex.common.utility.CommonUtility;
import com.alnedex.common.widget.CleanableEditText;
import com.alnedex.common.widget.ItemLayout;
import com.alnedex.common.widget.UISwitchButton;
import com.alnedex.pd.db.entity.ShopCity;

import de.greenrobot.event.EventBus;

import java.util.HashMap;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_shipping_adress)
public class ShippingAddressActivity extends WBaseActivity implements ShopCityWheelView.OnOKClickListener{

    @ViewById(R.id.itemLayout_choose_address)
    ItemLayout  mItemLayoutChooseAddress;
    @ViewById(R.id.edit_user_name)
    CleanableEditText mEditUserName;
    @ViewById(R.id.edit_user_mobile)
    CleanableEditText mEditUserMobile;
    @ViewById(R.id.edit_user_address)
    CleanableEditText mEditUserAddress;
    @ViewById(R.id.edit_user_encode)
    CleanableEditText mEditUserEncode;
    @ViewById(R.id.switch_default_address)
    UISwitchButton mSwitchDefaultAddress;


    /**
     * Null means add mode; otherwise it sets the title, fills the form, supplies the id for the
     * modify request and becomes the object saves are written into.
     */
    @Extra
    public Address mAddress; //是否为修改收货地址
    @Extra
    public int mSize;//收货地址列表大小

    ShopCityWheelView mShopCityWheelView;
    /**
     * Region picked during this visit; these stay null until onChoose sets them, and only set
     * values are copied into mAddressOne on save.
     */
    private Integer mProvinceId;
    private String mProvinceName;
    private Integer mCityId;
    private String mCityName;
    private Integer mAreaId;
    private String mAreaName;
    /**
     * Target of every save; it starts empty in add mode and is replaced by mAddress in edit mode,
     * so fields left unchanged keep their old values.
     */
    private Address mAddressOne = new Address();

    @AfterViews
    void initViews(){
        initActionBar();

        if(mSize < 1){ //收货地址列表大小小于1，默认为默认地址
            mSwitchDefaultAddress.setChecked(true);
        }else{
            mSwitchDefaultAddress.setChecked(false);
        }
        if(CommonUtility.Utility.isNull(mAddress)){
            mActionBar.setNavTitle("添加新地址");
        }else{
            mActionBar.setNavTitle("编辑地址");
        }
        mActionBar.setTextNavRight("保存");
        // The label gets its margin and empty text first; initData may then replace the text with
        // the saved region.
        setAddressTextView(mItemLayoutChooseAddress.getTextLeft2(), "");
        mShopCityWheelView = ShopCityWheelView_.build(activity);
        // The picker is built once and reused; it is attached to the window only when the address
        // row is tapped.
        mShopCityWheelView.setOnOKClickListener(this);

        //将地址赋值到UI中
        if(!CommonUtility.Utility.isNull(mAddress)){
            initData(mAddress);
            mAddressOne = mAddress;
        }
    }
    //初始化地址信息
    private void initData(Address address){
        mEditUserName.setText(address.getName());
        CommonUtility.UIUtility.setEditTextSection2End(mEditUserName);
        // In edit mode the name field gets focus with the cursor at its end and the keyboard
        // opens.
        CommonUtility.UIUtility.showKeyboard(mEditUserName);

        mEditUserMobile.setText(address.getMobile());
        mEditUserAddress.setText(address.getAddress());
        // A postcode of 0 is treated as unset and leaves the field empty.
        if(address.getPostcode() != 0){
            mEditUserEncode.setText(CommonUtility.formatString(address.getPostcode()));
        }
        setAddressTextView(mItemLayoutChooseAddress.getTextLeft2(), CommonUtility.formatString(address.getProvince(), " ", address.getCity(), " ", address.getDistrict()));
        // Only turns the switch on; for a non-default address the switch keeps the value initViews
        // chose from mSize, so editing with mSize 0 still shows it on.
        if(address.getIsDefault()){
            mSwitchDefaultAddress.setChecked(true);
        }
    }

    @Override
    @Click({R.id.itemLayout_choose_address, R.id.ll_nav_right})
    public void onClick(View view) {
        super.onClick(view);
        switch (view.getId()){
            case R.id.itemLayout_choose_address:
                // Hides the keyboard before the picker slides in from the bottom.
                CommonUtility.UIUtility.hideKeyboard(view);
                CommonUtility.UIUtility.addView(activity, mShopCityWheelView, R.anim.push_bottom_in);
                break;

            case  R.id.ll_nav_right: //保存
                String name = CommonUtility.UIUtility.getText(mEditUserName);
                String mobile = CommonUtility.UIUtility.getText(mEditUserMobile);
                String addressDetail = CommonUtility.UIUtility.getText(mEditUserAddress);
                String encode = CommonUtility.UIUtility.getText(mEditUserEncode);
                // The region is read from the label text, so in edit mode a prefilled region
                // passes the check below even if the picker was never opened.
                String address = CommonUtility.UIUtility.getText(mItemLayoutChooseAddress.getTextLeft2());

                // Checks run in this order and stop at the first empty field with its toast; the
                // postcode is optional.
                if(CommonUtility.Utility.isNull(name)){
                    CommonUtility.UIUtility.toast(activity, "请输入名称");
                    break;
                }
                if(CommonUtility.Utility.isNull(mobile)){
                    CommonUtility.UIUtility.toast(activity, "请输入手机号");
                    break;
                }
                if(CommonUtility.Utility.isNull(addressDetail)){
                    CommonUtility.UIUtility.toast(activity, "请输入详细地址");
                    break;
                }
                if(CommonUtility.Utility.isNull(address)){
                    CommonUtility.UIUtility.toast(activity, "请输入选择城市");
                    break;
                }

                if(!TextUtils.isEmpty(encode)){
                    // A non-empty postcode is parsed and replaces the stored one, while an empty
                    // field keeps whatever mAddressOne already holds.
                    mAddressOne.setPostcode(Integer.parseInt(encode));
                }
                // Each region value is copied only when the picker set it, meaning a non-null name
                // or a non-null, non-zero id, so an edit keeps its saved region unless a new one
                // was chosen.
                if (!CommonUtility.Utility.isNull(mProvinceName)) {
                    mAddressOne.setProvince(mProvinceName);
                }
                if (mProvinceId != null && mProvinceId != 0) {
                    mAddressOne.setProvinceId(mProvinceId);
                }
                if (mCityId != null && mCityId != 0) {
                    mAddressOne.setCityId(mCityId);
                }
                if (!CommonUtility.Utility.isNull(mCityName)) {
                    mAddressOne.setCity(mCityName);
                }
                if (!CommonUtility.Utility.isNull(mAreaName)) {
                    mAddressOne.setDistrict(mAreaName);
                }
                if (mAreaId != null && mAreaId != 0) {
                    mAddressOne.setDistrictId(mAreaId);
                }
                mAddressOne.setAddress(addressDetail);
                mAddressOne.setMobile(mobile);
                mAddressOne.setName(name);
                addUserAddress(mAddressOne);
                break;
            default:
                break;
        }
    }

    //添加(修改)用户收货地址
    private void addUserAddress(Address address) {
        // Sends every address field, with isDefault taken from the switch as 1 or 0 rather than
        // from the address object.
        HashMap<String, Object> param = NetUtility.getJSONPostMap();
        param.put("mobile", address.getMobile());
        param.put("city", address.getCity());
        param.put("cityId", address.getCityId());
        param.put("district", address.getDistrict());
        param.put("address", address.getAddress());
        param.put("name", address.getName());
        param.put("districtId", address.getDistrictId());
        param.put("postcode", address.getPostcode());
        param.put("provinceId", address.getProvinceId());
        param.put("province", address.getProvince());
        if(mSwitchDefaultAddress.isChecked()){
            param.put("isDefault", 1);
        }else{
            param.put("isDefault", 0);
        }
        param.put("province", address.getProvince());
        // Whether mAddress was passed decides between modify, carrying its id under tag request_2,
        // and add under tag request_1; onSuccess handles both tags the same way.
        if(!CommonUtility.Utility.isNull(mAddress)){ //修改收货地址
            param.put("id", mAddress.getId());
            mRequestInterceptor.request(activity, "/weitang/shop/user_address/modify", param,
                    this, R.id.request_2, true);
        }else{
            mRequestInterceptor.request(activity, "/weitang/shop/user_address/add", param,
                    this, R.id.request_1, true);
        }
    }


    @Override
    public void onSuccess(EventTypeRequest event) {
        super.onSuccess(event);
        switch (event.getTag()){
            case R.id.request_1: // 添加收货地址成功
            case R.id.request_2: // 修改收货地址成功
                // Posts EventAddOrEditAddress so subscribers learn of the change before this
                // screen closes.
                EventBus.getDefault().post(new EventAddOrEditAddress());
                finish();
                break;
            default:
                break;
        }
    }

    @Override
    public void onChoose(ShopCity province, ShopCity city, ShopCity area) {
        // The picker is detached first, and a null level keeps that level's earlier pick; e.g.
        // choosing only a province keeps a previously picked city and area, and the label joins
        // all three names.
        CommonUtility.UIUtility.removeView(activity, mShopCityWheelView);
        if (province != null) {
            mProvinceId = province.getId();
            mProvinceName = province.getName();
        }
        if (city != null) {
            mCityId = city.getId();
            mCityName = city.getName();
        }
        if (area != null) {
            mAreaId = area.getId();
            mAreaName = area.getName();
        }
        setAddressTextView(mItemLayoutChooseAddress.getTextLeft2(), CommonUtility.formatString(mProvinceName, " ", mCityName, " ", mAreaName));
    }

    @Override
    public void cancel() {
        // Cancel only detaches the picker; earlier picks and the label stay as they were.
        CommonUtility.UIUtility.removeView(activity, mShopCityWheelView);
    }

    //给地址的TextView设置合适的Margin
    private void setAddressTextView(TextView textView, String value){
        // New wrap-content params with a left margin of size_dp_8 replace the label's layout
        // params each time its text is set.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        int margin = getResources().getDimensionPixelSize(R.dimen.size_dp_8);
        params.setMargins(margin, 0, 0, 0);
        textView.setLayoutParams(params);
        textView.setText(value);
    }
}
