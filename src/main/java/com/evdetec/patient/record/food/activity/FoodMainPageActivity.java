/*
 * Shows meal records split into breakfast, lunch and dinner panels, with a radio group choosing
 * which panel is visible. initData builds one NormalFoodView per meal slot and places each in its
 * container. It then selects a panel from the current hour and loads the records. getFoodRcdData
 * clears every view and hands each meal record that has content to all three views. It runs again
 * whenever an EventTypeRecord tagged with the meal type arrives. The other buttons open the food
 * library in preview mode, a restaurant web page, the doctor team list or the full meal record
 * history, and some of them report the click first.
 */
package com.evdetec.patient.record.food.activity;

import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioGroup;

import com.evdetec.patient.R;
import com.evdetec.patient.WBaseActivity;
import com.evdetec.patient.application.WApplication;
import com.evdetec.patient.doctor.activity.DoctorTeamListActivity_;
import com.evdetec.patient.record.AllRecordActivity_;
import com.evdetec.patient.record.event.EventTypeRecord;
import com.evdetec.patient.record.food.view.NormalFoodView;
import com.evdetec.patient.record.food.view.NormalFoodView_;
import com.evdetec.patient.record.utility.RecordUtility;
import com.evdetec.patient.sugargoal.activity.SugarGoalTableActivity_;
import com.alnedex.common.utility.CommonUtility;
import com.alnedex.pd.db.entity.Rcd;
import com.alnedex.pd.db.entity.RcdDao;
import com.alnedex.pd.record.utility.RecordType;
import com.alnedex.report.ActionInfo;

import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;
import org.joda.time.DateTime;

/**
 * 饮食界面
 */
@EActivity(R.layout.activity_rcd_food_mainpage)
public class FoodMainPageActivity extends WBaseActivity {

    @ViewById(R.id.ll_morning)
    ViewGroup mViewGroupMorning;
    @ViewById(R.id.ll_noon)
    ViewGroup mViewGroupNoon;
    @ViewById(R.id.ll_night)
    ViewGroup mViewGroupNight;
    @ViewById(R.id.radiogroup)
    RadioGroup mRadioGroup;
    /**
     * This report record is reused by several buttons; action_code and param1 are set before each
     * save.
     */
    ActionInfo mActionInfo = new ActionInfo();

    /**
     * This holds the three meal containers so that showViewGroup can hide them all.
     */
    private ArrayList<ViewGroup> mViewGroups = new ArrayList<>();
    /**
     * The list is indexed by MORNING, NOON and NIGHT, so it must be filled in that order.
     */
    private ArrayList<NormalFoodView> mNormalViews = new ArrayList<>();

    @Bean
    RecordUtility mRecordUtility;
    /**
     * These meal-slot values are both the initData argument for each NormalFoodView and the
     * indexes into mNormalViews.
     */
    public static final int MORNING = 0;
    public static final int NOON = 1;
    public static final int NIGHT = 2;


    @AfterViews
    public void initData() {
        initActionBar();
        mActionBar.setNavTitle("饮食");
        mActionBar.setNavBackTitle(mApplication.getCurrentDateTime().toString("yyyy-MM-dd"));
        mActionBar.setTextNavRight("所有记录");

        mViewGroups.add(mViewGroupMorning);
        mViewGroups.add(mViewGroupNoon);
        mViewGroups.add(mViewGroupNight);

        // The views are added in MORNING, NOON, NIGHT order, so that each list index equals its
        // constant.
        mNormalViews.add(NormalFoodView_.build(activity).initData(MORNING));
        mNormalViews.add(NormalFoodView_.build(activity).initData(NOON));
        mNormalViews.add(NormalFoodView_.build(activity).initData(NIGHT));

        mViewGroupMorning.addView(mNormalViews.get(MORNING));
        mViewGroupNoon.addView(mNormalViews.get(NOON));
        mViewGroupNight.addView(mNormalViews.get(NIGHT));

        // The listener is set before the initial check below, so that check also triggers it when
        // the checked id changes. The explicit showViewGroup calls then apply the same visibility.
        mRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId) {
                    case R.id.radiobtn_morning:
                        showViewGroup(mViewGroupMorning);
                        break;
                    case R.id.radiobtn_noon:
                        showViewGroup(mViewGroupNoon);
                        break;
                    case R.id.radiobtn_night:
                        showViewGroup(mViewGroupNight);
                        break;
                }
            }
        });

