/*
 * A popup view shown for one blood-sugar record: it picks a message, an illustration and a set of
 * buttons for the reading, then routes a tap to a follow-up screen. Callers must call setIndex
 * once the view is built; setIndex picks either rule-driven text from a JSON rule list in shared
 * preferences (setDescribe) or a fixed table keyed by a level index (initOldView). getValueLevel
 * applies the same rule matching statically to build a one-line summary. onClick logs an analytics
 * event, starts the chosen screen, may finish the host Activity, and always removes the view;
 * mIsNormal, set while picking text, chooses which event code the bottom button logs.
 */
package com.alnedex.py.record.bloodsugar.view;

import android.app.Activity;
import android.content.Context;
import android.text.Html;
import android.text.TextUtils;
import android.text.format.DateUtils;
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
import com.alnedex.common.utility.CustomTagHandler;
import com.alnedex.common.widget.effect.button.EffectColorButton;
import com.alnedex.pd.activity.WebViewHelpActivity;
import com.alnedex.pd.activity.WebViewHelpActivity_;
import com.alnedex.pd.api.IChatService;
import com.alnedex.pd.application.PDApplication;
import com.alnedex.pd.chat.entity.ChatThreadEntity;
import com.alnedex.pd.db.entity.Rcd;
import com.alnedex.pd.db.entity.RcdDao;
import com.alnedex.pd.db.entity.Rmd;
import com.alnedex.pd.entity.MedicineLogic;
import com.alnedex.pd.record.content.bloodsugar.BloodSugarContent;
import com.alnedex.pd.record.utility.RecordType;
import com.alnedex.pd.record.utility.WAlarmUtility;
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
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * AndroidAnnotations generates a subclass of this view that calls inject() and then afterViews(),
 * so that generated subclass is the one to instantiate.
 */
@EViewGroup
public class NewBloodSugarLevelTipView extends RelativeLayout implements View.OnClickListener {

	/**
	 * Bound by view id after inflation, so each field name must match an id in the inflated
	 * layout; onClick switches on those same ids.
	 */
	@ViewById
	TextView mBloodSugarDescribe;
	@ViewById
	ImageView mBloodSugarAdd;
	@ViewById
	EffectColorButton mBtnTop;
	@ViewById
	EffectColorButton mBtnBottom;
	@ViewById
	EffectColorButton mBtnMiddle;
	@ViewById TextView mTextTip;
	@Bean
	public UserUtility mUserUtility;
	@Bean WAlarmUtility mAlarmUtility;
	
	
	
	/**
	 * Level index passed to setIndex; initOldView handles -3 to 3, and onClick treats 3 and -3
	 * differently when logging the top button.
	 */
	int mIndex;
	/**
	 * Day of the reading; the bottom button queries all records from that calendar day.
	 */
	DateTime mDateTime;
	Rcd mRcd;
	/**
	 * When true, which is the default, every click also finishes the host Activity if the context
	 * is one.
	 */
	boolean isFinish = true;
	
	
	private PDApplication mPDApplication;
	
	
	public NewBloodSugarLevelTipView(Context context) {
		super(context);
	}

	public NewBloodSugarLevelTipView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@AfterInject
	void inject() {
		// Inflation happens here, before the @ViewById fields are bound, so afterViews can use
		// them.
		CommonUtility.UIUtility.inflate(R.layout.view_bloodsugar_add, this);
	}

	@AfterViews
	void afterViews() {
		// Cached for go2FreeConsultation, which reads the release flag from it.
		mPDApplication = (PDApplication)getContext().getApplicationContext();
		
		mBtnTop.setOnClickListener(this);
		mBtnBottom.setOnClickListener(this);
		mBtnMiddle.setOnClickListener(this);
		
		// The close image only logs an event and then reaches the shared dismissal code at the end
		// of onClick.
		findViewById(R.id.image_close).setOnClickListener(this);
		
		
		// The tip line is shown only when the user's show-tip flag is set and no drug-plan
		// reminder exists, with a null list counting as empty.
		List<Rmd> rmdList = mAlarmUtility.getDrugPlanRmd(mUserUtility.getUserEntity());
		if(mUserUtility.getUserEntity().isShowTip() && (rmdList == null || rmdList.size() == 0)) {
			mTextTip.setVisibility(View.VISIBLE);
		} else {
			mTextTip.setVisibility(View.GONE);
		}
	}

