/*
 * Runs the personal-centre tab: it shows the signed-in patient's name, ID and days since
 * registration, and fills counters for points, coupons, service cards, posts and orders from
 * network replies. After views are bound, the three AfterViews methods register the views that
 * need a login, start the count requests and load the banner config. The counters are then kept
 * current by event-bus handlers, which re-run the same fetch methods. Replies made with
 * mRequestInterceptor come back through onSuccess, keyed by the request id, while the config and
 * post-count calls use their own callbacks. Clicks are reported through the shared mActionInfo and
 * then routed to other screens.
 */
package com.evdetec.patient.fragment;

import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evdetec.patient.MainActivity;
import com.evdetec.patient.R;
import com.evdetec.patient.WBaseFragment;
import com.evdetec.patient.application.WApplication;
import com.evdetec.patient.event.EventTypeFlexibleBanner;
import com.evdetec.patient.event.EventTypeInfoCenter;
import com.evdetec.patient.infocenter.view.InfoCenterView;
import com.evdetec.patient.integral.event.EventTypeSignStatus;
import com.evdetec.patient.mall.event.EventCouponTip;
import com.evdetec.patient.personal.activity.AllOrdersActivity;
import com.evdetec.patient.personal.activity.AllOrdersActivity_;
import com.evdetec.patient.personal.activity.ControlBloodFilesActivity_;
import com.evdetec.patient.personal.activity.DataActivity_;
import com.evdetec.patient.personal.activity.SoftwarSettingActivity_;
import com.evdetec.patient.service.InfoCenterIntentService;
import com.alnedex.common.event.EventTypeLoginOrLogout;
import com.alnedex.common.event.EventTypePushRefresh;
import com.alnedex.common.event.EventTypeRequest;
import com.alnedex.common.manager.net.NetUtility;
import com.alnedex.common.net.OnApiCallBackListener;
import com.alnedex.common.net.ServiceManager;
import com.alnedex.common.secret.UserSecret;
import com.alnedex.common.utility.CommonUtility;
import com.alnedex.common.view.FloatImageView;
import com.alnedex.common.widget.effect.button.BaseTextView;
import com.alnedex.common.widget.image.ImageLoaderView;
import com.alnedex.pd.activity.WebViewBackRefreshActivity;
import com.alnedex.pd.activity.WebViewHelpActivity;
import com.alnedex.pd.api.IBBSNetService;
import com.alnedex.pd.api.IPatientNetService;
import com.alnedex.pd.db.entity.RequestRecord;
import com.alnedex.pd.entity.Banner;
import com.alnedex.pd.event.EventOrderCountUpdate;
import com.alnedex.pd.event.EventTypeGetUserInfo;
import com.alnedex.pd.event.EventTypeKeFu;
import com.alnedex.pd.event.EventTypeOrderStatisticsCount;
import com.alnedex.pd.event.EventTypeUnReadCount;
import com.alnedex.pd.patient.event.EventTypeUpdatePatientInfo;
import com.alnedex.pd.pay.activity.MyCouponActivity_;
import com.alnedex.pd.pay.event.EventCouponAmount;
import com.alnedex.pd.receiver.event.EventTypeUpdateScore;
import com.alnedex.pd.sns.activity.SNSPersonalPageActivity_;
import com.alnedex.pd.sns.event.SNSOperateEvent;
import com.alnedex.pd.user.entity.Patient;
import com.alnedex.pd.utility.WebUtility;
import com.alnedex.py.bluetooth.activity.ScanQRCodeActivity_;
import com.alnedex.py.bluetooth.event.EventServiceCardAmount;
import com.alnedex.py.personal.activity.MyCollectionActivity_;
import com.alnedex.py.personal.activity.MyFriendsActivity_;
import com.alnedex.py.personal.activity.UserInfoActivity_;
import com.alnedex.py.record.bloodsugar.activity.RcdBloodSugarActivity_;
import com.alnedex.py.view.DonutsHeaderView;
import com.alnedex.report.ActionInfo;

