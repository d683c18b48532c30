/*
 * Shows a dismissible tip card for one blood-sugar reading. `setIndex` picks one of seven levels
 * and sets the message, icon and button labels or visibility, and it keeps the record, its day and
 * whether the level is normal. `onClick` reads that state. The top button logs a click, then looks
 * up the last service chat thread and opens it or a free-consultation page. The bottom button
 * loads that day's blood records into a trends screen. After every click the card finishes the
 * host `Activity`, if the context is one, and removes itself with a fade-out.
 */
package com.alnedex.py.record.bloodsugar.view;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alnedex.common.net.ApiProcess_;
import com.alnedex.common.net.OnApiCallBackListener;
import com.alnedex.common.net.ServiceManager;
import com.alnedex.common.utility.CommonUtility;
import com.alnedex.common.widget.effect.button.EffectColorButton;
import com.alnedex.pd.activity.WebViewHelpActivity_;
import com.alnedex.pd.api.IChatService;
import com.alnedex.pd.application.PDApplication;
import com.alnedex.pd.chat.entity.ChatThreadEntity;
import com.alnedex.pd.db.entity.Rcd;
import com.alnedex.pd.db.entity.RcdDao;
import com.alnedex.pd.record.utility.RecordType;
import com.alnedex.pd.sns.activity.NewTrendsActivity_;
import com.alnedex.pd.user.utility.UserUtility;
import com.alnedex.pd.utility.IntentUtility;
import com.alnedex.py.R;
import com.alnedex.py.application.PYApplication;
import com.alnedex.report.ActionInfo;

import de.greenrobot.dao.query.QueryBuilder;

import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.AfterInject;
import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.ViewById;
import org.joda.time.DateTime;
import org.json.JSONObject;

