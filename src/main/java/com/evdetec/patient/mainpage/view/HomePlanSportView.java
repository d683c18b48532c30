/*
 * Shows one of today's sport plan entries on the home page and opens a sport plan screen when
 * tapped. Construction inflates the layout, caches its child views and calls operateData.
 * operateData loads today's entries for the logged-in user, picks one and passes it to setData, or
 * calls hideData when there are none. The annotations mark operateData for a background thread and
 * setData and hideData for the UI thread. refreshData reruns the same load.
 */
package com.evdetec.patient.mainpage.view;

import android.content.Context;
import android.support.annotation.Nullable;
import android.text.Html;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evdetec.patient.R;
import com.evdetec.patient.application.WApplication;
import com.alnedex.common.utility.CommonUtility;
import com.alnedex.pd.db.entity.Rmd;
import com.alnedex.pd.patient.activity.ChooseSportPlanActivity_;
import com.alnedex.pd.patient.activity.SportPlanActivity_;
import com.alnedex.pd.record.content.sport.SportContent;
import com.alnedex.pd.user.entity.Patient;
import com.alnedex.pd.user.utility.UserUtility_;
import com.alnedex.report.ActionInfo;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.UiThread;
import org.joda.time.DateTime;

@EViewGroup
public class HomePlanSportView extends LinearLayout implements View.OnClickListener {
    /**
     * Today's entries as last loaded by operateData; each load reassigns the list.
     */
    List<Rmd>         mRmds;

    TextView          mTextValue, mTextLabel;
    View mTextTips, mLayoutDataContainer;

    public HomePlanSportView(Context context) {
        super(context);
        init();
    }

    public HomePlanSportView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * The cached views must be found before operateData runs, because setData and hideData write
     * to them.
     */
    private void init() {
        LayoutInflater.from(getContext()).inflate(R.layout.view_home_plan_sport, this);
        mLayoutDataContainer = findViewById(R.id.mLayoutDataContainer);
        mTextTips = findViewById(R.id.mTextTips);
        mTextValue = (TextView) findViewById(R.id.mTextValue);
        mTextLabel = (TextView) findViewById(R.id.mTextLabel);

        setOnClickListener(this);
        operateData();
    }

    @Background
    public void operateData() {
        long mPatientId = UserUtility_.getInstance_(getContext()).getUserEntity().getUserId();

        mRmds = Rmd.getTodaySportPlan(getContext(), mPatientId);

        if (null != mRmds && mRmds.size() > 0) {
            // getNearestFutureTime picks an entry; when it returns null, the fallback below picks
            // the latest entry by time of day instead.
            Rmd mRmd = Rmd.getNearestFutureTime(mRmds);
            DateTime dateTime = DateTime.now();

            if (null != mRmd) {
                setData(mRmd);
            } else {
                // No upcoming plan left today: show the latest one
                Map<Long, Rmd> map = new HashMap<>();
                // Starts at zero, so the first parsed entry always wins, and a later entry
                // replaces it only when its time is strictly later. Example: entries at 08:00,
                // 18:30 and 12:00 store 08:00, then 18:30; 12:00 is not later, so 18:30 is shown.
                // On equal times the earlier entry in the list is kept.
                long mills = 0L;
                for (Rmd rmd : mRmds) {
                    // The moments text is read as hour:minute; a value without a colon or with
                    // non-digit parts throws while parsing.
                    String[] moments = rmd.getMoments().split(":");

                    // Today's date with the entry's hour and minute and zeroed seconds and millis,
                    // as epoch milliseconds.
                    long alarmMills = dateTime.withTime(Integer.parseInt(moments[0]), Integer.parseInt(moments[1]), 0, 0).getMillis();
                    if (mills < alarmMills) {
                        mills = alarmMills;
                        map.put(mills, rmd);
                    }
                }
                // The map holds each new maximum under its own time, so looking up the final
                // maximum returns the latest entry.
                setData(map.get(mills));
            }
        } else {
            hideData();
        }
    }

    public void refreshData() {
        operateData();
    }

    @UiThread
    public void setData(Rmd rmd) {
        SportContent sportContent = rmd.getContent(SportContent.class);
        // The label is the moments text, two spaces, then the notes, or nothing in place of notes
        // when they are empty or null.
        mTextLabel.setText("" + rmd.getMoments() + "  " + (TextUtils.isEmpty(rmd.getNotes()) ? "" : rmd.getNotes()));
        // Joins the exercise name, a separator, the duration and a unit in small tags; the text is
        // parsed as HTML so the unit renders smaller.
        String value = CommonUtility.formatString(sportContent.exercise_name, " | ", sportContent.exercise_duration, "<small>分钟</small>");
        mTextValue.setText(Html.fromHtml(value));
    }

    @UiThread
    public void hideData() {
        // With no entry today, the tips view replaces the data container.
        mLayoutDataContainer.setVisibility(GONE);
        mTextTips.setVisibility(VISIBLE);
    }

    @Override
    public void onClick(View v) {
        Patient patient = UserUtility_.getInstance_(getContext()).getUserEntity();
        // A patient aged 6 or more who has a plan gets the plan screen, and one without a plan
        // gets the chooser with type 1. A younger patient always gets the plan screen.
        if (patient.getAge() >= 6) {
            if (Rmd.hasSportPlan(getContext(), patient.getUserId())) {
                SportPlanActivity_
                        .intent(getContext())
                        .start();
            } else {
                ChooseSportPlanActivity_
                        .intent(getContext())
                        .mType(1)
                        .start();
            }
        } else {
            SportPlanActivity_
                    .intent(getContext())
                    .start();
        }

        // Each tap is reported, whichever screen was opened.
        WApplication.mReport.saveOnClick(getContext(), new ActionInfo("10001", "1001", 510));
    }
}