//      根据时间展示不同的餐次
        int currHour = DateTime.now().getHourOfDay();
        // Hours 0 to 9 open breakfast, 10 to 15 open lunch, and 16 onward open dinner; e.g. 15:59
        // has hour 15 and opens lunch.
        if (0 <= currHour && currHour < 10) {
            mRadioGroup.check(R.id.radiobtn_morning);
            showViewGroup(mViewGroupMorning);
        } else if (10 <= currHour && currHour < 16) {
            mRadioGroup.check(R.id.radiobtn_noon);
            showViewGroup(mViewGroupNoon);
        } else if (16 <= currHour && currHour <= 24) {
            mRadioGroup.check(R.id.radiobtn_night);
            showViewGroup(mViewGroupNight);
        }

        getFoodRcdData();

    }

    /**
     * 从数据库读取记录
     */
    void getFoodRcdData() {
        // This fetches the meal-type records, ordered by their action time.
        List<Rcd> rcds = mRecordUtility.getSpecialDateRecordByOrder(RcdDao.Properties.Action_time, false, RecordType.MEAL.intVal());

        // Every view is cleared first, so that a reload after an event does not stack new records
        // on top of the old ones.
        for (NormalFoodView foodView : mNormalViews) {
            foodView.clearData();
        }

        for (Rcd rcd : rcds) {
            String content = rcd.getContent();
            // Records with empty content are skipped, and each remaining record is passed to all
            // three views.
            if (!CommonUtility.Utility.isNull(content)) {
                for (NormalFoodView foodView : mNormalViews) {
                    foodView.setData(rcd);
                }
            }
        }
    }

    @Override
    @Click({R.id.ll_food_library, R.id.imageLoader_hall, R.id.effectBtn_find_doctor})
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.ll_food_library:
                // The preview flag is set to true here; in the library and search screens shown,
                // that flag makes a tap open the detail screen instead of adding a record.
                FoodCategoryLibraryActivity_.intent(activity).isPreview(true).start();
                break;
            case R.id.imageLoader_hall:
                mActionInfo.action_code = 47;
                mActionInfo.param1 = "patient_restaurant_entry";
                WApplication.mReport.saveOnClick(this, mActionInfo);
                SugarGoalTableActivity_.intent(activity).mUrl(mApplication.getHallPath()).mTitle("糖友餐厅").start();
                break;

            case R.id.effectBtn_find_doctor:
                mActionInfo.action_code = 10;
                mActionInfo.param1 = "meal";
                WApplication.mReport.saveOnClick(this, mActionInfo);
                DoctorTeamListActivity_.intent(activity).mType(2).start();
                break;
            // This is the right-hand action bar text set in initData; it opens all records,
            // filtered to the meal type.
            case R.id.ll_nav_right:
                AllRecordActivity_.intent(activity).mRecordType(new int[]{RecordType.MEAL.intVal()}).start();

                break;
        }
    }

    /**
     * All three containers are hidden first, so only the given one ends up visible.
     */
    void showViewGroup(ViewGroup viewGroup) {
        for (ViewGroup viewGroup2 : mViewGroups) {
            viewGroup2.setVisibility(View.GONE);
        }
        viewGroup.setVisibility(View.VISIBLE);
    }

    /**
     * This follows the main-thread event callback naming convention, and only events whose tag
     * equals the meal type trigger a reload.
     */
    public void onEventMainThread(EventTypeRecord event) {
        if (event.getTag() == RecordType.MEAL.intVal()) {
            getFoodRcdData();
        }
    }
}