@EViewGroup
public class BloodSugarLevelTipView extends RelativeLayout implements
		View.OnClickListener {
	@Bean
	public UserUtility mUserUtility;
	@ViewById
	ImageView mBloodSugarAdd;
	@ViewById
	TextView mBloodSugarDescribe;
	@ViewById
	EffectColorButton mBtnTop, mBtnBottom;

	/**
	 * Day of the shown record; the bottom-button query starts from it, so it must be set through
	 * `setIndex` before that click.
	 */
	DateTime mDateTime;
	int mIndex;
	Rcd mRcd;
	/**
	 * Set to true only by case 1 of `setIndex`; the bottom-button click uses it to choose which
	 * action code to log.
	 */
	boolean mIsNormal = false;// 是否为血糖正常

	@AfterInject
	void inject() {
		// Inflating here puts the child views in place before view binding runs, so the
		// `@ViewById` lookups can find them.
		CommonUtility.UIUtility.inflate(R.layout.view_bloodsugar_add, this);
	}

	private PDApplication mPDApplication;

	@AfterViews
	void afterViews() {
		// Cached for `go2FreeConsultation`, which asks it whether this is a release build.
		mPDApplication = (PDApplication) getContext().getApplicationContext();
		mBtnTop.setOnClickListener(this);
		mBtnBottom.setOnClickListener(this);
		// The close image has no field of its own; its click only logs an action before the shared
		// dismissal at the end of `onClick`.
		findViewById(R.id.image_close).setOnClickListener(this);
	}

	public BloodSugarLevelTipView(Context context) {
		super(context);
	}

	public BloodSugarLevelTipView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * `index` must be 0 to 6; any other value matches no case and leaves the inflated layout as it
	 * is. Returns `this` so it can be chained after `build`.
	 */
	public BloodSugarLevelTipView setIndex(int index, Rcd rcd, DateTime dateTime) {
		this.mIndex = index;
		this.mDateTime = dateTime;
		this.mRcd = rcd;
		getResources().getDimensionPixelSize(R.dimen.size_dp_35);
		getResources().getDimensionPixelSize(R.dimen.size_dp_20);
		getResources().getDimensionPixelSize(R.dimen.size_dp_30);
		getResources().getDimensionPixelSize(R.dimen.size_dp_13);
		// Per the case comments, 0 and 5 are high, 2 and 6 are low, 3 is very high, 4 is very low
		// and 1 is normal. Only cases 3 and 4 leave the top button visible, labelled for
		// consulting staff.
		switch (index) {
		case 0:
			// 偏高
			mBtnTop.setText("自查原因");
			mBtnTop.setVisibility(View.GONE);
			mBloodSugarDescribe
					.setText("亲，您的血糖高了，管住嘴，迈开腿了吗？增加血糖监测次数，调整运动，饮食，生活方式，必要时调整药物剂量，如有不适及时就诊。");
			mBloodSugarAdd
					.setImageDrawable(getContext()
							.getResources()
							.getDrawable(
									R.drawable.bg_blood_sugar_high));
			break;
		case 1:
			// 正常
			mBloodSugarDescribe.setText("超赞哦！\n您的血糖控制很好\n请继续保持~");
			mBloodSugarDescribe.setGravity(Gravity.CENTER);
			mBloodSugarAdd
					.setImageDrawable(getContext()
							.getResources()
							.getDrawable(
									R.drawable.bg_blood_sugar_normal));
			mBtnTop.setVisibility(View.GONE);
			mBtnBottom.setText("与朋友分享喜悦");
			mIsNormal = true;
			break;
		case 2:
			// 偏低
			mBtnTop.setVisibility(View.GONE);
			mBloodSugarDescribe.setText("亲，血糖低于目标值，要警惕低血糖哦~");
			mBloodSugarAdd
					.setImageDrawable(getContext()
							.getResources()
							.getDrawable(
									R.drawable.bg_blood_sugar_low));
			break;
		case 3:
			// 很高
			mBloodSugarDescribe.setText("亲，您的血糖过高，持续的高血糖容易出现酮症酸中毒或糖尿病急症，建议就医。");
			mBloodSugarAdd
					.setImageDrawable(getContext()
							.getResources()
							.getDrawable(
									R.drawable.bg_blood_sugar_so_high));
			mBtnTop.setText("咨询医护");
			break;
		case 4:
			// 很低
			mBloodSugarDescribe.setText("亲，您的血糖过低，建议进食和及时就医。");
			mBloodSugarAdd
					.setImageDrawable(getContext()
							.getResources()
							.getDrawable(
									R.drawable.bg_blood_sugar_so_low));
			mBtnTop.setText("咨询医护");
			break;
		case 5:
			// 偏高
			mBloodSugarDescribe
					.setText("亲，您的血糖偏高，可能会出现尿酮体哦！注意增加血糖监测次数，如不能自行调整到正常范围，建议及时就医。");
			mBloodSugarAdd
					.setImageDrawable(getContext()
							.getResources()
							.getDrawable(
									R.drawable.bg_blood_sugar_side_high));
			mBtnTop.setText("自查原因");
			mBtnTop.setVisibility(View.GONE);
			break;
		case 6:
			// 偏低
			mBloodSugarDescribe
					.setText("亲，低血糖啦，赶紧进食200ml果汁或半个馒头，15分钟复测血糖哦，如持续无缓解，及时就医~");
			mBloodSugarAdd
					.setImageDrawable(getContext()
							.getResources()
							.getDrawable(
									R.drawable.bg_blood_sugar_side_low));
			mBtnTop.setText("自查原因");
			mBtnTop.setVisibility(View.GONE);
			break;
		}
		return this;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.mBtnTop:
			// Indexes 3 and 4 log one action code and every other index logs another.
			if (mIndex == 3 || mIndex == 4) {
				// 咨询医护
				PYApplication.mReport.saveOnClick(getContext(),
						new ActionInfo("10078", "1002", 10));
			} else {
				//自查
				PYApplication.mReport.saveOnClick(getContext(),
						new ActionInfo("10078", "1002", 54));
			}
			// The request runs asynchronously and only success is handled; the card dismisses
			// itself below without waiting for the reply.
			ApiProcess_.getInstance_(getContext()).execute(getContext(),
					ServiceManager.createService(getContext(),
							IChatService.class).getThreadByLastValidService(),
					new OnApiCallBackListener<JSONObject>() {
						@Override
						public void onSuccess(JSONObject result) {
							// With no "domain" object, or with a thread that is not a single chat,
							// the user falls back to the free-consultation web page.
							if (result.optJSONObject("domain") != null) {
								ChatThreadEntity chatThreadEntity = CommonUtility.JSONObjectUtility
										.convertJSONObject2Obj(
												result.optJSONObject("domain"),
												ChatThreadEntity.class);
								boolean isSingle = chatThreadEntity
										.isSingleChat();
								if (isSingle) {
									// 是否为私聊
									IntentUtility
											.go2ChatActivity(
													getContext(),
													chatThreadEntity);
								} else {
									go2FreeConsultation();
								}
							} else {
								go2FreeConsultation();
							}
						}
					});
			break;
		case R.id.mBtnBottom:
			// Without a record the click opens nothing and logs nothing, but it still dismisses
			// the card.
			if (!CommonUtility.Utility.isNull(mRcd)) {
				RcdDao mRcdDao = ((PDApplication) getContext()
						.getApplicationContext()).getDaoSession().getRcdDao();
				QueryBuilder<Rcd> rcdBuilder = mRcdDao.queryBuilder();
				// Builds a one-day window. A 14:30 reading becomes that day's 00:00, and `endTime`
				// is 86,400,000 ms (24 h) later. `between` is inclusive, so a record at exactly
				// the next midnight also matches.
				DateTime mDate = mDateTime.withTime(0, 0, 0, 0);
				long endTime = mDate.getMillis() + 86400000;
				long startTime = mDate.getMillis();
				// Keeps blood-type records of the current user in that window, applies the
				// `Deleted` filter as written, and returns them oldest first for the trends
				// screen.
				List<Rcd> rcds = rcdBuilder
						.where(RcdDao.Properties.Action_time.between(startTime,
								endTime),
								RcdDao.Properties.Type.eq(RecordType.BLOOD
										.intVal()),
								RcdDao.Properties.Deleted.notEq("0"),
								RcdDao.Properties.User_id.eq(mUserUtility
										.getUserEntity().userId))
						.orderAsc(RcdDao.Properties.Action_time).list();
				NewTrendsActivity_.intent(getContext())
						.mRcd((ArrayList<Rcd>) rcds).mDateTime(mDateTime)
						.start();
				if (mIsNormal) {
					PYApplication.mReport.saveOnClick(getContext(),
							new ActionInfo("10078", "1002", 174));
				} else {
					PYApplication.mReport.saveOnClick(getContext(),
							new ActionInfo("10078", "1002", 11));
				}
			}
			break;
		case R.id.image_close:
			PYApplication.mReport.saveOnClick(getContext(),
					new ActionInfo("10078", "1002", 290));
			break;
		}
		// Runs after every branch, including the top button whose request may still be pending.
		if (getContext() != null && getContext() instanceof Activity) {
			((Activity) getContext()).finish();
		}
		CommonUtility.UIUtility.removeView(getContext(), this,
				R.anim.scale_fade_out);
	}

	public void go2FreeConsultation() {
		// The release flag chooses between the production page and the staging page; both use the
		// same help code.
		String url = mPDApplication.isRelease() ? "http://www.sugarcare.example/m/help/redirect.php?code=free-qa"
				: "http://stage.sugarcare.example/m/help/redirect.php?code=free-qa";
		WebViewHelpActivity_.intent(getContext()).mTitle("免费咨询").mUrl(url)
				.start();
	}
}
