package com.alnedex.pd.db.entity;

import android.database.sqlite.SQLiteDatabase;

import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

import com.alnedex.pd.patient.entity.DrugPlan;

/**
 * DAO for table "DRUG_PLAN" (written by hand, see JsonEntityDao): each drug plan is kept as JSON
 * under its id.
 */
public class DrugPlanDao extends JsonEntityDao<DrugPlan> {

    public static final String TABLENAME = "DRUG_PLAN";

    /**
     * Properties of entity DrugPlan.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        public final static Property Id = new Property(0, Long.class, "id", true, "ID");
        public final static Property Json = new Property(1, String.class, "json", false, "JSON");
    };

    public DrugPlanDao(DaoConfig config) {
        super(config, DrugPlan.class);
    }

    public DrugPlanDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession, DrugPlan.class);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        createTable(db, ifNotExists, TABLENAME, "ID", "JSON");
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        dropTable(db, ifExists, TABLENAME);
    }

    @Override
    protected Long updateKeyAfterInsert(DrugPlan entity, long rowId) {
        return rowId;
    }

    /** The plan's own id is the key. */
    @Override
    public Long getKey(DrugPlan entity) {
        if (entity == null) {
            return null;
        }
        Object id = entity.getId();
        return id == null ? null : Long.valueOf(String.valueOf(id));
    }
}