	/**
	 * @param finish: 跳转完成后，是否要对Activity进行finish()
	 */
	public NewBloodSugarLevelTipView setIndex(int index, Rcd rcd, DateTime dateTime, boolean finish) {
		// The three-argument overload leaves isFinish as it is, so it stays true unless set here.
		this.isFinish = finish;
		return setIndex(index, rcd, dateTime);
	}

	public NewBloodSugarLevelTipView setIndex(int index, Rcd rcd, DateTime dateTime) {
		mIndex = index;
		mDateTime = dateTime;
		mRcd = rcd;
		
		
		// Any non-empty stored string takes the rule path, even if it later fails to parse; in
		// that case setDescribe finds no rule and falls back to the normal-reading text when the
		// description is empty.
		String jsonString = CommonUtility.SharedPreferencesUtility.getString(getContext(), "PREFKEY_MEDICINE_LOGIC_LIST", "");
		
		if(!TextUtils.isEmpty(jsonString)) {
			setDescribe();
		} else {
			initOldView(mIndex);
		}
		return this;
	}

	/**
	 * Fixed table: positive indexes are high readings, 0 is normal, negative are low. An index
	 * outside -3 to 3 matches no case and leaves the layout as inflated. For example, index 2 sets
	 * only the side-high image and its text, leaving every button as the layout defines it.
	 */
	private void initOldView(int index) {
		switch (index) {
		case 3:
			mBtnTop.setVisibility(View.VISIBLE);
			mBloodSugarDescribe.setText("亲，您的血糖过高，持续的高血糖容易出现酮症酸中毒或糖尿病急症，建议就医。");
			mBloodSugarAdd.setImageDrawable(getContext().getResources().getDrawable(R.drawable.bg_blood_sugar_so_high));
			break;
		case 2:
			mBloodSugarDescribe.setText("亲，您的血糖偏高，可能会出现尿酮体哦！注意增加血糖监测次数，如不能自行调整到正常范围，建议及时就医。");
			mBloodSugarAdd.setImageDrawable(getContext().getResources().getDrawable(R.drawable.bg_blood_sugar_side_high));
			break;
		case 1:
			mBloodSugarDescribe.setText("亲，您的血糖高了，管住嘴，迈开腿了吗？增加血糖监测次数，调整运动，饮食，生活方式，必要时调整药物剂量，如有不适及时就诊。");
			mBloodSugarAdd.setImageDrawable(getContext().getResources().getDrawable(R.drawable.bg_blood_sugar_high));
			break;
		case 0:
			mBloodSugarDescribe.setText("超赞哦！\n您的血糖控制很好\n请继续保持~");
			mBloodSugarDescribe.setGravity(Gravity.CENTER);
			mBloodSugarAdd.setImageDrawable(getContext().getResources().getDrawable(R.drawable.bg_blood_sugar_normal));
			mBtnBottom.setText("与朋友分享喜悦");
			
			// Marks a normal reading so the bottom button, relabelled as a share action here, logs
			// its own event code.
			mIsNormal = true;
			break;
			
		case -1:
			mBtnTop.setVisibility(View.GONE);
			mBloodSugarDescribe.setText("亲，血糖低于目标值，要警惕低血糖哦~");
			
			//“自助推荐”是否显示，0：隐藏、1：显示（默认隐藏）
			if(1 == CommonUtility.SharedPreferencesUtility.getInt(getContext(), "SELF_CHECK_ENABLE", 0)) {
				mBtnMiddle.setVisibility(View.VISIBLE);
				int color = getContext().getResources().getColor(R.color.theme_color);
				// For -1 and -2 the middle button is filled with the theme color and a pressed
				// color and has white text; for -3, where the top button is also shown, it is
				// drawn as a border only with theme-colored text.
				mBtnMiddle.setBgColor(new int[] { color, getContext().getResources().getColor(R.color.theme_press_color) });
				mBtnMiddle.setTextColor(getContext().getResources().getColor(R.color.white));
				mBtnMiddle.isJustBorder(false);
			}
			
			
			mBloodSugarAdd.setImageDrawable(getContext().getResources().getDrawable(R.drawable.bg_blood_sugar_low));
			break;
		case -2:
			mBtnTop.setVisibility(View.GONE);
			mBloodSugarDescribe.setText("亲，低血糖啦，赶紧进食200ml果汁或半个馒头，15分钟复测血糖哦，如持续无缓解，及时就医~");
			//“自助推荐”是否显示，0：隐藏、1：显示（默认隐藏）
			if(1 == CommonUtility.SharedPreferencesUtility.getInt(getContext(), "SELF_CHECK_ENABLE", 0)) {
				mBtnMiddle.setVisibility(View.VISIBLE);
				int color = getContext().getResources().getColor(R.color.theme_color);
				mBtnMiddle.setBgColor(new int[] { color, getContext().getResources().getColor(R.color.theme_press_color) });
				mBtnMiddle.setTextColor(getContext().getResources().getColor(R.color.white));
				mBtnMiddle.isJustBorder(false);
			}
			
			
			
			mBloodSugarAdd.setImageDrawable(getContext().getResources().getDrawable(R.drawable.bg_blood_sugar_side_low));
			break;
		case -3:
			mBtnTop.setVisibility(View.VISIBLE);
			//“自助推荐”是否显示，0：隐藏、1：显示（默认隐藏）
			if(1 == CommonUtility.SharedPreferencesUtility.getInt(getContext(), "SELF_CHECK_ENABLE", 0)) {
				mBtnMiddle.setVisibility(View.VISIBLE);
				int color = getContext().getResources().getColor(R.color.theme_color);
				mBtnMiddle.setBgColor(new int[] { color, color });
				mBtnMiddle.setTextColor(getContext().getResources().getColor(R.color.theme_color));
				mBtnMiddle.isJustBorder(true);
			}
			mBloodSugarDescribe.setText("亲，您的血糖过低，建议进食和及时就医。");
			mBloodSugarAdd.setImageDrawable(getContext().getResources().getDrawable(R.drawable.bg_blood_sugar_so_low));
			break;
		}
	}

