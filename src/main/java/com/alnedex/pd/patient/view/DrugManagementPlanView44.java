/*
 * Row for one drug reminder. AndroidAnnotations generates a subclass that inflates the layout and
 * fills the @ViewById fields, so instances come from that subclass, and setData is called only
 * after its views are bound. The reminder and the patient are kept so a tap can pass both on to
 * the edit screen.
 */
package com.alnedex.pd.patient.view;

import android.content.Context;
import android.text.TextUtils;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alnedex.pd.R;
import com.alnedex.pd.db.entity.Medicine;
import com.alnedex.pd.db.entity.Rmd;
import com.alnedex.pd.patient.activity.EditDrugPlanActivity_;
import com.alnedex.pd.remind.content.drug.DrugAlarmContent;
import com.alnedex.pd.remind.content.drug.TempDrugAlarmContent;
import com.alnedex.pd.user.entity.Patient;

import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.ViewById;

/**
 * One drug reminder of the patient's plan: the drug (its first drug's name, or the name the
 * patient gave an "other" drug), the times it rings and its days. A tap opens the reminder's
 * edit screen.
 */
@EViewGroup(R.layout.view_pd_drug_management_plan44)
public class DrugManagementPlanView44 extends LinearLayout {

    /**
     * Filled by view id (same name as the field) after inflation; still null inside the
     * constructor.
     */
    @ViewById
    TextView mTextDrugName;

    @ViewById
    TextView mTextDrugTimes;

    @ViewById
    TextView mTextDrugDays;

    private final Patient mPatient;
    private Rmd mRmd;

    public DrugManagementPlanView44(Context context, Patient patient) {
        super(context);
        setOrientation(VERTICAL);
        mPatient = patient;
    }

    public void setData(Rmd rmd) {
        mRmd = rmd;
        // Only the first drug of the reminder is shown; an empty drug list makes get(0) throw.
        DrugAlarmContent drug = rmd.getContent(TempDrugAlarmContent.class).drugs.get(0);
        if (drug.isOther()) {
            mTextDrugName.setText(drug.alias);
        } else {
            Medicine medicine = drug.getMedicine(getContext());
            // If no medicine is found for the drug, the alias is shown instead.
            mTextDrugName.setText(medicine != null ? medicine.getName() : drug.alias);
        }
        String moments = rmd.getMoments();
        // Times are stored joined by '|', escaped because it is regex alternation: "08:00|12:00"
        // shows as "08:00  12:00"; an empty value clears the text.
        mTextDrugTimes.setText(TextUtils.isEmpty(moments) ? null : moments.replaceAll("\\|", "  "));
        mTextDrugDays.setText(rmd.getWeekDays());
    }

    @Click(R.id.mLayoutDrugPlan)
    void onPlanClick() {
        // The same Rmd and Patient objects are passed to the edit screen as extras.
        EditDrugPlanActivity_.intent(getContext()).mRmd(mRmd).mPatient(mPatient).start();
    }
}
