/*
 * Binds ServiceCard entries into RecyclerView rows through an inner holder class handed to the
 * base adapter. createViewAndMapHolder inflates one card layout and keeps its child views in the
 * holder's fields. populateItemView then sets the code label, picks the button state from the
 * card's status, applies or clears the config-driven name, doctor, logo and colors, and last sizes
 * the divider line to the doctor text. For a usable card, setIsUse attaches a click handler that
 * records a report action and posts two EventBus events, the amount event first and then the
 * card's use request, to whatever subscribes.
 */
package com.alnedex.py.bluetooth.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.text.TextPaint;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alnedex.common.adapter.TRecyclerAdapter;
import com.alnedex.common.utility.CommonUtility;
import com.alnedex.common.widget.effect.button.EffectColorButton;
import com.alnedex.common.widget.effect.layout.EffectColorRelativeLayout;
import com.alnedex.common.widget.image.ImageLoaderView;
import com.alnedex.pd.entity.Doctor;
import com.alnedex.py.R;
import com.alnedex.py.application.PYApplication;
import com.alnedex.py.bluetooth.entity.ServiceCard;
import com.alnedex.py.bluetooth.entity.ServiceCardConfig;
import com.alnedex.py.bluetooth.event.EventServiceCardAmount;
import com.alnedex.py.bluetooth.event.EventUseServiceCard;
import com.alnedex.report.ActionInfo;

import de.greenrobot.event.EventBus;

import org.joda.time.DateTime;

public class MyServiceCardAdapter extends TRecyclerAdapter<ServiceCard> {

    private Context mContext;

    /**
     * Passes the holder class so the base adapter can create a ViewHolderMyService for each row.
     */
    public MyServiceCardAdapter(Context context) {
        super(context, ViewHolderMyService.class);
        mContext = context;
    }

    /**
     * The fields are filled once by createViewAndMapHolder and then reused for every card bound to
     * the same row, so each bind must overwrite or clear what the last card set.
     */
    public class ViewHolderMyService extends TRecyclerAdapter<ServiceCard>.ViewHolderObj {

        TextView mTextServiceName;
        TextView mTextExchangeCode;
        TextView mTextExchangeTime;
        TextView mTextDoctorName;
        EffectColorButton mEffectBtnUse;
        ImageLoaderView mImageUsed;
        ImageLoaderView mImageServiceIcon;
        EffectColorRelativeLayout mEffectRelativeItem;
        View mView;         //服务卡横线

        /**
         * Values of ServiceCard.getStatus() that populateItemView switches on; status 1 is the
         * only one that attaches a click listener to the use button.
         */
        private static final int STATUS_INITIAL = 0;
        private static final int STATUS_USABLE = 1;
        private static final int STATUS_USED = 2;
        private static final int STATUS_VOID = 3;

        @Override
        protected void populateItemView(RecyclerView.ViewHolder holder, ServiceCard serviceCard, int position) {
            Doctor mDoctor = serviceCard.getDoctorSummary();
            mTextExchangeCode.setText(CommonUtility.formatString("激活码 ", serviceCard.getServiceCardCode()));
            // Initial and void cards get a label and a null listener, so a recycled row drops any
            // handler left by a usable card; usable and used cards go through setIsUse.
            switch (serviceCard.getStatus()) {
                case STATUS_INITIAL:
                    mEffectBtnUse.setText("初始化");
                    mEffectBtnUse.setOnClickListener(null);
                    break;
                case STATUS_USABLE:
                    setIsUse(true, serviceCard);
                    break;
                case STATUS_USED:
                    mEffectBtnUse.setText("已使用");
                    setIsUse(false, serviceCard);
                    break;
                case STATUS_VOID:
                    mEffectBtnUse.setText("已经作废");
                    mEffectBtnUse.setOnClickListener(null);
                    break;
            }
            // Name, doctor, logo and colors are applied only when the card has a config; without
            // one they are cleared, so a reused row shows nothing of its last card. The doctor
            // summary is dereferenced here, so a card with a config must carry one.
            ServiceCardConfig mServiceCardConfig = serviceCard.getConfig();
            if (mServiceCardConfig != null) {
                mTextServiceName.setVisibility(View.VISIBLE);
                mTextServiceName.setText(serviceCard.getServiceName());
                mTextDoctorName.setText(CommonUtility.formatString(mDoctor.name, mDoctor.getRoleName(_context)));
                mImageServiceIcon.loadImage(mServiceCardConfig.getLogo());
                // The same config color fills both entries of the background color pair.
                mEffectRelativeItem.setBgColor(new int[]{
                        mServiceCardConfig.getColorCard(_context),
                        mServiceCardConfig.getColorCard(_context)});
                mView.setBackgroundColor(mServiceCardConfig.getColorCardLine(_context));
            } else {
                mTextServiceName.setVisibility(View.GONE);
                mTextDoctorName.setText("");
                mImageServiceIcon.loadImage(null);
                mEffectRelativeItem.setBgColor(new int[]{Color.TRANSPARENT, Color.TRANSPARENT});
                mView.setBackgroundColor(Color.TRANSPARENT);
            }
            // Runs after the doctor text is set, so the divider takes the drawn pixel width of
            // that text; with no config the text is empty, the bounds are 0 wide and the line
            // collapses to width 0.
            String mString = mTextDoctorName.getText().toString();
            Rect mRect = new Rect();
            TextPaint textPaint = mTextDoctorName.getPaint();
            textPaint.getTextBounds(mString, 0, mString.length(), mRect);
            ViewGroup.LayoutParams layoutParams = mView.getLayoutParams();
            CommonUtility.DebugLog.log("bounds.width()>>" + mRect.width());
            layoutParams.width = mRect.width();
            mView.setLayoutParams(layoutParams);
        }

