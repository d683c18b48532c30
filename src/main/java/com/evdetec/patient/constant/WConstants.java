/*
 * Holds the patient app's shared constants: role and database name, task-type and gender codes,
 * preference keys, sync-status strings, and server request paths in the nested URL class. When the
 * class is first loaded, a static initializer fills two lookup tables. It registers two
 * id-to-label dictionaries, one for task prompts and one for order statuses, in the inherited
 * theIDsMap. It also builds openActivityMap, which ties a screen's simple class name to an
 * ActionInfo carrying that screen's page id. stringFromId reads a label from a named dictionary
 * and returns an empty string for unknown ids, while getActionInfo returns a screen's ActionInfo
 * or a default with page id "-1".
 */
package com.evdetec.patient.constant;

import com.evdetec.patient.access.InviteCodeActivity_;
import com.evdetec.patient.access.LoginActivity_;
import com.evdetec.patient.access.ResetPasswordActivity_;
import com.evdetec.patient.access.register.activity.UserInfoCompleteActivity_;
import com.evdetec.patient.chat.activity.ChatActivity_;
import com.evdetec.patient.chat.activity.ChatDoctorHistoryActivity_;
import com.evdetec.patient.doctor.activity.BloodSugarClassListActivity_;
import com.evdetec.patient.doctor.activity.DoctorEvaluateThanksActivity_;
import com.evdetec.patient.integral.activity.MyIntegralActivity_;
import com.evdetec.patient.mall.activity.MallHomePageActivity_;
import com.evdetec.patient.medtronic.activity.MedtronicMainActivity_;
import com.evdetec.patient.medtronic.activity.NewGoodsActivity_;
import com.evdetec.patient.medtronic.activity.PumpServiceDetailActivity_;
import com.evdetec.patient.personal.activity.AboutActivity_;
import com.evdetec.patient.personal.activity.ControlBloodFilesActivity_;
import com.evdetec.patient.personal.activity.DataActivity_;
import com.evdetec.patient.personal.activity.MyNotificationActivity_;
import com.evdetec.patient.personal.activity.MyServiceActivity_;
import com.evdetec.patient.personal.activity.SoftwarSettingActivity_;
import com.alnedex.common.utility.CommonUtility;
import com.alnedex.pd.doctor.BaseDoctorHomeActivity_;
import com.alnedex.pd.patient.activity.DrugPlanActivity_;
import com.alnedex.pd.patient.activity.MonitoringPlanActivity_;
import com.alnedex.pd.patient.activity.MyControlBloodGoalActivity_;
import com.alnedex.pd.pay.activity.MyCouponActivity_;
import com.alnedex.pd.sns.activity.NewTrendsActivity_;
import com.alnedex.pd.sns.activity.SNSDetailActivity_;
import com.alnedex.pd.sns.activity.SNSMineActivity_;
import com.alnedex.pd.sns.activity.SNSTopicListActivity_;
import com.alnedex.pd.social.activity.SocialRecommendActivity_;
import com.alnedex.py.constants.PYConstants;
import com.alnedex.py.doctor.activity.ChinaGoodDoctorActivity_;
import com.alnedex.py.doctor.activity.DoctorSearchActivity_;
import com.alnedex.py.personal.activity.FriendsInformationActivity_;
import com.alnedex.py.personal.activity.MyArticleActivity_;
import com.alnedex.py.personal.activity.MyFriendsActivity_;
import com.alnedex.py.record.bloodsugar.activity.BloodSugarChartMainActivity_;
import com.alnedex.py.record.bloodsugar.activity.RcdBloodSugarActivity_;
import com.alnedex.py.record.drug.activity.RcdDrugUseAndInsulinActivity_;
import com.alnedex.py.record.food.activity.FoodCategoryLibraryActivity_;
import com.alnedex.py.record.food.activity.RcdFoodActivity_;
import com.alnedex.py.record.more.check.activity.RcdCheckActivity_;
import com.alnedex.py.record.more.check.activity.RcdHBAActivity_;
import com.alnedex.py.record.more.hw.activity.RcdHWActivity_;
import com.alnedex.py.record.more.pressure.activity.RcdBloodPressureActivity_;
import com.alnedex.py.record.sport.activity.RcdSportActivity_;
import com.alnedex.py.record.tip.activity.TipRecordBloodSugarActivity_;
import com.alnedex.report.ActionInfo;

