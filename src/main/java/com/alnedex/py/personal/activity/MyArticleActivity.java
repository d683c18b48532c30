/*
 * Shows the user's saved knowledge items as a pull-to-refresh list, built from
 * "/weitang/knowledge/my", a GET params map and ArticleAdapter supplied by the initUrl, initParams
 * and initAdapter overrides. afterViews sets up the action bar and title, and only then calls
 * initData. Tapping an item of collect type 1 opens the article detail screen. Tapping type 2
 * passes its URL to checkPDF, which opens a cached copy or starts a download, asking first when
 * the device is not on Wi-Fi.
 */
package com.alnedex.py.personal.activity;

import android.view.View;

import com.alnedex.common.activity.BasePullRefreshRecyclerViewActivity;
import com.alnedex.common.adapter.TRecyclerAdapter;
import com.alnedex.common.manager.net.NetUtility;
import com.alnedex.common.manager.net.config.Params;
import com.alnedex.common.utility.CommonUtility;
import com.alnedex.common.widget.DialogExt;
import com.alnedex.pd.article.activity.ArticleDetailMainActivity_;
import com.alnedex.pd.entity.KnowledgeInfo;
import com.alnedex.pd.knowledge.event.EventTypeArticle;
import com.alnedex.pd.pdf.PDFPreviewActivity;
import com.alnedex.py.R;
import com.alnedex.py.application.PYApplication;
import com.alnedex.py.personal.adapter.ArticleAdapter;
import com.alnedex.py.personal.view.ArticleTypeView;
import com.alnedex.report.ActionInfo;

import java.io.File;
import java.util.HashMap;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.ViewById;

// 我的收藏
@EActivity
public class MyArticleActivity extends BasePullRefreshRecyclerViewActivity<KnowledgeInfo> {
	public static final int ALL_ARTICLE = 0;           // 全部
	public static final int COLLECT_ARTICLE = 1;
	public static final int DOCTOR_RECOMMEND_ARTICLE = 2;  // 医生推荐
	public static final int OTHER = 4;

	/**
	 * Starts at 0, the same value as ALL_ARTICLE.
	 */
	private int mRequestType = 0;

	@Extra
	public boolean isFromDoctorNotification; // 是否从通知中心跳转过来

	@ViewById
	ArticleTypeView mArticleTypeView;

	@Override
	protected void onResume() {
	    super.onResume();

	    // Logged on every resume, so coming back from a detail or PDF screen is recorded again.
	    PYApplication.mReport.saveOnClick(activity, new ActionInfo("10058", "1000", 88));
	}

	@Override
	public void setContentView(int layoutResID) {
		// The layoutResID argument is ignored; this screen always uses
		// activity_personal_my_article.
		super.setContentView(R.layout.activity_personal_my_article);
	}

	@AfterViews
	void afterViews() {
	    initActionBar();

		mActionBar.setNavTitle("我的收藏");

		super.initData();
	}

	/**
	 * Any EventTypeArticle event reloads the list through the container's auto refresh.
	 */
	public void onEvent(EventTypeArticle eventTypeArticle) {
		mLayoutContainer.autoRefresh();
	}

	@Override
	public Params initParams() {
		return NetUtility.getJSONGetMap();
	}

	@Override
	public void onListViewItemClick(KnowledgeInfo entity) {
		// Only collect types 1 and 2 are handled; a tap on an item of any other type does nothing.
		if (entity.getCollectType() == 1) {
			//如果有医生信息, 则查看知识时上传已读报文.
			if (!CommonUtility.Utility.isNull(entity.doctor)) {
				HashMap<String, Object> params = NetUtility.getJSONPostMap();
	            params.put("knowledgeId", entity.id);
	            mRequestInterceptor.request(activity, "/weitang/knowledge/patient/read", params, this, R.id.request_4, false);
			}
			ArticleDetailMainActivity_.intent(activity).mKnowledgeInfo(entity).start();
			PYApplication.mReport.saveOnClick(activity, new ActionInfo("10058", "1001", 13, entity.id, entity.title, entity.articleUrl));
		} else if (entity.getCollectType() == 2) {
			checkPDF(entity.articleUrl);
		}
	}

	@Override
	public String initUrl() {
		return "/weitang/knowledge/my";
	}
	
	@Override
	public TRecyclerAdapter<KnowledgeInfo> initAdapter() {
		return new ArticleAdapter(activity);
	}
	
	/**
	* 检测有无pdf,有文件的话,直接打开PDF,没有的话,先下载后打开
	* 
	* @param url
	*/
	protected void checkPDF(final String url) {
		// The local file name is the text after the last slash, so "docs/guide.pdf" gives
		// "guide.pdf"; with no slash, lastIndexOf returns -1 and the whole string is used.
		String picname = url.substring(url.lastIndexOf("/") + 1);
		final File file = new File(CommonUtility.FileUtility.getTempDocument(), picname);
		// A cached file is opened by its local path with an empty URL; otherwise the URL is passed
		// with an empty path.
		if (file.exists()) {
			PDFPreviewActivity.go2PDFPreviewActivity(activity, "", file.getAbsolutePath());
		} else {
			boolean isHasWifi = CommonUtility.NetTypeUtility.isHasWiFi(activity);
			if (isHasWifi) {
				PDFPreviewActivity.go2PDFPreviewActivity(activity, url, "");
			} else {
				// Off Wi-Fi, the preview starts only from the dialog's click listener, which then
				// dismisses the dialog.
				final DialogExt dialogExt = CommonUtility.DialogUtility.confirm(activity, "当前为非wifi网络,是否继续下载?");
				dialogExt.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						PDFPreviewActivity.go2PDFPreviewActivity(activity, url, "");
						dialogExt.dismiss();
					}
				});
			}
		}

	}
}