import java.util.HashMap;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;
import org.json.JSONObject;

@EFragment(R.layout.fragment_personal)
public class PersonalFragment extends WBaseFragment {

    /**
     * A public constant that nothing in this class reads.
     */
    public static final String      SIGNINSTATUS            = "SIGNINSTATUS";

    @ViewById
    InfoCenterView           mInfoCenterView;
    @ViewById
    TextView                 mTextUserName;
    @ViewById
    TextView                 mTextUserId;
    @ViewById
    TextView                 mTextRegistrationLength;
    @ViewById
    ImageLoaderView          mImageBanner;
    @ViewById
    ImageLoaderView          mImageUserAvatar;
    @ViewById
    TextView                 mTextDynamicCount;
    @ViewById( R.id.text_integral_total )
    TextView                 mTextIntegralTotal;
    @ViewById
    BaseTextView             mEffectBtnNotPayCount;
    @ViewById
    BaseTextView             mEffectBtnCompletedCount;
    @ViewById
    BaseTextView             mEffectBtnNotGoodsCount;
    @ViewById( R.id.text_coupon_total )
    TextView                 mTextCouponTotal;
    @ViewById( R.id.effectBtn_new_feature )
    View                     mEffectBtnNewFeature;
    @ViewById( R.id.linear_super_item )
    LinearLayout             mLinearSuperItem;
    @ViewById( R.id.text_service_card_amount )
    TextView                 mTextServiceCardAmount;
    @ViewById( R.id.linear_order_item )
    LinearLayout             mLinearOrderItem;
    @Bean
    UserSecret               mUserSecret;
    /**
     * Shared by every tracked click in onClick and never copied: each branch overwrites moduleId
     * and action_code just before saveOnClick, so a branch that skips one of these assignments
     * would report the values left by the previous click.
     */
    ActionInfo               mActionInfo    = new ActionInfo ( "10004" );
    /**
     * Holds the last scoreMall object from the other_config response. The banner click reads its
     * "url", so the click does nothing until a response carrying domain.scoreMall has arrived.
     */
    JSONObject               mScoreMall;
    /**
     * Created at most once, by the flexible-banner handler. Because it stays non-null after that,
     * later banner events and tab re-shows do not add a second floating view.
     */
    private FloatImageView   mFloatImageView;

    /**
     * Runs after view binding and again from onLoginOrLogout on each login state change, so every
     * step here must be safe to repeat.
     */
    @AfterViews
    public void initData() {
        setUserInfo();

        // Registers these view ids as needing a login. onClick asks doFilterLogin about the
        // clicked id before it navigates.
        mApplication.putFilterKey( this, R.id.mLayoutHeader );
        mApplication.putFilterKey( this, R.id.mImageUserAvatar );
        mApplication.putFilterKey( this, R.id.item_my_order );
        mApplication.putFilterKey( this, R.id.mEffectLayoutDynamicCount );
        mApplication.putFilterKey( this, R.id.effectLayout_integral );
        mApplication.putFilterKey( this, R.id.effectLayout_coupon );
        mApplication.putFilterKey( this, R.id.effectLayout_members );
        mApplication.putFilterKey( this, R.id.item_friends );
        mApplication.putFilterKey( this, R.id.item_control_blood_files );
        mApplication.putFilterKey( this, R.id.mItemLayoutMyHealthReport );
        // Applies the flexible banner that MainActivity already holds, so a banner that arrived
        // before this fragment's views existed still gets shown.
        onEventMainThread( ( ( MainActivity ) activity ).getEventTypeFlexible() );

        fetchOtherConfig();
    }