import java.util.HashMap;
import java.util.LinkedHashMap;

/**
 * Subclasses PYConstants. theIDsMap is used in the static block and in stringFromId but is not
 * declared here, so it comes from the parent class, and Java initializes the parent class before
 * this class's static block runs.
 */
public class WConstants extends PYConstants {

    /**
     * 记录当前系统的角色类型 Patient:患者角色
     */
    public static final int APP_CURRENT_USER_ROLE = 3;

    /**
     * 数据库名称
     */
    public static final String DB_NAME = "alnedex.db";

    /**
     * 体验金的领取
     */
    public static final int AWARD = 2;

    /**
     * 签到
     */
    public static final int SIGN_IN = 3;

    /**
     * 完善资料
     */
    public static final int PROFILE_COMPLETE = 30;

    /**
     * 手机认证
     */
    public static final int TELEPHONE = 4;

    /**
     * 记录血糖
     */
    public static final int BLOOD = 5;

    /**
     * 第一次记录血糖
     */
    public static final int FIRST_RECORD_BLOOD = 31;

    /**
     * 第一次发布动态
     */
    public static final int FIRST_SNS = 32;

    /**
     * 第一次分享文章
     */
    public static final int FIRST_SHARE_ARTICLE = 33;

    /**
     * 记录食物
     */
    public static final int FOOD = 6;

    /**
     * 第一次运动记录
     */
    public static final int SPORT_FIVE = 7;

    /**
     * Shares the prompt 立即查看步数 with SPORT_FIVE in the task dictionary, so the label alone cannot
     * tell the two task types apart; compare the int codes instead.
     */
    public static final int SPORT_ONE = 8;

    /**
     * 分享
     */
    public static final int SHARD = 9;

    /**
     * 对医生进行评价
     */
    public static final int EVALUATE = 10;

    /**
     * Task-type codes are not contiguous (2 to 10, then 17, 18, 20, then 30 to 33), so code that
     * walks them should use the keys of the task dictionary rather than a numeric range.
     */
    public static final int FRIENDS = 17;

    /**
     * 注册
     */
    public static final int REGISTER = 18;

    /**
     * Maps to the same prompt, 立即记录血糖, as FIRST_RECORD_BLOOD, while BLOOD uses the shorter 立即记血糖.
     */
    public static final int BLUETOOTH = 20;

    /**
     * 登出 token 不对
     */
    public static final int NO_USER_ID = -1001;

    /**
     * Gender codes are 1 and 2; any other value has no named constant here.
     */
    public static final int GENDER_MALE = 1;
    public static final int GENDER_FMALE = 2;

    /**
     * Has no entry in either dictionary, so it only has meaning where code compares against it
     * directly.
     */
    public static final int RESULT_LOGIN = 11101;

    /**
     * Key strings equal their own constant names. Where they are used as stored keys, changing a
     * value orphans anything saved under the old string.
     */
    public final static String SELF_CHECK_URL = "SELF_CHECK_URL";
    public final static String SELF_CHECK_ENABLE = "SELF_CHECK_ENABLE";
    /**
     * Kept apart from PREFKEY_ISFIRST_USE below, so the login first-use state sits under its own
     * key and clearing one leaves the other untouched.
     */
    public static final String PREFKEY_ISFIRST_USE_FOR_LOGIN = "PREFKEY_ISFIRST_USE_FOR_LOGIN";

    /**
     * 第一次使用app存放sharedPreference的key  存的值是boolean类型
     */
    public static final String PREFKEY_ISFIRST_USE = "PREFKEY_ISFIRST_USE";

    /**
     * Only a key; the type and meaning of the stored value are decided by the code that reads and
     * writes it.
     */
    public final static String PREFKEY_IS_SHOW_NEW_FEATURE_MENU = "PREFKEY_IS_SHOW_NEW_FEATURE_MENU";

    /**
     * 全部血糖提示正式服状态：1：不需要同步; 0:删除 ；2：需要同步且是更新或新增
     */
    public static final String DATA_DELETE = "0";
    public static final String DATA_INUSE = "1";
    public static final String DATA_UPDATE_ADD_SYNC = "2";
    /**
     * Equal to DATA_INUSE, so both names test the same stored "1"; there are only three distinct
     * status strings, "0", "1" and "2".
     */
    public static final String DATA_NOT_NEED_SYNC = "1";

