/*
 * Turns in-app links that carry the custom scheme prefix into screen launches, with the parent
 * WebUtility given first refusal on each link. go2SpecPage strips the prefix and splits the
 * remaining path on slashes. It then picks a destination by the first segment and reads any later
 * segments as ids, codes or encoded JSON. Screens that need a signed-in user go through
 * checkLogin, which sends signed-out users to the login screen instead. A few branches call the
 * server and navigate only from the success callback, so the method has already returned true
 * before that screen appears.
 */
package com.evdetec.patient.utility;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;

import com.evdetec.patient.MainActivity_;
import com.evdetec.patient.access.LoginActivity_;
import com.evdetec.patient.access.register.activity.UserInfoCompleteActivity_;
import com.evdetec.patient.activities.pedometer.activity.LuckyPedometerActivity_;
import com.evdetec.patient.application.WApplication;
import com.evdetec.patient.chat.activity.KeFuActivity_;
import com.evdetec.patient.doctor.activity.ServiceDetailActivity_;
import com.evdetec.patient.donuts.activity.DonutsCategoryActivity_;
import com.evdetec.patient.infocenter.activity.InfoCenterActivity_;
import com.evdetec.patient.integral.activity.IntegralExchangeSingleActivity_;
import com.evdetec.patient.integral.entity.Integral;
import com.evdetec.patient.knowledge.activity.KnowledgeBookActivity_;
import com.evdetec.patient.mall.activity.MallActivityActivity_;
import com.evdetec.patient.mall.activity.MallDetailActivity_;
import com.evdetec.patient.medtronic.activity.MedtronicMainActivity_;
import com.evdetec.patient.medtronic.activity.NewGoodsActivity_;
import com.evdetec.patient.medtronic.activity.PumpServiceDetailActivity_;
import com.evdetec.patient.order.activity.GoodsAndServicePayActivity_;
import com.evdetec.patient.order.activity.SureOrderActivity_;
import com.evdetec.patient.personal.activity.MyServiceActivity_;
import com.evdetec.patient.plan.activity.PlanBasicDataActivity_;
import com.evdetec.patient.sugargoal.activity.SugarGoalDoctorEvaluationResultActivity_;
import com.alnedex.common.handler.RequestHandler;
import com.alnedex.common.handler.callback.HandlerCallback;
import com.alnedex.common.manager.net.NetUtility;
import com.alnedex.common.net.ApiProcess_;
import com.alnedex.common.net.OnApiCallBackListener;
import com.alnedex.common.net.ServiceManager;
import com.alnedex.common.task.net.RequestInterceptor_;
import com.alnedex.common.utility.CommonUtility;
import com.alnedex.pd.activity.WebViewHelpActivity;
import com.alnedex.pd.activity.WebViewHelpActivity_;
import com.alnedex.pd.api.IChatService;
import com.alnedex.pd.chat.entity.ChatThreadEntity;
import com.alnedex.pd.doctor.BaseDoctorHomeActivity_;
import com.alnedex.pd.entity.Doctor;
import com.alnedex.pd.entity.KnowledgeType;
import com.alnedex.pd.food.activity.FoodSearchActivity_;
import com.alnedex.pd.mall.MallGoods;
import com.alnedex.pd.mall.MallMessage;
import com.alnedex.pd.patient.activity.DrugPlanActivity_;
import com.alnedex.pd.patient.activity.MyControlBloodGoalActivity_;
import com.alnedex.pd.patient.activity.MyMonitoringPlanActivity_;
import com.alnedex.pd.patient.activity.SportPlanActivity_;
import com.alnedex.pd.pay.activity.MyCouponActivity_;
import com.alnedex.pd.record.content.food.FoodContent;
import com.alnedex.pd.sns.activity.NewTrendsActivity_;
import com.alnedex.pd.social.activity.SocialRecommendActivity_;
import com.alnedex.pd.user.utility.UserUtility_;
import com.alnedex.pd.utility.IntentUtility;
import com.alnedex.pd.utility.WebUtility;
import com.alnedex.py.analysis.activity.ComparativeAnalysisActivity_;
import com.alnedex.py.bluetooth.activity.BluetoothDeviceActivity_;
import com.alnedex.py.bluetooth.activity.ConfidantBoxActivity_;
import com.alnedex.py.bluetooth.activity.ThreeGlucoseMeterActivity_;
import com.alnedex.py.bluetooth.entity.ThreeGlucoseMeter;
import com.alnedex.py.chat.activity.XiaoBangActivity_;
import com.alnedex.py.doctor.activity.ChinaGoodDoctorActivity_;
import com.alnedex.py.personal.activity.ChangeMobileActivity_;
import com.alnedex.py.record.bloodsugar.activity.BloodSugarChartMainActivity_;
import com.alnedex.py.record.bloodsugar.activity.RcdBloodSugarActivity_;
import com.alnedex.py.record.drug.activity.RcdDrugUseAndInsulinActivity_;
import com.alnedex.py.record.more.check.activity.RcdCheckActivity_;
import com.alnedex.py.record.more.check.activity.RcdHBAActivity_;
import com.alnedex.py.risk.activity.RiskAssessmentActivity_;
import com.alnedex.py.risk.activity.RiskComplicationActivity_;
import com.alnedex.py.web.WebOperateActivity;