        @Override
        protected View createViewAndMapHolder(ViewGroup parent, int viewType) {
            // Inflated without a parent, so the root element's layout attributes are not applied
            // here; RecyclerView supplies layout params when it attaches the row.
            View convertView = mInflater.inflate(R.layout.view_service_card, null);
            mTextServiceName = (TextView) convertView.findViewById(R.id.text_exchange_service_name);
            mTextExchangeCode = (TextView) convertView.findViewById(R.id.text_exchange_code);
            mTextExchangeTime = (TextView) convertView.findViewById(R.id.text_exchange_time);
            mEffectBtnUse = (EffectColorButton) convertView.findViewById(R.id.effectBtn_use);
            mImageUsed = (ImageLoaderView) convertView.findViewById(R.id.image_card_used);
            mEffectRelativeItem = (EffectColorRelativeLayout) convertView.findViewById(R.id.relative_item);
            mTextDoctorName = (TextView) convertView.findViewById(R.id.text_doctor_name);
            mView = convertView.findViewById(R.id.view_line);
            mImageServiceIcon = (ImageLoaderView) convertView.findViewById(R.id.image_service_icon);
            return convertView;
        }

        /**
         * true shows the border-only use button and hides the used badge; false hides the button
         * and shows the badge. The exchange-time text is hidden in both branches.
         */
        private void setIsUse(boolean status, final ServiceCard serviceCard) {

            if (status) {
                mTextExchangeTime.setVisibility(View.GONE);
                mEffectBtnUse.setVisibility(View.VISIBLE);
                mEffectBtnUse.setText("立即使用");
                mEffectBtnUse.isJustBorder(true);
                mImageUsed.setVisibility(View.GONE);
                // A new listener is set on each bind and captures this card, so a tap always acts
                // on the card the row currently shows. It records a report action carrying the
                // card id, then posts EventServiceCardAmount followed by EventUseServiceCard with
                // the card's code, doctor summary and service name.
                mEffectBtnUse.setOnClickListener(
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                PYApplication.mReport.saveOnClick(_context, new ActionInfo("10007", "1001", 152, CommonUtility.formatString(serviceCard.getId())));
                                EventBus.getDefault().post(new EventServiceCardAmount());
                                EventBus.getDefault().post(new EventUseServiceCard(serviceCard.getServiceCardCode(), serviceCard.getDoctorSummary(), serviceCard.getServiceName()));
                            }
                        }
                );
            } else {
                mEffectBtnUse.setVisibility(View.GONE);
                mImageUsed.setVisibility(View.VISIBLE);
                mTextExchangeTime.setVisibility(View.GONE);
                // Formats the card start time as year-month-day with 24-hour time and seconds.
                mTextExchangeTime.setText(CommonUtility.formatString("激活时间 ", new DateTime(serviceCard.getCardStartTime()).toString("yyyy-MM-dd HH:mm:ss")));
            }
        }
    }


}