    /* 发现-单个未完成的分类  */
    public static final String INTEGRAL_SINGLE_NOT_COMPLETE_TYPE = "INTEGRAL_SINGLE_NOT_COMPLETE_TYPE";

    /**
     * Dictionary name under which the static block registers the order-status labels. Pass it to
     * stringFromId, for example stringFromId(ID_ORDER_STATUS, 2) returns 待收货.
     */
    public static final String ID_ORDER_STATUS = "ID_ORDER_STATUS";

    /**
     * 我的专属干货库中的"反馈提醒"Tip到"血糖列表--记录血糖"flag
     */
    public static final String TIP_2_RECORD_BLOOD_SUGAR = "TIP_2_RECORD_BLOOD_SUGAR_KEY";
    /**
     * Companion key to TIP_2_RECORD_BLOOD_SUGAR. The flag key's value ends in _KEY while this one
     * does not, so refer to the constants rather than rebuilding the strings from their names.
     */
    public static final String TIP_2_RECORD_BLOOD_SUGAR_TIMESTAMP = "TIP_2_RECORD_BLOOD_SUGAR_TIMESTAMP";

    /**
     * Public and reassigned inside the static block: it first holds the task-prompt map and then
     * the order-status map. After class loading it points only at the order-status dictionary, and
     * its keys are Integers boxed from the int codes.
     */
    public static LinkedHashMap<Object, String> id2txt;
    /**
     * Keyed by getSimpleName() of the listed activity classes, so every key ends with an
     * underscore, e.g. "RcdBloodSugarActivity_"; a key without it finds nothing.
     */
    public static HashMap<String, ActionInfo> openActivityMap;

