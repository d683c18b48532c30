/*
 * Lists saved delivery addresses, each with name, mobile, full address, edit and delete buttons
 * and a default-address checkbox. Each bind stores the row's Address as the tag of both buttons
 * and the checkbox, and the listeners read it back, so a tap reports the right address through
 * OnEditAddressListener with one of the three action codes. The listener is read at tap time, so
 * it can be set after rows exist, and taps made while none is set are ignored. onEvent rebinds all
 * rows so each checkbox again shows getIsDefault.
 */
package com.evdetec.patient.mall.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.evdetec.patient.R;
import com.evdetec.patient.mall.event.EventSetDefaultAddress;
import com.evdetec.patient.order.entity.Address;
import com.alnedex.common.adapter.TRecyclerAdapter;
import com.alnedex.common.utility.CommonUtility;
import com.alnedex.common.widget.effect.button.EffectColorButton;

public class MallManagementAddressAdapter extends TRecyclerAdapter<Address> {

    // 默认地址
    public static final int ADDRESS_DEFAULT = 1;
    // 编辑地址
    public static final int ADDRESS_EDIT = 2;
    // 删除地址
    public static final int ADDRESS_DELETE = 3;
    private OnEditAddressListener mOnEditAddressListener;
    /**
     * One listener serves every row; it finds its address only through the button's tag, never
     * through a position.
     */
    private CompoundButton.OnCheckedChangeListener mCheckedChange = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            // Only a change to checked is reported as ADDRESS_DEFAULT; clearing a box sends
            // nothing.
            if (isChecked && !CommonUtility.Utility.isNull(mOnEditAddressListener)) {
                mOnEditAddressListener.defaultOrDelete(ADDRESS_DEFAULT, (Address) buttonView.getTag());
            }
        }
    };

    public MallManagementAddressAdapter(Context context) {
        super(context, ViewHolderMallSelectAddress.class);
    }

    public class ViewHolderMallSelectAddress extends ViewHolderObj {
        private TextView mTextName;
        private TextView mTextMobile;
        private TextView mTextAddress;
        private EffectColorButton mEffectDelete;
        private EffectColorButton mEffectEdit;
        private CheckBox mCheckDefault;

        public ViewHolderMallSelectAddress() {
            super();
        }

        @Override
        protected void populateItemView(RecyclerView.ViewHolder pHolder, Address address, int pPosition) {
            mTextName.setText(address.getName());
            mTextMobile.setText(address.getMobile());
            // Province, city, district and street are joined in that order into one line.
            String addressStr = CommonUtility.formatString(address.getProvince(), address.getCity(), address.getDistrict(), address.getAddress());
            mTextAddress.setText(addressStr);
            mEffectEdit.setOnClickListener(mEditClick);
            mEffectEdit.setTag(address);
            mEffectDelete.setOnClickListener(mDeleteClick);
            mEffectDelete.setTag(address);
            // The tag is set before the listener is attached again, so a tick always hands over
            // this row's address rather than one left from an earlier bind.
            mCheckDefault.setTag(address);
            mCheckDefault.setOnCheckedChangeListener(null);
            if (address.getIsDefault()) {
                mCheckDefault.setChecked(true);
                // The label reads "default address" when the address is the default and "set as
                // address" otherwise.
                mCheckDefault.setText("默认地址");
            } else {
                mCheckDefault.setChecked(false);
                mCheckDefault.setText("设为地址");
            }
            // Detached while the checked state is set and attached only after, so no bind of a
            // new or recycled holder reports a change.
            mCheckDefault.setOnCheckedChangeListener(mCheckedChange);
            // A row whose address asks to hide the box still carries the tag and listener, but the
            // box cannot be ticked while it is gone.
            if (address.getIsNotShowCheckBox())
                mCheckDefault.setVisibility(View.GONE);
            else
                mCheckDefault.setVisibility(View.VISIBLE);
        }

        @Override
        protected View createViewAndMapHolder(ViewGroup pParent, int pViewType) {
            View view = mInflater.inflate(R.layout.item_mall_management_address, null);
            mTextName = (TextView) view.findViewById(R.id.text_name);
            mTextMobile = (TextView) view.findViewById(R.id.text_mobile);
            mTextAddress = (TextView) view.findViewById(R.id.text_address);
            mCheckDefault = (CheckBox) view.findViewById(R.id.mCheckDefaultAddress);
            mEffectDelete = (EffectColorButton) view.findViewById(R.id.effectBtn_delete_address);
            mEffectEdit = (EffectColorButton) view.findViewById(R.id.effectBtn_edit_address);
            return view;
        }

        /**
         * Created once per holder at construction and reused across binds; the address comes from
         * the tag that populateItemView sets on the view.
         */
        private View.OnClickListener mEditClick = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Address addressOne = (Address) v.getTag();
                if (!CommonUtility.Utility.isNull(mOnEditAddressListener)) {
                    mOnEditAddressListener.defaultOrDelete(ADDRESS_EDIT, addressOne);
                }
            }
        };
        private View.OnClickListener mDeleteClick = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Address addressOne = (Address) v.getTag();
                if (!CommonUtility.Utility.isNull(mOnEditAddressListener)) {
                    mOnEditAddressListener.defaultOrDelete(ADDRESS_DELETE, addressOne);
                }
            }
        };
    }

    public void setOnEditAddressListener(OnEditAddressListener listener) {
        mOnEditAddressListener = listener;
    }

    /**
     * type is ADDRESS_DEFAULT, ADDRESS_EDIT or ADDRESS_DELETE, and address is the tagged Address
     * of the row that was tapped.
     */
    public interface OnEditAddressListener {
        void defaultOrDelete(int type, Address address);
    }

    /**
     * Nothing is read from the event; every row is rebound, which resets each checkbox's state and
     * label from its Address.
     */
    public void onEvent(EventSetDefaultAddress eventSetDefaultAddress) {
        notifyDataSetChanged();
    }
}
