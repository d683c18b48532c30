/*
 * Records a blood pressure entry: two rulers set the systolic and diastolic values, each mirrored
 * into its text view as a whole number. As in the height/weight screen, each ruler's range 20–250
 * and starting value (100, or the stored value when editing) are applied in its init-finished
 * callback. Saving checks that systolic exceeds diastolic, then writes both strings as JSON into
 * mRcd with the selected time before passing the click to the base class.
 */
package com.alnedex.py.record.more.pressure.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.alnedex.common.utility.CommonUtility;
import com.alnedex.pd.db.entity.Rcd;
import com.alnedex.pd.record.content.pressure.BloodPressureContent;
import com.alnedex.pd.record.utility.RecordType;
import com.alnedex.py.R;
import com.alnedex.py.application.PYApplication;
import com.alnedex.py.record.activity.BaseRecordActivity;
import com.alnedex.py.record.phrases.activity.PhrasesListActivity_;
import com.alnedex.py.widget.ruler.RulerHorizontalScrollView;
import com.alnedex.py.widget.ruler.RulerLayout;
import com.alnedex.py.widget.ruler.RulerView;
import com.alnedex.report.ActionInfo;

import java.util.Locale;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;
import org.joda.time.DateTime;

@EActivity
public class RcdBloodPressureActivity extends BaseRecordActivity {

	@ViewById
	TextView mTextHypertension, mTextHypotension;
	@ViewById
	RulerLayout mHypertensionRule, mHypotensionRule;

	@Override
	protected void onResume() {
		super.onResume();
		PYApplication.mReport.saveOnClick(activity, new ActionInfo("10080", "1000", 88));
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_rcd_blood_pressure);
	}

	@AfterViews
	@Override
	public void initData() {
		super.initData();
		mActionBar.setNavTitle("记血压");
		mHypertensionRule.setOnSmoothValueListener(new RulerView.OnSmoothValueListener() {
			@Override
			public void notifyValue(float f) {
				// "%.0f" rounds to a whole number, so the default locale adds no decimal separator
				// here.
				mTextHypertension.setText(String.format(Locale.getDefault(), "%.0f", f));
			}
		});
		mHypertensionRule.setOnRulerInitFinishedListener(new RulerHorizontalScrollView.OnRulerInitFinishedListener() {
			@Override
			public void onInitFinished() {
				mHypertensionRule.setMaxNum(250);
				mHypertensionRule.setMinNum(20);
				mHypertensionRule.setValueRate(1);
				float f = 100;
				// Stored values are parsed as-is, with no comma conversion, unlike the
				// height/weight screen.
				if (isUpdate) f = Float.parseFloat(CommonUtility.JSONObjectUtility.GSON.fromJson(mRcd.getContent(), BloodPressureContent.class).bldpressure_h_value);
				// The cast drops any fraction of the stored value before it is shown.
				mTextHypertension.setText("" + (int) f);
				mHypertensionRule.smooth(f);
			}
		});

		mHypotensionRule.setOnSmoothValueListener(new RulerView.OnSmoothValueListener() {
			@Override
			public void notifyValue(float f) {
				mTextHypotension.setText(String.format(Locale.getDefault(), "%.0f", f));
			}
		});
		mHypotensionRule.setOnRulerInitFinishedListener(new RulerHorizontalScrollView.OnRulerInitFinishedListener() {
			@Override
			public void onInitFinished() {
				mHypotensionRule.setMaxNum(250);
				mHypotensionRule.setMinNum(20);
				mHypotensionRule.setValueRate(1);
				float f = 100;
				if (isUpdate) f = Float.parseFloat(CommonUtility.JSONObjectUtility.GSON.fromJson(mRcd.getContent(), BloodPressureContent.class).bldpressure_l_value);
				mTextHypotension.setText("" + (int) f);
				mHypotensionRule.smooth(f);
			}
		});
		mItemLayoutActionTime.getTextLeft1().setText(mDateTime.toString("HH:mm"));
		mItemLayoutActionTime.getTextLeft2().setText(mDateTime.toString("yyyy-MM-dd"));
	}

	@Override
	public void onClick(View v) {

		int id = v.getId();

		if (id == R.id.mLayoutOftenStatement) {
			PhrasesListActivity_.intent(activity).mPhrasesType("KEY_NOTE_BLDPRESSURE").startForResult(10);
		} else if (id == R.id.mItemLayoutActionTime) {

			mWheelViewUtility.showDateNotAllowFuture(activity, "选择记录时间", mItemLayoutActionTime.getTextLeft1(), ":", mDateTime, this);
		} else if (id == R.id.ll_nav_right) {

			String hypertension = CommonUtility.UIUtility.getText(mTextHypertension);
			String hypotension = CommonUtility.UIUtility.getText(mTextHypotension);
			// Parsed as float, then truncated, so "120" gives 120.
			int h = (int) Float.parseFloat(hypertension);
			int l = (int) Float.parseFloat(hypotension);
			// Equal or reversed values are rejected: 120/80 passes (difference 40), 80/80 gives 0
			// and shows the tip.
			if ((h - l) <= 0) {
				CommonUtility.DialogUtility.tip(activity, "收缩压要比舒张压高!");
				// Returning here skips the base class's onClick, so a rejected entry is neither
				// stored in mRcd nor passed on.
				return;
			}
			// Editing keeps the loaded record; otherwise a fresh Rcd receives the content.
			if (!isUpdate) mRcd = new Rcd();
			BloodPressureContent bloodPressureContent = mRcd.getContent(BloodPressureContent.class);
			// The displayed strings are stored, not the parsed integers.
			bloodPressureContent.bldpressure_h_value = hypertension;
			bloodPressureContent.bldpressure_l_value = hypotension;
			mRcd.setContent(CommonUtility.JSONObjectUtility.GSON.toJson(bloodPressureContent));
			mRcd.setActionTime(mDateTime.getMillis() + "");
		}
		// The time item is fully handled by the picker above; every other click, including a valid
		// save, continues to the base class.
		if (id != R.id.mItemLayoutActionTime) super.onClick(v);
	}

	@Override
	public void onPhrases(String phrasesContent) {
		mRecordUtility.phrases(mInnerEditText, phrasesContent);
	}

	@Override
	public void onValueSelected(TextView targetTextView, Object... result) {
		// result[0] is used as the date label and result[1], result[2] as hour and minute joined
		// by a colon.
		mItemLayoutActionTime.getTextLeft1().setText(CommonUtility.formatString(result[1], ":", result[2]));
		mItemLayoutActionTime.getTextLeft2().setText(result[0].toString());
		// mDateTime is rebuilt from the freshly set labels as "date time", keeping it in step with
		// the display.
		mDateTime = new DateTime(CommonUtility.CalendarUtility.getLongTimeMillis(CommonUtility.formatString(CommonUtility.UIUtility.getText(mItemLayoutActionTime.getTextLeft2()), " ", CommonUtility.UIUtility.getText(mItemLayoutActionTime.getTextLeft1()))));
	}

	@Override
	public int getRecordType() {
		return RecordType.BLDPRESSURE.intVal();
	}

}
