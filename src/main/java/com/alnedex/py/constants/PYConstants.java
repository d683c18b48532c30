/*
 * Holds integer codes for reward and task kinds, preference keys, relative server paths and an
 * analytics helper, plus two methods that write one day's step count into the local Rcd table.
 * Both upload methods query the current user's pedometer records for an exact actionTime and
 * insert a new record when none exist. When exactly one exists, they overwrite it depending on its
 * stored device_type: uploadPedometer replaces it only when device_type is 1, and
 * uploadPedometerByXM only when it is not 1, so each path overwrites only records on its own side
 * of that test. When two or more match, neither writes anything and both return 0.
 */
package com.alnedex.py.constants;

import android.content.Context;

import com.alnedex.common.utility.CommonUtility;
import com.alnedex.pd.constants.PDConstants;
import com.alnedex.pd.db.entity.Rcd;
import com.alnedex.pd.db.entity.RcdDao;
import com.alnedex.pd.entity.StepData;
import com.alnedex.pd.record.content.sport.SportContent;
import com.alnedex.pd.record.utility.RecordType;
import com.alnedex.pd.user.entity.Patient;
import com.alnedex.pd.user.utility.UserUtility_;
import com.alnedex.report.ActionInfo;

import java.util.List;

public class PYConstants extends PDConstants {

	public static final int AWARD = 2; // 领取金币
	public static final int SIGN_IN = 3; // 签到
	public static final int TELEPHONE = 4; // 完善基本信息-手机号码
	/**
	 * These share their values with TELEPHONE and SIGN_IN, so any comparison against 4 or 3
	 * matches either name.
	 */
	public static final int CODE_FOUR = 4, CODE_THREE = 3; // 分享完善基本资料码
	public static final int BLOOD = 5; // 记录血糖
	public static final int FOOD = 6; // 记录饮食
	public static final int SPORT_FIVE = 7; // 记录运动>5
	public static final int SPORT_ONE = 8; // 记录运动>=1
	public static final int SHARD = 9; // 分享
	public static final int EVALUATE = 10; // 应用市场评论
	public static final int BLUETOOTH = 20; // 绑定血糖仪
	public static final int FRIENDS = 17; // 亲友圈
	public static final int REGISTER = 18; // 注册有礼
	public static final String LOCK = "screenLock";
	public static final String LOCK_KEY = "screenLockKey";
	
	public static final String PREFKEY_PEDOMETER_RECORD_TIME = "PEDOMETER_RECORD_TIME";
	public static final String PREFKEY_MEASURE_NEW = "PREFKEY_MEASURE_NEW";
	public static final String PREFKEY_JIBUQI = "PREFKEY_JIBUQI";

	
	public static final String PREF_PAUSE_COUNT = "pedometer_pauseCount";
	public static final String PREFKEY_NEW_MESSAGE_NOTIFICATION = "PREFKEY_NEW_MESSAGE_NOTIFICATION";

	public static final int APP_CURRENT_USER_ROLE = 3;

	@SuppressWarnings("unused")
	private static final String PREF_PEDOMETER_STEP = "pedometer_step_";

	/**
	 * @return 返回key + 当前日期
	 * */
	public static final String getTodayPrefPedometerStepKey() {
		// The suffix is whatever getToday returns; uploadPedometer reads with
		// getPrefPedometerStepKeyByDate(actionTime), so both keys name the same entry only when
		// getToday yields the same value the caller passes as actionTime.
		return "pedometer_step_" + CommonUtility.CalendarUtility.getToday();
	}

	/**
	 * @description 根据日期返回key
	 * @param time
	 *            关键日期
	 * */
	public static final String getPrefPedometerStepKeyByDate(long time) {
		// Example: time 1000 gives "pedometer_step_1000". The step count must be stored under the
		// same time value that is later passed to uploadPedometer, or that method reads the
		// default 0.
		return "pedometer_step_" + time;
	}

	public static final String PREFKEY_IS_SHOW_SPORT_BAR = "PREFKEY_IS_SHOW_SPORT_BAR";

	/**
	 * 血糖测量推送提示
	 * */
	public static final String TIP_2_RECORD_BLOOD_SUGAR = "TIP_2_RECORD_BLOOD_SUGAR_KEY";
	public static final String TIP_2_RECORD_BLOOD_SUGAR_TIMESTAMP = "TIP_2_RECORD_BLOOD_SUGAR_TIMESTAMP";

