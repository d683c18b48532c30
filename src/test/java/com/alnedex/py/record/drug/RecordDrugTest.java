/*
 * Checks the drug and insulin entry screen against a BackendServer started before each test and a
 * Joda clock frozen at 09:00 of the day the class loaded; stop restores both. The screen hands
 * drug picking to the drug type and insulin list activities. Each test builds those from the
 * intent the screen started and clicks through them with pick. Input errors come back as dialogs
 * read by dialogText, and successful saves as toasts. Results are checked on the stored rows, the
 * server's copies, the common drug table and the alarms scheduled with AlarmManager.
 */
package com.alnedex.py.record.drug;

import static com.alnedex.py.record.RecordJobs.rows;
import static com.alnedex.py.record.RecordJobs.serverRecord;
import static com.alnedex.py.record.RecordJobs.settle;
import static com.evdetec.patient.TestScreens.signIn;
import static com.evdetec.patient.TestScreens.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.alnedex.common.utility.CommonUtility;
import com.alnedex.common.widget.DialogExt;
import com.alnedex.pd.application.PDApplication;
import com.alnedex.pd.db.entity.Medicine;
import com.alnedex.pd.db.entity.Rcd;
import com.alnedex.pd.db.entity.Rmd;
import com.alnedex.pd.drug.activity.DrugTypeActivity_;
import com.alnedex.pd.drug.activity.SelectInsulinDrugActivity_;
import com.alnedex.pd.record.content.drug.TempDrugContent;
import com.alnedex.pd.record.utility.RecordType;
import com.alnedex.pd.record.utility.WAlarmUtility;
import com.alnedex.pd.remind.content.drug.DrugAlarmContent;
import com.alnedex.pd.remind.content.drug.DrugUseMomentAlarmContent;
import com.alnedex.pd.remind.content.drug.TempDrugAlarmContent;
import com.alnedex.pd.user.utility.UserUtility_;
import com.alnedex.py.record.RecordJobs;
import com.alnedex.py.record.drug.activity.RcdDrugUseAndInsulinActivity_;
import com.evdetec.patient.R;
import com.evdetec.patient.TestScreens;

import org.joda.time.DateTime;
import org.joda.time.DateTimeUtils;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import backend.BackendServer;

/**
 * Drugs picked from the medicine library the app ships (then from the common drugs) with
 * their doses are stored, listed on the record tab's drug card and synced; saved from a drug alarm,
 * the alarms are set again.
 */
@RunWith(RobolectricTestRunner.class)
public class RecordDrugTest {

    private static final String MOBILE = "13800138011";
    /** Morning of a fixed day, so the day's later drug times are still ahead. */
    private static final DateTime NOW = DateTime.now().withTime(9, 0, 0, 0);

    /**
     * A fresh server is created for each test, and stop shuts it down.
     */
    private BackendServer mServer;
    private Context mContext;

    @Before
    public void start() {
        // Joda's current time is fixed at NOW, so drug moments compare against 09:00 whatever the
        // real time is.
        DateTimeUtils.setCurrentMillisFixed(NOW.getMillis());
        mServer = TestScreens.startServer();
        mContext = RuntimeEnvironment.getApplication();
    }

    @After
    public void stop() {
        mServer.stop();
        // Returns Joda to the system clock so later tests see real time again.
        DateTimeUtils.setCurrentMillisSystem();
    }