import java.net.URLDecoder;
import java.util.HashMap;

import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.json.JSONObject;

/**
 * Adds this app's own route names on top of the routes that WebUtility already resolves, and keeps
 * WebUtility's signature so callers can use either class.
 */
public class PatientUtility extends WebUtility {
    /**
     * Returns true once a link with the prefix and at least one path segment has been taken, even
     * when that branch ends up opening nothing. Returns false when the url is empty, lacks the
     * prefix, or splits into no segments after the parent declines it. back2Home and pushMessage
     * pass through to startActivity unchanged, except in the main-tab and login launches, which
     * always pass false for back2Home.
     */
    @Override
    public boolean go2SpecPage(final Context context, String url, Bundle bundle, boolean back2Home, boolean pushMessage) {
        // TextUtils.isEmpty covers both null and "", so a null url falls straight to the final
        // return false without a NullPointerException.
        if (!TextUtils.isEmpty(url) && url.startsWith("alnedex://")) {
            url = url.replace("alnedex://", "");
            // The parent sees the path without the prefix. If it handles the link, none of the
            // route names below are checked.
            if (super.go2SpecPage(context, url, bundle, back2Home, pushMessage)) {
                return true;
            }
            // For example, "shop_confirm_order/12/3" gives ["shop_confirm_order","12","3"].
            // String.split drops trailing empty strings, so "goods/" gives a single element and
            // the goods branch then sees no id.
            String[] data = url.split("/");
            // Sign-in state is read once here and used by every checkLogin call and by smart
            // device code 2 below.
            boolean isLogin = UserUtility_.getInstance_(context).isLogin();
            // An empty path still splits into one empty segment and reaches the unknown-route
            // fallback. Only a path made of slashes alone, such as "/", gives a zero-length array
            // and reaches return false.
            if (data.length > 0) {
                String firstItem = data[0].trim();
                // The main tab routes open MainActivity_ at a fixed tab index: index 0, social 1,
                // recordhome 2, shop 3 and meindex 4. They pass false for back2Home because they
                // already land on the home screen.
                if (TextUtils.equals("index", firstItem)) {
                    startActivity(MainActivity_.intent(context).mIndexID(0), false, pushMessage);
                } else if (firstItem.equals("social")) {
                    startActivity(MainActivity_.intent(context).mIndexID(1), false, pushMessage);
                } else if (TextUtils.equals("recordhome", firstItem)) {
                    startActivity(MainActivity_.intent(context).mIndexID(2), false, pushMessage);
                } else if (TextUtils.equals("meindex", firstItem)) {
                    startActivity(MainActivity_.intent(context).mIndexID(4), false, pushMessage);
                } else if (TextUtils.equals("shop", firstItem)) {
                    startActivity(MainActivity_.intent(context).mIndexID(3), false, pushMessage);
                } else if (firstItem.equals("services")) {
                    // checkLogin launches the page only when signed in. Otherwise it opens the
                    // login screen and does not remember the requested page.
                    checkLogin(context, isLogin, InfoCenterActivity_.intent(context), back2Home, pushMessage);
                } else if (firstItem.equals("activities")) {
                    // Only exactly two segments are acted on. An unknown second segment, or any
                    // other segment count, opens nothing but still returns true.
                    if (data.length == 2) {
                        String entryType = data[1];
                        if (TextUtils.equals("xiaoxiaogames", entryType)) {
                            WebOperateActivity.go2Page(context, "笑笑挑食记", "http://www.healthapp.example/webapp/patient/index.php#game/ga_home", back2Home, pushMessage);
                        } else if (TextUtils.equals("restaurant", entryType)) {
                            WebViewHelpActivity.go2Page(context, "糖友餐厅", "http://www.healthapp.example/webapp/base/index.php#dininghall/index_new", back2Home, pushMessage);
                        }
                    }
                } else if (TextUtils.equals("doctors", firstItem)) {
                    //doctors/homepage/{userId}
                    if (data.length == 3 && data[1].equals("homepage")) {
                        // A non-numeric id makes Long.parseLong throw, and the empty catch drops
                        // the link without any trace in the log.
                        try {
                            Doctor doctor = new Doctor();
                            doctor.userId = Long.parseLong(data[2]);
                            startActivity(BaseDoctorHomeActivity_.intent(context).mDoctorId(doctor.getUserId()), back2Home, pushMessage);
                        } catch (Exception e) {
                        }
                    }
                } else if (TextUtils.equals("xtbxk", firstItem)) {
                    // These service routes all open ServiceDetailActivity_ with a fixed title. All
                    // but xtbxk also set a fixed service type number, so the title alone does not
                    // tell twzxdoctor and twzxnutritionist apart.
                    startActivity(ServiceDetailActivity_.intent(context).mTitle("血糖必修课"), back2Home, pushMessage);
                } else if (TextUtils.equals("xxbx", firstItem)) {
                    startActivity(ServiceDetailActivity_.intent(context).mTitle("孝心必选").mServiceType(26), back2Home, pushMessage);
                } else if (TextUtils.equals("shyys", firstItem)) {
                    startActivity(ServiceDetailActivity_.intent(context).mTitle("随身营养师").mServiceType(27), back2Home, pushMessage);
                } else if (TextUtils.equals("twzxdoctor", firstItem)) {
                    startActivity(ServiceDetailActivity_.intent(context).mTitle("图文咨询").mServiceType(22), back2Home, pushMessage);
                } else if (TextUtils.equals("twzxnutritionist", firstItem)) {
                    startActivity(ServiceDetailActivity_.intent(context).mTitle("图文咨询").mServiceType(28), back2Home, pushMessage);
                } else if (TextUtils.equals("yssrgj30days", firstItem)) {
                    startActivity(ServiceDetailActivity_.intent(context).mTitle("私人管家").mServiceType(24), back2Home, pushMessage);
                } else if (firstItem.equals("goods")) {
                    // A missing second segment leaves goodsId null, and the isNull check then
                    // skips the launch.
                    String goodsId = data.length > 1 ? data[1] : null;
                    if (!CommonUtility.Utility.isNull(goodsId)) {
                        startActivity(MallDetailActivity_.intent(context).mMallGoods(MallGoods.getMallGoodsById(goodsId)), back2Home, pushMessage);
                    }
                } else if (firstItem.equals("goodssubject")) {
                    String subjectId = data.length > 1 ? data[1] : null;
                    if (!CommonUtility.Utility.isNull(subjectId)) {
                        startActivity(MallActivityActivity_.intent(context).mSubjectId(subjectId), back2Home, pushMessage);
                    }
                } else if (TextUtils.equals("shop_confirm_order", firstItem)) {
                    // Three segments give a goods id and a specification id, and two give only the
                    // goods id. Any other count opens nothing. A non-numeric id is logged and
                    // opens nothing.
                    try {
                        if (data.length == 3) {
                            startActivity(SureOrderActivity_.intent(context).mGoodId(Integer.parseInt(data[1])).mSpecificationsId(Integer.parseInt(data[2])), back2Home, pushMessage);
                        } else if (data.length == 2) {
                            startActivity(SureOrderActivity_.intent(context).mGoodId(Integer.parseInt(data[1])), back2Home, pushMessage);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else if (firstItem.equals("shijia")) {
                    checkLogin(context, isLogin, PumpServiceDetailActivity_.intent(context), back2Home, pushMessage);
                } else if (firstItem.equals("medtronic")) {
                    checkLogin(context, isLogin, MedtronicMainActivity_.intent(context), back2Home, pushMessage);
                } else if (TextUtils.equals("medtronicgoods", firstItem)) {
                    startActivity(NewGoodsActivity_.intent(context), back2Home, pushMessage);
                } else if (firstItem.equals("smartdevicemeasure")) {
                    // The second segment is a numeric code. 1 is the BLE device list, 2 the bound
                    // meter, 3 ConfidantBox and 4 the pedometer. Other codes open nothing. With
                    // no second segment, the blood sugar record page opens at index 1.
                    if (data.length > 1) {
                        String entryType = data[1];
                        // If the code does not parse, entry stays 0. The switch then takes the
                        // default branch and nothing opens.
                        int entry = 0;
                        try {
                            entry = Integer.parseInt(entryType);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        switch (entry) {
                            case 1:
                                // The device list opens only when the package manager reports
                                // Bluetooth LE support. Otherwise a tip dialog explains the phone
                                // cannot use smart measuring.
                                if (context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
                                    startActivity(BluetoothDeviceActivity_.intent(context), back2Home, pushMessage);
                                } else {
                                    CommonUtility.DialogUtility.tip(context, "哎呀，您的手机用不了智能测量~手机系统版本4.3以上，且支持蓝牙4.0。");
                                }
                                break;
                            case 2:
                                if (isLogin) {
                                    // Code 2 makes a GET request for the user's bind status before
                                    // choosing a screen. The outer method has already returned
                                    // true by the time the response arrives.
                                    HashMap<String, Object> params = NetUtility.getJSONGetMap();
                                    RequestInterceptor_.getInstance_(context).requestByHandler("/weitang/snow_meter/patients/fetch_bind_status", params, true, new RequestHandler(context, new HandlerCallback() {
                                        @Override
                                        public void onSuccess(Object object) {
                                            // The callback assumes the success payload is a
                                            // JSONObject. The cast would throw for any other type.
                                            JSONObject jsonObject = (JSONObject) object;
                                            if (!CommonUtility.Utility.isNull(jsonObject)) {
                                                JSONObject ext = jsonObject.optJSONObject("extendedProperties");
                                                // A missing extendedProperties object or snowGoodsId
                                                // key both give 0, and the check below then opens
                                                // nothing.
                                                int mGoodsId = ext == null ? 0 : ext.optInt("snowGoodsId");
                                                ThreeGlucoseMeter mThreeGlucoseMeter = null;
                                                // domain is optional. When it is absent the meter
                                                // screen opens with a null meter and only the goods
                                                // id set.
                                                if (jsonObject.has("domain")) {
                                                    mThreeGlucoseMeter = CommonUtility.JSONObjectUtility.convertJSONObject2Obj(jsonObject.optJSONObject("domain"), ThreeGlucoseMeter.class);
                                                }
                                                // Only a nonzero goods id opens the meter screen. A
                                                // response without one ends the route silently.
                                                if (mGoodsId != 0) {
                                                    startActivity(ThreeGlucoseMeterActivity_.intent(context).mGoodsId(mGoodsId).mThreeGlucoseMeter(mThreeGlucoseMeter), back2Home, pushMessage);
                                                }
                                            }
                                        }
                                    }));
                                } else {
                                    // Signed-out users are sent to login, just as in checkLogin,
                                    // with back2Home forced to false.
                                    startActivity(LoginActivity_.intent(context), false, pushMessage);
                                }
                                break;
                            case 3:
                                startActivity(ConfidantBoxActivity_.intent(context), back2Home, pushMessage);
                                break;
                            case 4:
                                startActivity(LuckyPedometerActivity_.intent(context), back2Home, pushMessage);
                                break;
                            default:
                                break;
                        }
                    } else {
                        startActivity(RcdBloodSugarActivity_.intent(context).mIndex(1), back2Home, pushMessage);
                    }
                } else if ("everyoneask".equals(firstItem)) {
                    // The second segment is used as the knowledge type id without parsing, so any
                    // text is accepted. Other segment counts open nothing.
                    if (data.length == 2) {
                        KnowledgeType knowledgeType = new KnowledgeType();
                        knowledgeType.id = data[1];
                        startActivity(DonutsCategoryActivity_.intent(context).mData(knowledgeType).mTitle("大家都在问"), back2Home, pushMessage);
                    }
                } else if ("doctorlist".equals(firstItem)) {
                    // Both list routes share one activity and differ only by mType, 1 for
                    // doctorlist and 2 for nutritionistlist.
                    startActivity(ChinaGoodDoctorActivity_.intent(context).mType(1), back2Home, pushMessage);
                } else if ("nutritionistlist".equals(firstItem)) {
                    startActivity(ChinaGoodDoctorActivity_.intent(context).mType(2), back2Home, pushMessage);
                } else if (TextUtils.equals("myservice", firstItem)) {
                    startActivity(MyServiceActivity_.intent(context), back2Home, pushMessage);
                } else if (TextUtils.equals("goodstype", firstItem)) {
                    // Only two segments open the shop tab with a goods category. A non-numeric
                    // category is logged and opens nothing. Other counts fall through to the
                    // common return true below.
                    if (data.length == 2) {
                        try {
                            startActivity(MainActivity_.intent(context).mIndexID(3).mGoodCartId(Integer.parseInt(data[1])), false, pushMessage);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // This early return has the same result as the final return true, so both
                        // paths through this branch report the link as handled.
                        return true;
                    }
                } else if (TextUtils.equals("mycoupon", firstItem)) {
                    startActivity(MyCouponActivity_.intent(context), back2Home, pushMessage);
                } else if (TextUtils.equals("socialfindingfriend", firstItem)) {
                    startActivity(SocialRecommendActivity_.intent(context), back2Home, pushMessage);
                } else if (TextUtils.equals("luckywalking", firstItem)) {
                    startActivity(LuckyPedometerActivity_.intent(context), back2Home, pushMessage);
                } else if (TextUtils.equals("combinemobile", firstItem)) {
                    startActivity(ChangeMobileActivity_.intent(context), back2Home, pushMessage);
                } else if (TextUtils.equals("completeinfo", firstItem)) {
                    startActivity(UserInfoCompleteActivity_.intent(context), back2Home, pushMessage);
                } else if (TextUtils.equals("firstbloodglucose", firstItem)) {
                    startActivity(RcdBloodSugarActivity_.intent(context), back2Home, pushMessage);
                } else if (TextUtils.equals("firstpost", firstItem)) {
                    startActivity(NewTrendsActivity_.intent(context), back2Home, pushMessage);
                } else if (TextUtils.equals("firstshare", firstItem)) {
                    startActivity(KnowledgeBookActivity_.intent(context), back2Home, pushMessage);
                } else if (TextUtils.equals("foodrecord", firstItem)) {
                    // The food search opens at a measure point taken from FoodContent's current
                    // record situation, so the same link can open at different points.
                    startActivity(FoodSearchActivity_.intent(context).mMeasurePoint(FoodContent.getFoodCommonType(FoodContent.getRcdFoodSituation())), back2Home, pushMessage);
                } else if (TextUtils.equals("bloodglucoserecord", firstItem)) {
                    startActivity(RcdBloodSugarActivity_.intent(context), back2Home, pushMessage);
                } else if (TextUtils.equals("intelligentrecord", firstItem)) {
                    // intelligentrecord opens the blood sugar record page at index 1, the same
                    // screen that smartdevicemeasure opens when it has no code segment.
                    startActivity(RcdBloodSugarActivity_.intent(context).mIndex(1), back2Home, pushMessage);
                } else if (TextUtils.equals("logfile", firstItem)) {
                    startActivity(BloodSugarChartMainActivity_.intent(context).mIndex(1), back2Home, pushMessage);
                } else if (TextUtils.equals("dynamicchart", firstItem)) {
                    // dynamicchart differs from logfile only by also selecting log fragment 1
                    // inside the chart screen.
                    startActivity(BloodSugarChartMainActivity_.intent(context).mIndex(1).mLogFragmentId(1), back2Home, pushMessage);
                } else if (TextUtils.equals("dataanalysis", firstItem)) {
                    startActivity(ComparativeAnalysisActivity_.intent(context).mIndex(1), back2Home, pushMessage);
                } else if (TextUtils.equals("recordmedication", firstItem)) {
                    startActivity(RcdDrugUseAndInsulinActivity_.intent(context), back2Home, pushMessage);
                } else if (TextUtils.equals("recordCheck", firstItem)) {
                    startActivity(RcdCheckActivity_.intent(context), back2Home, pushMessage);
                } else if (TextUtils.equals("recordHba", firstItem)) {
                    startActivity(RcdHBAActivity_.intent(context), back2Home, pushMessage);
                } else if (TextUtils.equals("articleshare", firstItem)) {
                    startActivity(KnowledgeBookActivity_.intent(context), back2Home, pushMessage);
                } else if (TextUtils.equals("dailysign", firstItem)) {
                    if (data.length == 2) {
                        Integral integral = new Integral();
                        // The type is fixed at 3 for this route, and only the id comes from the
                        // link. Parsing happens before the launch, so a bad id is logged and opens
                        // nothing.
                        integral.type = 3;
                        try {
                            integral.id = Integer.parseInt(data[1]);
                            startActivity(IntegralExchangeSingleActivity_.intent(context).mIntegral(integral), back2Home, pushMessage);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                } else if (TextUtils.equals("easemobcs", firstItem)) {//环信
                    //easemobcs/{type}/{URL-encoded JSON}: 0 = goods, 1 = track message
                    ActivityIntentBuilder intentBuilder;
                    // Only the three-segment form carries a message. Any other count opens the
                    // support chat with no attached message.
                    if (data.length == 3) {
                        // -1 is the value left when the type segment does not parse, and it falls
                        // into the default branch with no message.
                        int type = -1;
                        try {
                            type = Integer.parseInt(data[1]);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // The single-argument URLDecoder.decode uses the platform default charset.
                        // For example, "%7B%7D" decodes to "{}".
                        String json = URLDecoder.decode(data[2]);
                        MallMessage mallMessage = null;
                        switch (type) {
                            case 0:
                                // Type 0 treats the decoded JSON as a whole goods object and wraps
                                // it in a MallMessage.
                                MallGoods good = CommonUtility.JSONObjectUtility.convertJSONObject2Obj(json, MallGoods.class);
                                mallMessage = new MallMessage(good);
                                break;
                            case 1:
                                try {
                                    JSONObject jsonObject = new JSONObject(json);
                                    // Type 1 expects msgtype.track inside the JSON. If msgtype is
                                    // missing, the chained optJSONObject call throws, the catch
                                    // logs it, and mallMessage stays null.
                                    JSONObject trackJSONObject = jsonObject.optJSONObject("msgtype").optJSONObject("track");
                                    if (trackJSONObject != null) {
                                        mallMessage = MallMessage.getEntityFromJSONObject(trackJSONObject);
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                break;
                            default:
                                break;
                        }
                        // When no message could be built, the chat still opens, just without an
                        // attached message, so a malformed payload never blocks the support
                        // screen.
                        if (mallMessage != null) {
                            intentBuilder = KeFuActivity_.intent(context).mMallMessage(mallMessage);
                        } else {
                            intentBuilder = KeFuActivity_.intent(context);
                        }
                    } else {
                        intentBuilder = KeFuActivity_.intent(context);
                    }
                    if (intentBuilder != null) {
                        startActivity(intentBuilder, back2Home, pushMessage);
                    }
                } else if (TextUtils.equals("assessment", firstItem)) {
                    //控糖风险评估
                    startActivity(RiskAssessmentActivity_.intent(context), back2Home, pushMessage);
                } else if (TextUtils.equals("assessment_history", firstItem)) {
                    //历史评估
                    startActivity(ComparativeAnalysisActivity_.intent(context).mIndex(1).mSelectIndex(2), back2Home, pushMessage);
                } else if (TextUtils.equals("assessment_complication", firstItem)) {
                    //并发症风险预测
                    startActivity(RiskComplicationActivity_.intent(context), back2Home, pushMessage);
                } else if (TextUtils.equals("medicationplan", firstItem)) {
                    checkLogin(context, isLogin, DrugPlanActivity_.intent(context), back2Home, pushMessage);
                } else if (TextUtils.equals("fitnessprogram", firstItem)) {
                    checkLogin(context, isLogin, SportPlanActivity_.intent(context), back2Home, pushMessage);
                } else if (TextUtils.equals("controlplan", firstItem)) {
                    checkLogin(context, isLogin, MyMonitoringPlanActivity_.intent(context), back2Home, pushMessage);
                } else if (TextUtils.equals("controltarget", firstItem)) {
                    checkLogin(context, isLogin, MyControlBloodGoalActivity_.intent(context), back2Home, pushMessage);
                } else if (TextUtils.equals("doctorevaluationresult", firstItem)) {
                    if (data.length == 2) {
                        try {
                            checkLogin(context, isLogin, SugarGoalDoctorEvaluationResultActivity_.intent(context).mTargetId(Integer.parseInt(data[1])), back2Home, pushMessage);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                } else if ("credit".equals(firstItem)) {
                    // With no second segment, data[1] throws ArrayIndexOutOfBoundsException, which
                    // the catch logs, and nothing opens. Only a second segment starting with
                    // "history" opens the history page.
                    try {
                        if (data[1].startsWith("history")) {
                            WebViewHelpActivity.go2Page(context, "积分历史记录", "http://www.healthapp.example/m/help/redirect.php?code=credit-record", back2Home, pushMessage);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else if ("creditmall".equals(firstItem)) {//积分商城
                    WebViewHelpActivity.go2Page(context, "积分商城", "http://www.healthapp.example/m/help/redirect.php?code=pointExchange", back2Home, pushMessage);
                } else if (TextUtils.equals("consultation", firstItem)) {//咨询
                    // No sign-in check is made here. The server call looks up the thread of the
                    // last valid service, and the choice of screen waits for its success callback.
                    ApiProcess_.getInstance_(context).execute(context, ServiceManager.createService(context, IChatService.class).getThreadByLastValidService(), new OnApiCallBackListener<JSONObject>() {
                        @Override
                        public void onSuccess(JSONObject jsonObject) {
                            // A domain that converts to a single chat opens that chat. Any other
                            // chat type, or no domain at all, opens the free consultation page.
                            if (jsonObject.optJSONObject("domain") != null) {
                                ChatThreadEntity entity = CommonUtility.JSONObjectUtility.convertJSONObject2Obj(jsonObject.optJSONObject("domain"), ChatThreadEntity.class);
                                if (entity.isSingleChat()) {
                                    IntentUtility.go2ChatActivity(context, entity);
                                } else {
                                    go2FreeConsultation(context);
                                }
                            } else {
                                go2FreeConsultation(context);
                            }
                        }
                    });
                } else if (TextUtils.equals("plan_basic_information", firstItem)) {
                    checkLogin(context, isLogin, PlanBasicDataActivity_.intent(context), back2Home, pushMessage);
                }else if (TextUtils.equals("bengxiaobang",firstItem)){
                    // The request is posted with 99, and the chat then opens on a thread entity
                    // built locally with id 99L. The launch uses start() directly, so back2Home
                    // and pushMessage have no effect on this route.
                    ApiProcess_.getInstance_(context).execute(context, ServiceManager.createService(context, IChatService.class)
                            .postXiaoBang(99), new OnApiCallBackListener<JSONObject>() {
                        @Override
                        public void onSuccess(JSONObject jsonObject) {
                            XiaoBangActivity_.intent(context)
                                    .mChatThreadEntity(ChatThreadEntity.getChatThreadEntity(context, 99L, "泵小帮"))
                                    .start();
                        }
                    });
                }else if (TextUtils.equals("orderPay", firstItem)) {//订单
                    try {
                        // A missing or non-numeric order id segment throws inside the try, is
                        // logged, and opens no payment screen.
                        startActivity(GoodsAndServicePayActivity_.intent(context).mOrderId(Integer.parseInt(data[1])), back2Home, pushMessage);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    // Any first segment not matched above opens a fixed help page in the web view.
                    // An unrecognised route therefore still shows a page and returns true.
                    WebViewHelpActivity.go2Page(context, "健康助手", "http://www.healthapp.example/m/help/upgrade.html", back2Home, pushMessage);
                }
                // Every branch reaches this point, including ones that opened nothing or whose
                // screen opens later from a network callback.
                return true;
            }
        }
        // Reached when the url is empty, lacks the prefix, or splits into zero segments after the
        // parent declined it.
        return false;
    }

    /**
     * Opens the free consultation help page in the web view. It is used as the fallback when the
     * consultation route finds no single chat to open.
     */
    public void go2FreeConsultation(Context context) {
        // The application context must be a WApplication, or this cast throws. A release build
        // gives host "www" and any other build gives "stage".
        String host = ((WApplication) context.getApplicationContext()).isRelease() ? "www" : "stage";
        // For example, host "stage" with code "free-qa" fills the two %s slots in order and gives
        // the stage server's redirect page for that code.
        String url = String.format("http://%s.healthapp.example/m/help/redirect.php?code=%s", host, "free-qa");
        WebViewHelpActivity_.intent(context).mTitle("免费咨询").mUrl(url).start();
    }

    /**
     * Starts intentBuilder only when isLogin is true. The caller passes a sign-in value read
     * earlier, so state changes after that read are not seen here.
     */
    public void checkLogin(Context context, boolean isLogin, ActivityIntentBuilder intentBuilder, boolean back2Home, boolean pushMessage) {
        if (isLogin) {
            startActivity(intentBuilder, back2Home, pushMessage);
        } else {
            // The requested page is dropped rather than queued, so the user has to follow the link
            // again after signing in.
            startActivity(LoginActivity_.intent(context), false, pushMessage);
        }
    }
}