	/**
	 * 记录计步
	 * */
	public static long uploadPedometer(Context context, long actionTime, RcdDao rcdDao) {

		// A missing preference yields 0 steps, and a record holding 0 steps is still written.
		int mSteps = CommonUtility.SharedPreferencesUtility.getInt(context, PYConstants.getPrefPedometerStepKeyByDate(actionTime), 0);
		// Every query and insert below is scoped to this user's id, so records of other users in
		// the same table are left alone.
		Patient user = UserUtility_.getInstance_(context).getUserEntity();

		// The match on ActionTime is exact; a record stored with a slightly different timestamp
		// for the same day is not found, and a second record is inserted.
		List<Rcd> listRcd = rcdDao.queryBuilder().where(RcdDao.Properties.Type.eq(RecordType.PEDOMETER.intVal()), RcdDao.Properties.ActionTime.eq(actionTime),
				RcdDao.Properties.UserId.eq(user.getUserId())).list();
		// A null result list is treated the same as an empty one.
		int count = listRcd == null ? 0 : listRcd.size();
		long result = 0;
		if (count == 0) {
			result = rcdDao.insertOrReplace(Rcd.getSportRcd(context, actionTime, SportContent.getSportContent(context, mSteps, (actionTime))));
		} else if (count == 1) {
			Rcd oldRcd = listRcd.get(0);
			// If the stored content cannot be read as SportContent, the stack trace is printed,
			// nothing is written and 0 is returned.
			try {
				SportContent sportContent = oldRcd.getContent(SportContent.class);
				// Only a record whose device_type is 1 is replaced with the preference step count;
				// any other existing record is kept as is.
				if (sportContent.device_type == 1) {
					result = rcdDao.insertOrReplace(Rcd.getSportRcd(context, actionTime, SportContent.getSportContent(context, mSteps, (actionTime))));
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		// The value insertOrReplace returned, or 0 whenever nothing was written.
		return result;
	}
	
	/**
	 * 手环数据记录计步
	 * */
	public static long uploadPedometerByXM(Context context, StepData.DataBean dataBean, long actionTime, RcdDao rcdDao) {
		
		// Same lookup as uploadPedometer, but the step data comes from dataBean instead of shared
		// preferences.
		Patient user = UserUtility_.getInstance_(context).getUserEntity();
		List<Rcd> listRcd = rcdDao.queryBuilder().where(RcdDao.Properties.Type.eq(RecordType.PEDOMETER.intVal()), RcdDao.Properties.ActionTime.eq(actionTime),
				RcdDao.Properties.UserId.eq(user.getUserId())).list();
		int count = listRcd == null ? 0 : listRcd.size();
		long result = 0;
		if (count == 0) {
			result = rcdDao.insertOrReplace(Rcd.getSportRcd(context, actionTime, SportContent.getSportContent(dataBean)));
		} else if (count == 1) {
			Rcd oldRcd = listRcd.get(0);
			try {
				SportContent sportContent = oldRcd.getContent(SportContent.class);
				// This is the reverse of the test in uploadPedometer: records with device_type 1
				// are kept, all others are replaced from dataBean.
				if (sportContent.device_type != 1) {
					result = rcdDao.insertOrReplace(Rcd.getSportRcd(context, actionTime, SportContent.getSportContent(dataBean)));
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return result;
	}
	
	/**
	 * Paths here are relative; those containing %s must go through String.format first, for
	 * example REQUEST_POST_DELETE_FRIEND with id 42 becomes "/weitang/friends/patients/delete/42".
	 */
	public final static class URL {
		public static final String REQUEST_GET_KONWLEDGE_HOT_KEYWORD = "/weitang/knowledge/hot_word/list";

		public static final String READ_DOCTOR_RECOMMEND = "/weitang/knowledge/patient/read";

		/* 获取同步到Snow上血糖记录数 */
		public static final String REQUEST_GET_SYNC_COUNT = "/weitang/patient_events/fetch/records/%s";

		/** 如果用户手机是未绑定状态，则进行手机号码绑定业务 */
		public static final String REQUEST_BIND_MOBILE = "/weitang/users/bind_mobile";

		/** 绑定Snow */
		public static final String REQUEST_POST_BIND_THREE_GLUCOSE_METER = "/weitang/snow_meter/patients/bind_snow_meter";
		
		/** 解绑定Snow */
		public static final String REQUEST_POST_UNBIND_THREE_GLUCOSE_METER = "/weitang/snow_meter/patients/cancle_bind_snow";
	
		/** 绑定Snow状态获取 */
		public static final String REQUEST_GET_THREE_GLUCOSE_METER_STATUS = "/weitang/snow_meter/patients/fetch_bind_status";
		
		/** 获取仪器测血糖记录 */
		public static final String REQUEST_GET_THREE_GLUCOSE_METER_RECORDS = "/weitang/patient_events/fetch/snow/records";

		/** 如果用户是已绑定手机状态，则进行手机号码的修改业务 */
		public static final String REQUEST_CHANGE_MOBILE = "/weitang/users/change_mobile";

		/** 获取医患聊天会话列表 */
		public static final String REQUEST_THREAD_LIST = "/weitang/messages/patients/message_threads";

		public static final String REQUEST_CHAT_READ = "/weitang/messages/read";

		/** 搜索服务团队 */
		public static final String REQUEST_SEARCH_DOCTOR_BY_NAME = "/weitang/doctors/public/patients/search4Service";

		/** 按省份和专长查询服务团队 */
		public static final String REQUEST_GET_BY_CONDITION_QUERY_DOCTOR = "/weitang/doctors/public/patients/search4service/province_and_specialty";

		/** 获取服务团队筛选省份 */
		public static final String REQUEST_GET_DOCTOR_CITY = "/weitang/users/public/cities";

		/** 获取服务团队筛选专长 */
		public static final String REQUEST_GET_DOCTOR_SPECIALITY = "/weitang/users/public/tags";

		/** 找回密码 */
		public static final String REQUEST_RECOVER_PASSWORD = "/weitang/users/public/recover_password";

		/** 修改密码 */
		public static final String REQUEST_CHANGE_PWD = "/weitang/users/change_password";

		/** 获取用户血糖详情（包含用药，运动，饮食等记录） */
		public static final String REQUEST_GET_FETCH_MY_RECORDS = "/weitang/patient_events/fetch/my/records";

		/** 计步积分活动 */
		public static final String REQUEST_CREDITS_PEDOMETER = "/weitang/credits/patients/promotions/pedometer";

		/** 获取计步数据: 步数/日期 */
		public static final String REQUEST_CREDITS_PATIENTS_PROMOTIONS_PEDOMETERS = "/weitang/credits/patients/promotions/pedometers";

		/** 获取用户关注的亲友 */
		public static final String REQUEST_GET_MY_FRIEND = "/weitang/friends/patients/list";

		/** 添加好友 */
		public static final String REQUEST_POST_ADD_FRIEND = "/weitang/friends/patients/add";

		/** 修改好友 */
		public static final String REQUEST_POST_MODIFY_FRIEND = "/weitang/friends/patients/modify";

		/** 删除好友 */
		public static final String REQUEST_POST_DELETE_FRIEND = "/weitang/friends/patients/delete/%s";

		/** 血糖评价分享给亲友 */
		public static final String REQUEST_PATIENT_BLOOD_SUGAR_SHARE = "/weitang/patient_events/patients/share";

		/** 解除绑定秘友盒 */
		public static final String REQUEST_POST_UNBINDING_CONFIDANT_BOX = "/weitang/miyoubox/cancle_bind_miyou_box";

		/** 绑定秘友盒 */
		public static final String REQUEST_POST_BIND_CONFIDANT_BOX = "/weitang/miyoubox/bind_miyou_box";

		/** 从服务器获取是否绑定设备 */
		public static final String REQUEST_GET_BIND_STATUS = "/weitang/miyoubox/fetch_bind_status";

		/** 获取绑定血糖仪列表 */
		public static final String REQUEST_GET_GLUCOSE_METER = "/weitang/miyoubox/fetch_glucose_meters";

		/** 把血糖仪和秘友盒绑定 */
		public static final String REQUEST_POST_SET_GLUCOSE_METER = "/weitang/miyoubox/set_glucose_meter";

		/** 获取当前患者的全部服务卡 */
		public static final String REQUEST_GET_PATIENT_ALL_SERVICE_CARD = "/weitang/serviceCard/patient/findMyAllServiceCardItems";

		/** 患者绑定服务卡 */
		public static final String REQUEST_POST_BIND_SERVICE_CARD = "/weitang/serviceCard/patient/bindServiceCard";

		/** 使用服务卡 */
		public static final String REQUEST_POST_USE_SERVICE_CARD = "/weitang/serviceCard/patient/useServiceCard";

		/** 推荐医生列表 */
		public static final String REQUEST_RECOMMEND_DOCTOR_BY_ADMIN = "/weitang/doctors/patients/recommendDoctorsByAdmin";

	}
	
	public final static class TipsValue {
	    public static final String ZONG_RELIANG = "zong_re_liang";
	}
	
	/**
     * 得到ActionInfo
     * @param currentPageCode 页面编码
     * @return ActionInfo
     */
    public static ActionInfo setActionInfo(String currentPageCode) {
        // A new ActionInfo is built on each call, so callers can change its fields without
        // affecting others; setActionInfo("10017") carries the same three values
        // ChinaGoodDoctorActivity.onResume builds inline.
        return new ActionInfo(currentPageCode, "1000", 88);
    }

}