    /**
     * Clicks the list row for name: a Medicine whose name equals it, or a String row that starts
     * with it, such as the type label "  双胍类" with its two leading spaces. If no row matches, the
     * test fails.
     */
    private static void pick(ListView list, String name) {
        // Robolectric lays out the ListView's rows so that performItemClick has a row view to
        // click.
        shadowOf(list).populateItems();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object row = list.getAdapter().getItem(i);
            if (row instanceof Medicine && name.equals(((Medicine) row).getName())
                    || row instanceof String && ((String) row).startsWith(name)) {
                shadowOf(list).performItemClick(i);
                return;
            }
        }
        throw new AssertionError("no row " + name);
    }

    /**
     * Reads all texts of the latest dialog, which the screen uses for its input errors, then
     * dismisses it.
     */
    private static String dialogText() {
        DialogExt dialog = (DialogExt) ShadowDialog.getLatestDialog();
        String text = RecordJobs.textsOf(dialog.getWindow().getDecorView());
        dialog.dismiss();
        return text;
    }

    private ActivityController<RcdDrugUseAndInsulinActivity_> open(Intent intent) {
        return Robolectric.buildActivity(RcdDrugUseAndInsulinActivity_.class, intent).setup();
    }

    @Test
    public void drugsAndInsulinArePickedDosedStoredAndSynced() throws Exception {
        signIn(mServer, MOBILE);
        ActivityController<RcdDrugUseAndInsulinActivity_> first = open(RcdDrugUseAndInsulinActivity_.intent(mContext).get());
        RcdDrugUseAndInsulinActivity_ screen = first.get();
        // Saving with no drug chosen is refused with a dialog.
        screen.findViewById(R.id.mButtonSureSave).performClick();
        assertTrue(dialogText().contains("请选择药品"));

        // Choosing the drug name starts the drug type library, captured here as the next started
        // activity.
        screen.findViewById(R.id.mItemMedicineName).performClick();
        Intent library = shadowOf(screen).getNextStartedActivity();
        assertEquals(DrugTypeActivity_.class.getName(), library.getComponent().getClassName());
        ActivityController<DrugTypeActivity_> types = Robolectric.buildActivity(DrugTypeActivity_.class, library).setup();
        // A drug class is picked first, then the drug within it, after which the screen shows the
        // drug's unit.
        pick(types.get().findViewById(R.id.mListType), "  双胍类");
        pick(types.get().findViewById(R.id.mListMedicine), "二甲双胍");
        types.pause().stop().destroy();
        assertEquals("片", ((TextView) screen.findViewById(R.id.mTextUnit)).getText().toString());
        ((EditText) screen.findViewById(R.id.mEditUnit)).setText("200");
        // 200 is outside 0 to 100 and is refused; 2 is then accepted.
        screen.findViewById(R.id.mButtonSureSave).performClick();
        assertTrue(dialogText().contains("请输入0-100以内的数字"));
        ((EditText) screen.findViewById(R.id.mEditUnit)).setText("2");
        screen.findViewById(R.id.mButtonSureSave).performClick();
        // Lets the save finish before the toast is read.
        settle();
        assertEquals("记录添加成功", ShadowToast.getTextOfLatestToast());
        first.pause().stop().destroy();

        // the insulin, then the oral drug again from the common drugs
        ActivityController<RcdDrugUseAndInsulinActivity_> second = open(RcdDrugUseAndInsulinActivity_.intent(mContext).get());
        screen = second.get();
        // The first save placed the drug among the common drugs shown in the new screen's
        // container.
        assertNotNull("the common drugs are offered",
                RecordJobs.viewWithTextContaining(screen.findViewById(R.id.mLayoutContainer), "二甲双胍"));
        // After switching to insulin injection, the name item starts the insulin list instead of
        // the drug types.
        screen.findViewById(R.id.mChooseItemInsulinInjection).performClick();
        screen.findViewById(R.id.mItemMedicineName).performClick();
        Intent insulins = shadowOf(screen).getNextStartedActivity();
        assertEquals(SelectInsulinDrugActivity_.class.getName(), insulins.getComponent().getClassName());
        ActivityController<SelectInsulinDrugActivity_> insulin = Robolectric.buildActivity(SelectInsulinDrugActivity_.class, insulins).setup();
        pick(insulin.get().findViewById(R.id.mListMedicine), "门冬胰岛素");
        insulin.pause().stop().destroy();
        ((EditText) screen.findViewById(R.id.mEditUnit)).setText("12");
        screen.findViewById(R.id.mButtonSureSave).performClick();
        second.pause().stop().destroy();

        // One row of each type is expected: the oral drug from the first screen and the insulin
        // from the second.
        List<Rcd> drugs = rows(RecordType.DRUG.intVal());
        List<Rcd> shots = rows(RecordType.INSULIN.intVal());
        assertEquals(1, drugs.size());
        assertEquals(1, shots.size());
        // The first drug in each record's content carries the name and dose that were typed.
        TempDrugContent drug = drugs.get(0).getContent(TempDrugContent.class);
        assertEquals("二甲双胍", drug.drugs.get(0).getDrug_name());
        assertEquals("2", drug.drugs.get(0).getDrug_dose());
        assertEquals("12", shots.get(0).getContent(TempDrugContent.class).drugs.get(0).getDrug_dose());
        // Both records must reach the server.
        assertTrue(waitFor(() -> serverRecord(mServer, MOBILE, drugs.get(0).getUuid()) != null
                && serverRecord(mServer, MOBILE, shots.get(0).getUuid()) != null));
    }

    @Test
    public void savingFromADrugAlarmRecordsItsDoseAndSetsTheAlarmsAgain() throws Exception {
        signIn(mServer, MOBILE);
        // the drug plan: 二甲双胍 at 08:00 (passed) and 12:30
        Rmd plan = new Rmd();
        plan.setUuid("plan-1");
        plan.setUser_id(UserUtility_.getInstance_(mContext).getUserEntity().getUserIdStr());
        plan.setType(RecordType.DRUG.stringVal());
        plan.setMoments("08:00|12:30");
        // Seven "true" values, one for each day of the week, so the plan applies on NOW's day
        // whichever weekday it is.
        plan.setRepeatwk("true|true|true|true|true|true|true");
        plan.setStart_date(String.valueOf(NOW.minusDays(7).getMillis()));
        plan.setAlert_status("1");
        DrugAlarmContent planned = new DrugAlarmContent();
        // Drug id "1" matches the Medicine loaded below with key 1.
        planned.drug_id = "1";
        planned.drug_dose = "1";
        TempDrugAlarmContent content = new TempDrugAlarmContent();
        content.drugs.add(planned);
        plan.setContent(CommonUtility.JSONObjectUtility.GSON.toJson(content));
        // Deleted "1" marks the plan as in use, the same flag convention the record rows use.
        plan.setDeleted("1");
        plan.setState("1");
        ((PDApplication) mContext).getDaoSession().getRmdDao().insert(plan);

        // This is the alarm moment that fired: 08:00 with a dose of 1.
        DrugUseMomentAlarmContent moment = new DrugUseMomentAlarmContent();
        moment.moment = "08:00";
        moment.drug_dose = "1";
        Medicine metformin = ((PDApplication) mContext).getDaoSession().getMedicineDao().load(1L);
        // The screen is opened as if from the 08:00 drug alarm, with the drug and the moment
        // passed in the intent.
        ActivityController<RcdDrugUseAndInsulinActivity_> controller = open(RcdDrugUseAndInsulinActivity_.intent(mContext)
                .mCurrentChooseDrug(metformin).mDrugUseMomentAlarmContent(moment).get());
        RcdDrugUseAndInsulinActivity_ screen = controller.get();
        // Opened from an alarm, the save button shows the done label and the dose is taken from
        // the moment.
        assertEquals("已完成", ((TextView) screen.findViewById(R.id.mButtonSureSave)).getText().toString());
        assertEquals("1", ((EditText) screen.findViewById(R.id.mEditUnit)).getText().toString());
        screen.findViewById(R.id.mButtonSureSave).performClick();
        settle();

        Rcd taken = rows(RecordType.DRUG.intVal()).get(0);
        // The record's action time is the alarm's 08:00 on NOW's day, not the 09:00 when it was
        // saved.
        assertEquals(NOW.withTime(8, 0, 0, 0).getMillis(), Long.parseLong(taken.getAction_time()));
        ShadowAlarmManager alarms = shadowOf((AlarmManager) mContext.getSystemService(Context.ALARM_SERVICE));
        ShadowAlarmManager.ScheduledAlarm next = null;
        // Scans every scheduled alarm for the drug use action and keeps the last match.
        for (ShadowAlarmManager.ScheduledAlarm alarm : alarms.getScheduledAlarms()) {
            if (WAlarmUtility.ACTION_DRUG_USE_ALARM.equals(shadowOf(alarm.operation).getSavedIntent().getAction())) next = alarm;
        }
        assertNotNull("the drug alarm is set again", next);
        // At 09:00, 08:00 has already passed, so the trigger is the plan's next moment, 12:30 the
        // same day.
        assertEquals(NOW.withTime(12, 30, 0, 0).getMillis(), next.triggerAtTime);
        controller.pause().stop().destroy();
    }

    @Test
    public void switchingToInsulinDropsThePickedOralDrug() throws Exception {
        signIn(mServer, MOBILE);
        ActivityController<RcdDrugUseAndInsulinActivity_> controller = open(RcdDrugUseAndInsulinActivity_.intent(mContext).get());
        RcdDrugUseAndInsulinActivity_ screen = controller.get();
        screen.findViewById(R.id.mItemMedicineName).performClick();
        ActivityController<DrugTypeActivity_> types = Robolectric.buildActivity(DrugTypeActivity_.class,
                shadowOf(screen).getNextStartedActivity()).setup();
        pick(types.get().findViewById(R.id.mListType), "  双胍类");
        pick(types.get().findViewById(R.id.mListMedicine), "二甲双胍");
        types.pause().stop().destroy();
        // The oral drug was picked before switching to insulin.
        screen.findViewById(R.id.mChooseItemInsulinInjection).performClick();
        ((EditText) screen.findViewById(R.id.mEditUnit)).setText("12");
        screen.findViewById(R.id.mButtonSureSave).performClick();
        settle();
        // No insulin row is written.
        assertEquals("the oral drug is not saved as insulin", 0, rows(RecordType.INSULIN.intVal()).size());
        // The save is refused for having no drug, which shows the switch cleared the earlier pick.
        assertTrue(dialogText().contains("请选择药品"));
        controller.pause().stop().destroy();
    }

    // ------------------------------------------------------------------ rules

    @Test
    public void aCommonDrugFillsNameAndDoseAndALongPressRemovesIt() throws Exception {
        signIn(mServer, MOBILE);
        // A common drug row for the signed-in user with a dose of 2, set up to be listed on the
        // screen below.
        com.alnedex.pd.db.entity.CommonlyUseDrug usual = new com.alnedex.pd.db.entity.CommonlyUseDrug();
        usual.setId("1");
        usual.setUser_id(UserUtility_.getInstance_(mContext).getUserEntity().getUserIdStr());
        usual.setDrugDose("2");
        usual.setIs_del("1");
        usual.setLast_modify_time(CommonUtility.CalendarUtility.getCurrentWithoutMill());
        ((PDApplication) mContext).getDaoSession().getCommonlyUseDrugDao().insert(usual);

        ActivityController<RcdDrugUseAndInsulinActivity_> controller = open(RcdDrugUseAndInsulinActivity_.intent(mContext).get());
        RcdDrugUseAndInsulinActivity_ screen = controller.get();
        // The cell is the text view naming the drug, and clicks go to its parent, the item itself.
        android.view.View cell = RecordJobs.viewWithTextContaining(screen.findViewById(R.id.mLayoutContainer), "二甲双胍");
        ((android.view.View) cell.getParent()).performClick();
        // Clicking fills in the common drug's dose and the drug's unit.
        assertEquals("2", ((EditText) screen.findViewById(R.id.mEditUnit)).getText().toString());
        assertEquals("片", ((TextView) screen.findViewById(R.id.mTextUnit)).getText().toString());

        ((android.view.View) cell.getParent()).performLongClick();
        ((DialogExt) ShadowDialog.getLatestDialog()).getOKBtn().performClick();
        // After the long press and OK, the common drug is gone from the table and from the
        // container.
        assertEquals(0, ((PDApplication) mContext).getDaoSession().getCommonlyUseDrugDao().count());
        assertEquals(null, RecordJobs.viewWithTextContaining(screen.findViewById(R.id.mLayoutContainer), "二甲双胍"));
        controller.pause().stop().destroy();
    }
}
