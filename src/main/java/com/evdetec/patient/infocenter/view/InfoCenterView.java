package com.evdetec.patient.infocenter.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.evdetec.patient.R;
import com.evdetec.patient.application.WApplication;
import com.evdetec.patient.event.EventTypeInfoCenter;
import com.evdetec.patient.infocenter.activity.InfoCenterActivity_;
import com.evdetec.patient.infocenter.entity.InfoCenterUnReadEntity;
import com.evdetec.patient.service.InfoCenterIntentService;
import com.alnedex.common.widget.image.ImageLoaderView;
import com.alnedex.pd.user.utility.UserUtility_;
import com.alnedex.pd.utility.PDUtility;

import de.greenrobot.event.EventBus;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.ViewById;

/**
 * The message centre's icon (title bars of the home, me and mall tabs): the number of unread
 * notifications and private letters on it, or a red dot when only the assistant (小帮) has
 * something unread. The counts come from InfoCenterIntentService (getData; the answer arrives
 * as EventTypeInfoCenter while the view is shown). A tap opens the message centre (the login page
 * for a signed-out user) and tells the host (OnClickReport) so it can report the click.
 */
@EViewGroup(R.layout.view_info_center)
public class InfoCenterView extends FrameLayout implements View.OnClickListener {

    /** The host reports the tap (its own page id). */
    public interface OnClickReport {
        void getClickReport();
    }

    @ViewById
    ImageLoaderView mImageIcon;
    @ViewById
    TextView        mTextUnreadCount;
    @ViewById
    View            mViewRedPoint;

    OnClickReport          mOnClickReport;
    InfoCenterUnReadEntity mInfoCenterUnReadEntity;

    public InfoCenterView(Context context) {
        super(context);
    }

    public InfoCenterView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @AfterViews
    public void afterView() {
        mImageIcon.loadSVGDrawable(R.raw.icon_message_black);
        setOnClickListener(this);
        getData();
    }

    public void setOnClickReport(OnClickReport onClickReport) {
        mOnClickReport = onClickReport;
    }

    /** The icon, an R.raw SVG. */
    public void setImageIcon(int rawResId) {
        mImageIcon.loadSVGDrawable(rawResId);
    }

    /** Asks for the unread counts again; nobody signed in: nothing is unread. */
    public void getData() {
        if (UserUtility_.getInstance_(getContext()).isLogin()) {
            InfoCenterIntentService.startInfoCenterService(getContext());
        } else {
            clearUnread();
        }
    }

    /**
     * Shows the number of unread notifications and private letters; when there are none, a red
     * dot if the assistant has unread messages.
     */
    public void setUnRedCountAndRedPoint(InfoCenterUnReadEntity infoCenterUnReadEntity) {
        mInfoCenterUnReadEntity = infoCenterUnReadEntity;
        int count = infoCenterUnReadEntity == null ? 0 : infoCenterUnReadEntity.getTotalCount();
        if (count > 0) {
            mTextUnreadCount.setVisibility(VISIBLE);
            mTextUnreadCount.setText(count > 99 ? "99+" : String.valueOf(count));
            mViewRedPoint.setVisibility(GONE);
        } else {
            mTextUnreadCount.setVisibility(GONE);
            mViewRedPoint.setVisibility(PDUtility.getXiaoBangUnreadCount(getContext()) > 0 ? VISIBLE : GONE);
        }
    }

    /** Nothing unread. */
    public void clearUnread() {
        mInfoCenterUnReadEntity = null;
        mTextUnreadCount.setVisibility(GONE);
        mViewRedPoint.setVisibility(GONE);
    }

    public void onEventMainThread(EventTypeInfoCenter event) {
        setUnRedCountAndRedPoint(event.getInfoCenterUnReadEntity());
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onDetachedFromWindow() {
        EventBus.getDefault().unregister(this);
        super.onDetachedFromWindow();
    }

    @Override
    public void onClick(View v) {
        if (!UserUtility_.getInstance_(getContext()).isLogin()) {
            ((WApplication) getContext().getApplicationContext()).forward2LoginPage();
            return;
        }
        InfoCenterActivity_.intent(getContext()).mInfoCenterUnReadEntity(mInfoCenterUnReadEntity).start();
        if (mOnClickReport != null) {
            mOnClickReport.getClickReport();
        }
    }
}
