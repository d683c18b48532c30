/*
 * Stores records through the greenDAO DAO and reads them back, first by type from a database of
 * its own and then through RecordUtility for one signed-in patient and one day. The second test
 * sets up its own rows before each check. The first test queries with a type's int value, while
 * record() stores its string value. The second test signs in patient 42 locally, sets the
 * application's current day, inserts rows that differ by user, day, type and deleted flag, then
 * counts what each RecordUtility query returns.
 */
package com.alnedex.pd.record.utility;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.alnedex.pd.PDTestApplication;
import com.alnedex.pd.application.PDApplication;
import com.alnedex.pd.db.entity.DaoMaster;
import com.alnedex.pd.db.entity.DaoSession;
import com.alnedex.pd.db.entity.Rcd;
import com.alnedex.pd.db.entity.RcdDao;
import com.alnedex.pd.record.content.bloodsugar.BloodSugarContent;
import com.alnedex.pd.user.entity.Patient;
import com.alnedex.pd.user.utility.UserUtility_;

import java.util.List;

import org.joda.time.DateTime;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * Records stored through their DAO come back by their RecordType; RecordUtility shows the
 * signed-in patient's records of the day and type asked for.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = PDTestApplication.class)
public class RecordUtilityTest {

    @Test
    public void aRecordIsReadBackByItsType() {
        Context context = RuntimeEnvironment.getApplication();
        // A file of its own, "record-type-test.db", keeps this test's rows apart from the
        // application's session, which the second test uses.
        SQLiteDatabase db = new DaoMaster.DevOpenHelper(context, "record-type-test.db", null).getWritableDatabase();
        DaoSession session = new DaoMaster(db).newSession();
        RcdDao rcdDao = session.getRcdDao();

        Rcd rcd = record("42", RecordType.HBA, new DateTime(2024, 3, 4, 9, 0), "{\"value\":\"6.5\"}");
        long rowId = rcdDao.insert(rcd);
        // Clearing the session empties its identity scope, so the query below builds entities from
        // the stored row rather than returning the cached instance.
        session.clear();

        // The Type column was written with stringVal() but is matched here against intVal(); the
        // test passes only if that query finds the row.
        List<Rcd> hba = rcdDao.queryBuilder().where(RcdDao.Properties.Type.eq(RecordType.HBA.intVal())).list();
        assertEquals(1, hba.size());
        assertEquals(rowId, hba.get(0).get_id().longValue());
        assertEquals(RecordType.HBA.stringVal(), hba.get(0).getType());
        assertEquals("{\"value\":\"6.5\"}", hba.get(0).getContent());
        // Only the HBA row exists, so a query for BLOOD counts 0.
        assertEquals(0, rcdDao.queryBuilder().where(RcdDao.Properties.Type.eq(RecordType.BLOOD.intVal())).count());
        db.close();
    }

    @Test
    public void theDayListHoldsTheSignedInPatientsRecordsOfThatTypeNewestFirst() {
        PDApplication application = (PDApplication) RuntimeEnvironment.getApplication();
        // The patient's userId, 42, is the user_id that RecordUtility matches; rows of user "7"
        // must not appear in its results.
        Patient patient = new Patient().init();
        patient.userId = 42;
        UserUtility_.getInstance_(application).updateLocalUser(patient);
        DateTime day = new DateTime(2024, 3, 4, 0, 0);
        // Noon of the day sets which day getSpecialDateRecord reads; the hour itself is not what
        // the day list depends on.
        application.setCurrentDateTime(day.withHourOfDay(12));
        RcdDao rcdDao = application.getDaoSession().getRcdDao();
        rcdDao.insert(record("42", RecordType.BLOOD, day.withHourOfDay(7), blood("6.1")));
        rcdDao.insert(record("42", RecordType.BLOOD, day.withHourOfDay(9), blood("8.4")));
        // Yesterday's row leaves the day list but counts in getAllDataByType.
        rcdDao.insert(record("42", RecordType.BLOOD, day.minusDays(1).withHourOfDay(9), blood("5.0")));
        rcdDao.insert(record("42", RecordType.DRUG, day.withHourOfDay(8), "{}"));
        rcdDao.insert(record("7", RecordType.BLOOD, day.withHourOfDay(10), blood("9.9")));
        Rcd deleted = record("42", RecordType.BLOOD, day.withHourOfDay(11), blood("7.7"));
        // deleted "0" marks a removed row; record() sets "1" on live rows, and this row is left
        // out of every count below.
        deleted.setDeleted("0");
        rcdDao.insert(deleted);

        RecordUtility recordUtility = RecordUtility_.getInstance_(application);
        List<Rcd> today = recordUtility.getSpecialDateRecord(RecordType.BLOOD.intVal());

        // Of six rows, only the 07:00 and 09:00 BLOOD rows of user 42 fall on the day, so there
        // are 2, with 09:00 (8.4) first.
        assertEquals(2, today.size());
        assertEquals("8.4", today.get(0).getContent(BloodSugarContent.class).bldsugar_value);
        assertEquals("6.1", today.get(1).getContent(BloodSugarContent.class).bldsugar_value);
        // 3 = today's two BLOOD rows plus yesterday's; the user-7 row and the deleted row are
        // excluded.
        assertEquals(3, recordUtility.getAllDataByType(RecordType.BLOOD.intVal()).size());
        // 4 = user 42's live rows: three BLOOD and one DRUG.
        assertEquals(4, recordUtility.getRcdCountByRecordType());
        // Two types at once: today's two BLOOD rows plus the 08:00 DRUG row give 3.
        assertEquals(3, recordUtility.getSpecialDateRecord(RecordType.BLOOD.intVal(), RecordType.DRUG.intVal()).size());
    }

    private static Rcd record(String userId, RecordType type, DateTime actionTime, String content) {
        Rcd rcd = new Rcd();
        // Joining user, type and time in millis gives each inserted row its own uuid.
        rcd.setUuid(userId + type + actionTime.getMillis());
        rcd.setUser_id(userId);
        rcd.setType(type.stringVal());
        rcd.setContent(content);
        // Action, create and modify times are epoch millis written as strings.
        rcd.setAction_time(String.valueOf(actionTime.getMillis()));
        rcd.setCreate_time(String.valueOf(actionTime.getMillis()));
        rcd.setLast_modify_time(String.valueOf(actionTime.getMillis()));
        rcd.setDeleted("1");
        // State "2" is the value SyncServiceTest sees change to "1" once a record is uploaded.
        rcd.setState("2");
        return rcd;
    }

    private static String blood(String value) {
        // bldsugar_value is the field BloodSugarContent reads back; the situation is fixed at "1".
        return "{\"bldsugar_value\":\"" + value + "\",\"bldsugar_situation\":\"1\"}";
    }
}