	/**
	 * Only rules whose timeLevel equals the record's bldsugar_situation, parsed as an integer, are
	 * tried; sugarType 1 checks low bands and 2 checks high bands. The loop never breaks, so a
	 * later matching rule overwrites what an earlier one set. Example, type 1 with lowMin 2.8,
	 * lowMiddle 3.9, lowMax 4.4: a value of 3.5 is above 2.8 and at most 3.9, so the bottom button
	 * is hidden, the top button is shown, the side-low image is set and suggestMiddle is rendered.
	 */
	private void setDescribe(){
		BloodSugarContent bloodSugarContent = mRcd.getContent(BloodSugarContent.class);
		float bloodValue = bloodSugarContent.getBloodSugarValue();
		
		String jsonString = CommonUtility.SharedPreferencesUtility.getString(getContext(), "PREFKEY_MEDICINE_LOGIC_LIST", "");
		
		List<MedicineLogic> medicineLogics = new ArrayList<MedicineLogic>();
		JSONArray array = new JSONArray();
		try {
			array = new JSONArray(jsonString);
		} catch (JSONException e) {
		}
		if(array.length() > 0){
			medicineLogics = CommonUtility.JSONObjectUtility.convertJSONArray2Array(array, MedicineLogic.class);
			for(MedicineLogic medicineLogic : medicineLogics){
				// bldsugar_situation must hold an integer string, or parseInt throws
				// NumberFormatException.
				if(medicineLogic.getTimeLevel() == Integer.parseInt(bloodSugarContent.bldsugar_situation)){
					if(medicineLogic.getSugarType() == 1){
						//低的判断
						if(bloodValue <= medicineLogic.getLowMin()){
							//过低
							mBtnBottom.setVisibility(View.GONE);
							mBtnTop.setVisibility(View.VISIBLE);
							
							if(1 == CommonUtility.SharedPreferencesUtility.getInt(getContext(), "SELF_CHECK_ENABLE", 0)) {
								mBtnMiddle.setVisibility(View.VISIBLE);
							}
							mBloodSugarAdd.setImageDrawable(getContext().getResources().getDrawable(R.drawable.bg_blood_sugar_so_low));
							setDescribeTxt(mBloodSugarDescribe,medicineLogic.getSuggestMin());
						}else if(bloodValue > medicineLogic.getLowMin() && bloodValue <= medicineLogic.getLowMiddle()){
							//偏低
							mBtnBottom.setVisibility(View.GONE);
							mBtnTop.setVisibility(View.VISIBLE);
							
							if(1 == CommonUtility.SharedPreferencesUtility.getInt(getContext(), "SELF_CHECK_ENABLE", 0)) {
								mBtnMiddle.setVisibility(View.VISIBLE);
							}
							mBloodSugarAdd.setImageDrawable(getContext().getResources().getDrawable(R.drawable.bg_blood_sugar_side_low));
							setDescribeTxt(mBloodSugarDescribe,medicineLogic.getSuggestMiddle());
						}else if(bloodValue > medicineLogic.getLowMiddle()&& bloodValue <= medicineLogic.getLowMax()){
							//较低
							mBtnTop.setVisibility(View.GONE);
							
							if(1 == CommonUtility.SharedPreferencesUtility.getInt(getContext(), "SELF_CHECK_ENABLE", 0)) {
								mBtnMiddle.setVisibility(View.VISIBLE);
							}
							mBloodSugarAdd.setImageDrawable(getContext().getResources().getDrawable(R.drawable.bg_blood_sugar_low));
							setDescribeTxt(mBloodSugarDescribe,medicineLogic.getSuggestMax());
						}else if(bloodValue > medicineLogic.getLowMax()&& bloodValue <= medicineLogic.getLowLarge()){
							// Above lowMax up to lowLarge uses the same image as the previous band
							// but the suggestLarge text; a type 1 rule leaves any value above
							// lowLarge unmatched.
							mBtnTop.setVisibility(View.GONE);
							
							if(1 == CommonUtility.SharedPreferencesUtility.getInt(getContext(), "SELF_CHECK_ENABLE", 0)) {
								mBtnMiddle.setVisibility(View.VISIBLE);
							}
							mBloodSugarAdd.setImageDrawable(getContext().getResources().getDrawable(R.drawable.bg_blood_sugar_low));
							setDescribeTxt(mBloodSugarDescribe,medicineLogic.getSuggestLarge());
						}
					}else if(medicineLogic.getSugarType() == 2){
						//高的判断
						if(bloodValue > medicineLogic.getLowMin() && bloodValue <= medicineLogic.getLowMiddle()){
							//高于
							setDescribeTxt(mBloodSugarDescribe,medicineLogic.getSuggestMin());
							mBloodSugarAdd.setImageDrawable(getContext().getResources().getDrawable(R.drawable.bg_blood_sugar_high));
						}else if(bloodValue >= medicineLogic.getLowMiddle() && bloodValue <= medicineLogic.getLowMax()){
							//偏高
							setDescribeTxt(mBloodSugarDescribe,medicineLogic.getSuggestMiddle());
							mBloodSugarAdd.setImageDrawable(getContext().getResources().getDrawable(R.drawable.bg_blood_sugar_side_high));
						}else if(bloodValue > medicineLogic.getLowMax()){
							//过高
							mBtnTop.setVisibility(View.VISIBLE);
							setDescribeTxt(mBloodSugarDescribe,medicineLogic.getSuggestMax());
							mBloodSugarAdd.setImageDrawable(getContext().getResources().getDrawable(R.drawable.bg_blood_sugar_so_high));
						}
					}
				}
			}
		}
		// An empty description after matching means no rule applied, so the normal-reading layout
		// is used and mIsNormal is set, as in initOldView case 0.
		if(TextUtils.isEmpty(CommonUtility.UIUtility.getText(mBloodSugarDescribe))){
			//没有匹配的提示时，按正常血糖显示
			mBloodSugarDescribe.setText("超赞哦！\n您的血糖控制很好\n请继续保持~");
			mBloodSugarDescribe.setGravity(Gravity.CENTER);
			mBloodSugarAdd.setImageDrawable(getContext().getResources().getDrawable(R.drawable.bg_blood_sugar_normal));
			mBtnBottom.setText("与朋友分享喜悦");
			
			mIsNormal = true;
		}
	}
	
