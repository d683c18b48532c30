/*
 * Drives the diabetes profile screen, the completion wizard, and the quick-answer screen as a
 * signed-in user. Each answer is checked in the account's profile map in mServer's store. Helpers
 * pick entries in list dialogs, type into number dialogs, count views with an id, and wait on
 * conditions with a failing assertion. Values are awaited with until because each save reaches the
 * server asynchronously. The wizard test walks its steps in order, waiting for each step's view
 * before clicking next.
 */
package com.evdetec.patient.personal;

import static com.alnedex.py.JobDriver.settle;
import static com.alnedex.py.JobDriver.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static com.evdetec.patient.TestScreens.waitFor;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import com.alnedex.common.utility.CommonUtility;
import com.alnedex.common.widget.wheel.WheelView;
import com.alnedex.pd.entity.ComplicationInfo;
import com.alnedex.pd.user.entity.Patient;
import com.alnedex.pd.user.utility.UserUtility;
import com.alnedex.pd.user.utility.UserUtility_;
import com.alnedex.pd.patient.activity.ChooseActivity_;
import com.alnedex.py.JobDriver;
import com.evdetec.patient.R;
import com.evdetec.patient.access.FastLoginActivity_;
import com.evdetec.patient.access.register.activity.UserInfoCompleteActivity_;
import com.evdetec.patient.personal.activity.ControlBloodFilesActivity_;
import com.evdetec.patient.question.activity.SupplementaryInformationActivity;
import com.evdetec.patient.TestScreens;
import com.evdetec.patient.BackendTestBase;

import org.joda.time.DateTime;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Map;
import java.util.concurrent.Callable;

/**
 * The diabetes profile file (choices, the area from the provinces and cities of the
 * database, a number typed in) and the completion wizard, each answer saved to the profile on
 * the server.
 */
@RunWith(RobolectricTestRunner.class)
public class ProfileTest extends BackendTestBase {

    private static final String MOBILE = "13800138017";

    private Map<String, Object> profile() {
        // Returns the account's profile map from the store itself, so later reads see changes the
        // server makes after this call.
        return mServer.store().accountByMobile(MOBILE).profile;
    }

    private static void until(Callable<Boolean> condition) throws Exception {
        // Unlike a bare waitFor, a condition that never holds fails the test here.
        assertTrue(waitFor(condition));
    }

