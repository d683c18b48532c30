/*
 * Settings screen whose switches mirror stored preferences: article notifications, step-score
 * notifications, sound, vibration and a gesture lock. Switch states are loaded from preferences
 * before any listener is attached. After that, each notification, sound or vibration listener
 * reports the toggle and writes the new value back. The gesture switch instead follows whether a
 * pattern is stored under screenLock: it sends the user to set one up or to confirm it, and
 * EventRefreshGesture resyncs the switch afterwards. Clicks clear the cache, after a confirmation
 * and with a refreshed size label, or open the about page.
 */
package com.evdetec.patient.personal.activity;

import android.view.View;
import android.widget.CompoundButton;

import com.evdetec.patient.R;
import com.evdetec.patient.WBaseActivity;
import com.evdetec.patient.application.WApplication;
import com.alnedex.common.utility.CommonUtility;
import com.alnedex.common.widget.DialogExt;
import com.alnedex.common.widget.ItemLayout;
import com.alnedex.common.widget.UISwitchButton;
import com.alnedex.pd.utility.DataCleanUtility;
import com.alnedex.py.application.PYApplication;
import com.alnedex.py.personal.activity.LockActivity_;
import com.alnedex.py.personal.activity.LockSetupActivity_;
import com.alnedex.py.personal.event.EventRefreshGesture;
import com.alnedex.report.ActionInfo;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

/**
 * 软件设置
 * 
 */
@EActivity(R.layout.activity_personal_softwar_settings)
public class SoftwarSettingActivity extends WBaseActivity {

	@ViewById(R.id.switch_article)
	UISwitchButton mSwitchArticle; // 文章通知开关
	@ViewById(R.id.switch_notification)
	UISwitchButton mSwitchNotification; // 通知
	@ViewById(R.id.switch_gesture)
	UISwitchButton mSwitchGesture;// 手势

	@ViewById(R.id.switch_sound)
	UISwitchButton mSwitchSound; // 声音
	@ViewById(R.id.switch_vibrate)
	UISwitchButton mSwitchVibrate;// 震动

	@ViewById
	ItemLayout mItemClearCache; // 清除缓存

	@Override
	protected void onResume() {
		super.onResume();
		PYApplication.mReport.saveOnClick(activity, new ActionInfo("10062", "1000", 88));
	}

	@AfterViews
	void initViews() {
		initActionBar();
		mActionBar.setNavTitle("软件设置");
		initSwitchButton(); // 这里设置switchButton
		mApplication.putFilterKey(activity, R.id.switch_gesture);
		// The gesture switch is set after its listener is attached. If this change reaches the
		// listener, a stored pattern makes the listener start nothing, as the note in
		// initSwitchButton describes.
		mSwitchGesture.setChecked(initGuslock());
		mItemClearCache.getTextRight2().setTextColor(getResources().getColor(R.color.c_999999));
		// If computing the cache size throws, the label keeps whatever text it had.
		try
		{
			mItemClearCache.getTextRight2().setText(DataCleanUtility.getTotalCacheSize(activity));
		}
		catch (Exception e)
		{

		}
	}

