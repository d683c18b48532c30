/*
 * Tests the home tab as the main screen hosts it, signed in and signed out. Data is set up
 * underneath the UI first: readings go into the local database and are uploaded through the sync
 * service, and a consultation is started through a direct request. The tab is then opened and its
 * greeting, standard-rate text, banners, chat threads and plan cards are checked. `assertOpens`
 * clicks a button, checks which activity the intent names, and really opens that activity. For a
 * signed-out user the personal buttons lead to login screens instead.
 */
package com.evdetec.patient.mainpage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alnedex.common.manager.net.NetUtility;
import com.alnedex.common.task.net.RequestInterceptor;
import com.alnedex.common.task.net.RequestInterceptor_;
import com.alnedex.pd.application.PDApplication;
import com.alnedex.pd.db.entity.Rcd;
import com.alnedex.pd.record.utility.RecordType;
import com.alnedex.pd.sync.service.SyncService_;
import com.alnedex.pd.user.utility.UserUtility_;
import com.evdetec.patient.R;
import com.evdetec.patient.SignedInScreenTest;
import com.evdetec.patient.mainpage.fragment.HomeFragment;
import com.evdetec.patient.plan.activity.PlanBasicDataActivity_;
import com.alnedex.common.widget.pullrecyclerview.PtrClassicFrameLayout;
import com.alnedex.pd.user.entity.Patient;
import android.support.v4.app.FragmentActivity;
import org.joda.time.DateTime;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * The home tab ("控糖"), hosted as the main screen hosts it: the greeting, this week's
 * standard rate from the readings the user synced, the banners, the chats of the doctors the
 * user consults, and the screen each button opens.
 */
@RunWith(RobolectricTestRunner.class)
public class HomeTabTest extends SignedInScreenTest {

    /** A reading saved as the record screen saves it. */
    private static void saveBloodSugar(String userId, String value) {
        // The current millisecond time is used for the action, create and last-modify fields
        // alike, so the reading counts as taken now and falls in this week.
        long now = System.currentTimeMillis();
        Rcd rcd = new Rcd();
        // A fresh random UUID per call means `insertOrReplace` adds a new row each time instead of
        // replacing the earlier reading.
        rcd.setUuid(UUID.randomUUID().toString());
        rcd.setUser_id(userId);
        rcd.setType(RecordType.BLOOD.stringVal());
        rcd.setContent("{\"bldsugar_value\":\"" + value + "\",\"bldsugar_situation\":\"1\"}");
        rcd.setAction_time(String.valueOf(now));
        rcd.setCreate_time(String.valueOf(now));
        rcd.setLast_modify_time(String.valueOf(now));
        rcd.setDeleted("1");
        rcd.setState("2");
        ((PDApplication) RuntimeEnvironment.getApplication()).getDaoSession().getRcdDao().insertOrReplace(rcd);
    }

