/*
 * Binds a list of KnowledgeInfo articles into list rows showing title, picture, read count,
 * appreciation count and icon, comment count and a relative publish time. TAdapter creates one
 * ViewHolder_DonutsCategory per row: createViewAndMapHolder inflates the row and wires its two
 * action areas to one shared listener, and populateItemView fills the row and attaches the current
 * item to those areas. On a click the listener first runs the application's login filter, then
 * reads the item back from the clicked view. The like area forwards the item to the ZanCallBack,
 * and the comment area opens the article detail screen.
 */
package com.evdetec.patient.donuts.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.evdetec.patient.R;
import com.evdetec.patient.application.WApplication;
import com.alnedex.common.adapter.TAdapter;
import com.alnedex.common.utility.CommonUtility;
import com.alnedex.common.widget.image.ImageLoaderView;
import com.alnedex.pd.article.activity.ArticleDetailMainActivity_;
import com.alnedex.pd.entity.KnowledgeInfo;

public class DonutsCategorySubContentAdapter extends TAdapter<KnowledgeInfo> {

	/**
	 * The Context must be an Activity whose Application is a WApplication, or these casts throw
	 * ClassCastException; mApplication has to be set here because every row creation and click
	 * uses it.
	 */
	public DonutsCategorySubContentAdapter(Context con) {
		super(con, ViewHolder_DonutsCategory.class);
		mApplication = ((WApplication) ((Activity) con).getApplication());
	}

	/**
	 * One holder per row, created by TAdapter from the class passed to super; its fields keep the
	 * row's child views so populateItemView only sets content.
	 */
	public class ViewHolder_DonutsCategory extends
			TAdapter<KnowledgeInfo>.ViewHolderObj {

		private TextView mTextTitle;
		private ImageLoaderView mImageBig;
		private ImageView mImageZan;
		private TextView mTextCount;
		private TextView mTextZan;
		private TextView mTextTime;
		private TextView mTextComment;
		private View mLayoutGood;
		private View mLayoutComment;

		@Override
		protected View createViewAndMapHolder() {
			View convertView = mInflater.inflate(
					R.layout.item_donuts_category_item, null);
			mTextTitle = (TextView) convertView.findViewById(R.id.tv_title);
			mImageBig = (ImageLoaderView) convertView.findViewById(R.id.iv_pic);
			mTextCount = (TextView) convertView.findViewById(R.id.tv_count);
			mTextZan = (TextView) convertView.findViewById(R.id.tv_zan);
			mImageZan = (ImageLoaderView) convertView
					.findViewById(R.id.image_zan);
			mTextComment = (TextView) convertView.findViewById(R.id.tv_comment);
			mTextTime = (TextView) convertView.findViewById(R.id.tv_time);
			mLayoutGood = convertView.findViewById(R.id.ll_good);
			mLayoutComment = convertView.findViewById(R.id.ll_comment);

			// Registers both action-area ids with the application's login filter for this context;
			// the listener later passes the clicked view's id to doFilterLogin.
			mApplication.putFilterKey(_context, R.id.ll_good);
			mApplication.putFilterKey(_context, R.id.ll_comment);

			// Both areas share one listener, which tells them apart by view id and reads the bound
			// item from the view, so no per-row listener is needed.
			mLayoutGood.setOnClickListener(zanAndCommentListener);
			mLayoutComment.setOnClickListener(zanAndCommentListener);

			return convertView;
		}

		@Override
		protected void populateItemView(View convertView, KnowledgeInfo itm,
				int pos) {
			mTextTitle.setText(itm.title);
			String pic_url = itm.picUrl;
			mImageBig.loadImage(pic_url);
			String read_count = itm.readCount;
			// A null or empty count shows a zero instead of the raw value.
			if (CommonUtility.Utility.isNull(read_count)) {
				mTextCount.setText("浏览  0");
			} else {
				mTextCount.setText("浏览  " + read_count);
			}
			mTextZan.setText(itm.getAppreciateCount());
			String comment_count = itm.commentCount;
			if (itm.isAppreciated) {
				mImageZan.setImageResource(R.drawable.icon_webview_good_checked);
			} else {
				mImageZan.setImageResource(R.drawable.icon_good);
			}
			mTextComment.setText(comment_count);
			mTextTime.setText(CommonUtility.CalendarUtility.getTimeDiff(itm.getPublishTime()));
			// Rebinding on every populate means a recycled row's areas point to the item now
			// shown, not the one the row held before.
			CommonUtility.UIUtility.setObj2View(mLayoutGood, itm);
			CommonUtility.UIUtility.setObj2View(mLayoutComment, itm);
			CommonUtility.UIUtility.setObj2View(convertView, itm);

		}
	}

 	public interface ZanCallBack {
		public void zan(KnowledgeInfo data);
	}

	/**
	 * Null until setZanCallBack is called; while null, tapping the like area does nothing, not
	 * even the toast.
	 */
	private ZanCallBack mZanCallBack;
	WApplication mApplication;

	public void setZanCallBack(ZanCallBack zanCallBack) {
		this.mZanCallBack = zanCallBack;
	}

	View.OnClickListener zanAndCommentListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			boolean isNotLogin = mApplication.doFilterLogin(_context,
					v.getId());
			// When doFilterLogin returns true the click stops here and neither action runs.
			if (isNotLogin) {
				return;
			}
			KnowledgeInfo item = (KnowledgeInfo) CommonUtility.UIUtility.getObjFromView(v);
			switch (v.getId()) {
			case R.id.ll_good:
				if (mZanCallBack != null) {
					// Already-appreciated items get a toast instead, so the callback only ever
					// receives items not yet appreciated.
					if (!item.isAppreciated) {
						mZanCallBack.zan(item);
					} else {
						CommonUtility.UIUtility.toast(_context, "已经点过赞啦!");
					}
				}
				break;
			case R.id.ll_comment:
				// Only the item's id is passed to the detail screen.
				ArticleDetailMainActivity_.intent(_context).mAid(item.id).start();
				break;

			default:
				break;
			}
		}
	};

}
