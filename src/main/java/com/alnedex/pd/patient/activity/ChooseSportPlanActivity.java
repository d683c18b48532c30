package com.alnedex.pd.patient.activity;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.alnedex.pd.R;
import com.alnedex.pd.activity.PDBaseActivity;
import com.alnedex.pd.db.entity.Sport;
import com.alnedex.pd.patient.view.ChooseSportPlanHeaderView_;
import com.alnedex.pd.record.activity.SportLibraryActivity;
import com.alnedex.pd.record.activity.SportLibraryActivity_;

import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.ItemClick;
import org.androidannotations.annotations.OnActivityResult;
import org.androidannotations.annotations.ViewById;

/**
 * The first step of a sport plan, for a patient who has none: the exercises of the local sport
 * library (or any one of the library screen) to start the plan with. The exercise chosen opens
 * the plan's first reminder (EditSportPlanActivity); once it is saved, the exercise reminders
 * (mType 0) or the sport plan (mType 1) are shown instead of this screen.
 */
@EActivity(R.layout.activity_pd_choose_sport_plan)
public class ChooseSportPlanActivity extends PDBaseActivity {

    private static final int REQUEST_CODE_LIBRARY = 0;
    private static final int REQUEST_CODE_EDIT = 1;

    /** 0: opened from the reminders, 1: opened from the sport plan. */
    @Extra
    int mType;

    @ViewById
    ListView mListSportPlan;

    private List<Sport> mSports;

    @AfterViews
    void initViews() {
        initActionBar();
        mActionBar.setNavTitle(getString(R.string.pd_patient_choose_sport_plan));
        mListSportPlan.addHeaderView(ChooseSportPlanHeaderView_.build(activity), null, false);
        mSports = mApplication.getDaoSession().getSportDao().loadAll();
        mListSportPlan.setAdapter(new ArrayAdapter<Sport>(activity, R.layout.item_pd_sport_plan, R.id.mTextSportName, mSports) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View view = super.getView(position, convertView, parent);
                Sport sport = getItem(position);
                ((TextView) view.findViewById(R.id.mTextSportName)).setText(sport.getName());
                ((TextView) view.findViewById(R.id.mTextSportType)).setText(sport.getType_name());
                return view;
            }
        });
    }

    @ItemClick(R.id.mListSportPlan)
    void onSportClick(Sport sport) {
        editPlan(sport);
    }

    @Click(R.id.mEffectLayoutSportLibrary)
    void onLibraryClick() {
        SportLibraryActivity_.intent(activity).startForResult(REQUEST_CODE_LIBRARY);
    }

    @OnActivityResult(REQUEST_CODE_LIBRARY)
    void onLibraryResult(int resultCode, Intent data) {
        if (resultCode == SportLibraryActivity.RESULT_SPORT && data != null
                && data.getSerializableExtra(SportLibraryActivity.IDENTITY_KEY) instanceof Sport) {
            editPlan((Sport) data.getSerializableExtra(SportLibraryActivity.IDENTITY_KEY));
        }
    }

    private void editPlan(Sport sport) {
        EditSportPlanActivity_.intent(activity).mSport(sport).mPatient(mPatient).mType(mType).startForResult(REQUEST_CODE_EDIT);
    }

    @OnActivityResult(REQUEST_CODE_EDIT)
    void onEditResult(int resultCode) {
        if (resultCode == RESULT_OK) {
            if (mType == 0) {
                SportRemindActivity_.intent(activity).start();
            } else {
                SportPlanActivity_.intent(activity).start();
            }
            finish();
        }
    }
}