	private void setDescribeTxt(TextView textView,String desc){
	
		// The regex "\\\\" matches one literal backslash, so every backslash in the stored
		// suggestion is removed before it is parsed as HTML.
		desc = desc.replaceAll("\\\\","");
		// CustomTagHandler gets the view's current text colors, so custom tags render in the same
		// color as the rest of the text.
		textView.setText(Html.fromHtml(desc, null, new CustomTagHandler(getContext(),
				textView.getTextColors())));
	}
	
	/**
	 * Applies the same band matching as setDescribe but returns at the first matching rule, so the
	 * first rule wins here while the last wins there. The result keeps the underline markup for an
	 * HTML-capable view. It returns an empty string when the list is missing, fails to parse or
	 * matches nothing. Both of the two highest low bands give the same word.
	 */
	public static String getValueLevel(Rcd rcd, Context context){
		String tips = "您的血糖%s! <u>查看小禾医生建议</u>";
		BloodSugarContent bloodSugarContent = rcd.getContent(BloodSugarContent.class);
		float bloodValue = bloodSugarContent.getBloodSugarValue();
		
		String jsonString = CommonUtility.SharedPreferencesUtility.getString(context, "PREFKEY_MEDICINE_LOGIC_LIST", "");
		
		List<MedicineLogic> medicineLogics = new ArrayList<MedicineLogic>();
		JSONArray array = new JSONArray();
		try {
			array = new JSONArray(jsonString);
		} catch (JSONException e) {
		}
		if(array.length() > 0){
			medicineLogics = CommonUtility.JSONObjectUtility.convertJSONArray2Array(array, MedicineLogic.class);
			for(MedicineLogic medicineLogic : medicineLogics){
				if(medicineLogic.getTimeLevel() == Integer.parseInt(bloodSugarContent.bldsugar_situation)){
					if(medicineLogic.getSugarType() == 1){
						//低的判断
						if(bloodValue <= medicineLogic.getLowMin()){
							return String.format(tips,"过低");
						}else if(bloodValue > medicineLogic.getLowMin() && bloodValue <= medicineLogic.getLowMiddle()){
							return String.format(tips,"偏低");
						}else if(bloodValue > medicineLogic.getLowMiddle()&& bloodValue <= medicineLogic.getLowMax()){
							return String.format(tips,"低了");
						}else if(bloodValue > medicineLogic.getLowMax()&& bloodValue <= medicineLogic.getLowLarge()){
							return String.format(tips,"低了");
						}
					}else if(medicineLogic.getSugarType() == 2){
						//高的判断
						if(bloodValue > medicineLogic.getLowMin() && bloodValue <= medicineLogic.getLowMiddle()){
							//高于
							return  String.format(tips,"高了");
						}else if(bloodValue >= medicineLogic.getLowMiddle() && bloodValue <= medicineLogic.getLowMax()){
							//偏高
							return String.format(tips,"偏高");
						}else if(bloodValue > medicineLogic.getLowMax()){
							return String.format(tips,"过高");
						}
					}
				}
			}
		}
		return "";
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.mBtnBottom: {
			// Without a record there is nothing to query, and the click only dismisses the view.
			if(!CommonUtility.Utility.isNull(mRcd)) {
				
				RcdDao mRcdDao = ((PDApplication)getContext().getApplicationContext()).getDaoSession().getRcdDao();
				
				QueryBuilder<Rcd> querySleep = mRcdDao.queryBuilder();
				// The range runs from midnight of the reading's day to 86,400,000 ms later; for a
				// reading at 14:30 that covers 00:00 to the next 00:00. It matches blood-type
				// records of the current user whose Deleted is not "0", oldest first, and they are
				// passed to the trends screen.
				DateTime dateTime = mDateTime.withTime(0, 0, 0, 0);
				long to = dateTime.getMillis() + DateUtils.DAY_IN_MILLIS ;
				long from = dateTime.getMillis();
				List<Rcd> listRcd = querySleep.where(RcdDao.Properties.ActionTime.between(from, to),RcdDao.Properties.Type.eq(RecordType.BLOOD.intVal()),RcdDao.Properties.Deleted.notEq("0"),RcdDao.Properties.UserId.eq(mUserUtility.getUserEntity().userId)).orderAsc(RcdDao.Properties.ActionTime).list();

				
				NewTrendsActivity_.intent(getContext()).mRcd((ArrayList<Rcd>) listRcd).mDateTime(mDateTime).start();
				
				if (mIsNormal == true) {
					PYApplication.mReport.saveOnClick(getContext(), new ActionInfo("10078", "1002", 174));
				} else {
					PYApplication.mReport.saveOnClick(getContext(), new ActionInfo("10078", "1002", 11));
				}
			}
		}	
			break;
		case R.id.mBtnTop: {

			// ±3 are the extreme levels in initOldView and log a different code from other levels.
			if (mIndex == 3 || mIndex == -3) {
				PYApplication.mReport.saveOnClick(getContext(), new ActionInfo("10078", "1002", 10));
			} else {
				PYApplication.mReport.saveOnClick(getContext(), new ActionInfo("10078", "1002", 54));
			}
			
			// Asks asynchronously for the user's last valid chat thread. A "domain" object that is
			// a single chat opens that chat, and anything else opens the free consultation page.
			// The view is dismissed right after the request is issued, so the reply is handled
			// after dismissal.
			ApiProcess_.getInstance_(getContext()).execute(getContext(), ServiceManager.createService(getContext(), IChatService.class).getThreadByLastValidService(), new OnApiCallBackListener<JSONObject>() {
				@Override
				public void onSuccess(JSONObject result) {
					if (result.optJSONObject("domain") != null) {
						ChatThreadEntity chatThreadEntity = CommonUtility.JSONObjectUtility.convertJSONObject2Obj(result.optJSONObject("domain"), ChatThreadEntity.class);
						if (chatThreadEntity.isSingleChat()) {
							IntentUtility.go2ChatActivity(NewBloodSugarLevelTipView.this.getContext(), chatThreadEntity);
						} else {
							go2FreeConsultation();
						}
					} else {
						go2FreeConsultation();
					} 
				}
			});
		}
			break; 
		case R.id.image_close: {
			 PYApplication.mReport.saveOnClick(getContext(), new ActionInfo("10078", "1002", 290));
		}
		break;
		case R.id.mBtnMiddle: {
			// The URL template is filled with the record's bldsugar_situation; an empty URL skips
			// navigation, but the click is still logged.
			String help_url = CommonUtility.SharedPreferencesUtility.getString(getContext(), "SELF_CHECK_URL", "");//自查原因
			
			if(!TextUtils.isEmpty(help_url)) {
				BloodSugarContent bloodSugarContent = mRcd.getContent(BloodSugarContent.class);
				WebViewHelpActivity.go2Page(getContext(), "自查原因", CommonUtility.formatString(help_url, bloodSugarContent.bldsugar_situation));
			}
			PDApplication.mReport.saveOnClick(getContext(), new ActionInfo("10078", "1002", 54));
		}
		default:
			break;
		}
		
		// Every click path, the close image included, reaches this step, so isFinish controls
		// whether any tap also closes the host screen.
		if(getContext() != null && getContext() instanceof Activity && isFinish) {
			((Activity)getContext()).finish();
		}
		// The view removes itself with a scale-and-fade animation on every click.
		CommonUtility.UIUtility.removeView(getContext(), this, R.anim.scale_fade_out);
	}
	
	/**
	 * Starts false and is only ever set to true, by the normal-reading branches.
	 */
	boolean mIsNormal = false;

	/**
	 * Picks the release or staging consultation address from the application's release flag and
	 * opens it in the help web page with a fixed title.
	 */
	public void go2FreeConsultation() {
		String mUrl = "";
		if(mPDApplication.isRelease()) mUrl = "http://www.app.example/m/help/redirect.php?code=free-qa";
		else mUrl = "http://stage.app.example/m/help/redirect.php?code=free-qa";
		
		WebViewHelpActivity_.intent(getContext()).mTitle("免费咨询").mUrl(mUrl).start();
	}

	
	
}
