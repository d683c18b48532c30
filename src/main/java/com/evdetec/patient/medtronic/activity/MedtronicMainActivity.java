/*
 * Landing screen for this area. It shows a pull-to-refresh recycler list of recommended knowledge
 * articles below a header view. The screen has a custom centred title and a right-hand nav button
 * that opens the pump-type picker dialog. During setup, if the patient returned by mUserUtility
 * has no pump type, the same dialog is shown automatically. When an EventTypePumpType event
 * arrives, the chosen type is written to that patient, the header reloads its area data and the
 * list refreshes itself. Resume, item taps and the picker button each save an ActionInfo report.
 */
package com.evdetec.patient.medtronic.activity;

import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evdetec.patient.R;
import com.evdetec.patient.application.WApplication;
import com.evdetec.patient.medtronic.adapter.MedtronicRecycleListAdapter;
import com.evdetec.patient.medtronic.event.EventTypePumpType;
import com.evdetec.patient.medtronic.fragment.MedtronicUserTypesFragment_;
import com.evdetec.patient.medtronic.view.MedtronicMainHeaderView;
import com.evdetec.patient.medtronic.view.MedtronicMainHeaderView_;
import com.alnedex.common.activity.BasePullRefreshRecyclerViewActivity;
import com.alnedex.common.adapter.TRecyclerAdapter;
import com.alnedex.common.manager.net.NetUtility;
import com.alnedex.common.manager.net.config.Params;
import com.alnedex.common.utility.CommonUtility;
import com.alnedex.pd.article.activity.ArticleDetailMainActivity_;
import com.alnedex.pd.entity.KnowledgeInfo;
import com.alnedex.pd.user.entity.Patient;
import com.alnedex.pd.user.utility.UserUtility;
import com.alnedex.py.application.PYApplication;
import com.alnedex.report.ActionInfo;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EActivity;

@EActivity
public class MedtronicMainActivity extends BasePullRefreshRecyclerViewActivity<KnowledgeInfo> {
    @Bean
    UserUtility mUserUtility;
    /**
     * Set in initView and written to by onEvent, so it has to be set before any pump-type event is
     * handled.
     */
    Patient mPatient;
    /**
     * Assigned in initHeaderView. onEvent checks it for null in case no header has been built yet.
     */
    private MedtronicMainHeaderView mMedtronicMainHeaderView;

    @Override
    protected void onResume() {
        super.onResume();
        PYApplication.mReport.saveOnClick(activity, new ActionInfo("10014", "1000", 88));
    }

    @AfterViews
    public void initView() {
        initActionBar();
        // The default centre of the nav bar is cleared and replaced by an inflated layout, whose
        // text view holds the title.
        LinearLayout view = mActionBar.getNavCenterLayout();
        view.removeAllViews();
        View contentView = LayoutInflater.from(activity).inflate(R.layout.view_medtronic_title, null);
        TextView textView = (TextView) contentView.findViewById(R.id.text_nav);
        textView.setText("美敦力专区");
        view.addView(contentView);
        mActionBar.setImageNavRightResource(R.drawable.icon_medtronic_modify);
        super.initData();
        mPatient = mUserUtility.getUserEntity();
        // A null pump type means the patient has not chosen one yet. The picker is shown under the
        // tag "pumpTypes", the same tag the nav-right button uses.
        Integer type = mPatient.getMedtronicUserPumpType();
        if (type == null) {
            DialogFragment mDialogFragment = MedtronicUserTypesFragment_.builder().build();
            mDialogFragment.show(getSupportFragmentManager(), "pumpTypes");
        }
    }

    @Override
    public View initHeaderView() {
        mMedtronicMainHeaderView = MedtronicMainHeaderView_.build(activity);
        return mMedtronicMainHeaderView;
    }

    @Override
    public Params initParams() {
        // Uses a plain GET map with no extra keys, unlike the category list screen, which uses the
        // cached map with an optional categoryId.
        return NetUtility.getJSONGetMap();
    }

    @Override
    public String initUrl() {
        return "/weitang/medtronic/knowledge/medtronicRecommendKnowledges";
    }

    @Override
    public TRecyclerAdapter<KnowledgeInfo> initAdapter() {
        return new MedtronicRecycleListAdapter(activity);
    }

    @Override
    public void onListViewItemClick(KnowledgeInfo entity) {
        // The article id is formatted as the report label and logged before the detail screen
        // opens.
        WApplication.mReport.saveOnClick(activity, new ActionInfo("10014", "1004", 163, CommonUtility.formatString(entity.id)));
        ArticleDetailMainActivity_.intent(activity).mKnowledgeInfo(entity).start();
    }

    public void onEvent(EventTypePumpType eventType) {
        // The new type is stored on the cached patient first. Only then are the header's area data
        // and the list reloaded.
        mPatient.setMedtronicUserPumpType(eventType.pumpType.getType());
        if (mMedtronicMainHeaderView != null)
            mMedtronicMainHeaderView.getAreaData();
        mLayoutContainer.autoRefresh();
    }

    @Override
    public void onClick(View v) {
        // The base class handles the click first. Here only the nav-right layout is handled: it
        // opens the same picker dialog that initView shows when no pump type is set, then logs a
        // report.
        super.onClick(v);
        switch (v.getId()) {
            case R.id.ll_nav_right:
                DialogFragment mDialogFragment = MedtronicUserTypesFragment_.builder().build();
                mDialogFragment.show(getSupportFragmentManager(), "pumpTypes");
                WApplication.mReport.saveOnClick(activity, new ActionInfo("10014", "1005", 334));
                break;
        }
    }
}
