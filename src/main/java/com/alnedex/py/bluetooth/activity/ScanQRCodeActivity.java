/*
 * Binds one of three kinds of item, a box, a glucose meter or a service card, from a camera scan
 * or from a typed code, on top of CaptureActivity. The mType extra chooses the labels and the
 * validation for typed codes; scanned codes are classified by their own shape, not by mType. Each
 * bind method posts a JSON map to a server path with its own request tag, and onSuccess uses that
 * tag to pick the toast, EventBus events and follow-up screen before finishing. A delivered
 * EventBindBoxData opens a meter chooser when meter data was supplied, then finishes.
 */
package com.alnedex.py.bluetooth.activity;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alnedex.common.event.EventTypeRequest;
import com.alnedex.common.manager.net.NetUtility;
import com.alnedex.common.utility.CommonUtility;
import com.alnedex.common.widget.CleanableEditText;
import com.alnedex.common.widget.DialogExt;
import com.alnedex.common.widget.effect.button.EffectColorButton;
import com.alnedex.pd.db.entity.GlucoseMeter;
import com.alnedex.py.R;
import com.alnedex.py.application.PYApplication;
import com.alnedex.py.bluetooth.event.EventBindBoxData;
import com.alnedex.py.bluetooth.event.EventBindBoxStatus;
import com.alnedex.py.bluetooth.event.EventServiceCardAmount;
import com.alnedex.py.bluetooth.event.EventServiceCardStatus;
import com.alnedex.py.bluetooth.event.EventThreeGlucoseStatus;
import com.alnedex.report.ActionInfo;
import com.alnedex.zxing_library.CaptureActivity;

import de.greenrobot.event.EventBus;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.ViewById;

/**
 * 扫Service卡二维码
 */
@EActivity
public class ScanQRCodeActivity extends CaptureActivity {

    @ViewById
    View mViewLine;
    @ViewById
    TextView mTextTips;
    @ViewById
    TextView mTextTipsOne;
    @ViewById
    TextView mTextSn;
    @ViewById
    EffectColorButton mEffectBind;
    @ViewById
    CleanableEditText mEditCode;
    /**
     * One shared report object whose action_code and param1 are overwritten before each report, so
     * fields that are not reset keep their last values.
     */
    ActionInfo mActionInfo = new ActionInfo("10007", "1001");    
    /**
     * Values for the mType extra, which selects the manual-entry rules in onClick.
     */
    public static final int TYPE_CONFIDANT_BOX = 1;//蜜友盒子
    public static final int TYPE_GLUCOSE_METER = 2;// 三诺血糖仪
    public static final int TYPE_SERVICE_CARD = 3;//Service卡
    @Extra int mType;
    /**
     * Meter list forwarded to the chooser screen after a box event.
     */
    @Extra ArrayList<GlucoseMeter> mListData;
    @ViewById LinearLayout mLinearTipsOne;

    @AfterViews
    void afterViews() {
        mEffectBind.setOnClickListener(this);
        initActionBar();
        // Service-card mode changes the right nav label, tips and button text, shows the extra
        // tips row and hides the serial number text.
        if (mType == TYPE_SERVICE_CARD) {
            mActionBar.setTextNavRight("我的服务卡");
            mTextTips.setText("扫不出来？输入服务卡上面的激活码");
            mEffectBind.setText("激活");
            mLinearTipsOne.setVisibility(View.VISIBLE);
            mTextSn.setVisibility(View.GONE);
        } else {
            mLinearTipsOne.setVisibility(View.GONE);
        }
        mActionBar.setNavTitle("扫一扫");
        // The scan line slides 180dp down and back, 3 seconds each way, repeating forever.
        float endY = CommonUtility.UIUtility.dip2px(activity, 180);
        TranslateAnimation mTranslateAnim1 = new TranslateAnimation(0, 0, 0, endY);
        mTranslateAnim1.setDuration(3000);
        mTranslateAnim1.setRepeatCount(Animation.INFINITE);
        mTranslateAnim1.setRepeatMode(Animation.REVERSE);
        mViewLine.setAnimation(mTranslateAnim1);
        mTranslateAnim1.start();
    }

