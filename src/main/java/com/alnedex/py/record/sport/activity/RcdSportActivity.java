/*
 * Screen for entering or editing a sport record: the user picks a type from the sport library and
 * types a duration, then confirms with the nav-bar button. Fields are prefilled from the existing
 * record's JSON when isUpdate is set, from a reminder (mRmd) when one is passed in, and otherwise
 * from mDateTime. The library result arrives in onResult and stores currentSport, which the save
 * branch of onClick copies into the content. The save branch validates both fields, builds or
 * reuses mRcd, writes its content JSON and action time, and then hands off to the base class's
 * onClick.
 */
package com.alnedex.py.record.sport.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.widget.EditText;

import com.alnedex.common.utility.CommonUtility;
import com.alnedex.common.utility.CommonUtility.DebugLog;
import com.alnedex.common.utility.CommonUtility.DialogUtility;
import com.alnedex.common.utility.CommonUtility.JSONObjectUtility;
import com.alnedex.common.utility.CommonUtility.Utility;
import com.alnedex.common.widget.ItemLayout;
import com.alnedex.common.widget.ItemLayoutEditText;
import com.alnedex.pd.db.entity.Rcd;
import com.alnedex.pd.db.entity.Rmd;
import com.alnedex.pd.db.entity.Sport;
import com.alnedex.pd.record.activity.SportLibraryActivity_;
import com.alnedex.pd.record.content.sport.SportContent;
import com.alnedex.pd.record.utility.RecordType;
import com.alnedex.py.R;
import com.alnedex.py.application.PYApplication;
import com.alnedex.py.record.activity.BaseRecordActivity;
import com.alnedex.py.record.phrases.activity.PhrasesListActivity_;
import com.alnedex.report.ActionInfo;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.OnActivityResult;
import org.androidannotations.annotations.ViewById;
import org.json.JSONObject;

@EActivity
public class RcdSportActivity extends BaseRecordActivity {

	@ViewById
	ItemLayout mItemLayoutSportType;
	@ViewById
	ItemLayoutEditText mItemLayoutSportDuration;

	/**
	 * Set only by onResult after a library pick; while null, saving leaves the content's type,
	 * level and type-name fields as they already were.
	 */
	Sport currentSport;

	/**
	 * Optional reminder; when present it prefills a new record and its uuid is stored on the saved
	 * record as reminder_uuid.
	 */
	@Extra
	Rmd mRmd;

