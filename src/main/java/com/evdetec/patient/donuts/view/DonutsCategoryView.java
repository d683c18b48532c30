/*
 * Shows one knowledge category as a block: a header row with the category name and color, then up
 * to two of its latest articles, the first with a full-width 16:9 picture and the second in a
 * smaller slot. setKnowledgeType stores the category and renders it at once, so it needs the view
 * fields to be bound first. While attached the view is registered on the default EventBus. onEvent
 * applies article changes (bookmark, appreciation, comment count, read count) to the matching
 * article in the category's list, and redraws only the read counts. Clicking the header reports
 * the click and opens the category screen. Clicking an article slot opens that article's detail
 * screen.
 */
package com.evdetec.patient.donuts.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evdetec.patient.R;
import com.evdetec.patient.application.WApplication;
import com.evdetec.patient.donuts.activity.DonutsCategoryActivity_;
import com.alnedex.common.utility.CommonUtility;
import com.alnedex.common.widget.effect.layout.EffectColorLinearLayout;
import com.alnedex.common.widget.image.ImageLoaderView;
import com.alnedex.pd.article.activity.ArticleDetailMainActivity_;
import com.alnedex.pd.entity.KnowledgeInfo;
import com.alnedex.pd.entity.KnowledgeType;
import com.alnedex.pd.knowledge.event.EventTypeArticle;
import com.alnedex.report.ActionInfo;

import de.greenrobot.event.EventBus;

import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.ViewById;
import org.joda.time.DateTime;