	/**
	 * Each of the four flags defaults to true when it has never been stored. They are applied with
	 * setChecked before any listener is attached, so opening the screen does not report clicks,
	 * show toasts or rewrite preferences.
	 */
	private void initSwitchButton() {
		boolean isArticle = CommonUtility.SharedPreferencesUtility.getSharedPreferences(activity)
				.getBoolean("PREFKEY_ARTICLE", true); // 文章通知
		boolean isStepNotification = CommonUtility.SharedPreferencesUtility.getSharedPreferences(activity)
				.getBoolean("PREFKEY_JIBUQI", true); // 步数助手
		boolean isOpenSpeaker = CommonUtility.SharedPreferencesUtility.getBoolean(activity, "isOpenSpeaker", true);
		boolean isOpenBee = CommonUtility.SharedPreferencesUtility.getBoolean(activity, "isOpenBee", true);

		mSwitchArticle.setChecked(isArticle);
		mSwitchNotification.setChecked(isStepNotification);
		mSwitchSound.setChecked(isOpenSpeaker);
		mSwitchVibrate.setChecked(isOpenBee);

		mSwitchArticle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// Each switch's report carries "1" for on and "0" for off, with its own number per
				// switch.
				WApplication.mReport.saveOnClick(activity, new ActionInfo("10062", "1001", 233, isChecked ? "1" : "0"));
				// The switch's own state equals isChecked at this point, so the stored flag and
				// the toast follow the new position.
				if (!mSwitchArticle.isChecked()) { // 关闭文章通知
					CommonUtility.SharedPreferencesUtility.put(activity, "PREFKEY_ARTICLE", false);
					CommonUtility.UIUtility.toast(activity, "文章通知已关闭.");
				} else {
					CommonUtility.SharedPreferencesUtility.put(activity, "PREFKEY_ARTICLE", true);
					CommonUtility.UIUtility.toast(activity, "文章通知已打开.");
				}
			}
		});

		mSwitchNotification.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				WApplication.mReport.saveOnClick(activity, new ActionInfo("10062", "1001", 232, isChecked ? "1" : "0"));
				if (!mSwitchNotification.isChecked()) { // 关闭计步成绩通知
					CommonUtility.SharedPreferencesUtility.put(activity, "PREFKEY_JIBUQI", false);
					CommonUtility.UIUtility.toast(activity, "计步成绩通知已关闭.");
				} else {
					CommonUtility.SharedPreferencesUtility.put(activity, "PREFKEY_JIBUQI", true);
					CommonUtility.UIUtility.toast(activity, "计步成绩通知已打开.");
				}
			}
		});

		mSwitchSound.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				WApplication.mReport.saveOnClick(activity, new ActionInfo("10062", "1001", 234, isChecked ? "1" : "0"));
				// Sound and vibration store the new state directly under isOpenSpeaker and
				// isOpenBee, with no toast.
				CommonUtility.SharedPreferencesUtility.put(activity, "isOpenSpeaker", isChecked);
			}
		});
		mSwitchVibrate.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				WApplication.mReport.saveOnClick(activity, new ActionInfo("10062", "1001", 235, isChecked ? "1" : "0"));
				CommonUtility.SharedPreferencesUtility.put(activity, "isOpenBee", isChecked);
			}
		});
		// Switching on opens pattern setup, unless a pattern is stored already (the switch is then
		// only being set to match it). Switching off with a stored pattern asks for it in setting
		// mode. Without one, the screenLock preferences are simply cleared.
		mSwitchGesture.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked) {
					if (!initGuslock())
						LockSetupActivity_.intent(activity).start();
				} else {
					boolean result = initGuslock();
					if (result) {
						LockActivity_.intent(activity).isSetting(true).start();
					} else {
						// Clearing the screenLock preferences removes any stored pattern, so
						// initGuslock returns false afterwards.
						CommonUtility.SharedPreferencesUtility.clear(activity, "screenLock");
					}
				}
			}
		});
	}

	public void onEvent(EventRefreshGesture e) {
		// Brings the switch back in line with storage when this event arrives. For example, if
		// setup ended without saving a pattern, the switch turns back off.
		mSwitchGesture.setChecked(initGuslock());
	}

	@Override
	@Click({ R.id.mItemClearCache, R.id.item_about })
	public void onClick(final View view) {
		// When the application's login filter claims the click, neither the base handler nor any
		// case below runs.
		if (mApplication.doFilterLogin(activity, view.getId()))
			return;
		super.onClick(view);
		switch (view.getId()) {
		case R.id.mItemClearCache: // 清除缓存
			// A size label of exactly "0K" counts as an empty cache: only a toast is shown and no
			// dialog opens.
			if(CommonUtility.UIUtility.getText(mItemClearCache.getTextRight2()).equals("0K")){
				CommonUtility.UIUtility.toast(activity, "缓存已清空");
				break;
			}
			// The cache is cleared only from the dialog's confirm listener, which then recomputes
			// the label the same way initViews does.
			final DialogExt dialog = CommonUtility.DialogUtility.confirm(activity, "是否清空缓存？");
			dialog.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.dismiss();
					DataCleanUtility.clearAllCache(activity); // 这里清空缓存
					try
					{
						mItemClearCache.getTextRight2().setText(DataCleanUtility.getTotalCacheSize(activity));
					}
					catch (Exception e)
					{
					}
				}
			});
			break;

		case R.id.item_about:
			WApplication.mReport.saveOnClick(activity, new ActionInfo("10062", "1001", 236));
			AboutActivity_.intent(activity).start();
			break;

		}// end switch
	}// end onclick

	/**
	 * A pattern counts as set when the screenLock preferences hold any string under screenLockKey;
	 * a missing key gives null and so false.
	 */
	private boolean initGuslock() {
		String lockPattenString = CommonUtility.SharedPreferencesUtility.getString(activity, "screenLock", "screenLockKey", null);
		return lockPattenString != null;
	}
}