    public void fetchOtherConfig() {
        // RequestRecord is keyed by this path and can answer twice, once from its stored record
        // through dbCallback and once from the network through netCallback. Both answers end in
        // alwaysRefresh.
        RequestRecord.getRequestRecordByUrl( activity, "/weitang/patients/home/other_config", ServiceManager.createService( activity, IPatientNetService.class )
                .fetchHomeOtherConfig(), new RequestRecord.RequestRecordCallback< JSONObject >() {
            @Override
            public void dbCallback(RequestRecord record) {
                try {
                    // The stored record holds the raw reply text. If parsing fails, the stack
                    // trace is printed and the cached answer is skipped, so only the network
                    // answer can update the banner.
                    JSONObject jsonObject = new JSONObject( record.getResult() );

                    netCallback( jsonObject );
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void netCallback(JSONObject response) {
                alwaysRefresh( response );
            }

            @Override
            public void alwaysRefresh(JSONObject response) {
                JSONObject domain = response.optJSONObject( "domain" );
                if ( domain != null ) {
                    // optJSONObject returns null when scoreMall is absent. A reply that has a
                    // domain but no scoreMall therefore clears mScoreMall and disables the banner
                    // click, but leaves the image already loaded.
                    mScoreMall = domain.optJSONObject( "scoreMall" );
                    if ( mScoreMall != null ) {
                        mImageBanner.loadImage( mScoreMall.optString( "icon" ) );
                    }
                }
            }
        } );
    }

    /**
     * Reads the patient from mUserUtility whenever the user is logged in, so any mPatient set just
     * before this call is replaced. Logged out, it shows the sign-in prompt and hides the ID,
     * registration, super-item and order rows.
     */
    private void setUserInfo() {
        if ( mUserUtility.isLogin() ) {
            mPatient = mUserUtility.getUserEntity();
            mTextUserName.setVisibility( View.VISIBLE );
            mTextUserName.setText( "Hi，" + mPatient.name );
            mTextUserId.setVisibility( View.VISIBLE );
            mTextRegistrationLength.setVisibility( View.VISIBLE );
            mLinearSuperItem.setVisibility( View.VISIBLE );
            mLinearOrderItem.setVisibility( View.VISIBLE );
            mTextUserId.setText( CommonUtility.formatString( "ID ", mPatient.getUserId() ) );
            // A createTime of 0 means no registration time is known, so the text is fixed at day 1
            // instead of calling getDay with 0.
            if ( mPatient.createTime == 0 ) {
                mTextRegistrationLength.setText( CommonUtility.formatString( "这是您在微糖的第1天" ) );
            } else {
                mTextRegistrationLength.setText( CommonUtility.formatString( "这是您在微糖的第", CommonUtility.CalendarUtility.getDay( mPatient.createTime ), "天" ) );
            }
            mImageUserAvatar.loadImage( mPatient.avatar, mPatient.getDefaultAvatar() );
            // Starts the info-centre service on each logged-in refresh to reload the unread
            // counts.
            InfoCenterIntentService.startInfoCenterService( activity );
        } else {
            mTextUserName.setText( "点击登录" );
            mImageUserAvatar.loadLocalDrawable( Patient.getDefaultAvatar( 0 ) );
            mTextUserId.setVisibility( View.GONE );
            mTextRegistrationLength.setVisibility( View.GONE );
            mLinearSuperItem.setVisibility( View.GONE );
            mLinearOrderItem.setVisibility( View.GONE );
        }
    }

    @AfterViews
    void syncIntegral() {
        if ( mUserUtility.isLogin() ) {
            getIntegralTotal();
            getMyCouponTotal();
            getServiceCardTotal( 1 );
            getOrderStatisticsCount();
            getDynamicCount();
        }
    }

    @AfterViews
    void initLoginFilter() {
        mApplication.putFilterKey( fragment, R.id.item_my_article );
        mApplication.putFilterKey( fragment, R.id.item_data );
        mApplication.putFilterKey( fragment, R.id.ll_user_info );
    }

    @Override
    public void onLoginOrLogout(EventTypeLoginOrLogout event) {
        if ( event.isLoginOut() ) {
            mTextIntegralTotal.setText( "0" );
            mTextCouponTotal.setText( "0" );
            mTextServiceCardAmount.setText( "0" );
            mTextDynamicCount.setText( "0" );
        }
        initData();
        syncIntegral();
        refreshInfoCenterCount();
    }

    public void onEvent(EventTypeGetUserInfo event) {
        setUserInfo();
    }

    public void onEvent(EventCouponAmount eventCouponAmount) {
        getMyCouponTotal();
    }

    public void onEventMainThread(EventCouponTip event) {
        refreshInfoCenterCount();
        getIntegralTotal();
    }

    /**
     * The event's patient is copied into mPatient only when it is not null, but setUserInfo then
     * reloads mPatient from mUserUtility whenever the user is logged in.
     */
    public void onEvent(EventTypeUpdatePatientInfo event) {
        if ( !CommonUtility.Utility.isNull( event.mPatient ) ) {
            mPatient = event.mPatient;
        }
        setUserInfo();
    }

    public void onEvent(EventServiceCardAmount eventServiceCardAmount) {
        getServiceCardTotal( 1 );
    }

    /**
     * Refreshes all five counters. The onEventMainThread handler for the same event type further
     * down refreshes only the points total, so one posted event can start both.
     */
    public void onEvent(EventTypeUpdateScore event) {
        syncIntegral();
    }

    public void onEvent(EventTypeSignStatus event){
        syncIntegral();
    }

    @Click( { R.id.mLayoutHeader, R.id.mEffectLayoutDynamicCount, R.id.effectLayout_integral, R.id.effectLayout_members, R.id.item_my_order, R.id.item_control_blood_files,
            R.id.item_my_article, R.id.item_my_friends, R.id.item_data, R.id.item_my_article, R.id.item_my_friends, R.id.item_data,
            R.id.effectLayout_not_pay, R.id.effectLayout_not_goods, R.id.effectLayout_completed,
            R.id.mImageBanner, R.id.item_settings, R.id.mImageUserAvatar, R.id.mItemLayoutMyHealthReport, R.id.ll_user_info, R.id.effectLayout_coupon,
            R.id.item_smart, R.id.item_friends } )
    @Override
    public void onClick(View view) {
        // This first switch only reports clicks on the header, avatar and user-info views. It runs
        // before the login filter, so logged-out clicks are reported too, under action code 247
        // instead of 113.
        switch ( view.getId() ) {
        case R.id.mLayoutHeader:
        case R.id.mImageUserAvatar:
        case R.id.ll_user_info:
            if ( mUserUtility.isLogin() ) {
                mActionInfo.moduleId = "1001";
                mActionInfo.action_code = 113;
            } else {
                mActionInfo.moduleId = "1001";
                mActionInfo.action_code = 247;
            }
            WApplication.mReport.saveOnClick( getActivity(), mActionInfo );
            break;

        }

        // Stops here when doFilterLogin returns true for the clicked id, so none of the navigation
        // below runs for a filtered view.
        if ( mApplication.doFilterLogin( fragment, view.getId() ) ) {
            return;
        }

        switch ( view.getId() ) {
        case R.id.mLayoutHeader:
        case R.id.mImageUserAvatar:
        case R.id.ll_user_info:
            UserInfoActivity_.intent( activity ).start();
            break;
        case R.id.mImageBanner:

            // A missing scoreMall or an empty url makes the click do nothing. A url that passes
            // checkUrl opens in the help web view; any other url is handed to
            // WebUtility.go2SpecActivity.
            if ( mScoreMall != null ) {
                String scoreMallUrl = mScoreMall.optString( "url" );
                if ( !TextUtils.isEmpty( scoreMallUrl ) ) {
                    if ( CommonUtility.Utility.checkUrl( scoreMallUrl ) ) {
                        WebViewHelpActivity.go2Page( activity, "", scoreMallUrl );
                    } else if ( WebUtility.go2SpecActivity( activity, scoreMallUrl ) ) {
                        return;
                    }
                }
            }
            break;
        case R.id.mEffectLayoutDynamicCount:
            mActionInfo.moduleId = "1002";
            mActionInfo.action_code = 391;
            WApplication.mReport.saveOnClick( getActivity(), mActionInfo );

            // mPatientId is supplied by the base class. The same id is used by getDynamicCount to
            // fetch the count shown on this row.
            SNSPersonalPageActivity_.intent( activity ).mPassiveId( mPatientId ).start();

            break;
        case R.id.effectLayout_integral:
            mActionInfo.moduleId = "1002";
            mActionInfo.action_code = 115;
            WApplication.mReport.saveOnClick( getActivity(), mActionInfo );

            WebViewBackRefreshActivity.go2Page( activity, "积分商城", "http://www.health-app.example/m/help/redirect.php?code=pointExchange" );

            // Sets this preference to true every time the points page is opened.
            CommonUtility.SharedPreferencesUtility.put( activity, "PREFKEY_IS_SHOW_NEW_FEATURE_MENU", true );


            break;
        case R.id.effectLayout_coupon:
            // Checks the login state again, even though this id is registered as a login filter
            // key in initData.
            if ( mUserUtility.isLogin() ) {
                mActionInfo.moduleId = "1002";
                mActionInfo.action_code = 116;
                WApplication.mReport.saveOnClick( getActivity(), mActionInfo );

                MyCouponActivity_.intent( activity ).start();
            }
            break;
        case R.id.effectLayout_members:
            mActionInfo.moduleId = "1002";
            mActionInfo.action_code = 117;
            WApplication.mReport.saveOnClick( getActivity(), mActionInfo );
            ScanQRCodeActivity_.intent( activity ).mType( 3 ).start();
            break;
        case R.id.item_my_order:
            if ( mUserUtility.isLogin() ) {
                mActionInfo.moduleId = "1003";
                mActionInfo.action_code = 150;
                WApplication.mReport.saveOnClick( getActivity(), mActionInfo );

                AllOrdersActivity_.intent( activity ).mReportIndex( 1 ).start();
            }
            break;
        case R.id.effectLayout_not_pay:
            mActionInfo.moduleId = "1003";
            mActionInfo.action_code = 118;
            WApplication.mReport.saveOnClick( getActivity(), mActionInfo );

            // Each order-status entry opens the same order list with its own status filter and
            // report index: 2 for to-pay, 3 for to-receive and 4 for completed. The all-orders
            // entry uses index 1 with no status.
            AllOrdersActivity_.intent( activity ).mOrderStatus( AllOrdersActivity.STATUS_TO_PAY ).mReportIndex( 2 ).start();
            break;
        case R.id.effectLayout_not_goods:
            mActionInfo.moduleId = "1003";
            mActionInfo.action_code = 119;
            WApplication.mReport.saveOnClick( getActivity(), mActionInfo );

            AllOrdersActivity_.intent( activity ).mOrderStatus( AllOrdersActivity.STATUS_TO_RECEIVE ).mReportIndex( 3 ).start();
            break;
        case R.id.effectLayout_completed:
            mActionInfo.moduleId = "1003";
            mActionInfo.action_code = 120;
            WApplication.mReport.saveOnClick( getActivity(), mActionInfo );

            AllOrdersActivity_.intent( activity ).mOrderStatus( AllOrdersActivity.STATUS_COMPLETED ).mReportIndex( 4 ).start();
            break;
        case R.id.item_control_blood_files:
            mActionInfo.moduleId = "1004";
            mActionInfo.action_code = 121;
            WApplication.mReport.saveOnClick( getActivity(), mActionInfo );
            ControlBloodFilesActivity_.intent( activity ).start();
            break;
        case R.id.mItemLayoutMyHealthReport:
            mActionInfo.moduleId = "1004";
            mActionInfo.action_code = 384;
            WApplication.mReport.saveOnClick( activity, mActionInfo );
            // The host is chosen by mApplication.isRelease(), and the patient's user id is added
            // to the end of the path. mPatient must be set here, so this id is registered as a
            // login filter key.
            String link = "";
            if ( mApplication.isRelease() ) {
                link = "https://www.health-app.example/webapp/activity/index.html#/friend/report-list/" + mPatient.getUserId();
            } else {
                link = "https://stage.health-app.example/webapp/activity/index.html#/friend/report-list/" + mPatient.getUserId();
            }
            WebViewHelpActivity.go2Page( activity, "我的健康报告", link );
            break;
        case R.id.item_my_friends:
            mActionInfo.moduleId = "1004";
            mActionInfo.action_code = 122;
            WApplication.mReport.saveOnClick( getActivity(), mActionInfo );

            MyFriendsActivity_.intent( activity ).start();
            break;
        case R.id.item_smart:
            mActionInfo.moduleId = "1004";
            mActionInfo.action_code = 101;
            WApplication.mReport.saveOnClick( getActivity(), mActionInfo );

            RcdBloodSugarActivity_.intent( activity ).mIndex( 1 ).start();
            break;
        case R.id.item_my_article:
            mActionInfo.moduleId = "1004";
            mActionInfo.action_code = 123;
            WApplication.mReport.saveOnClick( getActivity(), mActionInfo );

            MyCollectionActivity_.intent( activity ).start();
            break;
        case R.id.item_friends:
            mActionInfo.moduleId = "1005";
            mActionInfo.action_code = 125;
            WApplication.mReport.saveOnClick( getActivity(), mActionInfo );

            WebViewHelpActivity.go2Page( activity, "推荐有礼", "http://www.health-app.example/webapp/base/index.php#me/invite" );
            break;
        case R.id.item_data:
            mActionInfo.moduleId = "1005";
            mActionInfo.action_code = 126;
            WApplication.mReport.saveOnClick( getActivity(), mActionInfo );
            DataActivity_.intent( activity ).start();
            break;
        case R.id.item_settings:
            mActionInfo.moduleId = "1005";
            mActionInfo.action_code = 127;
            WApplication.mReport.saveOnClick( getActivity(), mActionInfo );

            SoftwarSettingActivity_.intent( activity ).start();
            break;
        default:
            break;
        }
    }

    private void getIntegralTotal() {
        // The reply comes back to onSuccess under the tag request_2, and its domain string is
        // shown as the points total.
        HashMap< String, Object > params = NetUtility.getJSONGetMap();
        mRequestInterceptor.request( activity, "/weitang/credits/patients/amount", params, this, R.id.request_2, false );
    }

    /**
     * 获取优惠卷总数
     */
    private void getMyCouponTotal() {
        HashMap< String, Object > param = NetUtility.getJSONGetMap();
        // The request asks for one item from offset 0. onSuccess reads only
        // extendedProperties.usable, not the list itself.
        param.put( "start", 0 );
        param.put( "limit", 1 );
        mRequestInterceptor.request( activity, "/weitang/coupon/patients/fetch_all", param, this, R.id.request_5, false );
    }

    /**
     * The argument is sent as the "noUse" query value; every caller here passes 1. A limit of 0
     * asks for no items, because onSuccess reads only extendedProperties.count.
     */
    private void getServiceCardTotal(int noUser) {
        HashMap< String, Object > param = NetUtility.getJSONGetMap();
        param.put( "noUse", noUser );
        param.put( "start", 0 );
        param.put( "limit", 0 );
        mRequestInterceptor.request( activity, "/weitang/serviceCard/patient/findMyAllServiceCardItems", param, this, R.id.request_6, false );
    }

    @Override
    public void onSuccess(EventTypeRequest event) {
        // The base class handles the event first; this switch then picks the UI update by the
        // request id given when the request was sent.
        super.onSuccess( event );
        switch ( event.getTag() ) {
        case R.id.request_2:
            //更新积分
            String mAppleNumber = event.getData().optString( "domain" );
            mTextIntegralTotal.setText( mAppleNumber );
            break;
        case R.id.request_5:
            //更新优惠卷数量
            try {
                JSONObject domain = event.getData();
                // If extendedProperties is missing, optJSONObject returns null and the call on it
                // throws. The catch then sets the total to "0". A usable count of 0 or less leaves
                // the earlier text unchanged.
                int usable = domain.optJSONObject( "extendedProperties" ).optInt( "usable" );
                if ( usable > 0 ) {
                    mTextCouponTotal.setText( CommonUtility.formatString( usable ) );
                }
            } catch (Exception e) {
                e.printStackTrace();
                mTextCouponTotal.setText( "0" );
            }
            break;
        case R.id.request_6:
            //更新服务卡数量
            JSONObject serviceCardObject = event.getData();
            // The text is written only when the count is positive. For example, a count of 3 shows
            // "3", while a count of 0 keeps whatever was shown before, such as the "0" set on
            // logout.
            int amount = serviceCardObject.optJSONObject( "extendedProperties" ).optInt( "count" );
            if ( amount > 0 ) {
                mTextServiceCardAmount.setText( CommonUtility.formatString( amount ) );
            }
            break;
        case R.id.request_7:
            setOrderCount( event.getData() );
            break;
        default:
            break;
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged( hidden );
        if ( !hidden ) {
            onEventMainThread( ( ( MainActivity ) activity ).getEventTypeFlexible() );
        }
    }

    public void onEventMainThread(EventTypeFlexibleBanner event) {
        if ( CommonUtility.Utility.isNull( mFloatImageView ) ) {
            // Asks MainActivity for the banner in slot 4. When no banner is returned,
            // mFloatImageView stays null, so a later event or tab re-show can try again.
            final Banner banner = ( ( MainActivity ) getActivity() ).getFlexibleBanner( 4 );
            if ( !CommonUtility.Utility.isNull( banner ) ) {
                mFloatImageView = new FloatImageView( activity );
                mFloatImageView.setBannerPic( banner.getIcon(), banner.getIsRandom(), banner.getLocation(), banner.getUrl() );
                mFloatImageView.setOnImageClickListener( new FloatImageView.OnImageClickListener() {
                    @Override
                    public void onImageClick(String url) {
                        // The click goes to the shared banner handler and is reported under this
                        // banner's id, not through the shared mActionInfo.
                        DonutsHeaderView.bannerClick( activity, banner );

                        WApplication.mReport.saveOnClick( activity, new ActionInfo( "10009", "1001", 138, CommonUtility.formatString( banner.getId() ) ) );
                    }
                } );
                // Adds the floating image to the fragment's root view at child index 0.
                CommonUtility.UIUtility.addView( getView(), mFloatImageView, 0, false, false );
            }
        }
    }

    public void getDynamicCount() {
        IBBSNetService service = ServiceManager.createService( activity, IBBSNetService.class );
        mApiProcess.executeWithoutShowErrorAndDialog( activity, service.fetchBBSCount( mPatientId ), new OnApiCallBackListener< JSONObject >() {
            @Override
            public void onSuccess(JSONObject response) {

                // The reply arrives asynchronously, so the view is checked for null before the
                // domain string is written into it.
                if ( mTextDynamicCount != null ) {
                    mTextDynamicCount.setText( response.optString( "domain" ) );
                }
            }
        } );
    }

    public void getOrderStatisticsCount() {
        mRequestInterceptor.request( activity, "/weitang/shop/order/statistics/count", NetUtility.getJSONGetMap(), this, R.id.request_7, false );
    }

    public void onEvent(EventTypeOrderStatisticsCount event) {
        // Waits 200 ms before asking for the order counts again. new Handler() binds to the looper
        // of the thread that delivers the event.
        new Handler().postDelayed( new Runnable() {
            @Override
            public void run() {
                getOrderStatisticsCount();
            }
        }, 200 );
    }

    public void onEvent(EventOrderCountUpdate eventOrderCountUpdate) {
        setOrderCount( eventOrderCountUpdate.getEventOrderCountUpdate() );
    }

    /**
     * Takes either a request_7 reply or the payload of an EventOrderCountUpdate; both must contain
     * a domain object. Each badge is hidden when its count is 0 and shown with the number
     * otherwise; for example, nonPaymentCount 2 shows "2" on the to-pay badge.
     */
    private void setOrderCount(JSONObject result) {
        int nonPaymentCount = result.optJSONObject( "domain" ).optInt( "nonPaymentCount" );
        int shippedCount = result.optJSONObject( "domain" ).optInt( "shippedCount" );
        int completedCount = result.optJSONObject( "domain" ).optInt( "completedCount" );

        if ( nonPaymentCount != 0 ) {
            mEffectBtnNotPayCount.setVisibility( View.VISIBLE );
            mEffectBtnNotPayCount.setText( CommonUtility.formatString( nonPaymentCount ) );
        } else {
            mEffectBtnNotPayCount.setVisibility( View.GONE );
        }

        if ( shippedCount != 0 ) {
            mEffectBtnNotGoodsCount.setVisibility( View.VISIBLE );
            mEffectBtnNotGoodsCount.setText( CommonUtility.formatString( shippedCount ) );
        } else {
            mEffectBtnNotGoodsCount.setVisibility( View.GONE );
        }

        if ( completedCount != 0 ) {
            mEffectBtnCompletedCount.setVisibility( View.VISIBLE );
            mEffectBtnCompletedCount.setText( CommonUtility.formatString( completedCount ) );
        } else {
            mEffectBtnCompletedCount.setVisibility( View.GONE );
        }

    }

    public void onEventMainThread(EventTypeUnReadCount event) {
        // A non-zero minusReadCount is passed to the service with mode 1 so the unread count is
        // adjusted by that amount. A value of 0 falls back to a full refresh.
        if ( event.minusReadCount != 0 ) {
            InfoCenterIntentService.startInfoCenterService( activity, 1, event.minusReadCount );
        } else {
            refreshInfoCenterCount();
        }
    }

    public void onEventMainThread(EventTypePushRefresh event) {
        String simpleName = event.classType;
        // Acts only on pushes aimed at a class whose simple name matches this instance's runtime
        // class name.
        if ( getClass().getSimpleName().equals( simpleName ) ) {
            refreshInfoCenterCount();
        }
    }

    public void onEventMainThread(EventTypeKeFu event) {
        refreshInfoCenterCount();
    }

    public void refreshInfoCenterCount() {

        // Does nothing until the info-centre view is bound. When logged in it reloads the counts
        // through the service; when logged out it clears the unread marks.
        if ( mInfoCenterView != null ) {
            if ( mUserUtility.isLogin() ) {
                InfoCenterIntentService.startInfoCenterService( activity );
            } else {
                mInfoCenterView.clearUnread();
            }
        }
    }

    /**
     * Applies the unread counts and red-dot state carried by the event to the info-centre view.
     */
    public void onEventMainThread(EventTypeInfoCenter event) {
        if ( this.mInfoCenterView != null ) {
            this.mInfoCenterView.setUnRedCountAndRedPoint( event.getInfoCenterUnReadEntity() );
        }
    }

    public void onEventMainThread(EventTypeUpdateScore event) {
        getIntegralTotal();
    }

    public void onEventMainThread(SNSOperateEvent event) {
        // Only deleting or publishing a post changes the post count; other SNS operations are
        // ignored.
        if ( event.isSNSDelete() || event.isSNSPublish() ) {
            getDynamicCount();
        }
    }

}