    static {
        // A LinkedHashMap keeps insertion order, so anything iterating this dictionary sees the
        // prompts in the order they are put below.
        id2txt = new LinkedHashMap<Object, String>();
        // Each int code is autoboxed to an Integer key, which matches the boxing stringFromId
        // applies to its int argument; a key of another type such as Long or String would not
        // match.
        id2txt.put(AWARD, "立即获取");
        id2txt.put(SIGN_IN, "立即签到");
        id2txt.put(TELEPHONE, "立即绑定手机号");
        id2txt.put(BLOOD, "立即记血糖");
        id2txt.put(FOOD, "立即记饮食");
        id2txt.put(SPORT_FIVE, "立即查看步数");
        id2txt.put(SPORT_ONE, "立即查看步数");
        id2txt.put(SHARD, "立即查看文章");
        id2txt.put(EVALUATE, "去看看我的医生");
        id2txt.put(FRIENDS, "立即分享");
        id2txt.put(REGISTER, "立即邀请朋友");
        id2txt.put(BLUETOOTH, "立即记录血糖");
        id2txt.put(FIRST_RECORD_BLOOD, "立即记录血糖");
        id2txt.put(FIRST_SHARE_ARTICLE, "立即分享文章");
        id2txt.put(FIRST_SNS, "立即发布动态");
        id2txt.put(PROFILE_COMPLETE, "立即完善资料");
        // The map is registered before id2txt is pointed at a fresh LinkedHashMap below. Creating
        // a new map instead of clearing or reusing this one keeps the task dictionary intact
        // inside theIDsMap.
        theIDsMap.put(INTEGRAL_SINGLE_NOT_COMPLETE_TYPE, id2txt);

        // 订单状态
        id2txt = new LinkedHashMap<Object, String>();
        // Order status codes run from -4 to 3. Both 0 and -4 read 待付款, so the label alone cannot
        // distinguish them.
        id2txt.put(0, "待付款");
        id2txt.put(1, "待发货");
        id2txt.put(2, "待收货");
        id2txt.put(3, "已完成");
        id2txt.put(-1, "已取消");
        id2txt.put(-2, "已过期");
        id2txt.put(-3, "无效订单");
        id2txt.put(-4, "待付款");
        theIDsMap.put(ID_ORDER_STATUS, id2txt);

        // Each entry pairs a screen with its page id. setActionInfo fills in the other two
        // ActionInfo fields with the same fixed values for every screen.
        openActivityMap = new HashMap<>();
        // put replaces any earlier value for the same key, so two classes with the same simple
        // name would leave only the later entry. The simple names registered here are all
        // different.
        openActivityMap.put(RcdBloodSugarActivity_.class.getSimpleName(), setActionInfo("10078"));
        openActivityMap.put(RcdSportActivity_.class.getSimpleName(), setActionInfo("10079"));
        openActivityMap.put(RcdBloodPressureActivity_.class.getSimpleName(), setActionInfo("10080"));
        openActivityMap.put(RcdFoodActivity_.class.getSimpleName(), setActionInfo("10083"));
        openActivityMap.put(RcdDrugUseAndInsulinActivity_.class.getSimpleName(), setActionInfo("10085"));
        openActivityMap.put(RcdHWActivity_.class.getSimpleName(), setActionInfo("10087"));
        openActivityMap.put(RcdCheckActivity_.class.getSimpleName(), setActionInfo("10088"));
        openActivityMap.put(RcdHBAActivity_.class.getSimpleName(), setActionInfo("10089"));
        openActivityMap.put(TipRecordBloodSugarActivity_.class.getSimpleName(), setActionInfo("10081"));
        openActivityMap.put(BloodSugarChartMainActivity_.class.getSimpleName(), setActionInfo("10082"));

        openActivityMap.put(BaseDoctorHomeActivity_.class.getSimpleName(), setActionInfo("10018"));
        openActivityMap.put(ChinaGoodDoctorActivity_.class.getSimpleName(), setActionInfo("10017"));
        openActivityMap.put(DoctorSearchActivity_.class.getSimpleName(), setActionInfo("10048"));

        openActivityMap.put(MyServiceActivity_.class.getSimpleName(), setActionInfo("10039"));
        openActivityMap.put(ChatDoctorHistoryActivity_.class.getSimpleName(), setActionInfo("10040"));

        openActivityMap.put(MyIntegralActivity_.class.getSimpleName(), setActionInfo("10044"));
        openActivityMap.put(MyCouponActivity_.class.getSimpleName(), setActionInfo("10057"));
        openActivityMap.put(MyArticleActivity_.class.getSimpleName(), setActionInfo("10058"));
        openActivityMap.put(MyNotificationActivity_.class.getSimpleName(), setActionInfo("10059"));
        openActivityMap.put(MyFriendsActivity_.class.getSimpleName(), setActionInfo("10006"));
        openActivityMap.put(FriendsInformationActivity_.class.getSimpleName(), setActionInfo("10052"));
        openActivityMap.put(DataActivity_.class.getSimpleName(), setActionInfo("10061"));
        openActivityMap.put(SoftwarSettingActivity_.class.getSimpleName(), setActionInfo("10062"));
        openActivityMap.put(AboutActivity_.class.getSimpleName(), setActionInfo("10063"));
        openActivityMap.put(BloodSugarClassListActivity_.class.getSimpleName(), setActionInfo("10066"));

        openActivityMap.put(MedtronicMainActivity_.class.getSimpleName(), setActionInfo("10014"));
        openActivityMap.put(PumpServiceDetailActivity_.class.getSimpleName(), setActionInfo("10015"));
        openActivityMap.put(NewGoodsActivity_.class.getSimpleName(), setActionInfo("10016"));

        openActivityMap.put(SocialRecommendActivity_.class.getSimpleName(), setActionInfo("10020"));
        openActivityMap.put(SNSTopicListActivity_.class.getSimpleName(), setActionInfo("10102"));
        openActivityMap.put(NewTrendsActivity_.class.getSimpleName(), setActionInfo("10022"));
        openActivityMap.put(InviteCodeActivity_.class.getSimpleName(), setActionInfo("10105"));
        openActivityMap.put(UserInfoCompleteActivity_.class.getSimpleName(), setActionInfo("10106"));
        openActivityMap.put(SNSMineActivity_.class.getSimpleName(), setActionInfo("10023"));
        openActivityMap.put(LoginActivity_.class.getSimpleName(), setActionInfo("10108"));
        openActivityMap.put(ResetPasswordActivity_.class.getSimpleName(), setActionInfo("10109"));
        openActivityMap.put(ControlBloodFilesActivity_.class.getSimpleName(), setActionInfo("10041"));
        openActivityMap.put(MyControlBloodGoalActivity_.class.getSimpleName(), setActionInfo("10095"));
        openActivityMap.put(DrugPlanActivity_.class.getSimpleName(), setActionInfo("10096"));
        openActivityMap.put(MonitoringPlanActivity_.class.getSimpleName(), setActionInfo("10097"));
        openActivityMap.put(ChatActivity_.class.getSimpleName(), setActionInfo("10042"));
        openActivityMap.put(DoctorEvaluateThanksActivity_.class.getSimpleName(), setActionInfo("10043"));
        openActivityMap.put(MallHomePageActivity_.class.getSimpleName(), setActionInfo("10053"));
        openActivityMap.put(FoodCategoryLibraryActivity_.class.getSimpleName(), setActionInfo("10069"));
        // A screen missing from this map still gets an ActionInfo from getActionInfo, but with
        // page id "-1". A new screen therefore needs its own line here to report its own id.
        openActivityMap.put(SNSDetailActivity_.class.getSimpleName(), setActionInfo("10098"));
    }

