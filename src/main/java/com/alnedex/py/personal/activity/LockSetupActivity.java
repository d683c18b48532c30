/*
 * Sets up a gesture-lock pattern in two draws. step moves through four stages: STEP_1 draws the
 * first pattern, STEP_2 reviews it with retry or continue, STEP_3 draws it again, and STEP_4 shows
 * whether the second draw matched. updateView sets the buttons and input state for the current
 * step, onPatternDetected advances the step, and onClick handles the buttons. Confirming in STEP_4
 * saves the pattern under the "screenLock" preference keys and posts EventRefreshGesture.
 */
package com.alnedex.py.personal.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.alnedex.common.utility.CommonUtility;
import com.alnedex.py.PYBaseActivity;
import com.alnedex.py.R;
import com.alnedex.py.personal.event.EventRefreshGesture;
import com.alnedex.py.personal.view.LockPatternView;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

@EActivity
public class LockSetupActivity extends PYBaseActivity implements
		LockPatternView.OnPatternListener, View.OnClickListener {
	@ViewById
	LockPatternView mLockPatternView;
	@ViewById
	Button mLeftButton;
	@ViewById
	Button mRightButton;

	private static final int STEP_1 = 1;
	private static final int STEP_2 = 2;
	private static final int STEP_3 = 3;
	private static final int STEP_4 = 4;

	private int step;
	/**
	 * First accepted pattern; null means the next valid draw is treated as the first.
	 */
	private List<LockPatternView.Cell> choosePattern;
	/**
	 * Whether the second draw equals choosePattern; decides what STEP_4 offers.
	 */
	private boolean confirm = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_personal_lock_setup);
	}

	@AfterViews
	void initViews() {
		initActionBar();
		mActionBar.setNavTitle("绘制解锁图案");

		mPatient = mUserUtility.getUserEntity();

		mLockPatternView.setOnPatternListener(this);
		mLeftButton.setOnClickListener(this);
		mRightButton.setOnClickListener(this);

		step = STEP_1;
		updateView();
	}

	private void updateView() {
		switch (step) {
		case STEP_1:
			mLeftButton.setText("取消");
			mRightButton.setText("");
			mRightButton.setEnabled(false);
			mRightButton.setVisibility(View.GONE);
			// Clears the first pattern so a retry from STEP_2 starts again from scratch.
			choosePattern = null;
			confirm = false;
			mLockPatternView.clearPattern();
			mLockPatternView.enableInput();
			break;
		case STEP_2:
			mLeftButton.setText("重试");
			mRightButton.setText("继续");
			mRightButton.setEnabled(true);
			mRightButton.setVisibility(View.VISIBLE);
			mLockPatternView.disableInput();
			break;
		case STEP_3:
			mLeftButton.setText("取消");
			mRightButton.setText("");
			mRightButton.setEnabled(false);
			mRightButton.setVisibility(View.GONE);

			mLockPatternView.clearPattern();
			mLockPatternView.enableInput();
			break;
		case STEP_4:
			mLeftButton.setText("取消");
			// A mismatch leaves input enabled, so the user can redraw the confirmation; the next
			// draw returns to STEP_4 with confirm recomputed.
			if (confirm) {
				mRightButton.setText("确定");
				mRightButton.setEnabled(true);
				mRightButton.setVisibility(View.VISIBLE);
				mLockPatternView.disableInput();
			} else {
				mRightButton.setText("");
				mLockPatternView.setDisplayMode(LockPatternView.DisplayMode.Wrong);
				mLockPatternView.enableInput();
				mRightButton.setEnabled(false);
			}
			break;
		}
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.mLeftButton:
			// In any step but STEP_2 the left button cancels the whole setup; in STEP_2 it means
			// retry.
			if (STEP_1 == step || STEP_3 == step || STEP_4 == step) {
				finish();
			} else if (STEP_2 == step) {
				step = STEP_1;
				updateView();
			}
			break;
		case R.id.mRightButton:
			if (STEP_2 == step) {
				step = STEP_3;
				updateView();
			} else if (STEP_4 == step) {
				// Stored as a string under the same file and key that LockActivity reads.
				CommonUtility.SharedPreferencesUtility.put(activity, "screenLock",
						"screenLockKey",
						LockPatternView.patternToString(choosePattern));
				EventBus.getDefault().post(new EventRefreshGesture());
				finish();
			}
		default:
			break;
		}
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
		// Fewer than 4 cells is rejected without changing step; for example, a 3-dot pattern only
		// shows the toast and the wrong state.
		if (pattern.size() < 4) {
			CommonUtility.UIUtility.toast(getBaseContext(), "至少连接4个点，请重试");
			mLockPatternView.setDisplayMode(LockPatternView.DisplayMode.Wrong);
		} else {
			if (choosePattern == null) {
				// Copies the cells so the saved first pattern does not depend on the list object
				// the view passed in.
				choosePattern = new ArrayList<LockPatternView.Cell>(pattern);
				step = STEP_2;
				updateView();
			} else {
				// Compared in order, so the confirmation must repeat the same dots in the same
				// sequence.
				if (choosePattern.equals(pattern)) {
					confirm = true;
				} else
					confirm = false;
				step = STEP_4;
				updateView();
			}
		}
	}
}
