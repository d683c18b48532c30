/*
 * Header with up to six DonutsIconBanner slots for recommended knowledge types, plus static
 * helpers for handling taps. setData hides every slot, shows the container only when the list is
 * non-empty, and fills the first six entries in order. bannerClick first records a report event
 * chosen by the banner's tag, then navigates by its type to an article, a web page or a knowledge
 * category. The generated DonutsHeaderView_ inflates the layout and then calls afterViews, which
 * must run before setData so the slot list is filled.
 */
package com.alnedex.py.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.alnedex.common.task.net.RequestInterceptor;
import com.alnedex.common.utility.CommonUtility;
import com.alnedex.pd.article.activity.ArticleDetailMainActivity_;
import com.alnedex.pd.entity.Banner;
import com.alnedex.pd.entity.KnowledgeType;
import com.alnedex.pd.knowledge.activity.KnowledgeCategoryActivity_;
import com.alnedex.pd.utility.WebUtility;
import com.alnedex.py.R;
import com.alnedex.py.application.PYApplication;
import com.alnedex.py.web.WebOperateActivity;
import com.alnedex.report.ActionInfo;

import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.AfterInject;
import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.ViewById;

@EViewGroup
public class DonutsHeaderView extends LinearLayout implements View.OnClickListener {

    @ViewById
    ViewGroup        mLayoutIconBannerContainer;
    @ViewById
    View             mLayoutBanner;
    @ViewById
    View             mIVEmptyBanner;

    /**
     * Filled by afterViews in slot order 1 to 6; setData indexes it by position.
     */
    List<DonutsIconBanner> mDonutsIconBanners = new ArrayList<DonutsIconBanner>();

    @Bean
    RequestInterceptor mRequestInterceptor;

    public DonutsHeaderView(Context context) {
        super(context);
    }

    public DonutsHeaderView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @AfterInject
    void inject() {
        CommonUtility.UIUtility.inflate(R.layout.view_donuts, this);
    }

    @AfterViews
    void afterViews() {

        mDonutsIconBanners.add((DonutsIconBanner) findViewById(R.id.donutsIcon1));
        mDonutsIconBanners.add((DonutsIconBanner) findViewById(R.id.donutsIcon2));
        mDonutsIconBanners.add((DonutsIconBanner) findViewById(R.id.donutsIcon3));

        mDonutsIconBanners.add((DonutsIconBanner) findViewById(R.id.donutsIcon4));
        mDonutsIconBanners.add((DonutsIconBanner) findViewById(R.id.donutsIcon5));
        mDonutsIconBanners.add((DonutsIconBanner) findViewById(R.id.donutsIcon6));
    }

    public void setData(List<KnowledgeType> recommends) {

        // All slots are hidden at the start of each call, and the container's visibility then
        // follows whether the list is empty.
        for (View view : mDonutsIconBanners) {
            view.setVisibility(View.GONE);
        }
        if (recommends.size() > 0) {
            mLayoutIconBannerContainer.setVisibility(View.VISIBLE);

        } else {
            mLayoutIconBannerContainer.setVisibility(View.GONE);
        }

        // Entries past the sixth are ignored; for example, eight recommends fill slots 0 to 5 and
        // drop indices 6 and 7.
        for (int i = 0; i < recommends.size(); i++) {
            if (i < 6) {
                DonutsIconBanner iconBanner = mDonutsIconBanners.get(i);
                iconBanner.setData(recommends.get(i), i);
            }
        }

    }

    @Override
    public void onClick(View v) {

        // The data stored on the tapped view is cast to Banner, so this listener expects views
        // that carry a Banner.
        Banner banner = (Banner) CommonUtility.UIUtility.getObjFromView(v);
        bannerClick(getContext(), banner);
    }

    /**
     * Reports action 41 with the type's id and name, then opens that category.
     */
    public static void bannerClick(Context context, KnowledgeType knowledgeType) {
        PYApplication.mReport.saveOnClick(context, new ActionInfo("10045", "1001", 41, knowledgeType.id, knowledgeType.name));

        KnowledgeCategoryActivity_.intent(context).mKnowledgeType(knowledgeType).start();
    }

