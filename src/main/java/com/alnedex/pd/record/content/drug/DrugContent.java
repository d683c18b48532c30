/*
 * Holds one drug of a medication record: public text fields plus private name, use-way and
 * dose-unit fields filled through setters. getMedicine looks drug_id up in the local medicine
 * table, using the DAO session that the application object holds.
 */
package com.alnedex.pd.record.content.drug;

import android.content.Context;

import com.alnedex.pd.application.PDApplication;
import com.alnedex.pd.db.entity.Medicine;
import com.alnedex.pd.db.entity.MedicineDao;

/**
 * 一种药的用药内容：药品 id、剂量 (文字，"-1" 表示“其它”药品没有剂量)、药品名和用法
 */
public class DrugContent {

    public String drug_id;
    public String drug_dose;
    /** 药品的别名；“其它”药品时是用户填写的名字 */
    public String alias;
    /** 药品口服或注射 */
    public String drug_type;
    /** 服药时间，多个用 "|" 连接 */
    public String moment;
    private String drug_name;
    private String drug_use_way;
    private String drug_dose_unit;

    public String getDrug_name() {
        return drug_name;
    }

    public void setDrug_name(String drugName) {
        this.drug_name = drugName;
    }

    public String getDrug_dose() {
        return drug_dose;
    }

    public void setDrug_use_way(String drugUseWay) {
        this.drug_use_way = drugUseWay;
    }

    public void setDrug_dose_unit(String drugDoseUnit) {
        this.drug_dose_unit = drugDoseUnit;
    }

    /**
     * 本地药品库里 id 为 drug_id 的药品，没有时为 null
     */
    public Medicine getMedicine(Context context) {
        // The application context must be a PDApplication, or this cast throws ClassCastException.
        // The query compares the medicine Id property with the text drug_id, so a null drug_id
        // matches no row.
        MedicineDao dao = ((PDApplication) context.getApplicationContext()).getDaoSession().getMedicineDao();
        return dao.queryBuilder().where(MedicineDao.Properties.Id.eq(drug_id)).unique();
    }
}