    @Override
    public void onClick(View v) {
        // The base handler runs first for every click, before the branches below.
        super.onClick(v);
        int id = v.getId();
        if (id == R.id.mEffectBind) {
            //激活
            String num = CommonUtility.UIUtility.getText(mEditCode);
            // Typed box serials must start with "126" and be exactly 11 characters; meter serials
            // only need the "P1" prefix; card codes only need a length of 13.
            if (mType == TYPE_CONFIDANT_BOX) {
                if (!CommonUtility.Utility.isNull(num)) {
                    if (num.startsWith("126") && num.length() == 11) {
                        bindConfidant(num);//蜜友盒子有效的物理ID
                    } else {
                        CommonUtility.UIUtility.toast(activity, "您输入的序列号有误，请核对后重新输入");
                    }
                } else {
                    CommonUtility.UIUtility.toast(activity, "请输入有效的序列号");
                }
            } else if (mType == TYPE_GLUCOSE_METER) {
                if (!CommonUtility.Utility.isNull(num)) {
                    if (num.startsWith("P1")) {
                        bindThreeGlucoseMeter(num);// 三诺血糖仪有效的物理ID
                    } else {
                        CommonUtility.UIUtility.toast(activity, "您输入的序列号有误，请核对后重新输入");
                    }
                } else {
                    CommonUtility.UIUtility.toast(activity, "请输入有效的序列号");
                }
            } else if (mType == TYPE_SERVICE_CARD) {
                if (!CommonUtility.Utility.isNull(num)) {
                    if (num.length() == 13) {
                        bindServiceCard(num);
                        // Reports action 133 with param1 "2" as soon as the request is sent; a
                        // successful bind later reports 133 with "1".
                        mActionInfo.action_code = 133;
                        mActionInfo.param1 = "2";
                        PYApplication.mReport.saveOnClick(activity,mActionInfo);
                    } else {
                        CommonUtility.UIUtility.toast(activity, "您输入的激活码有误，请核对后重新输入");
                    }
                } else {
                    CommonUtility.UIUtility.toast(activity, "请输入有效的激活码");
                }
            }
        } else if (id == R.id.ll_nav_right) {
            //我的服务卡
            mActionInfo.action_code = 132;
            // Clears param1 so a "1" or "2" from an earlier card report is not sent with action
            // 132.
            mActionInfo.param1 = null;
            PYApplication.mReport.saveOnClick(activity,mActionInfo);
            ExchangeServiceCardActivity_.intent(activity).start();
        }
    }

    // 绑定蜜友盒子
    private void bindConfidant(String sn) {
        HashMap<String, Object> maps = NetUtility.getJSONPostMap();
        maps.put("sn", sn);
        // Tag request_1 routes the reply to the box branch of onSuccess; request_2 and request_3
        // do the same for meters and cards.
        mRequestInterceptor.request(activity, "/weitang/miyoubox/bind_miyou_box", maps, activity, R.id.request_1);
    }

    // 绑定三诺血糖仪
    private void bindThreeGlucoseMeter(String sn) {
        HashMap<String, Object> maps = NetUtility.getJSONPostMap();
        maps.put("sn", sn);
        mRequestInterceptor.request(activity, "/weitang/snow_meter/patients/bind_snow_meter", maps, activity, R.id.request_2);
    }

    // 绑定Service卡
    private void bindServiceCard(String serviceCardCode) {
        HashMap<String, Object> map = NetUtility.getJSONPostMap();
        map.put("serviceCardCode", serviceCardCode);
        mRequestInterceptor.request(activity, "/weitang/serviceCard/patient/bindServiceCard", map, activity, R.id.request_3);
    }

