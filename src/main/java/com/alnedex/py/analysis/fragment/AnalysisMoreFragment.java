/*
 * Fills the extra analysis page from the local record table: the latest weight with its change
 * from the previous weight, average meal calories and sugar, summed exercise_duration, and average
 * steps. Each figure comes from a greenDAO query on RcdDao filtered by record type, the Deleted
 * field and a user. The results go to the parent's setWeightData, setFoodData and setSportData.
 * All queries and sums run once, inside afterView.
 */
package com.alnedex.py.analysis.fragment;

import com.alnedex.common.utility.CommonUtility;
import com.alnedex.pd.analysis.fragment.BaseAnalysisMoreFragment;
import com.alnedex.pd.db.entity.Rcd;
import com.alnedex.pd.db.entity.RcdDao;
import com.alnedex.pd.record.content.food.FoodContent;
import com.alnedex.pd.record.content.hw.HWContent;
import com.alnedex.pd.record.content.sport.SportContent;
import com.alnedex.pd.record.utility.RecordType;

import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EFragment;
import org.joda.time.DateTime;

@EFragment
public class AnalysisMoreFragment extends BaseAnalysisMoreFragment {

    RcdDao   mRcdDao;

    @AfterViews
    public void afterView() {

         mRcdDao = mApplication.getDaoSession().getRcdDao();
        // Fetches only the two newest weight records, newest first by ActionTime. This query
        // filters by mPatientId, while the 30-day queries use the logged-in user's userId.
        List<Rcd> rcds = mRcdDao.queryBuilder().where(RcdDao.Properties.Type.eq(RecordType.WH.intVal()),
                RcdDao.Properties.Deleted.notEq("0"),RcdDao.Properties.UserId.eq(mPatientId)).orderDesc(RcdDao.Properties.ActionTime).limit(2).list();
        if (rcds != null && rcds.size() > 0) {
            Rcd rcd = rcds.get(0);
            HWContent hwContent = rcd.getContent(HWContent.class);
            if (rcds.size() == 2) {
                Rcd lastRcd = rcds.get(1);
                HWContent lastHWContent = lastRcd.getContent(HWContent.class);
                // Example: a newest weight of "70.5" and a previous weight of "71" give -0.5. Both
                // weights must be numeric text, since no try surrounds this parse.
                float value = Float.parseFloat(hwContent.weight) - Float.parseFloat(lastHWContent.weight);//float差值
                setWeightData(hwContent.weight, value);
            } else if (rcds.size() == 1) {
                setWeightData(hwContent.weight, 0);//差值显示0
            }
        }

        // Now minus 29 days up to now spans 30 days measured from the current instant, not from
        // midnight.
        long startTime = DateTime.now().minusDays(29).getMillis();
        long endTime = DateTime.now().getMillis();
        List<Rcd> rcdFood = mRcdDao.queryBuilder().where(RcdDao.Properties.ActionTime.between(startTime, endTime),
                RcdDao.Properties.Type.eq(RecordType.MEAL.intVal()), RcdDao.Properties.Deleted.notEq("0"),RcdDao.Properties.UserId.eq(mUserUtility.getUserEntity().userId)).orderAsc(RcdDao.Properties.ActionTime).list();
        List<Rcd> rcdSport = mRcdDao.queryBuilder().where(RcdDao.Properties.ActionTime.between(startTime, endTime),
                RcdDao.Properties.Type.eq(RecordType.EXERCISE.intVal()), RcdDao.Properties.Deleted.notEq("0"),RcdDao.Properties.UserId.eq(mUserUtility.getUserEntity().userId)).orderAsc(RcdDao.Properties.ActionTime).list();
        List<Rcd> rcdPedometer = mRcdDao.queryBuilder().where(RcdDao.Properties.ActionTime.between(startTime, endTime),
                RcdDao.Properties.Type.eq(RecordType.PEDOMETER.intVal()), RcdDao.Properties.Deleted.notEq("0"),RcdDao.Properties.UserId.eq(mUserUtility.getUserEntity().userId)).orderAsc(RcdDao.Properties.ActionTime).list();

        //饮食
        if (rcdFood != null && rcdFood.size() > 0) {
            float rcdFoodHeat = 0;
            float rcdFoodSugar = 0;
            for (Rcd rcd : rcdFood) {
                FoodContent content = rcd.getContent(FoodContent.class);
                if(!CommonUtility.Utility.isNull(content)){
                    try {
                        // The running totals are float: 100 plus "12.7" gives 112.7. If
                        // meal_cal parses but meal_sugar does not, the calories are already added
                        // before the record is skipped.
                        rcdFoodHeat += Float.parseFloat(content.meal_cal);
                        rcdFoodSugar += Float.parseFloat(content.meal_sugar);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            // Float division keeps the fraction: 95 / 30 gives about 3.17.
            float avgFoodSugar = rcdFoodSugar/ 30;
            // Both totals are divided by 30 however many days have meals, so meals totalling 900
            // calories give 30.
            float avgFoodHeat  = rcdFoodHeat / 30;
            // String concatenation gives Float.toString output, such as "3.1666667".
            setFoodData(avgFoodHeat+"", avgFoodSugar + "");
        }

        //运动
        int rcdSportTime = 0;
        int avgSportStep = 0;
        // Each exercise_duration must be integer text. A non-numeric value throws
        // NumberFormatException, because no try surrounds this loop.
        if (rcdSport.size() > 0) {
            for (Rcd rcd : rcdSport) {
                SportContent content = rcd.getContent(SportContent.class);
                if(!CommonUtility.Utility.isNull(content)){
                    rcdSportTime += Integer.parseInt(content.exercise_duration);
                }
            }
        }
        //计步器运动
        if (rcdPedometer.size() > 0) {
            int rcdSportStep = 0;
            for (Rcd rcd : rcdPedometer) {
                SportContent content = rcd.getContent(SportContent.class);
                if(!CommonUtility.Utility.isNull(content)){
                    rcdSportStep += Integer.parseInt(content.steps_cnt);
                }
            }
            // Dividing by 30f and then casting truncates: 3000 steps give 100, and 29 steps give
            // 0, which shows "--" below.
            avgSportStep = (int) (rcdSportStep / 30f);
        }
        //判断是否有数据
        String sportTime = "--";
        String sportStep = "--";
        // A zero total or average counts as no data, so "--" stays.
        if (avgSportStep > 0) {
            sportStep = avgSportStep + "";
        }
        if (rcdSportTime > 0) {
            sportTime = rcdSportTime + "";
        }
        setSportData(sportStep, sportTime);
    }
}
