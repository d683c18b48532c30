package com.alnedex.pd.record.utility;

/**
 * The kinds of record (Rcd.type) and of reminder (Rmd.type). The number is what the database and
 * the server hold in the type column (as text).
 */
public enum RecordType {

    /** No type filter: every kind (used for titles, never stored). */
    ALL(0),
    /** 血糖 */
    BLOOD(1),
    /** 用药 (口服药) */
    DRUG(2),
    /** 饮食 */
    MEAL(3),
    /** 运动 */
    EXERCISE(4),
    /** 心情 */
    MOOD(5),
    /** 血压 */
    BLDPRESSURE(6),
    /** 身高体重 */
    WH(7),
    /** 检查单 */
    EXAM(8),
    /** 糖化血红蛋白 */
    HBA(9),
    /** 胰岛素 */
    INSULIN(10),
    /** 计步 (一天的步数) */
    PEDOMETER(11),
    /** 医生给患者记的记录 */
    DOCTOR_RECORD(12);

    private final int mValue;

    RecordType(int value) {
        this.mValue = value;
    }

    /** The stored number of this type. */
    public int intVal() {
        return mValue;
    }

    /** The stored number as text, as the type column holds it. */
    public String stringVal() {
        return String.valueOf(mValue);
    }
}