    /**
     * Looks up dictName in theIDsMap, then looks up the boxed id inside that dictionary. An
     * unknown id yields "" rather than null: stringFromId(INTEGRAL_SINGLE_NOT_COMPLETE_TYPE, 31)
     * gives 立即记录血糖, while id 1 gives "". dictName must be a registered dictionary name, because
     * the result of the first lookup is used without a check.
     */
    public static String stringFromId(String dictName, int id) {
        String rval = theIDsMap.get(dictName).get(id);
        // Turns a missing label into an empty string, so callers can display the result without
        // their own null check.
        if (rval == null) {
            rval = "";
        }
        return rval;
    }

    /**
     * For a known simple class name, returns the instance stored in openActivityMap. For an
     * unknown key, or when the map fails the isNull check, it builds a new ActionInfo with page id
     * "-1" and the same two fixed values that setActionInfo uses.
     */
    public static ActionInfo getActionInfo(String key) {
        // The short-circuit || runs the isNull check first, so containsKey is never reached on a
        // map that fails it. Checking containsKey before get makes a missing screen produce the
        // default object instead of null.
        if (CommonUtility.Utility.isNull(openActivityMap) || !openActivityMap.containsKey(key)) {
            return new ActionInfo("-1", "1000", 88);
        }
        // Every hit returns the same object held in the map, so any change a caller makes to it is
        // seen by later lookups for that screen.
        return openActivityMap.get(key);
    }

    /**
     * Builds an ActionInfo from a page id plus the fixed values "1000" and 88, and is used for
     * every screen in the static block. Changing those values here changes them for all registered
     * screens but not for the default in getActionInfo, which repeats them separately.
     */
    public static ActionInfo setActionInfo(String pageId) {
        return new ActionInfo(pageId, "1000", 88);
    }

    /**
     * Nested holder for tip-value keys, kept apart from the top-level keys; its value is a
     * lowercase string, not its constant name.
     */
    public static final class TipsValue {
        public static final String ZONG_RELIANG = "zong_re_liang";      //总热量
    }

    /**
     * Relative server paths, each starting with /weitang. Paths containing %s are templates filled
     * in order, e.g. String.format(REQUEST_POST_DOCTOR_EVALUATE, "7", "42") gives
     * /weitang/comments/patients/doctors/7/services/orders/42. REQUEST_PHONE_SUBSCRIBE and
     * REQUEST_HIDE_GROUP_MESSAGE_THREAD also take two values, and REQUEST_HIDE_DISPLAY_DOCTOR ends
     * in a slash with no placeholder. REQUEST_GET_MONEY and REQUEST_GET_INTEGRAL_DETAIL carry the
     * same description but point to different paths, so choose by path.
     */
    public static final class URL {

        // 患者登录使用QQ
        public static final String REQUEST_PATIENT_LOGIN_QQ = "/weitang/account/login/qq";

        // 患者登录使用微信
        public static final String REQUEST_PATIENT_LOGIN_WEIXIN = "/weitang/account/login/wx";

        /**
         * 获取有什么样的VIP
         */
        public static final String REQUEST_GET_MEDTRONIC_PATIENT_LIST_ALL_MEDTRONIC_USER_TYPES = "/weitang/medtronic/patient/listAllMedtronicUserTypes";

