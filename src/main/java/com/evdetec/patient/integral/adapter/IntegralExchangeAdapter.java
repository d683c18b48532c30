/*
 * Adapter that renders each redeemable service as one list row. TAdapter is given the holder
 * class. createViewAndMapHolder inflates item_integral_exchange and caches its child views in the
 * holder, and populateItemView then fills those views from the IntegralExchange at each position.
 * The right-hand area of every row opens the doctor team list with type 1.
 */
package com.evdetec.patient.integral.adapter;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evdetec.patient.R;
import com.evdetec.patient.doctor.activity.DoctorTeamListActivity_;
import com.evdetec.patient.integral.entity.IntegralExchange;
import com.alnedex.common.adapter.TAdapter;
import com.alnedex.common.widget.ImageLoaderView;

public class IntegralExchangeAdapter extends TAdapter<IntegralExchange> {

    /**
     * The context is kept so that row clicks can start an activity.
     */
    private Context mContext;

    public IntegralExchangeAdapter(Context con) {
        // The base adapter is given the holder type, which it uses for each row.
        super(con,IntegralHolder.class);
        mContext = con;
    }

    class IntegralHolder extends ViewHolderObj {
        ImageLoaderView imageIntegralLogo;
        TextView textServiceName;
        TextView textServiceDescription;
        TextView textServiceNumber;
        TextView textServiceTips;
        LinearLayout linearFindDoctor;

        @Override
        protected void populateItemView(View convertView, IntegralExchange integralExchange, int position) {
            // userNum is prefixed to the label, so a value of 12 shows 12人已兑换.
            textServiceNumber.setText(integralExchange.userNum + "人已兑换");
            textServiceDescription.setText(integralExchange.serviceDescription);
            textServiceName.setText(integralExchange.serviceName);
            textServiceTips.setText(integralExchange.tips);
            imageIntegralLogo.loadImage(integralExchange.serviceLogo);
            linearFindDoctor.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    DoctorTeamListActivity_.intent(mContext).mType(1).start();
                }
            });
        }

        @Override
        protected View createViewAndMapHolder() {
            // Every holder field must be assigned here, because populateItemView uses them without
            // looking the views up again.
            View view = mInflater.inflate(R.layout.item_integral_exchange, null);
            imageIntegralLogo = (ImageLoaderView) view.findViewById(R.id.image_service);
            textServiceName = (TextView) view.findViewById(R.id.text_service_title);
            textServiceDescription = (TextView) view.findViewById(R.id.text_service_description);
            textServiceNumber = (TextView) view.findViewById(R.id.text_service_number);
            linearFindDoctor = (LinearLayout) view.findViewById(R.id.linear_right);
            // The tips text is shown in the text_service_apple view.
            textServiceTips = (TextView) view.findViewById(R.id.text_service_apple);
            return view;
        }
    }
}