	@Override
	protected void onResume() {
		super.onResume();
		PYApplication.mReport.saveOnClick(activity, new ActionInfo("10079", "1000", 88));
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_rcd_sport);
		mItemLayoutSportType.setOnClickListener(this);
	}

	@Override
	@AfterViews
	public void initData() {
		super.initData();
		((EditText) mItemLayoutSportDuration.getTextRight1()).setInputType(InputType.TYPE_CLASS_NUMBER);
		mActionBar.setNavTitle("记运动");

		// Edit mode reads the name and duration from mRcd's JSON content; a parse failure is
		// printed and leaves the fields as they were.
		if (isUpdate) {
			try {
				JSONObject jobj = new JSONObject(mRcd.getContent());
				mItemLayoutSportType.getTextRight2().setText(jobj.optString("exercise_name"));
				mItemLayoutSportDuration.getTextRight1().setText(jobj.optString("exercise_duration"));
				setActionTime();
			} catch (Exception e) {
				e.printStackTrace();
			}

		} else {
			// Reminder path: date and time come from the reminder's start date and moments instead
			// of mDateTime.
			if (mRmd != null) {
				SportContent mSportContent = mRmd.getContent(SportContent.class);
				mItemLayoutSportType.getTextRight2().setText(mSportContent.exercise_name);
				mItemLayoutSportDuration.getTextRight1().setText(mSportContent.exercise_duration);
				String date = mRmd.getStartDate().toString("yyyy-MM-dd");
				String time = mRmd.getMoments();
				DebugLog.e("mark","==============>>>>>>>>startDate:" + date + ";moment:" + time);
				mItemLayoutActionTime.getTextRight1().setText(date);
				mItemLayoutActionTime.getTextRight2().setText(time);
			}
			else {
				setActionTime();
			}
		}

	}
	
	/**
	 * Shows mDateTime split into a yyyy-MM-dd date and an HH:mm time in the two action-time text
	 * views.
	 */
	private void setActionTime() {
		mItemLayoutActionTime.getTextRight1().setText(mDateTime.toString("yyyy-MM-dd"));
		mItemLayoutActionTime.getTextRight2().setText(mDateTime.toString("HH:mm"));
	}
	
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.mItemLayoutSportType:
			// Request code 0 is the one handled by onResult.
			SportLibraryActivity_.intent(activity).startForResult(0);
			break;
		case R.id.ll_nav_right:

			String typeName = CommonUtility.UIUtility.getText(mItemLayoutSportType.getTextRight2());
			String duration = CommonUtility.UIUtility.getText(mItemLayoutSportDuration.getTextRight1());

			if (Utility.isNull(typeName)) {
				DialogUtility.tip(activity, "请选择运动类型");
				return;
			}
			if (Utility.isNull(duration)) {
				DialogUtility.tip(activity, "请输入运动时长");
				return;
			}

			try {
				// Accepts 0 to 1440 inclusive, i.e. 24*60: "90" passes, "-5" and "1500" fail the
				// range test, and "abc" or an int overflow throws and gets the same tip.
				int itime = Integer.parseInt(duration);
				if (itime < 0 || itime > 24 * 60) {
					DialogUtility.tip(activity, "请输入包含1440以内的数字");
					return;
				}
			} catch (Exception e) {
				DialogUtility.tip(activity, "请输入包含1440以内的数字");
				return;
			}

			// A new record starts empty, while an update reuses mRcd so content fields not set
			// below keep their stored values.
			if (!isUpdate) {
				mRcd = new Rcd();
			}
			SportContent mSportContent = mRcd.getContent(SportContent.class);

			if (!Utility.isNull(currentSport)) {
				try {
					mSportContent.exercise_type = currentSport.getExerciseType();
					mSportContent.exercise_level = currentSport.getExerciseLevel();
					mSportContent.type_name = currentSport.getTypeName();

				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			mSportContent.exercise_name = typeName;
			mSportContent.exercise_duration = duration;

			if (!Utility.isNull(mRmd)) {
				mRcd.setReminder_uuid(mRmd.getUuid());
			}

			mRcd.setContent(JSONObjectUtility.GSON.toJson(mSportContent));

			// The stored time is taken from mDateTime, not from the text shown in the action-time
			// row.
			mRcd.setActionTime(mDateTime.getMillis() + "");

			break;
		case R.id.mLayoutOftenStatement:
			PhrasesListActivity_.intent(activity).mPhrasesType("KEY_NOTE_EXERCISE").startForResult(10);
			break;
		}
		// Runs for every id after the switch, including after a successful save; the validation
		// returns above skip it.
		super.onClick(view);
	}

	@Override
	public void onPhrases(String phrases) {
		// Inserts the chosen phrase into mInnerEditText through the shared record utility.
		mRecordUtility.phrases(mInnerEditText, phrases);
	}

	@Override
	public int getRecordType() {
		return RecordType.EXERCISE.intVal();
	}

	@OnActivityResult(0)
	void onResult(int resultCode, Intent intent) {
		// A null intent ends the handler without changing any field.
		if (Utility.isNull(intent)) {
			return;
		}
		switch (resultCode) {
		// Both result codes carry their payload under the same "identity_key" extra: this one a
		// duration string, the next one a serialized Sport.
		case 1184274:
			String sportDuration = intent.getStringExtra("identity_key");
			mItemLayoutSportDuration.getTextRight1().setText(sportDuration);
			break;
		case 74017:
			try {
				// A failed cast or a null sport is caught and printed, so currentSport may end up
				// null or unchanged.
				currentSport = (Sport) intent.getSerializableExtra("identity_key");
				mItemLayoutSportType.getTextRight2().setText(currentSport.getName());
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		}
	}
}
