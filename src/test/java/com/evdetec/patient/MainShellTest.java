/*
 * Checks the signed-in main screen against the server that the base class starts before each test.
 * Each test calls signIn to create and sign in the account, often edits that account's fields, and
 * then calls openMain to build MainActivity_ and drain the main looper. tapTab walks the view tree
 * from the coordinator to the bottom bar, clicks a tab and returns the single visible fragment in
 * the content container. Results from background requests are polled with waitFor, and reads of
 * the shared account lock the server's store. Screens started by clicks are read from the
 * activity's started-intent queue, which tests drain first so that the next read comes from their
 * own click.
 */
package com.evdetec.patient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static com.evdetec.patient.TestScreens.waitFor;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alnedex.common.manager.net.NetManager_;
import com.alnedex.pd.goal.utility.ManageGoalUtility_;
import com.alnedex.common.utility.CommonUtility;
import com.alnedex.common.widget.DialogExt;
import com.alnedex.common.widget.bottombar.BottomBar;
import com.alnedex.pd.application.PDApplication;
import com.alnedex.pd.db.entity.Rcd;
import com.alnedex.pd.db.entity.RcdDao;
import com.alnedex.pd.record.utility.RecordType;
import com.alnedex.pd.sync.event.EventTypeSync;
import com.alnedex.pd.user.entity.Patient;
import com.alnedex.pd.user.utility.UserUtility_;
import com.alnedex.py.personal.activity.UserInfoActivity_;
import com.alnedex.py.record.bloodsugar.activity.BloodSugarChartMainActivity_;
import com.alnedex.pd.view.ThemeInputView;
import com.evdetec.patient.access.FastLoginActivity_;
import com.evdetec.patient.access.ValidateCodeActivity_;
import com.evdetec.patient.fragment.PersonalFragment_;
import com.evdetec.patient.fragment.RcdMainPageFragment_;
import com.evdetec.patient.mainpage.fragment.HomeFragment_;
import com.evdetec.patient.mall.fragment.MallHomePageFragment42_;
import com.evdetec.patient.sns.fragment.PatientSNSMainPageFragment_;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.HashMap;

import de.greenrobot.event.EventBus;
import java.util.concurrent.Callable;

import backend.Store;

/**
 * The main shell and the Me tab, from a user signed in by SMS code: the five bottom-bar
 * tabs show their fragments, the daily sign-in reaches the server once a day, back asks before
 * quitting, new meter readings show a banner that opens the log, and the Me tab shows this user's
 * points and coupons from the server and opens an item.
 */
@RunWith(RobolectricTestRunner.class)
public class MainShellTest extends BackendTestBase {

    /**
     * Every test here signs in with this phone number; reusing it works because the base class
     * starts a new server before each test and stops it after.
     */
    private static final String MOBILE = "13800138001";

    /**
     * Drives the fast login and SMS code screens and returns the server store's account for
     * MOBILE; tests edit its fields before openMain and read them back afterwards.
     */
    private Store.Account signIn() throws Exception {
        return TestScreens.signIn(mServer, MOBILE);
    }

