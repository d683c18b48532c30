/*
 * Robolectric tests that follow in-app links through `WebUtility.go2SpecActivity`, build each
 * started screen from the captured intent, and check what the screens show and save. A fresh
 * `BackendServer` is started before each test and stopped after it. Signed out, the goal links
 * lead to the login screen. Signed in, the tests check four things: the doctor's scheme values,
 * the control goal dialog's checks and saving (both in the server profile and in
 * `ManageGoalUtility_`), the monitoring plan's empty state, and the plan basic data form's saving
 * to the profile. The `changeGoal` and `choose` helpers drive the dialogs and choice screens, and
 * `settle()` runs after each interaction before results are read.
 */
package com.evdetec.patient.sugargoal;

import static com.alnedex.py.JobDriver.settle;
import static com.alnedex.py.JobDriver.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static com.evdetec.patient.TestScreens.waitFor;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.alnedex.pd.goal.utility.ManageGoalUtility_;
import com.alnedex.pd.patient.activity.ChooseActivity_;
import com.alnedex.pd.patient.activity.MyControlBloodGoalActivity_;
import com.alnedex.pd.patient.activity.MyMonitoringPlanActivity_;
import com.alnedex.pd.utility.WebUtility;
import com.alnedex.py.JobDriver;
import com.alnedex.py.record.more.hw.activity.RcdHWActivity_;
import com.evdetec.patient.R;
import com.evdetec.patient.mainpage.view.PropertyChangeView;
import com.evdetec.patient.access.LoginActivity_;
import com.evdetec.patient.plan.activity.PlanBasicDataActivity_;
import com.evdetec.patient.sugargoal.activity.SugarGoalDoctorEvaluationResultActivity_;
import com.evdetec.patient.TestScreens;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.Map;

import backend.BackendServer;

/**
 * The goal and plan screens the in-app links open: the doctor's goal scheme from the
 * server, the control goal changed and saved, the monitoring plan, the plan's basic data.
 */
@RunWith(RobolectricTestRunner.class)
public class GoalsAndPlansTest {

    /**
     * The one account the signed-in tests use; its server-side profile is where saved goals and
     * plan data are checked.
     */
    private static final String MOBILE = "13800138016";

    private BackendServer mServer;
    private Application mApp;

    @Before
    public void startServer() {
        // Each test gets its own server, so data saved in one test is never seen by another.
        mServer = TestScreens.startServer();
        mApp = RuntimeEnvironment.getApplication();
    }

    @After
    public void stopServer() {
        mServer.stop();
    }

    /** Follows the in-app link; returns the screen it starts. */
    private Intent follow(String link) {
        // The call must report the link as handled; Robolectric does not run the started screen,
        // so its intent is read from the application shadow and the test builds the activity
        // itself.
        assertTrue(WebUtility.go2SpecActivity(mApp, link));
        return shadowOf(mApp).getNextStartedActivity();
    }

