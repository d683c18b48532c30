/*
 * Lists blood sugar readings and the goal they are passed with as extras. go2Page hands both to
 * the generated intent builder. After the views are bound, initList replaces a missing list or
 * goal with defaults, titles the bar with the first reading's date, toggles the empty text and
 * installs RandomAdapter, which reads mRcds and mGoal directly for each row.
 */
package com.alnedex.pd.bloodsugar.activity;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.alnedex.common.utility.CommonUtility;
import com.alnedex.pd.R;
import com.alnedex.pd.activity.PDBaseActivity;
import com.alnedex.pd.db.entity.Rcd;
import com.alnedex.pd.goal.entity.ManageGoalEntity;
import com.alnedex.pd.record.content.bloodsugar.BloodSugarContent;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.ViewById;
import org.joda.time.DateTime;

import java.util.ArrayList;

/**
 * A day's random blood sugar readings (the "随机" cell of the blood sugar table): each with its
 * time, the situation it was taken in and its value, coloured against the goal given.
 */
@EActivity(R.layout.activity_pd_show_random_list)
public class PatientShowRandomListActivity extends PDBaseActivity {

    /**
     * The readings to list; the title takes its date from the first one only, and null becomes an
     * empty list.
     */
    @Extra
    public ArrayList<Rcd> mRcds;
    /** The goal the values are judged against (the patient's own, or the one a doctor sees). */
    @Extra
    public ManageGoalEntity mGoal;

    @ViewById
    public ListView mListRandom;
    @ViewById
    public TextView mTextEmpty;

    /** Opens the list of the readings rcds, judged against goal. */
    public static void go2Page(Context context, ArrayList<Rcd> rcds, ManageGoalEntity goal) {
        // Both values reach the new activity as intent extras, not through shared fields.
        PatientShowRandomListActivity_.intent(context).mRcds(rcds).mGoal(goal).start();
    }

    @AfterViews
    public void initList() {
        initActionBar();
        // Replacing null here lets the adapter and the checks below use the list without null
        // checks.
        if (mRcds == null) {
            mRcds = new ArrayList<Rcd>();
        }
        if (mGoal == null) {
            // A default goal is needed because getView calls mGoal for every row's colour.
            mGoal = new ManageGoalEntity().initManagerGoal();
        }
        String title = "随机血糖";
        if (!mRcds.isEmpty()) {
            // For example, readings taken on 3 May give "05月03日 随机血糖"; with no readings the title
            // stays "随机血糖".
            title = new DateTime(mRcds.get(0).getActionTime()).toString("MM月dd日") + " " + title;
        }
        mActionBar.setNavTitle(title);
        // The adapter is still set when the list is empty; it then reports a count of zero.
        mTextEmpty.setVisibility(mRcds.isEmpty() ? View.VISIBLE : View.GONE);
        mListRandom.setAdapter(new RandomAdapter());
    }

    private class RandomAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return mRcds.size();
        }

        @Override
        public Rcd getItem(int position) {
            return mRcds.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A recycled row is reused as it is, and its views are found by id on every call.
            if (convertView == null) {
                convertView = getLayoutInflater().inflate(R.layout.item_pd_random_blood_sugar, parent, false);
            }
            Rcd rcd = getItem(position);
            BloodSugarContent content = rcd.getContent(BloodSugarContent.class);
            TextView time = (TextView) convertView.findViewById(R.id.mTextTime);
            TextView situation = (TextView) convertView.findViewById(R.id.mTextSituation);
            TextView value = (TextView) convertView.findViewById(R.id.mTextValue);
            time.setText(new DateTime(rcd.getActionTime()).toString("HH:mm"));
            // When the lookup finds no name for the situation code, the row falls back to "随机".
            String situationName = BloodSugarContent.BLOOD_SUGAR_SITUATION.get(content.getRandomSituation());
            situation.setText(CommonUtility.Utility.isNull(situationName) ? "随机" : situationName);
            // The stored value text is shown as it is, with " mmol/L" appended.
            value.setText(CommonUtility.formatString(content.bldsugar_value, " mmol/L"));
            // The colour comes from the goal, which judges the numeric value against the reading's
            // situation.
            value.setTextColor(mGoal.getBloodSugarValueColor(content.getRandomSituation(), content.getBloodSugarValue()));
            return convertView;
        }
    }
}