    /** Taps the entry with the text in the list dialog shown last. */
    private static void chooseInDialog(String text) throws Exception {
        Dialog dialog = ShadowDialog.getLatestDialog();
        ListView list = (ListView) TestScreens.find(dialog.getWindow().getDecorView(), ListView.class);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Entries are compared by their string form, so the adapter's items need a toString
            // matching the shown text.
            if (text.equals(String.valueOf(list.getAdapter().getItem(i)))) {
                // Clicks with a view built by the adapter for that position and i as the row id;
                // settle then runs what the click set off.
                list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
                settle();
                return;
            }
        }
        // Fails the test if no entry has the text.
        throw new AssertionError("no " + text + " in the dialog");
    }

    /** Types the number in the dialog shown last and confirms it. */
    private static void typeInDialog(String value) throws Exception {
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) TestScreens.find(dialog.getWindow().getDecorView(), EditText.class)).setText(value);
        // button1 is the dialog's positive button.
        dialog.findViewById(android.R.id.button1).performClick();
        settle();
    }

    /** How many views in the tree under view have the id. */
    private static int count(View view, int id) {
        // Counts the view itself, then recurses into each child. A leaf's loop runs zero times
        // because the instanceof test fails, so a group with the id holding one child with the id
        // counts 2.
        int found = view.getId() == id ? 1 : 0;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            found += count(((ViewGroup) view).getChildAt(i), id);
        }
        return found;
    }

    @Test
    public void theProfileFileSavesEachAnswerOnTheServer() throws Exception {
        TestScreens.signIn(mServer, MOBILE);
        ActivityController<ControlBloodFilesActivity_> controller = Robolectric.buildActivity(ControlBloodFilesActivity_.class).setup();
        Activity files = controller.get();

        // the diabetes type, chosen from its list
        files.findViewById(R.id.mItemLayoutDiabetesType).performClick();
        ActivityController<ChooseActivity_> choose = Robolectric.buildActivity(ChooseActivity_.class,
                shadowOf(files).getNextStartedActivity()).setup();
        // Taps the row with that text in the choose screen's list; the result then goes back to
        // the profile screen.
        JobDriver.tapRow(choose.get(), choose.get().findViewById(R.id.mListChoose), "2型糖尿病");
        choose.pause().stop().destroy();
        until(() -> texts(files.findViewById(R.id.mItemLayoutDiabetesType)).contains("2型糖尿病"));
        // Read through Number, so any boxed numeric type in the map compares as an int.
        assertEquals(2, ((Number) profile().get("diabetesType")).intValue());

        // the area: a province, then one of its cities
        files.findViewById(R.id.mItemLayoutArea).performClick();
        // The first dialog lists provinces, and picking one opens a second listing its cities.
        chooseInDialog("广东");
        chooseInDialog("深圳");
        // The row shows the province and city joined by a space.
        until(() -> texts(files.findViewById(R.id.mItemLayoutArea)).contains("广东 深圳"));
        assertEquals("广东", profile().get("province"));
        assertEquals("深圳", profile().get("city"));

        // the height: a word is refused, a number is saved
        files.findViewById(R.id.mItemLayoutHeight).performClick();
        typeInDialog("tall");
        // A word is refused with the screen's number-input toast, and the dialog must be opened
        // again.
        assertEquals(files.getString(R.string.pd_patient_input_number), ShadowToast.getTextOfLatestToast());
        files.findViewById(R.id.mItemLayoutHeight).performClick();
        typeInDialog("172");
        until(() -> texts(files.findViewById(R.id.mItemLayoutHeight)).contains("172cm"));
        // The height may be stored as an int or a double, so it is compared as a double with a
        // small delta.
        assertEquals(172.0, ((Number) profile().get("currentHeight")).doubleValue(), 0.01);

        // the page shows each field once, so no second row still says 请选择
        for (int id : new int[]{R.id.mItemLayoutDiabetesType, R.id.mItemLayoutArea, R.id.mItemLayoutHeight}) {
            // Exactly one view per field id across the whole window.
            assertEquals(1, count(files.getWindow().getDecorView(), id));
        }
        controller.pause().stop().destroy();
    }

    @Test
    public void theWizardSavesEachStepAndFinishes() throws Exception {
        TestScreens.signIn(mServer, MOBILE);
        ActivityController<UserInfoCompleteActivity_> controller = Robolectric.buildActivity(UserInfoCompleteActivity_.class).setup();
        UserInfoCompleteActivity_ wizard = controller.get();
        // Lets the wizard's start-up work run before the first step is used.
        settle();

        // step 1: no avatar yet is refused; the avatar picked uploads, the name is saved
        ((EditText) wizard.findViewById(R.id.mEditNickName)).setText("小糖");
        wizard.findViewById(R.id.mBtnNext).performClick();
        // Next with a name but no avatar is refused by toast.
        assertEquals("请选择头像", ShadowToast.getTextOfLatestToast());
        wizard.findViewById(R.id.mImageHeaderView).performClick();
        // The picker is started for a result, so its intent is read from that queue.
        Intent picker = shadowOf(wizard).getNextStartedActivityForResult().intent;
        File photo = File.createTempFile("avatar", ".png");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            out.write(new byte[]{(byte) 0x89, 'P', 'N', 'G'});
        }
        // Returns the chosen file under the "identity_filepath" extra as a picker would.
        shadowOf(wizard).receiveResult(picker, Activity.RESULT_OK, new Intent()
                .putStringArrayListExtra("identity_filepath", new ArrayList<>(Arrays.asList(photo.getAbsolutePath()))));
        settle();
        wizard.findViewById(R.id.mBtnNext).performClick();
        until(() -> "小糖".equals(profile().get("name")));

        // step 2: the birthday (30 years ago unless chosen)
        until(() -> wizard.findViewById(R.id.mItemBirthday) != null);
        wizard.findViewById(R.id.mBtnNext).performClick();
        until(() -> profile().get("birthday") != null);

        // step 3: the first province and its first city of the database
        until(() -> wizard.findViewById(R.id.wheelView_1) != null);
        wizard.findViewById(R.id.mBtnNext).performClick();
        // With nothing chosen, the wheels' first province and its first city are saved, both "北京".
        until(() -> "北京".equals(profile().get("city")));
        assertEquals("北京", profile().get("province"));
        // step 4: height and weight, kept as a record and sent up
        until(() -> wizard.findViewById(R.id.mHeightRule) != null);
        wizard.findViewById(R.id.mBtnNext).performClick();
        long userId = mServer.store().accountByMobile(MOBILE).id;
        // Height and weight are sent as a record, so a non-empty record map shows the step went
        // through.
        until(() -> !mServer.store().account(userId).records.isEmpty());

        // step 5: the diabetes type on its wheel (type 2 leads to the diagnosis date and treatment)
        until(() -> wizard.findViewById(R.id.mWheelViewType) != null);
        WheelView types = (WheelView) wizard.findViewById(R.id.mWheelViewType);
        // Selects the entry whose alias is "2"; there is no break, so if several matched, the last
        // would be selected.
        for (int i = 0; i < types.getViewAdapter().getItemsCount(); i++) {
            if ("2".equals(types.getViewAdapter().getItemEntity(i).getAlias())) {
                types.setCurrentItem(i);
            }
        }
        wizard.findViewById(R.id.mBtnNext).performClick();
        until(() -> profile().get("diabetesType") != null);
        assertEquals(2, ((Number) profile().get("diabetesType")).intValue());

        // step 6: the diagnosis date; step 7: a treatment must be ticked; step 8: the work intensity
        until(() -> wizard.findViewById(R.id.mThreeWheelView) != null);
        wizard.findViewById(R.id.mBtnNext).performClick();
        until(() -> wizard.findViewById(R.id.mItem2) != null);
        wizard.findViewById(R.id.mBtnNext).performClick();
        // Next with no treatment ticked is refused by toast.
        assertEquals("请选择", ShadowToast.getTextOfLatestToast());
        wizard.findViewById(R.id.mItem2).findViewById(R.id.mRelativeItem).performClick();
        wizard.findViewById(R.id.mBtnNext).performClick();
        until(() -> profile().get("treatPlanIdV2") != null);
        // Step 8 reuses the type wheel id, so it is told apart from step 5 by jobType still unset
        // and the treatment item gone.
        until(() -> wizard.findViewById(R.id.mWheelViewType) != null && profile().get("jobType") == null
                && wizard.findViewById(R.id.mItem2) == null);
        wizard.findViewById(R.id.mBtnNext).performClick();
        until(wizard::isFinishing);
        assertTrue(profile().get("jobType") != null);
        // the completed profile earns its points
        until(() -> mServer.store().account(userId).credits > 0);
        controller.pause().stop().destroy();
    }

    @Test
    public void theQuickAnswersKeepTheComplicationsTheyDidNotChange() throws Exception {
        TestScreens.signIn(mServer, MOBILE);
        // One complication, serialised with the shared Gson instance, stored both locally and on
        // the server.
        String complications = CommonUtility.JSONObjectUtility.GSON.toJson(ComplicationInfo.createNewComplicationInfo(new String[]{"1"}));
        UserUtility users = UserUtility_.getInstance_(RuntimeEnvironment.getApplication());
        Patient me = users.getUserEntity();
        me.setBirthday(new DateTime(1970, 5, 1, 0, 0).getMillis());
        me.setDiabetesType(2);
        me.setTreatPlanId(2);
        me.setComplicationInfo(complications);
        // The local user gets a full set of answers, so confirming without changes is accepted.
        users.updateLocalUser(me);
        synchronized (mServer.store()) {
            profile().put("complicationInfo", complications);
        }
        ActivityController<SupplementaryInformationActivity> controller = Robolectric.buildActivity(SupplementaryInformationActivity.class).setup();
        // Only the type and birthday are resubmitted, so the server's complications must be left
        // unchanged.
        controller.get().findViewById(R.id.ll_nav_right).performClick(); // 确认, only the type and birthday as they were
        until(controller.get()::isFinishing);
        assertEquals(complications, profile().get("complicationInfo"));
        // The local copy keeps its complications too.
        assertNotNull(users.getUserEntity().getComplicationInfo());
        controller.pause().stop().destroy();
    }

    @Test
    public void theWizardNeedsALogin() throws Exception {
        ActivityController<UserInfoCompleteActivity_> controller = Robolectric.buildActivity(UserInfoCompleteActivity_.class).setup();
        settle();
        // Without a login the wizard shows a toast, closes, and starts the fast login screen.
        assertEquals("请先登录", ShadowToast.getTextOfLatestToast());
        assertTrue(controller.get().isFinishing());
        assertEquals(FastLoginActivity_.class.getName(), shadowOf(controller.get()).getNextStartedActivity().getComponent().getClassName());
        controller.pause().stop().destroy();
    }
}