        /**
         * 获取VIP服务包详情
         */
        public static final String REQUEST_GET_VIP_DETAIL = "/weitang/medtronic/patient/medtronicVipUserRegisterDetail";

        /**
         * 领取体验金
         */
        public static final String REQUEST_GET_MONEY = "/weitang/steps_exchange/receive";

        /**
         * VIP注册
         */
        public static final String REQUEST_POST_VIP_REGISTER = "/weitang/medtronic/patient/medtronicVipUserRegister";

        /**
         * 获取好友排行榜
         */
        public static final String REQUEST_RANK_FRIEND = "/weitang/steps_exchange/friend_rank";

        /**
         * 获取体验金排行
         */
        public static final String REQUEST_RANK_MONEY = "/weitang/steps_exchange/earning_rank";

        // 查询简讯是否有更多
        public static final String REQUEST_HAS_NEW_NOTIFICATION = "/weitang/notices/patients/new";

        /**
         * 提交步数兑换
         */
        public static final String REQUEST_NEW_USER_STEP_EXCHANGE = "/weitang/steps_exchange/new_user_add_exchange";

        /**
         * 患者已签到
         */
        public static final String REQUEST_GET_INTEGRAL_IS_SIGN_IN = "/weitang/users/sign_status";

        /**
         * 通过手机号修改密码
         */
        public static final String REQUEST_RECOVER_PASSWORD = "/weitang/account/modify_password_by_mobile";

        /**
         * 登录
         */
        public static final String REQUEST_SIGNIN = "/weitang/account/login";

        /**
         * IM账号注册
         */
        public static final String REQUEST_EASEMOB_CREATE = "/weitang/account/easemob/create";

        /**
         * 获取体验金的任务
         */
        public static final String REQUEST_GET_INTEGRAL_TASK = "/weitang/credits/patients/promotions";

        /**
         * 领取体验金
         */
        public static final String REQUEST_GET_INTEGRAL_DETAIL = "/weitang/credits/patients/promotions/%s";

        /**
         * 获取体验金的新用户体验金
         */
        public static final String REQUEST_GET_INTEGRAL_NEW = "/weitang/credits/patients/promotions/new_user_gift";

        /**
         * 签到
         */
        public static final String REQUEST_GET_INTEGRAL_SIGN_IN = "/weitang/credits/patients/promotions/daily_login";

        /**
         * 抽奖
         */
        public static final String REQUEST_POST_INTEGRAL_LUCK_DRAW = "/weitang/credits/patients/lucky_draw";

        /**
         * 获取积分的总体验金
         */
        public static final String REQUEST_GET_INTEGRAL_TOTAL = "/weitang/credits/patients/amount";

        /**
         * 获取积分获取历史
         */
        public static final String REQUEST_GET_CREDIT_FETCH_HISTORY = "/weitang/credits/patients/fetch_history";

        /**
         * 获取医生服务的默认价格
         */
        public static final String REQUEST_GET_DEFAULT_PRICE = "/weitang/services/public/price/%s";

        /**
         * 提交评价
         */
        public static final String REQUEST_POST_DOCTOR_EVALUATE = "/weitang/comments/patients/doctors/%s/services/orders/%s";

        /**
         * 推荐文章
         */
        public static final String REQUEST_RECOMMEND_ARTICLE = "/weitang/knowledge/patient/recommend";

        /**
         * 推荐医生
         */
        public static final String REQUEST_RECOMMEND_DOCTOR = "/weitang/doctors/patients/recommend";

        /**
         * 上传标签
         */
        public static final String REQUEST_PUT_INIT_TAG = "/weitang/patients/init_tag";

        /**
         * 服务日程
         */
        public static final String REQUEST_SERVICE_SCHEDULE = "/weitang/services/patients/service_schedule";

        /**
         * 感谢医生
         */
        public static final String REQUEST_POST_DOCTOR_THANKS = "/weitang/credits/patients/thank_doctor";

        /**
         * 获取商城的首页广告
         */
        public static final String REQUEST_GET_MALL_HOME_BANNER = "/weitang/notices/patients/fetchShopMainBanner";

