/*
 * Shows how many records and reminders exist locally and in the cloud, and runs a sync through
 * SyncService. Opening the screen requests the cloud counts, counts local rows and restores the
 * last sync time from shared preferences. Tapping sync starts the service at once on Wi-Fi, asks
 * for confirmation on other networks, and shows a tip when there is no network. When EventTypeSync
 * arrives, counts are refreshed, the spin stops and the completion time is saved.
 */
package com.evdetec.patient.personal.activity;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.ImageButton;
import android.widget.TextView;

import com.evdetec.patient.R;
import com.evdetec.patient.WBaseActivity;
import com.evdetec.patient.access.LoginActivity_;
import com.evdetec.patient.sync.event.EventTypeSync;
import com.evdetec.patient.sync.service.SyncService;
import com.alnedex.common.event.EventTypeRequest;
import com.alnedex.common.utility.CommonUtility;
import com.alnedex.common.widget.DialogExt;
import com.alnedex.pd.db.entity.RcdDao;
import com.alnedex.pd.db.entity.RmdDao;

import java.util.HashMap;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;
import org.joda.time.DateTime;
import org.json.JSONObject;

/**
 * 本机与云端数据同步
 */
@EActivity(R.layout.activity_data_sync)
public class DataSyncActivity extends WBaseActivity{

	@ViewById(R.id.btn_sync)
	ImageButton mBtnSync;
	@ViewById(R.id.tv_cloud_rcd)
	TextView mCloudRcd;
	@ViewById(R.id.tv_cloud_rmd)
	TextView mCloudRmd;
	@ViewById(R.id.tv_local_rcd)
	TextView mLocalRcd;
	@ViewById(R.id.tv_local_rmd)
	TextView mLocalRmd;
	@ViewById(R.id.tv_sync_date)
	TextView mSyncDate;
	@ViewById(R.id.tv_prgs)
	TextView mPrgs;

	private RotateAnimation animBtn;
	@Bean
	public SyncService mSyncService;
	/**
	 * Last completion time as yyyy-MM-dd HH:mm text under the lastSyncTs preference; it is null
	 * before the first sync.
	 */
	private String lastSyncTs;
	RmdDao mRmdDao;
	RcdDao mRcdDao;

	@AfterViews
	void initViews() {
		initActionBar();
		mActionBar.setNavTitle("数据同步");

		lastSyncTs = CommonUtility.SharedPreferencesUtility.getString(activity, "lastSyncTs", null);
		if (lastSyncTs != null) {
			mSyncDate.setText(lastSyncTs);
		}
		mRcdDao = mApplication.getDaoSession().getRcdDao();
		mRmdDao = mApplication.getDaoSession().getRmdDao();
		// The DAOs must exist before setUI queries them. prepareAnim runs last, so a sync already
		// in progress shows the spin again.
		setUI();
		prepareAnim();
	}

	private void setUI() {
		HashMap<String, Object> params = CommonUtility.Utility.getPostMap();
		// Asks for cloud totals with since set to 0; onSuccess fills them in when the reply
		// arrives.
		params.put("since", 0);
		mRequestInterceptor.request(activity, "patient/sync/count", params, this, R.id.request_1);

		// Local counts include only this user's rows whose Deleted column equals "1".
		long countRcd = mRcdDao.queryBuilder().where(RcdDao.Properties.Deleted.eq("1"), RcdDao.Properties.User_id.eq(mPatient.userId)).count();
		long countRmd = mRmdDao.queryBuilder().where(RmdDao.Properties.Deleted.eq("1"), RmdDao.Properties.User_id.eq(mPatient.userId)).count();

		mLocalRcd.setText(countRcd + "");
		mLocalRmd.setText(countRmd + "");
	}

	@Override
	@Click(R.id.btn_sync)
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.btn_sync:
			// Without a login the tap opens the login screen and no sync starts.
			if (!mUserUtility.isLogin()) {
				LoginActivity_.intent(activity).start();
				return;
			}
			// A tap while the service reports syncing does nothing, so a second sync is not
			// started.
			if (!mSyncService.isSyncing()) {
				if (CommonUtility.NetTypeUtility.isHasWiFi(activity)) {
					mSyncService.sync();
					mBtnSync.setImageResource(R.drawable.ic_sync_btn_selected);
					mBtnSync.startAnimation(animBtn);
					mPrgs.setVisibility(View.VISIBLE);
					mPrgs.setText("向云端同步离线操作... ");
				} else if (CommonUtility.NetTypeUtility.getNetType(activity) != null) {
					// On a non-Wi-Fi network the sync starts only after the user confirms. The
					// listener then repeats the Wi-Fi branch's steps.
					final DialogExt dialog = CommonUtility.DialogUtility.confirm(activity, "数据同步会耗费网络流量，建议您在WIFI连接下进行数据同步。是否继续？");
					dialog.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							dialog.dismiss();
							mSyncService.sync();
							mBtnSync.setImageResource(R.drawable.ic_sync_btn_selected);
							mBtnSync.startAnimation(animBtn);
							mPrgs.setVisibility(View.VISIBLE);
							mPrgs.setText("向云端同步离线操作... ");
						}
					});

				} else if (CommonUtility.NetTypeUtility.getNetType(activity) != null && !CommonUtility.NetTypeUtility.getNetType(activity).equals("UN_NETWORK")) {

				} else {
					CommonUtility.DialogUtility.tip(activity, "没有检测到任何网络！");
				}
			}
			break;
		}
	}

	@Override
	public void onSuccess(EventTypeRequest event) {
		super.onSuccess(event);
		// Totals come from content.record.total and content.reminder.total; a reply without
		// content leaves the cloud counts unchanged.
		JSONObject jsonObject = event.getData().optJSONObject("content");
		if (jsonObject != null) {
			JSONObject jsonRcdObject = jsonObject.optJSONObject("record");
			mCloudRcd.setText(jsonRcdObject.optString("total"));
			JSONObject jsonRmdObject = jsonObject.optJSONObject("reminder");
			mCloudRmd.setText(jsonRmdObject.optString("total"));
		}
	}

	public void onEventMainThread(EventTypeSync event) {
		// Re-counts local rows and asks for fresh cloud totals after the sync.
		setUI();
		mBtnSync.setImageResource(R.drawable.selector_sync_btn);
		mBtnSync.clearAnimation();
		CommonUtility.DialogUtility.tip(activity, "本机与云端数据同步完成!");
		CommonUtility.SharedPreferencesUtility.put(activity, "lastSyncTs", DateTime.now().toString("yyyy-MM-dd HH:mm"));
		mSyncDate.setText(DateTime.now().toString("yyyy-MM-dd HH:mm"));
	}

	private void prepareAnim() {
		int duration = 2000;
		// Spins from 720 to 0 degrees around the button centre over 2000 ms and repeats until
		// clearAnimation, which is two full turns every 2 seconds.
		animBtn = new RotateAnimation(720, 0, RotateAnimation.RELATIVE_TO_SELF, 0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.5f);
		animBtn.setDuration(duration);
		animBtn.setAnimationListener(null);
		animBtn.setRepeatCount(Animation.INFINITE);
		if (mSyncService.isSyncing()) {
			// 同步服务在同步
			mBtnSync.startAnimation(animBtn);
		}
	};

}
