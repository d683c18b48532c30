/*
 * Drives the exercise screen: a two-page pager holding a local pedometer view and a second
 * pedometer view, and a list of sport records below it. getSportRcdData runs on setup, on a new
 * intent and on exercise record events. It sends pedometer step counts to the local view and turns
 * every other record into an ItemNewSport row. mIndex tracks the selected page; share uses it to
 * screenshot that page and open a post screen with the image. The local view's duration callback
 * sets the hint text. A dismissible bar offers binding the second pedometer's account.
 */
package com.alnedex.py.record.sport.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alnedex.common.adapter.ViewPagerAdapter;
import com.alnedex.common.utility.CommonUtility;
import com.alnedex.common.widget.effect.button.EffectColorButton;
import com.alnedex.common.widget.viewpager.CirclePageIndicator;
import com.alnedex.pd.bloodsugar.event.EventTypeRecord;
import com.alnedex.pd.db.entity.Rcd;
import com.alnedex.pd.record.content.sport.SportContent;
import com.alnedex.pd.record.utility.RecordType;
import com.alnedex.pd.sns.activity.NewTrendsActivity_;
import com.alnedex.py.PYBaseActivity;
import com.alnedex.py.R;
import com.alnedex.py.application.PYApplication;
import com.alnedex.py.record.sport.Inter.ChangeViewListener;
import com.alnedex.py.record.sport.view.ItemNewSport;
import com.alnedex.py.record.sport.view.ItemNewSport_;
import com.alnedex.py.record.sport.view.LocalPedometerView;
import com.alnedex.py.record.sport.view.LocalPedometerView_;
import com.alnedex.py.record.sport.view.XiaoMiPedometerView;
import com.alnedex.py.record.sport.view.XiaoMiPedometerView_;
import com.alnedex.py.record.utility.RecordUtility;
import com.alnedex.py.web.WebOperateActivity;
import com.alnedex.report.ActionInfo;
import com.alnedex.share.commons.ShareLoginUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.ViewById;

@EActivity
public class SportMainActivity extends PYBaseActivity implements LocalPedometerView.LocalPedometerCallBack, ViewPager.OnPageChangeListener, ChangeViewListener {
    public static final int PEDOMETER_10K = 10000;

    public static final int PEDOMETER_5K = 5000;
    public static final int MAX_STEP = 7000;

    public static final int VIEW_POS_LOCAL = 0;
    public static final int VIEW_POS_MI = 1;

    @ViewById
    TextView mHint;

    @ViewById
    ViewPager mViewPager;

    @ViewById
    public CirclePageIndicator mIndicator;

    LocalPedometerView mLocalPedometerView;

    XiaoMiPedometerView mXiaoMiPedometerView;

    @Bean
    RecordUtility mRecordUtility;

    @Bean
    ShareLoginUtil mShareLoginUtil;

    @ViewById
    LinearLayout mLayoutNewSport;

    @ViewById
    EffectColorButton mBtnAddNewSport;

    @ViewById
    View mEffectLinearBar;

    ViewPagerAdapter mViewPagerAdapter;