    public static void bannerClick(Context context, Banner banner) {
        // Does nothing when CommonUtility reports the banner as null.
        if (CommonUtility.Utility.isNull(banner)) {
            return;
        }
        ActionInfo mActionInfo = new ActionInfo();
        // Tag 1 records action 40 on a default ActionInfo, tag 2 records 41, and tags 3 and 4
        // record 108 and 107 on page 10094. Tags 9, 10 or 24, 12, and 13 or 16 save freshly built
        // ActionInfo objects. Any other tag reports nothing.
        if (banner.getTag() == 1) {
            mActionInfo.action_code = 40;
            // For example, index 2 gives param1 banner_2, and param2 joins the knowledge id,
            // catalog id and URL with commas.
            mActionInfo.param1 = CommonUtility.formatString("banner_", banner.getIndex());
            mActionInfo.param2 = CommonUtility.formatString(banner.getKnowledgeId(), ",", banner.getCategelogId(), ",", banner.getUrl());

            PYApplication.mReport.saveOnClick(context, mActionInfo);
        } else if (banner.getTag() == 2) {
            PYApplication.mReport.saveOnClick(context, new ActionInfo("10045", "1001", 41, banner.getCategelogId(), banner.getTheme()));
        } else if (banner.getTag() == 3) {
            mActionInfo.pageId = "10094";
            mActionInfo.moduleId = "1005";
            mActionInfo.action_code = 108;
            mActionInfo.param1 = CommonUtility.formatString(banner.getId());
            mActionInfo.param2 = banner.getTheme();

            PYApplication.mReport.saveOnClick(context, mActionInfo);
        } else if (banner.getTag() == 4) {
            mActionInfo.pageId = "10094";
            mActionInfo.moduleId = "1001";//模块id
            mActionInfo.action_code = 107;
            mActionInfo.param1 = CommonUtility.formatString(banner.getId());
            mActionInfo.param2 = banner.getTheme();
            // 写入事件管理类
            PYApplication.mReport.saveOnClick(context, mActionInfo);

        } else if (banner.getTag() == 9) {
            mActionInfo.action_code = 53;
            mActionInfo.param1 = "guide";
            PYApplication.mReport.saveOnClick(context, new ActionInfo("10014", "1001", 159, CommonUtility.formatString(banner.getId())));
        } else if (banner.getTag() == 10 || banner.getTag() == 24) {
            PYApplication.mReport.saveOnClick(context, new ActionInfo("10053", "1001", 222, CommonUtility.formatString(banner.getId())));
        } else if (banner.getTag() == 12) {
            PYApplication.mReport.saveOnClick(context, new ActionInfo("10002", "1001", 107, CommonUtility.formatString(banner.getId())));
        } else if (banner.getTag() == 13 || banner.getTag() == 16) {
            PYApplication.mReport.saveOnClick(context, new ActionInfo("10002", "1002", 108, CommonUtility.formatString(banner.getId())));
        }

        // Navigation depends only on type, not on tag. Type 1 opens the article, types 2 and 3 try
        // a dedicated screen for the trimmed URL and fall back to the web page, and type 4 opens a
        // category built from the banner. Any other type only reports.
        switch (banner.getType()) {
            case 1:
                ArticleDetailMainActivity_.intent(context).mAid(banner.getKnowledgeId()).start();

                break;
            case 2:
            case 3:
				if (!WebUtility.go2SpecActivity(context, banner.getUrl().trim())) {
					WebOperateActivity.go2Page(context, banner.getTheme(), banner.getUrl().trim());
				}
                break;
            case 4:
                KnowledgeType type = new KnowledgeType();
                // A null parent id becomes an empty string rather than the text null.
                type.id = (banner.getParentId() == null ? "" : String.valueOf(banner.getParentId()));
                type.subId = (banner.getCategelogId());
                type.picUrl = (banner.getIcon());
                type.name = (banner.getTheme());
                type.description = (banner.getDescription());
                KnowledgeCategoryActivity_.intent(context).mKnowledgeType(type).start();
                break;
        }
    }
}