@EViewGroup(R.layout.item_donuts_add_knowledge)
public class DonutsCategoryView extends RelativeLayout implements
		View.OnClickListener {

	@ViewById(R.id.rl_child_01)
	View mLayoutChild1;

	@ViewById(R.id.ll_child_02)
	View mLayoutChild2;

	@ViewById(R.id.rl_child_03)
	View mLayoutChild3;

	@ViewById(R.id.tv_category_title)
	TextView mCategoryTitleTextView;

	@ViewById(R.id.iv_pic_big)
	ImageLoaderView mPicBigImageView;

	@ViewById(R.id.tv_title)
	TextView mNewsTitle;

	@ViewById(R.id.tv_time)
	TextView mTextTime;

	@ViewById(R.id.tv_count)
	TextView mTextCount;

	@ViewById(R.id.iv_pic_small)
	ImageLoaderView mPicSmallImageView;

	@ViewById(R.id.tv_title2)
	TextView mNewsTitle2;

	@ViewById(R.id.tv_time2)
	TextView mTextTime2;

	@ViewById(R.id.tv_count2)
	TextView mTextCount2;

	/**
	 * Set only by setKnowledgeType; initData, onEvent and onClick read it without a null check, so
	 * they rely on that call having run.
	 */
	private KnowledgeType mData;

	@ViewById(R.id.view_color)
	View mViewLeftColor;

	@ViewById(R.id.effectLayout_donuts_more_color)
	EffectColorLinearLayout mLayoutMoreColor;


	public DonutsCategoryView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public DonutsCategoryView(Context context) {
		super(context);
	}
	
	/**
	 * Runs both after view binding and on each attach; the isRegistered guard keeps these repeated
	 * calls from registering twice, which EventBus rejects with an exception.
	 */
	@AfterViews
	void initEventBus() {
		if (!EventBus.getDefault().isRegistered(this)) {
			EventBus.getDefault().register(this);
		}
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		initEventBus();
	}

	@Override
	protected void onDetachedFromWindow() {
		// Unregisters on detach so a detached view receives no events; the next attach registers
		// it again.
		EventBus.getDefault().unregister(this);
		super.onDetachedFromWindow();
	}


	void initData() {
		mLayoutChild1.setTag(mData);
		mLayoutChild1.setOnClickListener(this);
		mCategoryTitleTextView.setText(mData.name);
		// The color is stored without a leading '#', e.g. "FF8800" becomes "#FF8800". A malformed
		// value makes parseColor throw, which is caught, and the layout's colors stay as they are.
		if(!CommonUtility.Utility.isNull(mData.color)){
			try {
				int color = Color.parseColor("#"+mData.color);
				mViewLeftColor.setBackgroundColor(color);
				mLayoutMoreColor.setBgColor(new int[]{color,color});
			} catch (Exception e) { 
			}
		}


		int width = CommonUtility.UIUtility.getScreenWidth(getContext());
		// Integer arithmetic: a 1080-pixel-wide screen gives 1080 * 9 / 16 = 607.
		int height = width * 9 / 16;

		// LayoutParams here is RelativeLayout.LayoutParams, so the big picture's parent must be a
		// RelativeLayout or this cast fails.
		LayoutParams params = (LayoutParams) mPicBigImageView.getLayoutParams();
		params.height = height;
		mPicBigImageView.setLayoutParams(params);

		ViewGroup.LayoutParams params2 = mLayoutChild2.getLayoutParams();
		params2.height = height;
		mLayoutChild2.setLayoutParams(params2);

		List<KnowledgeInfo> list = mData.lastArticles;
		// The second article slot is shown only when at least two articles exist.
		mLayoutChild3.setVisibility(list != null && list.size() > 1 ? View.VISIBLE : View.GONE);
		// With a null or empty list, child 2 gets no click listener and keeps its layout text.
		if (list != null && list.size() > 0) {
			final KnowledgeInfo knowledgeInfo = list.get(0);

			mLayoutChild2.setOnClickListener(this);
			mNewsTitle.setText(knowledgeInfo.title);
			mPicBigImageView.loadImage((knowledgeInfo.picUrl));
			DateTime date = new DateTime(knowledgeInfo.getPublishTime());
			// Articles published today show the relative time; older ones show the date in a
			// year-month-day pattern with a two-digit year.
			if(CommonUtility.CalendarUtility.isToday(date)) {
				mTextTime.setText(CommonUtility.CalendarUtility.getTimeDiff(knowledgeInfo.getPublishTime())); 
			} else {
				mTextTime.setText(date.toString("yy年M月d日"));  
			}

			setReadData(knowledgeInfo, list);
		}
	}

	/**
	 * Fills the first article's read count and, when the list has more than one article, the whole
	 * second slot. The list must be non-null and non-empty, which both callers guarantee.
	 */
	void setReadData(KnowledgeInfo knowledgeInfo, List<KnowledgeInfo> list) {
		String readCount = knowledgeInfo.readCount;
		if (CommonUtility.Utility.isNull(readCount)) {
			mTextCount.setText("阅读  0");
		} else {
			mTextCount.setText("阅读  " + readCount);
		}

		mTextCount.setTag(knowledgeInfo.id);
		int size = list.size();
		if (size > 1) {
			KnowledgeInfo knowledgeInfo2 = list.get(1);

			mLayoutChild3.setTag(knowledgeInfo2);
			mLayoutChild3.setOnClickListener(this);
			mLayoutChild3.setTag(knowledgeInfo2.id);
			ViewGroup.LayoutParams ps = mPicSmallImageView
					.getLayoutParams();
			// Division happens before multiplication: a width of 200 gives 200 / 5 * 3 = 120, and
			// a width of 7 gives 1 * 3 = 3.
			ps.height = ps.width / 5 * 3;
			mPicSmallImageView.setLayoutParams(ps);
			mPicSmallImageView.loadImage(knowledgeInfo2.picUrl);
			mNewsTitle2.setText(knowledgeInfo2.title);
			DateTime date = new DateTime(knowledgeInfo2.getPublishTime());
			if(CommonUtility.CalendarUtility.isToday(date)) {
				mTextTime2.setText(CommonUtility.CalendarUtility.getTimeDiff(knowledgeInfo2.getPublishTime()));
			} else {
				mTextTime2.setText(date.toString("yy年M月d日"));
			} 

			String readCount2 = knowledgeInfo2.readCount;
			if (CommonUtility.Utility.isNull(readCount2)) {
				mTextCount2.setText("阅读  0");
			} else {
				mTextCount2.setText("阅读  " + readCount2);
			}
		}
	}

	/**
	 * EventBus invokes this for each posted EventTypeArticle. It finds the first article whose id
	 * matches and applies the change to the model; only READ redraws anything.
	 */
	public void onEvent(EventTypeArticle event) {
		String id = event.id;

		List<KnowledgeInfo> list = mData.lastArticles;
		if (CommonUtility.Utility.isNull(list)) {
			return;
		}
		for (int i = 0; i < list.size(); i++) {
			KnowledgeInfo info = list.get(i);
			// Each article's id must be non-null, or equals throws here.
			if (info.id.equals(id)) {
				switch (event.actionType) {
				case FAV:
					info.isBookmarked = event.isFav;
					return;
				case ZAN:
					// Appreciation is forced to true and the count is replaced by the event's
					// value rather than incremented.
					info.isAppreciated = true;
					info.setAppreciateCount(String.valueOf(event.value));
					return;
				case BIBI:
					info.commentCount = String.valueOf(event.value);
					return;
				case READ: 
					// A null or empty readCount counts as 0; otherwise assumes an integer string.
					int current = CommonUtility.Utility.isNull(info.readCount) ? 0 : Integer.parseInt(info.readCount);
					// E.g. a readCount of "41" becomes 41 + 1 = 42, formatted back to a string.
					info.readCount = CommonUtility.formatString(current + 1);
					// Both slots are redrawn from the list because the matched article may be
					// either the first or the second.
					setReadData(list.get(0),list); 
					return;
				default:
					return;
				}
			}
		}
	}
	
	private void go2DonutsDetailActivity(final KnowledgeInfo data){ 
		ArticleDetailMainActivity_.intent(getContext()).mKnowledgeInfo(data).start();
	}

	private void go2DonutsCategoryActivity(final KnowledgeType data) {
			// The click is recorded through the application's report object before the category
			// screen starts.
			ActionInfo mActionInfo = new ActionInfo(43, data.id);
			WApplication.mReport.saveOnClick(getContext(), mActionInfo);
			DonutsCategoryActivity_.intent(getContext()).mData(data).start();
	}
	
	/**
	 * Entry point for showing a category: it stores the data and renders at once, so it must run
	 * after the view fields are bound.
	 */
	public void setKnowledgeType(KnowledgeType knowledgeType) {
		mData = knowledgeType;
		initData();
	}

	@Override
	public void onClick(View v) { 
		switch (v.getId()) {
		// The list is read again at click time, so a slot opens whichever article now sits at its
		// index.
		case R.id.ll_child_02: 
			List<KnowledgeInfo> list = mData.lastArticles;
			if(CommonUtility.Utility.isNull(list)) {
				break;
			}
			if(list.size() > 0) {
				KnowledgeInfo knowledgeInfo = list.get(0);
				go2DonutsDetailActivity(knowledgeInfo);
			} 
			break;
		case R.id.rl_child_03:
			List<KnowledgeInfo> list2 = mData.lastArticles;
			if(CommonUtility.Utility.isNull(list2)) {
				break;
			}
			if(list2.size() > 1) {
				KnowledgeInfo knowledgeInfo = list2.get(1);
				go2DonutsDetailActivity(knowledgeInfo);
			} 
			break;
		// The header row opens the whole category.
		case R.id.rl_child_01:
			go2DonutsCategoryActivity(mData);
			break;
		default:
			break;
		}
	}


}
