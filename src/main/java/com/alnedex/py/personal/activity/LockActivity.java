/*
 * Gesture-unlock screen. initViews loads the stored pattern from the "screenLock" preferences;
 * with none saved it closes at once. A drawn pattern equal to the stored one posts
 * EventRefreshGesture, opens the main activity by action name and closes this page, also clearing
 * the stored lock when isSetting is true. A wrong pattern shows the wrong state and a toast. Back
 * closes every activity through the application.
 */
package com.alnedex.py.personal.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;

import com.alnedex.common.utility.CommonUtility;
import com.alnedex.pd.utility.IntentUtility;
import com.alnedex.py.PYBaseActivity;
import com.alnedex.py.R;
import com.alnedex.py.personal.event.EventRefreshGesture;
import com.alnedex.py.personal.view.LockPatternView;

import de.greenrobot.event.EventBus;

import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.ViewById;

@EActivity
public class LockActivity extends PYBaseActivity implements
		LockPatternView.OnPatternListener {

	@ViewById
	LockPatternView mLockPatternView;

	@Extra
	public boolean isSetting;

	private List<LockPatternView.Cell> lockPattern;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_personal_lock);
	}

	@AfterViews
	void initViews() {
		String patternString = CommonUtility.SharedPreferencesUtility
				.getString(activity, "screenLock", "screenLockKey",
						null);
		// No saved pattern means there is nothing to unlock, so the page closes without listening
		// for input.
		if (patternString == null) {
			finish();
		} else {
			lockPattern = LockPatternView.stringToPattern(patternString);
			mLockPatternView.setOnPatternListener(this);
		}
	}

	public void onForgetPws(View v) {
		IntentUtility.go2LoginClearLock(activity);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean res = false;
		switch (keyCode) {
		// Back is consumed and ends every activity, so the lock cannot be skipped by returning to
		// the page underneath.
		case KeyEvent.KEYCODE_BACK:
			mApplication.finishAll();
			res = true;
			break;

		default:
			break;
		}
		return res;
	}

	@Override
	public void onPatternStart() {
	}

	@Override
	public void onPatternCleared() {
	}

	@Override
	public void onPatternCellAdded(List<LockPatternView.Cell> pattern) {
	}

	@Override
	public void onPatternDetected(List<LockPatternView.Cell> pattern) {
		// List equality needs equal cells in the same order, so the same dots drawn in another
		// order fail.
		if (pattern.equals(lockPattern)) {
			EventBus.getDefault().post(new EventRefreshGesture());
			String actionName = CommonUtility.formatString(
					getPackageName(), ".MainActivity_");
			Intent intent = new Intent(actionName);
			startActivity(intent);
			finish();
			// finish() does not stop this method, so the preference clear still runs afterwards.
			if (isSetting)
				CommonUtility.SharedPreferencesUtility.clear(activity, "screenLock");
		} else {
			mLockPatternView.setDisplayMode(LockPatternView.DisplayMode.Wrong);
			CommonUtility.UIUtility
					.toast(getBaseContext(), "手势密码不正确");
		}
	}
}
