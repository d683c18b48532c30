/*
 * One drug's reminder: the drug's id, dose, alias and type, plus drug_doses, its list of times
 * each with its own dose. getMedicine looks the drug up in the local medicine table through the
 * application's DaoSession. getDrugMethod uses that lookup and the patient's treatment-plan bit
 * flags to pick one of the three METHOD_ constants.
 */
package com.alnedex.pd.remind.content.drug;

import android.content.Context;

import com.alnedex.pd.application.PDApplication;
import com.alnedex.pd.db.entity.Medicine;
import com.alnedex.pd.db.entity.MedicineDao;
import com.alnedex.pd.user.entity.Patient;

import java.util.ArrayList;
import java.util.List;

/**
 * 一种药的用药提醒：药品、各服药时间与剂量
 */
public class DrugAlarmContent {

    /** 用药方式：口服 */
    public static final int METHOD_ORAL               = 1;
    /** 用药方式：胰岛素注射 */
    public static final int METHOD_INSULIN_INJECTION = 2;
    /** 用药方式：胰岛素泵 */
    public static final int METHOD_INSULIN_PUMP      = 3;

    /** 药品 ID，"999" 为用户自己填写的“其它”药品 */
    public String drug_id;
    /** 药品剂量 */
    public String drug_dose = "0";
    /** 药品别名 */
    public String alias = "其它";
    /** 药品类别 (口服或注射) */
    public String drug_type;
    /**
     * Starts empty, in which case getMoments returns null.
     */
    public List<DrugUseMomentAlarmContent> drug_doses = new ArrayList<>();

    /**
     * 全部服药时间，用 "|" 连接，例如 "08:00|12:00"；没有时为 null
     */
    public String getMoments() {
        StringBuilder builder = new StringBuilder();
        for (DrugUseMomentAlarmContent moment : drug_doses) {
            builder.append(moment.moment).append("|");
        }
        // The loop leaves a trailing "|", cut here: times "08:00" and "12:00" build
        // "08:00|12:00|", and the substring drops its last character.
        return builder.length() > 0 ? builder.substring(0, builder.length() - 1) : null;
    }

    public boolean isOther() {
        // Calling equals on the constant's string means a null drug_id gives false instead of
        // throwing.
        return String.valueOf(Medicine.OTHER_ID).equals(drug_id);
    }

    /**
     * 本地药品库里 id 为 drug_id 的药品，没有时为 null
     */
    public Medicine getMedicine(Context context) {
        // The context's application context must be the PDApplication, or this cast throws.
        MedicineDao dao = ((PDApplication) context.getApplicationContext()).getDaoSession().getMedicineDao();
        return dao.queryBuilder().where(MedicineDao.Properties.Id.eq(drug_id)).unique();
    }

    /**
     * 用药方式：非胰岛素为口服；胰岛素在治疗方式只有胰岛素泵时为胰岛素泵，否则为胰岛素注射
     *
     * @param treatPlanId 患者的治疗方式 (Patient.getTreatPlanId)
     */
    public int getDrugMethod(Context context, int treatPlanId) {
        Medicine medicine = getMedicine(context);
        // A drug missing from the local table is treated as oral, like any non-insulin drug.
        if (medicine == null || !medicine.isInsulinCategory(context)) {
            return METHOD_ORAL;
        }
        boolean pump = (treatPlanId & Patient.TREAT_PLAN_INSULIN_PUMP) != 0;
        boolean injection = (treatPlanId & Patient.TREAT_PLAN_INSULIN_INJECTION) != 0;
        // Only the pump bit alone gives the pump; both bits, or neither, give injection.
        return pump && !injection ? METHOD_INSULIN_PUMP : METHOD_INSULIN_INJECTION;
    }
}