    private static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        // A hidden view contributes nothing, and neither do its descendants, so the list holds
        // only visible text in depth-first order.
        if (view.getVisibility() != View.VISIBLE) {
            return texts;
        }
        if (view instanceof TextView) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return texts;
    }

    private void assertOpens(Activity home, int button, String screen) throws Exception {
        home.findViewById(button).performClick();
        Intent next = nextStarted(home);
        assertTrue(screen + " opens", next != null);
        assertEquals(screen, next.getComponent().getClassName());
        // `asSubclass` throws if the named class is not an `Activity`; opening the activity checks
        // that the target screen starts, not only that the intent names it.
        Class<? extends Activity> type = Class.forName(screen).asSubclass(Activity.class);
        Activity opened = open(type, next);
        assertTrue(opened.getWindow().getDecorView().getVisibility() == View.VISIBLE);
    }

    @Test
    public void theHomeTabShowsTheUsersDataAndEachButtonOpensItsScreen() throws Exception {
        signIn("13800138004");
        String userId = UserUtility_.getInstance_(RuntimeEnvironment.getApplication()).getUserEntity().getUserIdStr();
        // Two readings, 6.0 and 12.5; the rate text checked below treats one of the two as in
        // range.
        saveBloodSugar(userId, "6.0");
        saveBloodSugar(userId, "12.5");
        // A one-element array gives the lambda a slot it can write, since a captured local
        // variable must be effectively final.
        final boolean[] uploaded = new boolean[1];
        SyncService_.getInstance_(RuntimeEnvironment.getApplication()).uploadLocalRecord2Server((code, data) -> uploaded[0] = true);
        assertTrue("the readings reach the server", waitFor(() -> uploaded[0]));
        // The user takes a doctor's first free consultation.
        String answer = RequestInterceptor_.getInstance_(RuntimeEnvironment.getApplication())
                .requestInvokeDependOnCurrentThread("/weitang/services/301/patients/first_times_free", NetUtility.getJSONPostMap(), false);
        // The raw answer is the assertion's message, so a failed request shows what the server
        // returned.
        assertTrue(answer, RequestInterceptor.isRespSuccess(new JSONObject(answer)));

        Activity home = openHomeTab();
        LinearLayout chats = (LinearLayout) home.findViewById(R.id.mChatThreadContainer);
        // The chat rows are added after loading, so both a child and the container's visibility
        // are waited for.
        assertTrue("the doctor's chat", waitFor(() -> chats.getChildCount() > 0 && chats.getVisibility() == View.VISIBLE));
        assertTrue(texts(chats).toString(), texts(chats).contains("张医生"));
        TextView suggest = (TextView) home.findViewById(R.id.mTextSuggest);
        // With 1 of 2 readings in range the tab shows the keep-working message rather than a
        // praising one.
        assertTrue("the standard rate, 1 of 2 readings in range",
                waitFor(() -> "本周血糖还要继续努力！".equals(suggest.getText().toString())));
        LinearLayout banners = (LinearLayout) home.findViewById(R.id.mHomeADView1).findViewById(R.id.mLinearContainer);
        assertTrue("the banners", waitFor(() -> banners.getChildCount() == 1));
        // A signed-in user's greeting starts with "Hi，"; the signed-out test checks the guest
        // form.
        assertTrue(texts(home.findViewById(R.id.mTextLabel)).get(0).startsWith("Hi，"));
        // No plan exists yet for this user, so the no-plan image is shown; it is one of the
        // buttons checked below.
        assertEquals(View.VISIBLE, home.findViewById(R.id.mImageNoPlan).getVisibility());

        assertOpens(home, R.id.mLinearSearch, "com.evdetec.patient.knowledge.activity.KnowledgeBookArticleSearchActivity_");
        assertOpens(home, R.id.mImageSignIn, "com.evdetec.patient.mainpage.activity.IntegralTaskActivity_");
        assertOpens(home, R.id.mLayoutHealthSelfCheck, "com.alnedex.pd.activity.WebViewHelpActivity_");
        assertOpens(home, R.id.mLayoutFoodLibrary, "com.alnedex.py.record.food.activity.FoodCategoryLibraryActivity_");
        assertOpens(home, R.id.mLayoutDrug, "com.alnedex.py.record.drug.activity.RcdDrugUseAndInsulinActivity_");
        assertOpens(home, R.id.mLayoutKnowledge, "com.evdetec.patient.knowledge.activity.KnowledgeBookActivity_");
        assertOpens(home, R.id.mImageNoPlan, "com.evdetec.patient.plan.activity.PlanBasicDataActivity_");
        assertOpens(home, R.id.mTextAllChat, "com.evdetec.patient.infocenter.activity.SugarControlInstructorActivity_");
        assertOpens(home, R.id.mImageAlnedex, "com.evdetec.patient.mainpage.activity.DoctorServiceActivity_");
        assertOpens(home, R.id.mLayoutLabel, "com.alnedex.py.analysis.activity.ComparativeAnalysisActivity_");
        // The first chat row opens a screen; only that an intent was started is checked, not which
        // class it names.
        chats.getChildAt(0).performClick();
        Intent chat = nextStarted(home);
        assertTrue("the chat opens", chat != null);
    }

    @Test
    public void aPlanMadeFromTheUsersDataShowsItsCardsOnTheHomeTab() throws Exception {
        String mobile = "13800138005";
        signIn(mobile);
        // the basic data the user gave in the profile
        UserUtility_ users = UserUtility_.getInstance_(RuntimeEnvironment.getApplication());
        Patient patient = users.getUserEntity();
        // These profile fields are filled in before the plan screen opens, and the plan screen
        // asks for a suggested plan from them.
        patient.setBirthday(new DateTime(1970, 5, 1, 0, 0).getMillis());
        patient.setHeight(170f);
        patient.setWeight(65f);
        patient.setJobType(1);
        patient.setDiabetesType(2);
        patient.setTreatPlanId(1);
        users.updateLocalUser(patient);

        Activity home = openHomeTab();
        ViewGroup plans = (ViewGroup) home.findViewById(R.id.mLayoutPlanContainer);
        View noPlan = home.findViewById(R.id.mImageNoPlan);
        assertTrue("no plan yet", waitFor(() -> noPlan.getVisibility() == View.VISIBLE));
        noPlan.performClick();
        PlanBasicDataActivity_ basics = openNext(home, PlanBasicDataActivity_.class);
        basics.findViewById(R.id.mEffectBtnGetSuggestPlan).performClick();
        assertTrue("the plan is offered", waitFor(() -> basics.findViewById(R.id.mBtnUpdate) != null));
        basics.findViewById(R.id.mBtnUpdate).performClick();
        // The plan screen finishing marks the plan as saved.
        assertTrue("the plan is made", waitFor(basics::isFinishing));
        synchronized (mServer.store()) {
            // The profile's `diabetesType` reached the server as 2, compared as text whatever type
            // the store keeps.
            assertEquals("2", mServer.store().accountByMobile(mobile).profile.get("diabetesType").toString());
        }

        TextView welcome = (TextView) home.findViewById(R.id.mTextLabelWelcome);
        welcome.setText(""); // the blood sugar card writes it again with its answer to the refresh
        ((HomeFragment) ((FragmentActivity) home).getSupportFragmentManager().getFragments().get(0))
                .onRefreshBegin((PtrClassicFrameLayout) home.findViewById(R.id.mPtrClassicFrameLayout)); // pulled down
        // The refresh brings four plan cards into the container, and the no-plan image is hidden.
        assertTrue("the plan's four cards", waitFor(() -> plans.getChildCount() == 4 && plans.getVisibility() == View.VISIBLE));
        assertEquals(View.GONE, noPlan.getVisibility());
        // The welcome text, cleared above, returns only once the blood sugar card has answered the
        // refresh.
        assertTrue("the card's answer came before the tab closes", waitFor(() -> welcome.length() > 0));
    }

    @Test
    public void aSignedOutUserIsGreetedAsAGuestAndSentToLoginForTheirOwnThings() throws Exception {
        // No `signIn` here, so the tab shows the guest state: a guest greeting, the first-install
        // view and the no-chat view.
        Activity home = openHomeTab();
        assertTrue(waitFor(() -> texts(home.findViewById(R.id.mTextLabel)).contains("Hi，路过的游客")));
        assertEquals(View.VISIBLE, home.findViewById(R.id.mViewFirstInstall).getVisibility());
        assertEquals(View.VISIBLE, home.findViewById(R.id.mViewNoChatThread).getVisibility());
        for (int button : new int[]{R.id.mImageSignIn, R.id.mTextAllChat, R.id.mImageNoPlan}) {
            home.findViewById(button).performClick();
            Intent next = nextStarted(home);
            // Each of these personal buttons starts a screen in the access package instead of its
            // own screen.
            assertTrue(next.getComponent().getClassName(), next.getComponent().getClassName().startsWith("com.evdetec.patient.access."));
        }
        // what needs no login opens at once
        assertOpens(home, R.id.mLayoutKnowledge, "com.evdetec.patient.knowledge.activity.KnowledgeBookActivity_");
    }
}