    /**
     * Builds the main screen through create, start, resume and visible, then idles the main looper
     * so start-up work posted there runs; the screen is never destroyed.
     */
    private MainActivity_ openMain() throws Exception {
        MainActivity_ main = Robolectric.buildActivity(MainActivity_.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return main;
    }

    /**
     * Searches depth-first with the root first: returns the first BottomBar found in child order,
     * or null when the subtree has none.
     */
    private static BottomBar findBottomBar(View view) {
        if (view instanceof BottomBar) return (BottomBar) view;
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                BottomBar bar = findBottomBar(group.getChildAt(i));
                if (bar != null) return bar;
            }
        }
        return null;
    }

    /** Taps the tab at the position on the bottom bar and returns the one fragment shown. */
    private static Fragment tapTab(MainActivity_ main, int position) {
        BottomBar bar = findBottomBar(main.findViewById(R.id.myCoordinator));
        assertNotNull("the bottom bar", bar);
        // The tab views are taken to be the bar's second child; the count check makes a layout
        // change fail here rather than click the wrong tab.
        ViewGroup tabs = (ViewGroup) bar.getChildAt(1);
        assertEquals(5, tabs.getChildCount());
        tabs.getChildAt(position).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Fragment shown = null;
        for (Fragment fragment : main.getSupportFragmentManager().getFragments()) {
            // Only fragments in the content container count, so fragments in other containers and
            // hidden tabs are skipped; a second visible one fails the assertion, and null is
            // returned if none shows.
            if (fragment.getId() == R.id.content_layout && !fragment.isHidden()) {
                assertNull("one tab fragment shows at a time", shown);
                shown = fragment;
            }
        }
        return shown;
    }

    @Test
    public void theFiveTabsShowTheirFragments() throws Exception {
        signIn();
        MainActivity_ main = openMain();
        // the home tab opens first
        assertEquals(HomeFragment_.class, tapTab(main, 0).getClass());
        assertEquals(PatientSNSMainPageFragment_.class, tapTab(main, 1).getClass());
        assertEquals(RcdMainPageFragment_.class, tapTab(main, 2).getClass());
        assertEquals(MallHomePageFragment42_.class, tapTab(main, 3).getClass());
        assertEquals(PersonalFragment_.class, tapTab(main, 4).getClass());
        // back to home shows the fragment built first
        assertEquals(HomeFragment_.class, tapTab(main, 0).getClass());
    }

    @Test
    public void theServersProfileAndGoalComeInAndLocalFieldsAreMergedUpOnce() throws Exception {
        Store.Account me = signIn();
        // These are set on the server before openMain, so the values the start-up fetch returns
        // differ from the local ones written below.
        me.profile.put("name", "老张");
        me.profile.put("_goal", new HashMap<String, Object>() {{
            put("glucopenia_low", "4.0");
            put("FBG_high", "6.5");
            put("NFBG_high", "9.0");
            put("HbA1c_low", "6.5");
        }});
        // a field kept on the phone before the account had it
        UserUtility_ users = UserUtility_.getInstance_(RuntimeEnvironment.getApplication());
        Patient local = users.getUserEntity();
        local.currentHeight = 172;
        local.name = "本机";
        users.updateLocalUser(local);
        // Setting the flag to true marks local fields as still to be merged up; the main screen's
        // start is expected to send them and clear it.
        CommonUtility.SharedPreferencesUtility.put(RuntimeEnvironment.getApplication(), "PREFKEY_ISMERGER_USRESECRET", true);

        MainActivity_ main = openMain();
        assertTrue("the profile comes in", waitFor(() -> "老张".equals(UserUtility_.getInstance_(main).getUserEntity().name)));
        assertTrue("the latest goal comes in", waitFor(() -> "6.5".equals(ManageGoalUtility_.getInstance_(main).getManageGoalEntity().FBG_high)));
        // Because the default is true, a missing key still reads as not merged, so only an
        // explicit false passes.
        assertTrue("the merge is done once", waitFor(() -> !CommonUtility.SharedPreferencesUtility.getSharedPreferences(main).getBoolean("PREFKEY_ISMERGER_USRESECRET", true)));
        // The server's threads may write the profile, so reads lock the store the same way
        // TestScreens.signIn does.
        synchronized (mServer.store()) {
            // The local height of 172 arrives as the string 172.0, the server's name is kept over
            // the local one, and a weight left at zero is not sent.
            assertEquals("172.0", me.profile.get("currentHeight"));
            assertEquals("老张", me.profile.get("name"));
            assertFalse("a zero is not sent", me.profile.containsKey("currentWeight"));
        }
    }

    @Test
    public void theCommunityTabCarriesTheServersUnreadCountUntilLogout() throws Exception {
        // A second account following this one gives exactly one unread item once the notices are
        // cleared; the name is set so that the Me tab's greeting can be matched.
        Store.Account fan = TestScreens.signIn(mServer, "13600136000");
        Store.Account me = signIn();
        fan.following.add(me.id);
        me.notices.clear();
        me.profile.put("name", "小糖");
        MainActivity_ main = openMain();
        ViewGroup tabs = (ViewGroup) findBottomBar(main.findViewById(R.id.myCoordinator)).getChildAt(1);
        // the community tab's badge, beside its icon and title
        TextView badge = (TextView) ((ViewGroup) tabs.getChildAt(1)).getChildAt(1);
        View personal = tapTab(main, 4).getView();
        TextView days = (TextView) personal.findViewById(R.id.mTextRegistrationLength);
        assertTrue("one new follower", waitFor(() -> badge.isShown() && "1".equals(badge.getText().toString())));
        assertTrue(days.isShown());
        TextView name = (TextView) personal.findViewById(R.id.mTextUserName);
        assertTrue("the start fetches the server's profile", waitFor(() -> "Hi，小糖".equals(name.getText().toString())));

        // after logout neither the badge nor the old account's day count stays
        while (shadowOf(main).getNextStartedActivity() != null) {
            // the screens started before
        }
        personal.findViewById(R.id.mLayoutHeader).performClick();
        // The header opens the user info screen; the screen is built from that intent so that its
        // logout button can be pressed.
        ActivityController<UserInfoActivity_> info = Robolectric.buildActivity(UserInfoActivity_.class, shadowOf(main).getNextStartedActivity()).setup();
        info.get().findViewById(R.id.mBtnOutLogin).performClick();
        ((DialogExt) ShadowDialog.getLatestDialog()).getOKBtn().performClick();
        assertTrue(info.get().isFinishing());
        info.destroy(); // as the host does with a finished screen, whose late answers are then dropped
        assertTrue("the old unread badge is hidden", waitFor(() -> !badge.isShown()));
        assertTrue("the old account's day count is hidden", waitFor(() -> !days.isShown()));
    }

    @Test
    public void theDailySignInReachesTheServerOnceADay() throws Exception {
        Store.Account me = signIn();
        // Points are compared with the starting value so the check does not depend on how many the
        // server awards; for example, 10 rising to 15 must show +5.
        int before = me.credits;
        MainActivity_ main = openMain();
        assertTrue("the sign-in popup shows the points won",
                waitFor(() -> main.getWindow().getDecorView().findViewById(R.id.mTextScore) != null));
        TextView score = (TextView) main.getWindow().getDecorView().findViewById(R.id.mTextScore);
        assertTrue(me.credits > before);
        assertEquals("+" + (me.credits - before), score.getText().toString());
        assertEquals(1, me.signDays.size());

        // Opened again the same day, the app does not ask; asked anyway, the server refuses.
        int after = me.credits;
        MainActivity_ again = openMain();
        // The preference keyed by the user id holds the last sign-in time in milliseconds; 0 puts
        // it on a past day, so the next start asks the server again.
        CommonUtility.SharedPreferencesUtility.put(again, String.valueOf(me.id), 0L);
        MainActivity_ forced = openMain();
        // The condition never holds, so this idles for the full wait of about 10 s, giving the
        // refused request time to return before the checks.
        waitFor(() -> false);
        assertNull(forced.getWindow().getDecorView().findViewById(R.id.mTextScore));
        assertEquals(after, me.credits);
        assertEquals(1, me.signDays.size());
    }

    @Test
    public void backAsksBeforeQuitting() throws Exception {
        signIn();
        MainActivity_ main = openMain();
        main.onBackPressed();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull("back asks first", dialog);
        assertTrue(dialog.isShowing());
        assertEquals("确认退出么？", ((TextView) dialog.findViewById(R.id.text_dialog_message)).getText().toString());
        assertFalse(main.isFinishing());
        dialog.findViewById(R.id.btn_dialog_ok).performClick();
        assertTrue("confirming quits", main.isFinishing());
    }

    @Test
    public void theMeTabShowsTheServersCountsAndOpensEachItem() throws Exception {
        Store.Account me = signIn();
        me.credits = 321;
        me.coupons.clear();
        me.coupons.add(new HashMap<String, Object>());
        me.coupons.add(new HashMap<String, Object>());
        // signed in today already, so the daily sign-in does not change the points
        CommonUtility.SharedPreferencesUtility.put(RuntimeEnvironment.getApplication(), String.valueOf(me.id), System.currentTimeMillis());
        MainActivity_ main = openMain();
        Fragment personal = tapTab(main, 4);
        assertEquals(PersonalFragment_.class, personal.getClass());
        View view = personal.getView();
        TextView points = (TextView) view.findViewById(R.id.text_integral_total);
        TextView coupons = (TextView) view.findViewById(R.id.text_coupon_total);
        assertTrue("points from the server", waitFor(() -> "321".equals(points.getText().toString())));
        assertTrue("usable coupons from the server", waitFor(() -> "2".equals(coupons.getText().toString())));

        // Each item opens a screen of the program, which opens.
        int[] items = {R.id.mLayoutHeader, R.id.mEffectLayoutDynamicCount, R.id.effectLayout_integral,
                R.id.effectLayout_coupon, R.id.effectLayout_members, R.id.item_my_order, R.id.effectLayout_not_pay,
                R.id.effectLayout_not_goods, R.id.effectLayout_completed, R.id.item_control_blood_files,
                R.id.mItemLayoutMyHealthReport, R.id.item_my_friends, R.id.item_smart, R.id.item_my_article,
                R.id.item_friends, R.id.item_data, R.id.item_settings};
        // Intents left from sign-in and start-up are drained so that each later read belongs to
        // one item's click.
        while (shadowOf(main).getNextStartedActivity() != null) {
            // the screens started before
        }
        for (int item : items) {
            String name = main.getResources().getResourceEntryName(item);
            view.findViewById(item).performClick();
            Intent next = shadowOf(main).getNextStartedActivity();
            assertNotNull(name + " opens a screen", next);
            // resolveActivity returns null when the manifest declares no activity for the intent.
            assertNotNull(name + " opens a declared screen", main.getPackageManager().resolveActivity(next, 0));
            // Each target screen is built and set up with its intent, so a screen that throws
            // while starting fails the test; these screens are not destroyed.
            Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup();
            assertNull(name + " opens one screen", shadowOf(main).getNextStartedActivity());
        }
    }

    /** The kinds of sync that ended. */
    public static class SyncsSeen {
        /**
         * The set is synchronized because EventBus delivers onEvent on the thread that posts the
         * event, which may be a background thread.
         */
        final java.util.Set<Integer> types = java.util.Collections.synchronizedSet(new java.util.HashSet<Integer>());

        public void onEvent(EventTypeSync event) {
            types.add(event.getType());
        }
    }

    /**
     * Builds a blood record for the user with a fixed meter content; the id also sets the uuid and
     * the time, so each id gives a distinct record.
     */
    private static Rcd meterReading(String id, long userId) {
        Rcd rcd = new Rcd();
        rcd.setId(id);
        rcd.setUuid("meter-" + id);
        rcd.setUser_id(String.valueOf(userId));
        rcd.setType(String.valueOf(RecordType.BLOOD.intVal()));
        rcd.setContent("{\"value\":\"6.8\",\"device_type\":2}");
        // Action time is now in seconds plus the id, so larger ids are later: 100 lands 100 s from
        // now, and 102 lands two seconds after 101.
        rcd.setActionTime(String.valueOf(System.currentTimeMillis() / 1000 + Long.parseLong(id)));
        rcd.setDeleted("1");
        return rcd;
    }

    @Test
    public void newMeterReadingsShowABannerThatOpensTheLog() throws Exception {
        Store.Account me = signIn();
        RcdDao records = ((PDApplication) RuntimeEnvironment.getApplication()).getDaoSession().getRcdDao();
        records.insert(meterReading("100", me.id));
        SyncsSeen syncs = new SyncsSeen();
        // Registered before openMain so that the syncs the start-up runs are heard.
        EventBus.getDefault().register(syncs);
        MainActivity_ main = openMain();
        // The first look only remembers the newest reading; the start's own sync ends.
        assertTrue(waitFor(() -> "100".equals(CommonUtility.SharedPreferencesUtility.getString(main, "NEWTIPS", ""))));
        // Without Wi-Fi only the TYPE_RMD sync is awaited; with Wi-Fi, TYPE_RCD and TYPE_SG are
        // awaited as well. The wait's result is not asserted, so it only gives the start-up's
        // syncs time to end.
        boolean wifi = CommonUtility.NetTypeUtility.isHasWiFi(main);
        waitFor(() -> syncs.types.contains(EventTypeSync.TYPE_RMD)
                && (!wifi || syncs.types.contains(EventTypeSync.TYPE_RCD) && syncs.types.contains(EventTypeSync.TYPE_SG)));
        shadowOf(Looper.getMainLooper()).idle();
        TextView count = (TextView) main.findViewById(R.id.mTextTipsCount);
        assertEquals("", count.getText().toString());

        // Two readings of the meter arrive with a sync.
        records.insert(meterReading("101", me.id));
        records.insert(meterReading("102", me.id));
        // A plain sync event triggers the new look; with 100 remembered, the two later readings
        // 101 and 102 should give a count of 2.
        EventBus.getDefault().post(new EventTypeSync());
        assertTrue("the banner counts them", waitFor(() -> count.getText().toString().contains("2")));
        assertEquals("102", CommonUtility.SharedPreferencesUtility.getString(main, "NEWTIPS", ""));

        // The record tab shows the banner.
        tapTab(main, 2);
        View banner = main.findViewById(R.id.mLayoutNewBloodSugarTips);
        assertEquals(View.VISIBLE, banner.getVisibility());
        while (shadowOf(main).getNextStartedActivity() != null) {
            // the screens started before
        }
        banner.performClick();
        Intent log = shadowOf(main).getNextStartedActivity();
        assertEquals(BloodSugarChartMainActivity_.class.getName(), log.getComponent().getClassName());
        assertEquals(1, log.getIntExtra("mLogFragmentId", 0));
        assertEquals(View.GONE, banner.getVisibility());
    }
}