        /**
         * 获取商城的商品分类
         */
        public static final String REQUEST_GET_MALL_CATEGORY_LIST = "/weitang/shop/category/list";

        /**
         * 获取商城的活动商品列表
         */
        public static final String REQUEST_GET_MALL_ACTIVITY_LIST = "/weitang/shop/marketing_activity/goods/list";

        /**
         * 获取商城的商品列表
         */
        public static final String REQUEST_GET_MALL_HOME_GOODS_LIST_ = "/weitang/shop/goods/home/list";

        /**
         * 获取商城的搜索热词
         */
        public static final String REQUEST_GET_MALL_HOT_SEARCH = "/weitang/shop/goods/hotSearch";

        /**
         * 获取商城的无搜索结果推荐
         */
        public static final String REQUEST_GET_MALL_NOT_SeARCH_RECOMMEND = "/weitang/shop/goods/notSearchRecommend";

        /**
         * 获取商城的商品详情
         */
        public static final String REQUEST_GET_MALL_GOODS_DETAIL = "/weitang/shop/goods/detail";

        /**
         * 商城加入购物车
         */
        public static final String REQUEST_POST_MALL_SHOPPING_CART_ADD = "/weitang/shop/shopping_cart/add";

        /**
         * 商城删除购物车
         */
        public static final String REQUEST_GET_MALL_SHOPPING_CART_DELETE = "/weitang/shop/shopping_cart/%s";

        /**
         * 获取商城的购物车的宝贝数量
         */
        public static final String REQUEST_GET_MALL_SHOPPING_CART_COUNT = "/weitang/shop/shopping_cart/count";

        /**
         * 更新商城的购物车
         */
        public static final String REQUEST_GET_MALL_SHOPPING_CART_UPDATE = "/weitang/shop/shopping_cart/update";

        /**
         * 获取商城的购物车列表
         */
        public static final String REQUEST_GET_MALL_SHOPPING_CART_LIST = "/weitang/shop/shopping_cart/list";

        /**
         * 获取商城的评论标签列表
         */
        public static final String REQUEST_GET_MALL_COMMENT_LABEL_LIST = "/weitang/shop/comment/label/list";

        /**
         * 商城评论
         */
        public static final String REQUEST_GET_MALL_COMMENT_LIST = "/weitang/shop/comment/list";

        /**
         * 商城地址
         */
        public static final String REQUEST_GET_MALL_USRE_ADDRESS_ALL = "/weitang/shop/user_address/all";

        /**
         * 商城修改默认地址
         */
        public static final String REQUEST_PUT_MALL_SET_DEFAULT_ADDRESS = "/weitang/shop/user_address/default/%s";

        /**
         * 计算订单金额
         */
        public static final String REQUEST_POST_CALCULATE_ORDER_PRICE = "/weitang/shop/order/postage_calculate";

        /**
         * 获取用户称呼、最后一次填写地址与默认发票
         */
        public static final String REQUEST_GET_USER_DEFAULT_ADDRESS_INVOICE = "/weitang/shop/user/default/address_invoice";

        /**
         * 创建商城订单
         */
        public static final String REQUEST_POST_SHOP_ORDER_CREATE = "/weitang/shop/order/create";

        /**
         * 获取订单的所有状态
         */
        public static final String REQUEST_POST_ORDER_STATISTICS_COUNT = "/weitang/shop/order/statistics/count";

        /**
         * 获取支付结果
         */
        public static final String REQUEST_GET_PAY_RESULT = "/weitang/shop/order/pay_result/%s";

        /**
         * 商城删除地址
         */
        public static final String REQUEST_DELETE_MALL_DELETE_ADDRESS = "/weitang/shop/user_address/delete/%s";

        /**
         * 商城订单的列表
         */
        public static final String REQUEST_GET_SHOP_ORDER_MY_LIST = "/weitang/shop/order/my/list";

        /**
         * 商城-商品评价
         */
        public static final String REQUEST_POST_ORDER_COMMENT = "/weitang/shop/goods/comment/add";

        /**
         * 确认收货
         */
        public static final String REQUEST_POST_CONFIRM_RECEIPT = "/weitang/shop/order/confirm_receipt";

        /**
         * 取消商城订单
         */
        public static final String REQUEST_POST_NEW_ORDER_CANCEL = "/weitang/shop/order/cancel";

