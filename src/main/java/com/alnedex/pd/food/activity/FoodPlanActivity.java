package com.alnedex.pd.food.activity;

import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.alnedex.pd.R;
import com.alnedex.pd.activity.PDBaseActivity;
import com.alnedex.pd.bloodsugar.event.EventTypeRecord;
import com.alnedex.pd.db.entity.Rcd;
import com.alnedex.pd.db.entity.RcdDao;
import com.alnedex.pd.db.entity.Rmd;
import com.alnedex.pd.record.content.food.FoodContent;
import com.alnedex.pd.record.utility.RecordType;
import com.alnedex.pd.remind.content.drug.FoodAlarmContent;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;
import org.joda.time.DateTime;

import java.util.List;
import java.util.Locale;

/**
 * The meal plan: the day's heat the plan allows (the patient's meal plan reminder), what today's
 * food records have used of it and what is left, and per meal the plan's share (breakfast 1/5,
 * lunch and dinner 2/5 each, a snack counted with the meal before it) against what was eaten.
 * Without a plan it says so. The button records food.
 */
@EActivity(R.layout.activity_pd_food_plan)
public class FoodPlanActivity extends PDBaseActivity {

    /** The shares of breakfast, lunch and dinner. */
    private static final float[] MEAL_SHARES = {0.2f, 0.4f, 0.4f};

    @ViewById
    public TextView mTextNoPlan, mTextPlanHeat, mTextEatenHeat, mTextRemainHeat;
    @ViewById
    public TextView mTextBreakfast, mTextLunch, mTextDinner;

    @AfterViews
    public void initPlan() {
        initActionBar();
        mActionBar.setNavTitle("饮食计划");
        showPlan();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (mTextPlanHeat != null) {
            showPlan();
        }
    }

    /** A food record was added or changed. */
    public void onEventMainThread(EventTypeRecord event) {
        showPlan();
    }

    private void showPlan() {
        float[] eaten = getTodayHeat();
        float eatenTotal = eaten[0] + eaten[1] + eaten[2];
        mTextEatenHeat.setText(format(eatenTotal));

        Rmd plan = mPatient == null ? null : Rmd.getRmdMealPlan(activity, mPatient.getUserId());
        String totalHeat = plan == null ? null : plan.getContent(FoodAlarmContent.class).getTotalHeat();
        float total = 0;
        try {
            total = TextUtils.isEmpty(totalHeat) ? 0 : Float.parseFloat(totalHeat);
        } catch (NumberFormatException e) {
            total = 0;
        }
        if (total <= 0) {
            mTextNoPlan.setVisibility(View.VISIBLE);
            mTextPlanHeat.setText("--");
            mTextRemainHeat.setText("--");
            mTextBreakfast.setText("已吃 " + format(eaten[0]) + " 千卡");
            mTextLunch.setText("已吃 " + format(eaten[1]) + " 千卡");
            mTextDinner.setText("已吃 " + format(eaten[2]) + " 千卡");
            return;
        }
        mTextNoPlan.setVisibility(View.GONE);
        mTextPlanHeat.setText(format(total));
        mTextRemainHeat.setText(format(Math.max(0, total - eatenTotal)));
        TextView[] meals = {mTextBreakfast, mTextLunch, mTextDinner};
        for (int i = 0; i < meals.length; i++) {
            meals[i].setText("建议 " + format(total * MEAL_SHARES[i]) + " 千卡，已吃 " + format(eaten[i]) + " 千卡");
        }
    }

    /** Today's heat of breakfast, lunch and dinner (each with its snack), from the food records. */
    private float[] getTodayHeat() {
        float[] heat = new float[3];
        DateTime today = mApplication.getCurrentDateTime().withTimeAtStartOfDay();
        List<Rcd> meals = mApplication.getDaoSession().getRcdDao().queryBuilder()
                .where(RcdDao.Properties.Type.eq(RecordType.MEAL.intVal()), RcdDao.Properties.Deleted.notEq("0"),
                        RcdDao.Properties.UserId.eq(mPatientId),
                        RcdDao.Properties.ActionTime.between(today.getMillis(), today.plusDays(1).getMillis() - 1)).list();
        for (Rcd meal : meals) {
            FoodContent content = meal.getContent(FoodContent.class);
            try {
                int situation = Integer.parseInt(content.meal_situation);
                heat[Math.max(0, Math.min(2, (situation - 1) / 2))] += Float.parseFloat(content.meal_cal);
            } catch (Exception e) {
                // a meal without a situation or heat counts for nothing
            }
        }
        return heat;
    }

    private static String format(float value) {
        return String.format(Locale.getDefault(), "%.0f", value);
    }

    @Click
    public void mBtnRecordFood(View view) {
        FoodSearchActivity_.intent(activity).mMeasurePoint(FoodContent.getFoodCommonType(FoodContent.getRcdFoodSituation())).start();
    }
}