    /** Types value into the goal dialog of the item and confirms it. */
    private static void changeGoal(MyControlBloodGoalActivity_ screen, int item, String value) throws Exception {
        // Tapping the item opens its goal dialog, found as the latest dialog; `button1` is the
        // dialog's positive button.
        screen.findViewById(item).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) TestScreens.find(dialog.getWindow().getDecorView(), EditText.class)).setText(value);
        dialog.findViewById(android.R.id.button1).performClick();
        settle();
    }

    @Test
    public void theLinksOpenTheDoctorsGoalTheControlGoalAndThePlan() throws Exception {
        // Before sign-in, the goal link starts the login screen instead.
        assertEquals(LoginActivity_.class.getName(), follow("alnedex://controltarget").getComponent().getClassName());
        TestScreens.signIn(mServer, MOBILE);

        // the doctor's scheme 2 ("老年人"), read from the server
        ActivityController<SugarGoalDoctorEvaluationResultActivity_> result = Robolectric.buildActivity(
                SugarGoalDoctorEvaluationResultActivity_.class, follow("alnedex://doctorevaluationresult/2")).setup();
        settle();
        List<String> shown = texts(result.get().getWindow().getDecorView());
        // `shown.toString()` as the message lists every text on screen when one of the four values
        // is missing.
        assertTrue(shown.toString(), shown.contains("8.0") && shown.contains("11.1") && shown.contains("7.5") && shown.contains("5.0"));
        result.get().findViewById(R.id.effectBtn_have_a_look).performClick();
        // The effect button on the result screen starts the control goal screen.
        Intent look = shadowOf(result.get()).getNextStartedActivity();
        assertEquals(MyControlBloodGoalActivity_.class.getName(), look.getComponent().getClassName());
        // Each screen is taken through pause, stop and destroy before the next one is built.
        result.pause().stop().destroy();

        // the control goal: a lower limit above the highs is refused, a fasting high is saved
        ActivityController<MyControlBloodGoalActivity_> goal = Robolectric.buildActivity(MyControlBloodGoalActivity_.class,
                follow("alnedex://controltarget")).setup();
        // A lower limit of 9 lies above the highs, so the latest dialog becomes the error with
        // this text rather than a save.
        changeGoal(goal.get(), R.id.mItemGoalLow, "9");
        assertTrue(texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("目标不合理：血糖下限需低于空腹和餐后血糖上限"));
        changeGoal(goal.get(), R.id.mItemGoalFBG, "6.5");
        // The wait's outcome is not asserted here; the assert on the next line reports the
        // failure.
        waitFor(() -> texts(goal.get().getWindow().getDecorView()).contains("6.5 mmol/L"));
        assertTrue(texts(goal.get().getWindow().getDecorView()).contains("6.5 mmol/L"));
        @SuppressWarnings("unchecked")
        Map<String, Object> saved = (Map<String, Object>) mServer.store().accountByMobile(MOBILE).profile.get("_goal");
        assertEquals("6.5", saved.get("FBG_high"));
        // The same value also reaches the local goal entity, not only the server.
        assertEquals("6.5", ManageGoalUtility_.getInstance_(mApp).getManageGoalEntity().FBG_high);
        goal.pause().stop().destroy();

        // the monitoring plan: none chosen yet
        ActivityController<MyMonitoringPlanActivity_> plan = Robolectric.buildActivity(MyMonitoringPlanActivity_.class,
                follow("alnedex://controlplan")).setup();
        settle();
        // With no plan chosen, the empty view shows; the screen's texts are the failure message.
        assertTrue(texts(plan.get().getWindow().getDecorView()).toString(), plan.get().findViewById(R.id.mTextPlanEmpty).isShown());
        plan.pause().stop().destroy();
    }

    @Test
    public void aGoalThatIsNoNumberIsRefusedAndTheEvaluationNeedsALogin() throws Exception {
        // The evaluation link also asks for a login. The goal screen is then built with no intent
        // and no sign-in.
        assertEquals(LoginActivity_.class.getName(), follow("alnedex://doctorevaluationresult/1").getComponent().getClassName());
        ActivityController<MyControlBloodGoalActivity_> goal = Robolectric.buildActivity(MyControlBloodGoalActivity_.class).setup();
        // A non-numeric value gives the "input a number" toast and leaves the shown goal at its
        // 10.0 value.
        changeGoal(goal.get(), R.id.mItemGoalNFBG, "high");
        assertEquals(goal.get().getString(R.string.pd_patient_input_number), ShadowToast.getTextOfLatestToast());
        assertTrue(texts(goal.get().getWindow().getDecorView()).contains("10.0 mmol/L"));
        goal.pause().stop().destroy();
    }

    /** Taps the row with the text on the choice screen the screen opened, and saves a multiple choice. */
    private static void choose(Activity screen, String... texts) throws Exception {
        ActivityController<ChooseActivity_> choose = Robolectric.buildActivity(ChooseActivity_.class,
                shadowOf(screen).getNextStartedActivity()).setup();
        for (String text : texts) {
            JobDriver.tapRow(choose.get(), choose.get().findViewById(R.id.mListChoose), text);
        }
        if (!choose.get().isFinishing()) {
            choose.get().findViewById(R.id.ll_nav_right).performClick();
        }
        choose.pause().stop().destroy();
        settle();
    }

    @Test
    public void thePlansBasicDataIsAskedForAndSaved() throws Exception {
        TestScreens.signIn(mServer, MOBILE);
        ActivityController<PlanBasicDataActivity_> controller = Robolectric.buildActivity(PlanBasicDataActivity_.class,
                follow("alnedex://plan_basic_information")).setup();
        PlanBasicDataActivity_ plan = controller.get();
        plan.findViewById(R.id.mEffectBtnGetSuggestPlan).performClick();
        // With nothing filled in, the birthday is the first thing asked for.
        assertEquals("生日不能为空", ShadowToast.getTextOfLatestToast());

        // the birthday on its wheels, height and weight on their rulers, then the choices
        plan.findViewById(R.id.mItemLayoutBirthday).performClick();
        // Confirms the wheels at their default date, which is enough for the birthday to be saved
        // non-null.
        plan.findViewById(R.id.three_wheel_ok).performClick();
        plan.findViewById(R.id.mItemLayoutHW).performClick();
        ActivityController<RcdHWActivity_> hw = Robolectric.buildActivity(RcdHWActivity_.class,
                shadowOf(plan).getNextStartedActivity()).setup();
        settle();
        ((TextView) hw.get().findViewById(R.id.mTextHeight)).setText("168");
        ((TextView) hw.get().findViewById(R.id.mTextWeight)).setText("62.5");
        // The height and weight texts are set directly on the ruler screen's labels, and then
        // saved from its action bar.
        hw.get().findViewById(R.id.mActionBar).findViewById(R.id.ll_nav_right).performClick();
        hw.pause().stop().destroy();
        plan.findViewById(R.id.mItemLayoutExerciseIntensity).performClick();
        choose(plan, "轻体力劳动");
        plan.findViewById(R.id.mItemLayoutDiabetesType).performClick();
        choose(plan, "2型糖尿病");
        plan.findViewById(R.id.mItemLayoutTreatmentPlan).performClick();
        choose(plan, "口服药");

        plan.findViewById(R.id.mEffectBtnGetSuggestPlan).performClick();
        // without a plan yet, the data given calls for one: the plan is offered
        waitFor(() -> findPropertyChange(plan.getWindow().getDecorView()) != null);
        assertNotNull("the plan is offered", findPropertyChange(plan.getWindow().getDecorView()));
        Map<String, Object> profile = mServer.store().accountByMobile(MOBILE).profile;
        // Each choice made above is stored as the number 2 in the profile, for example "2型糖尿病" as
        // `diabetesType` 2.
        assertEquals(2, ((Number) profile.get("diabetesType")).intValue());
        assertEquals(2, ((Number) profile.get("jobType")).intValue());
        assertEquals(2, ((Number) profile.get("treatPlanIdV2")).intValue());
        assertTrue(profile.get("birthday") != null);
        // A height stored as a number prints as "168.0"; stripping ".0" lets 168 and "168" both
        // match.
        assertEquals("168", String.valueOf(profile.get("currentHeight")).replace(".0", ""));
        controller.pause().stop().destroy();
    }

    /**
     * Depth-first search for the first `PropertyChangeView` under the view, or null, used to see
     * whether the plan offer appeared.
     */
    private static PropertyChangeView findPropertyChange(View view) {
        if (view instanceof PropertyChangeView) return (PropertyChangeView) view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                PropertyChangeView found = findPropertyChange(((ViewGroup) view).getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }
}