        /**
         * 取消订单
         */
        public static final String REQUEST_POST_ORDER_CANCEL = "/weitang/order/cancel";

        /**
         * 商城订单的详情
         */
        public static final String REQUEST_GET_SHOP_ORDER_DETAIL = "/weitang/shop/order/detail";

        /**
         * 获取广告接口
         */
        public static final String REQUEST_GET_RECOMMEND_BANNER = "/weitang/notices/patients/home_recommand_banner";

        /**
         * 获取弹窗
         */
        public static final String REQUEST_GET_FLEXIBLE_BANNER = "/weitang/notices/patients/fetch_flexible_banner";

        /**
         * 获取公告详情
         */
        public static final String REQUEST_GET_MALL_NOTICES = "/weitang/notices/detail/%s";

        /**
         * 电话预约
         */
        public static final String REQUEST_PHONE_SUBSCRIBE = "/weitang/phone/subscribe/%s/%s";

        /**
         * 获取商品信息
         */
        public static final String REQUEST_GET_GOOD_INFORMATION = "/weitang/shop/goods/xxbx/detail";

        /**
         * 加载xxbx默认价格
         */
        public static final String REQUEST_GET_XXBX_DEFAULT_PRICE = "/weitang/shop/goods/xxbx/price";

        /**
         * 隐藏指定的消息
         */
        public static final String REQUEST_HIDE_GROUP_MESSAGE_THREAD = "/weitang/chat/new/message/public/hideMessageThread/%s/%s";

        /**
         * 患者端 隐藏显示医生联系人信息
         */
        public static final String REQUEST_HIDE_DISPLAY_DOCTOR = "/weitang/messages/message_threads/patients/hidden/";

        /**
         * 话题联想搜索功能
         */
        public static final String REQUEST_GET_ISSUE_HOT_WORDS = "/weitang/issue/keyword_list";

        /**
         * 话题 和创建话题的列表
         */
        public static final String REQUEST_FETCH_ISSUE_LIST = "/weitang/issue/list";

        /**
         * 计步活动首页配置
         */
        public static final String REQUEST_LUCKY_PEDOMETER = "/weitang/steps_exchange/activity/home_config";

        /**
         * 获取话题详情的列表
         */
        public static final String REQUEST_FETCH_ISSUE_DETAIL_LIST = "/weitang/issue/detail_list/%s";

        /**
         * 获取会话列表
         */
        public static final String REQUEST_THREAD_LIST = "/weitang/chat/new/message/thread/list";

        /**
         * 获取医生推荐的控糖目标
         */
        public static final String REQUEST_GET_SUGAR_GOAL_DOCTOR_RECOMMEND = "/weitang/bloodsugar/patients/manager/goal/%s";

        /**
         * 获取医生服务
         */
        public static final String REQUEST_GET_DOCTOR_SERVICE = "/weitang/services/patients/fetch_services/v3";

        /**
         * 完善资料
         */
        public static final String REQUEST_IMPROVE_PROFILE = "/weitang/credits/patients/improve_profile";

        // 查询医生团队服务项目卡信息
        public static final String REQUEST_GET_PATIENT_ALL_SERVICE_CARD = "/weitang/serviceCard/patient/findMyAllServiceCardItems";

        // 查询最热区域数据, 例如谁的糖友最多等等...
        public static final String REQUEST_GET_MEDTRONIC_AREA_DATA = "/weitang/medtronic/patient/medtronicAreaData";

        // 查询美敦力首页分类数据列表
        public static final String REQUEST_GET_MEDTRONIC_CATEGORY_LIST = "/weitang/medtronic/knowledge/medtronicKnowledges";

        // 查询美敦力商品列表
        public static final String REQUEST_GET_MEDTRONIC_GOODS_LIST = "/weitang/medtronic/patient/medtronicGoodsList";

        // 查询美敦力首页治疗方案列表
        public static final String REQUEST_GET_MEDTRONIC_THERAPY_LIST = "/weitang/medtronic/knowledge/medtronicTherapyKnowledges";

        // 查询美敦力首页推荐文章列表
        public static final String REQUEST_GET_MEDTRONIC_RECOMMEND_KNOWLEDGES_LIST = "/weitang/medtronic/knowledge/medtronicRecommendKnowledges";

    }

}