    /**
     * Every successful reply finishes the activity, including tags not handled below.
     */
    @Override
    public void onSuccess(EventTypeRequest event) {
        super.onSuccess(event);
        int type = event.getTag();
        if (type == R.id.request_1) {
            CommonUtility.UIUtility.toast(activity, "绑定成功");
            // These events let other screens pick up the new binding state.
            EventBus.getDefault().post(new EventBindBoxStatus());
        } else if (type == R.id.request_2) {
            CommonUtility.UIUtility.toast(activity, "绑定成功");
            EventBus.getDefault().post(new EventThreeGlucoseStatus(true));
        } else if (type == R.id.request_3) {
            mActionInfo.action_code = 133;
            mActionInfo.param1 = "1";
            PYApplication.mReport.saveOnClick(activity,mActionInfo);
            CommonUtility.UIUtility.toast(activity, "绑定成功");
            EventBus.getDefault().post(new EventServiceCardStatus());
            EventBus.getDefault().post(new EventServiceCardAmount());
            // A bound card opens the card exchange screen before this screen finishes.
            ExchangeServiceCardActivity_.intent(activity).start();
        }
        activity.finish();
    }


    /**
     * Finishes whether or not the chooser opens; the chooser needs mListData to pass the isNull
     * check.
     */
    public void onEvent(EventBindBoxData event) {
        if (!CommonUtility.Utility.isNull(mListData)) {
            ChooseGlucoseMeterActivity_.intent(activity).mConfidantStatus(event.getConfidantBoxStatus()).mListData(mListData).start();
        }
        activity.finish();
    }

    @Override
    public void onResultCode(String codeString) {
        CommonUtility.DebugLog.log("codeString" + codeString);

        String decodeString;
        try {
            // Box and meter checks test the raw string, while the card check searches the
            // URL-decoded form; a malformed % escape makes decode throw and reaches the catch
            // below.
            String codeUrl = URLDecoder.decode(codeString, "utf-8");
            if (!CommonUtility.Utility.isNull(codeString)) {
                if (codeString.startsWith("126") && codeString.length() == 11) {
                    bindConfidant(codeString);//蜜友盒子有效的物理ID
                } else if (codeString.startsWith("P1")) {
                    bindThreeGlucoseMeter(codeString);// 三诺血糖仪有效的物理ID
                } else if (codeUrl.contains("code=")) {
                    // The code is taken as everything after "code=": a decoded "...?code="
                    // followed by 13 characters is bound; any other length is ignored, with no
                    // dialog and no preview restart.
                    int temp = "code=".length();
                    int index = codeUrl.indexOf("code=") + temp;
                    decodeString = codeUrl.substring(index);
                    CommonUtility.DebugLog.log("code>>>" + decodeString);
                    if (decodeString.length() == 13) {
                        //请求接口激活
                        bindServiceCard(decodeString);
                    }
                } else {
                    // For unrecognized content, both dialog buttons dismiss it and restart preview
                    // and decoding so scanning can continue.
                    final DialogExt dialog = CommonUtility.DialogUtility.confirm(activity, codeString + "opps,不是我们认识的设备");
                    dialog.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                            if (!CommonUtility.Utility.isNull(handler)) {
                                handler.restartPreviewAndDecode();
                            }
                        }
                    }, new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                            if (!CommonUtility.Utility.isNull(handler)) {
                                handler.restartPreviewAndDecode();
                            }
                        }
                    });
                }
            }
        } catch (Exception e) {
            // Any failure shows a toast and restarts decoding when the handler passes the isNull
            // check.
            CommonUtility.DebugLog.log("onResultCode " + e);
            CommonUtility.UIUtility.toast(activity, "opps,不是我们认识的设备");
            if (!CommonUtility.Utility.isNull(handler)) {
                handler.restartPreviewAndDecode();
            }
        }
    }
}