    /**
     * Starting page from the intent extra, kept current by onPageSelected and read by share to
     * decide which page to capture.
     */
    @Extra
    int mIndex = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sport_main);
    }

    @Override
    public void onChangeListener(int pos) {
        mViewPager.setCurrentItem(pos);
    }

    @AfterViews
    void initView() {
        initActionBar();
        mActionBar.setNavTitle("记运动");
        mActionBar.setTextNavRight("分享到甜甜圈");
        // Only the local view gets the duration callback. Both views can switch pages through
        // onChangeListener.
        mLocalPedometerView = LocalPedometerView_.build(activity);
        mLocalPedometerView.setLocalPedometerCallBack(this);
        mLocalPedometerView.setOnChangeListener(this);

        mXiaoMiPedometerView = XiaoMiPedometerView_.build(activity);
        mXiaoMiPedometerView.setOnChangeListener(this);

        // List order defines the page indices, so it must match VIEW_POS_LOCAL = 0 and VIEW_POS_MI
        // = 1 used by onChangeListener, share and onPageSelected.
        List<View> views = new ArrayList<View>();
        views.add(mLocalPedometerView);
        views.add(mXiaoMiPedometerView);
        mViewPagerAdapter = new ViewPagerAdapter(views);
        mViewPager.setAdapter(mViewPagerAdapter);
        mIndicator.setPageColor(0x00000000);
        mIndicator.setStrokeColor(0xFFD4D4D4);
        // The initial green fill matches the color onPageSelected gives the local page.
        mIndicator.setFillColor(0xFF5CE08A);
        mIndicator.setViewPager(mViewPager);
        mViewPager.setOnPageChangeListener(this);
        // onClick first asks doFilterLogin about the clicked id and stops when it returns true.
        // This registers the bar's id with that filter.
        mApplication.putFilterKey(this, R.id.mEffectLinearBar);

        boolean isShowBar = CommonUtility.SharedPreferencesUtility.getBoolean(activity, "PREFKEY_IS_SHOW_SPORT_BAR", true);
        // The bar appears only while its preference has not been cleared and the patient's
        // second-pedometer status is 0. Clicking it clears the preference for good.
        if (isShowBar && mPatient.getMiStatus() == 0) {
            mEffectLinearBar.setVisibility(View.VISIBLE);
        } else {
            mEffectLinearBar.setVisibility(View.GONE);
        }
        mEffectLinearBar.setOnClickListener(this);
        // Records are loaded before the starting page is selected.
        getSportRcdData();
        mViewPager.setCurrentItem(mIndex);
        mBtnAddNewSport.setOnClickListener(this);
        mHint.setOnClickListener(this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        getSportRcdData();
    }

    @Override
    protected void onResume() {
        PYApplication.mReport.saveOnClick(activity, new ActionInfo("10112", "1000", 88));
        super.onResume();
        if (mLocalPedometerView != null) {
            // Refreshes the local pedometer each time the screen returns to the foreground.
            mLocalPedometerView.onResumeDoUpdate();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the event bus registration held by the second pedometer view.
        if (!CommonUtility.Utility.isNull(mXiaoMiPedometerView))
            mXiaoMiPedometerView.unRegisterEventBus();
    }

    @Override
    public void onClick(View view) {
        if (mApplication.doFilterLogin(this, view.getId()))
            return;
        super.onClick(view);
        int id = view.getId();
        if (id == R.id.mBtnAddNewSport) {
            RcdSportActivity_.intent(activity).start();
            PYApplication.mReport.saveOnClick(activity, new ActionInfo("10112", "1001", 302));
        } else if (id == R.id.mHint) {
            WebOperateActivity.go2Page(activity, "糖尿病患者运动分五步走", "http://www.sugarcare.example/m/tips.php?id=2");
        } else if (id == R.id.mEffectLinearBar) {
            // Dismissing the bar hides it permanently, moves to the second page and starts that
            // view's account login after a prompt.
            CommonUtility.SharedPreferencesUtility.put(activity, "PREFKEY_IS_SHOW_SPORT_BAR", false);
            mEffectLinearBar.setVisibility(View.GONE);
            onChangeListener(VIEW_POS_MI);
            if (mXiaoMiPedometerView != null) {
                CommonUtility.UIUtility.toast(activity, "请先绑定小米账号");
                mXiaoMiPedometerView.xiaoMiLogin();
            }
        } else if (id == R.id.ll_nav_right) {
            share();
        }

    }

    public void share() {
        PYApplication.mReport.saveOnClick(activity, new ActionInfo("10112", "1001", 174));
        File imagePathFile;
        // Each branch hides parts of the view with operatorTo(GONE), captures the screenshot, then
        // restores them. The restore comes after the capture so the hidden parts stay out of the
        // shared image.
        switch (mIndex) {
        case VIEW_POS_LOCAL:
            mLocalPedometerView.operatorTo(View.GONE);
            Bitmap bitmap = CommonUtility.UIUtility.takeScreenShot(activity, mLocalPedometerView);
            imagePathFile = CommonUtility.ImageUtility.storeImage(CommonUtility.FileUtility.getUUIDImgPath(), bitmap);
            mLocalPedometerView.operatorTo(View.VISIBLE);
            NewTrendsActivity_.intent(activity).mIndex(4).mImagePath(imagePathFile.getAbsolutePath()).start();
            break;

        case VIEW_POS_MI:
            // The patient is re-read so that a binding made during this session counts; sharing
            // this page needs a status of 1.
            mPatient = mUserUtility.getUserEntity();
            if (mPatient.getMiStatus() == 1) {
                mXiaoMiPedometerView.operatorTo(View.GONE);
                bitmap = CommonUtility.UIUtility.takeScreenShot(activity, mXiaoMiPedometerView);
                imagePathFile = CommonUtility.ImageUtility.storeImage(CommonUtility.FileUtility.getUUIDImgPath(), bitmap);
                mXiaoMiPedometerView.operatorTo(View.VISIBLE);
                NewTrendsActivity_.intent(activity).mIndex(4).mImagePath(imagePathFile.getAbsolutePath()).start();
            } else {
                CommonUtility.UIUtility.toast(activity, "绑定小米账号才能分享");
            }
            break;
        }
    }

    void getSportRcdData() {
        // The container is emptied first so repeated loads do not duplicate rows.
        mLayoutNewSport.removeAllViews();
        List<Rcd> sportRcds = mRecordUtility.getSpecialDateRecord(RecordType.EXERCISE.intVal(), RecordType.PEDOMETER.intVal());
        if (sportRcds.size() > 0) {
            for (Rcd rcd : sportRcds) {
                if (!CommonUtility.Utility.isNull(rcd)) {
                    // The record type is stored as text, so it is compared with the pedometer code
                    // turned into a string.
                    if (rcd.getType().equals("" + RecordType.PEDOMETER.intVal())) {
                        SportContent content = CommonUtility.JSONObjectUtility.GSON.fromJson(rcd.getContent(), SportContent.class);
                        int step = 0;
                        try {
                            // A missing or non-numeric step count leaves step at 0. Every
                            // pedometer record calls updateData, so with several records the last
                            // one in the list wins.
                            step = Integer.parseInt(content.steps_cnt);
                        } catch (Exception e) {
                        }
                        mLocalPedometerView.updateData(step);
                    } else {
                        try {
                            // A row that fails to build is logged and skipped, and the rest still
                            // load.
                            ItemNewSport itemView = ItemNewSport_.build(activity);
                            itemView.setData(rcd);
                            mLayoutNewSport.addView(itemView);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }

            }
            // The container is shown whenever any record came back, even if all of them were
            // pedometer records and it holds no rows.
            mLayoutNewSport.setVisibility(View.VISIBLE);
        } else {
            mLayoutNewSport.setVisibility(View.GONE);
        }
    }

    public void onEventMainThread(EventTypeRecord event) {
        // Only exercise-tagged events reload the records; events with other tags are ignored.
        if (event.getTag() == RecordType.EXERCISE.intVal()) {
            getSportRcdData();
        }
    }

    @Override
    public void callback(String duration) {
        try {
            // The duration text must contain the minutes suffix. For example, 45 with that suffix
            // parses to 45, which is at least 30, and gets the praise text, while 20 gets the
            // encouragement text. Text without the suffix leaves the hint unchanged, and a
            // non-numeric remainder throws and is caught below.
            if (!TextUtils.isEmpty(duration) && duration.contains("分钟"))
                if (Integer.parseInt(duration.replace("分钟", "")) >= 30) {
                    mHint.setText("今天表现太棒了！贵在坚持  >");
                } else {
                    mHint.setText("加油！日行万步，有利身心  >");
                }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        // share reads the stored index. The indicator is updated by hand from this listener.
        mIndex = position;
        mIndicator.setCurrentItem(position);
        switch (position) {
        case VIEW_POS_LOCAL:
            // Green for the local page and orange for the second page; other positions keep the
            // current color.
            mIndicator.setFillColor(0xFF5CE08A);
            break;
        case VIEW_POS_MI:
            mIndicator.setFillColor(0xFFFF6000);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }
}
