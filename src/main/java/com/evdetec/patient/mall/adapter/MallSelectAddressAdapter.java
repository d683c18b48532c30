/*
 * Lists addresses to pick from, each showing the name, the mobile number and the full address
 * line. The default entry's address line gets a colored default-address tag in front of it,
 * rendered through Html.fromHtml, while other rows show plain text. createViewAndMapHolder caches
 * the three views before populateItemView fills them.
 */
package com.evdetec.patient.mall.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evdetec.patient.R;
import com.evdetec.patient.order.entity.Address;
import com.alnedex.common.adapter.TRecyclerAdapter;
import com.alnedex.common.utility.CommonUtility;

public class MallSelectAddressAdapter extends TRecyclerAdapter<Address> {

    public MallSelectAddressAdapter(Context context) {
        super(context, ViewHolderMallSelectAddress.class);
    }

    public class ViewHolderMallSelectAddress extends ViewHolderObj {
        private TextView mTextName;
        private TextView mTextMobile;
        private TextView mTextAddress;

        public ViewHolderMallSelectAddress() {
            super();
        }

        @Override
        protected void populateItemView(RecyclerView.ViewHolder pHolder, Address address, int pPosition) {
            mTextName.setText(address.getName());
            mTextMobile.setText(address.getMobile());
            // Province, city, district and street are joined in that order before any tag is
            // added.
            String addressStr = CommonUtility.formatString(address.getProvince(), address.getCity(), address.getDistrict(), address.getAddress());
            // Both branches set the text, so a holder bound again to a non-default address loses
            // the tag from its previous bind.
            if (address.getIsDefault())
                mTextAddress.setText(Html.fromHtml(CommonUtility.formatString("<font color = \"#42a5e8\">【 默认地址 】</font>", addressStr)));
            else
                mTextAddress.setText(addressStr);
        }

        @Override
        protected View createViewAndMapHolder(ViewGroup pParent, int pViewType) {
            View view = mInflater.inflate(R.layout.item_mall_select_address, null);
            mTextName = (TextView) view.findViewById(R.id.text_name);
            mTextMobile = (TextView) view.findViewById(R.id.text_mobile);
            mTextAddress = (TextView) view.findViewById(R.id.text_address);
            return view;
        }
    }
}
